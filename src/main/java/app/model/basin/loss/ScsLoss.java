/*
 * Holds one SCS model for a subbasin. setLossMethod either copies a plain SCS method into that
 * model, or builds a new one from a curve number sampled on the grid. In the gridded case, a
 * retention factor and an abstraction ratio are folded into the initial abstraction and into an
 * adjusted curve number. The remaining calls forward to the held model.
 */
package app.model.basin.loss;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.compute.sampling.CombinationSamplingMethod;
import hms.model.basin.SubbasinCell;
import hms.util.ParameterLine;
import hms.model.basin.loss.GriddedScsLoss;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.util.List;

/**
 * Instance of an SCS loss rate for a particular subbasin.
 *
 */
public class ScsLoss extends LossRate {

    private ScsMethod loss;

    public ScsLoss(SubbasinCell b) {
        super(b);
    }

    /**
     * @return LossMethod where this LossRate applies
     */
    @Override
    public LossMethod getLossMethod() {
        return LossMethod.SCS_LOSS;
    }

    @Override
    public AccountState getLossModel() {
        return loss;
    }

    @Override
    public int setLossMethod(LossRateMethod m) {
        LossMethod lmt = m.getMethodType();
        int status;

        // Only SCS_LOSS and GRIDDED_SCS_LOSS are accepted; any other type throws
        // IllegalArgumentException.
        switch (lmt) {
        case SCS_LOSS:
            status = updateScsLoss((ScsMethod) m);
            break;
        case GRIDDED_SCS_LOSS:
            status = setupGriddedScsLoss((GriddedScsLoss) m);
            break;
        default:
            throw new IllegalArgumentException("Loss rate method: " + lmt);
        }
        return status;
    }

    /**
     * @param gd
     *            the SCS method to copy
     * @return int 0 if no error
     */
    private int updateScsLoss(ScsMethod gd) {
        int status = 0;
        // The first call copies the given method; later calls copy into the same object.
        if (loss == null) {
            loss = new ScsMethod(gd, gd.context);
            loss.setActive(true);
        } else {
            loss.copyFrom(gd);
        }
        return status;
    }

    /**
     * Builds the SCS method from the gridded values.
     *
     * @param gsl
     *            the gridded SCS method
     * @return int 0 if no error, -1 if the curve number is invalid
     */
    private int setupGriddedScsLoss(GriddedScsLoss gsl) {
        // The held model is released and replaced before validation, so after an invalid curve
        // number the new, unset model stays in place.
        if (loss != null) {
            loss.release();
            loss = null;
        }
        loss = new ScsMethod(gsl.context);
        loss.setActive(true);
        CombinationSamplingMethod csm = basin.getSamplingMethod();

        double unitValue = gsl.getCurveNumber(csm);
        // The curve number must lie in (0, 100]. Otherwise error 43090, naming the sampling
        // method, is posted and -1 is returned.
        if (!StringUtil.isValid(unitValue) || unitValue <= 0.0 || unitValue > 100.0) {
            Object[] args = { csm.getName(), null };
            ErrorProcessor.notifyError(43090, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        double gridValue = gsl.getRetentionFactor().getValue();
        // When the factor equals exactly this constant, 1.0 is used instead; the ratio below falls
        // back to 0.2 the same way.
        if (gridValue == -3.4028234663852886E38) {
            gridValue = 1.0;
        }

        // Example: with curve number 80 and factor 1, (1000 - 800) / 80 = 2.5; with factor 2 the
        // result is 5.0.
        double potentialRetention = gridValue * ((1000 - 10 * unitValue) / unitValue);

        gridValue = gsl.getAbstractionRatio().getValue();
        if (gridValue == -3.4028234663852886E38) {
            gridValue = 0.2;
        }
        // For unit system 2 the ratio is multiplied by 25.4 first. With ratio 0.2 and retention
        // 2.5, the initial abstraction becomes 12.7 instead of 0.5.
        if (loss.context.getUnitSystem() == 2) {
            gridValue *= 25.4;
        }

        loss.setInitialAbstraction(gridValue * potentialRetention);

        // The curve number is recomputed from the scaled retention. Retention 2.5 gives 80 back,
        // while 5.0 gives 1000 / 15 ≈ 66.7, so a factor above 1 lowers it.
        loss.setCurveNumber(1000 / (potentialRetention + 10));

        return 0;
    }

    /**
     * Finishes the loss model.
     */
    @Override
    public void finish() {
        loss.finish();
    }

    @Override
    public void setReady(boolean state) {
        loss.setReady(state);
    }

    /**
     * Ask the loss model to write to the output file.
     */
    @Override
    public int writeOutput(PrintWriter pwOutputFile) {
        return loss.write(pwOutputFile);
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
                status = loss.applyInput(pl.value, inputs);
                pl.done = true;
                break;
            }
        }
        return status;
    }

    @Override
    public double getVolume() {
        return loss.getVolume();
    }

}
