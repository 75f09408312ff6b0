package app.model.basin.loss;

import hms.model.basin.SubbasinCell;
import hms.model.basin.loss.ConstantRateModel;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Instance of an initial and constant loss rate for a particular subbasin.
 *
 */
public class InitialConstantLoss extends LossRate {

    /**
     * Null until setLossMethod runs.
     */
    private ConstantRateModel state;

    /**
     * @param b
     *            BasinComponent
     */
    public InitialConstantLoss(SubbasinCell b) {
        super(b);
    }

    /**
     * @return LossMethod where this LossRate applies
     */
    @Override
    public LossMethod getLossMethod() {
        return LossMethod.INITIAL_CONSTANT;
    }

    @Override
    public AccountState getLossModel() {
        return state;
    }

    @Override
    public int setLossMethod(LossRateMethod m) {
        int status = 0;
        // The first call casts m to ConstantRateModel; later calls copy from m without a cast. Always
        // returns 0.
        if (state == null) {
            state = new ConstantRateModel((ConstantRateModel) m, m.context);
            state.setActive(true);
        } else {
            state.copyFrom(m);
        }
        return status;
    }

    /**
     * Finishes the loss model.
     */
    @Override
    public void finish() {
        state.finish();
    }

    @Override
    public void setReady(boolean value) {
        state.setReady(value);
    }

    /**
     * Ask the loss model to write to the output file.
     */
    @Override
    public int writeOutput(PrintWriter pwOutputFile) {
        return state.write(pwOutputFile);
    }

    @Override
    public int applyUserInput(List<ParameterLine> inputs) {
        // Returns -1 when no open "Loss" line exists; only the first open one is handled.
        int status = -1;
        for (ParameterLine pl : inputs) {
            if (pl.done) {
                continue;
            }
            if (pl.key.equalsIgnoreCase("Loss")) {
                status = state.applyInput(pl.value, inputs);
                pl.done = true;
                break;
            }
        }
        return status;
    }
    
    @Override
    public double getVolume() {
        return state.getVolume();
    }

}
