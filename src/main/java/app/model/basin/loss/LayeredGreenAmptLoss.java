/*
 * Wraps one layered Green and Ampt model for a subbasin. setLossMethod creates the model from a
 * layered method, or copies a later one into it, and the other calls forward to that model. Only
 * LAYERED_GREEN_AMPT is accepted; other method types throw IllegalArgumentException.
 */
package app.model.basin.loss;

import hms.model.basin.SubbasinCell;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Instance of a Layered Green and Ampt loss rate for a particular subbasin.
 */
public class LayeredGreenAmptLoss extends LossRate {

    /**
     * Null until setLossMethod runs; finish, setReady, writeOutput, getVolume and the layer
     * getters need it set.
     */
    private LayeredGreenAmptMethod outputs;

    public LayeredGreenAmptLoss(SubbasinCell b) {
        super(b);
    }

    /**
     * @return LossMethod where this LossRate applies
     */
    @Override
    public LossMethod getLossMethod() {
        return LossMethod.LAYERED_GREEN_AMPT;
    }

    @Override
    public AccountState getLossModel() {
        return outputs;
    }

    @Override
    public void finish() {
        outputs.finish();
    }

    @Override
    public void setReady(boolean state) {
        outputs.setReady(state);
    }

    @Override
    public int writeOutput(PrintWriter pwOutputFile) {
        return outputs.write(pwOutputFile);
    }

    @Override
    public int applyUserInput(List<ParameterLine> inputs) {
        int status = -1;
        for (ParameterLine pl : inputs) {
            if (pl.done) {
                continue;
            }
            // The first unfinished "Loss" line (any case) goes to the model with the full list and
            // is marked done; -1 is returned if there is none.
            if (pl.key.equalsIgnoreCase("Loss")) {
                status = outputs.applyInput(pl.value, inputs);
                pl.done = true;
                break;
            }
        }
        return status;
    }

    @Override
    public int setLossMethod(LossRateMethod m) {
        LossMethod lmt = m.getMethodType();
        int status;

        switch (lmt) {
        case LAYERED_GREEN_AMPT:
            status = updateLayeredGreenAmpt((LayeredGreenAmptMethod) m);
            break;
        default:
            throw new IllegalArgumentException("Loss rate method: " + lmt);
        }
        return status;
    }

    /**
     * @param go
     *            the layered Green and Ampt method to copy
     * @return int 0 if no error
     */
    private int updateLayeredGreenAmpt(LayeredGreenAmptMethod go) {
        int status = 0;
        // The first call copies the given method; later calls update the same object, so earlier
        // references from getLossModel stay valid.
        if (outputs == null) {
            outputs = new LayeredGreenAmptMethod(go, go.context);
            outputs.setActive(true);
        } else {
            outputs.copyFrom(go);
        }
        return status;
    }

    @Override
    public double getVolume() {
        return outputs.getVolume();
    }

    @Override
    public double getLowerLayer() {
        // Stores the model's value in the inherited field before returning it, so the base field
        // holds the latest lower-layer value after each call.
        lowerLayer = outputs.getLowerLayer();
        return super.getLowerLayer();
    }

    @Override
    public double getUpperLayer() {
        // Same pattern as getLowerLayer: the inherited upperLayer field is refreshed from the
        // model on every call.
        upperLayer = outputs.getUpperLayer();
        return super.getUpperLayer();
    }

    /**
     * The layer index is passed to the model unchanged; its valid range is whatever the model
     * accepts.
     */
    public double getLayerValue(int l) {
        return outputs.getLayerValue(l);
    }

    public double getLayerDepth(int l) {
        return outputs.getLayerDepth(l);
    }
}
