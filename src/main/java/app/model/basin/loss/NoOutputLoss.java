/*
 * Holds a no-loss model for a subbasin that writes nothing and reads no user input. setLossMethod
 * creates the model on the first call and copies into it afterwards, and finish, setReady and
 * getVolume forward to it.
 */
package app.model.basin.loss;

import hms.model.basin.SubbasinCell;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Implements a loss rate with no output.
 *
 */
public class NoOutputLoss extends LossRate {

    NoLossMethod output;

    public NoOutputLoss(SubbasinCell b) {
        super(b);
    }

    @Override
    public int setLossMethod(LossRateMethod m) {
        int status = 0;
        // The first call casts m to NoLossMethod; later calls copy from m. Always returns 0.
        if (output == null) {
            output = new NoLossMethod((NoLossMethod) m, m.context);
            output.setActive(true);
        } else {
            output.copyFrom(m);
        }
        return status;
    }

    @Override
    public AccountState getLossModel() {
        return output;
    }

    @Override
    public void finish() {
        output.finish();
    }

    @Override
    public void setReady(boolean state) {
        output.setReady(state);
    }

    @Override
    public int writeOutput(PrintWriter pwOutputFile) {
        // Returns 0 without writing, and does not touch the model.
        return 0;
    }

    @Override
    public int applyUserInput(List<ParameterLine> inputs) {
        // Returns 0 and leaves every input line, including any "Loss" line, unmarked as done.
        return 0;
    }

    @Override
    public double getVolume() {
        return output.getVolume();
    }
}
