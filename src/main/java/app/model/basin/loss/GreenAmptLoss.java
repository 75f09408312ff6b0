/*
 * Keeps one Green and Ampt model for a subbasin and forwards the loss-rate calls to it.
 * setLossMethod must run first. It either copies a plain Green and Ampt method into the held
 * model, or rebuilds the model from gridded values sampled through the subbasin's sampling method.
 * The later calls (finish, setReady, writeOutput, applyUserInput, getVolume) then work on that
 * held model.
 */
package app.model.basin.loss;

import hms.compute.sampling.CombinationSamplingMethod;
import hms.model.ModelException;
import hms.model.basin.SubbasinCell;
import hms.util.ParameterLine;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.util.List;

/**
 * Instance of a Green and Ampt loss rate for a particular subbasin.
 *
 */
public class GreenAmptLoss extends LossRate {

    /**
     * Null until setLossMethod runs; every delegating method below depends on it being set.
     */
    private GreenAmptMethod method;

    /**
     * @param b
     *            BasinComponent
     */
    public GreenAmptLoss(SubbasinCell b) {
        super(b);
    }

    /**
     * @return LossMethod where this LossRate applies
     */
    @Override
    public LossMethod getLossMethod() {
        return LossMethod.GREEN_AMPT;
    }

    @Override
    public int setLossMethod(LossRateMethod m) {
        LossMethod lmt = m.getMethodType();
        int status;

        // Only the two Green and Ampt kinds are accepted; any other method type throws
        // IllegalArgumentException instead of returning a status.
        switch (lmt) {
        case GREEN_AMPT:
            status = updateGreenAmpt((GreenAmptMethod) m);
            break;
        case GRIDDED_GREEN_AMPT:
            status = setupGriddedGreenAmpt((GriddedGreenAmptLoss) m);
            break;
        default:
            throw new IllegalArgumentException("Loss rate method: " + lmt);
        }
        return status;
    }


    /**
     * @param ga
     *            the Green and Ampt method to copy
     * @return int 0 if no error
     */
    private int updateGreenAmpt(GreenAmptMethod ga) {
        int status = 0;
        // The first call makes a private copy; later calls copy into the same object, so a model
        // already handed out by getLossModel stays current.
        if (method == null) {
            method = new GreenAmptMethod(ga, ga.context);
            method.setActive(true);
        } else {
            method.copyFrom(ga);
        }
        return status;
    }

    /**
     * Builds the Green and Ampt method from the gridded values.
     *
     * @param gga
     *            the gridded Green and Ampt method
     * @return int 0 if no error, -1 if a grid value is invalid
     */
    private int setupGriddedGreenAmpt(GriddedGreenAmptLoss gga) {
        int ok = 0;
        // Unlike the plain case, the gridded path discards any held model and builds a new one, so
        // a model obtained earlier from getLossModel is no longer the one used here.
        if (method != null) {
            method.release();
            method = null;
        }
        method = new GreenAmptMethod(gga.context);
        method.setActive(true);
        method.setInitialVariable(gga.getInitialVariable());
        method.setCapillarityMethod(gga.getCapillarityMethod());
        CombinationSamplingMethod csm = basin.getSamplingMethod();

        // Moisture deficit mode reads one value; otherwise initial and saturated content are both
        // read. Each sampled value is scaled by the matching factor field on the new model.
        if (gga.getInitialVariable().equals(InitialVariable.MOISTURE_DEFICIT)) {
            double unitValue = gga.getMoistureDeficit(csm);
            // An invalid value only sets the status; the setter below still runs, so every value
            // is read before the method reports failure.
            if (!StringUtil.isValid(unitValue)) {
                ok = -1;
            }
            method.setMoistureDeficit(unitValue * method.moistureDeficitFactor);
        } else {
            double gridValue1 = gga.getInitialContent(csm);
            if (!StringUtil.isValid(gridValue1)) {
                ok = -1;
            }
            method.setInitialContent(gridValue1 * method.initialContentFactor);
            
            double gridValue2 = gga.getSaturatedContent(csm);
            if (!StringUtil.isValid(gridValue2)) {
                ok = -1;
            }
            method.setSaturatedContent(gridValue2 * method.saturatedFactor);
        }

        double gridValue3 = gga.getConductivity(csm);
        if (!StringUtil.isValid(gridValue3)) {
            ok = -1;
        }
        method.setConductivity(gridValue3 * method.hydraulicFactor);

        // Only SUCTION reads a suction value; SORPTIVITY is rejected with a ModelException, and
        // any other capillarity method sets no suction.
        if (gga.getCapillarityMethod() == CapillarityMethod.SUCTION) {
            double gridValue4 = gga.getSuction(csm);
            if (!StringUtil.isValid(gridValue4)) {
                ok = -1;
            }
            method.setSuction(gridValue4 * method.suctionFactor);
        } else if (gga.getCapillarityMethod() == CapillarityMethod.SORPTIVITY) {
            throw new ModelException("Cannot use SORPTIVITY method for Gridded Green Ampt method");
        }

        double gridValue5 = gga.getImpervious(csm);
        if (!StringUtil.isValid(gridValue5)) {
            ok = -1;
        }
        // Impervious is stored as sampled, with no factor applied.
        method.setImpervious(gridValue5);

        // Grid cells and settings are attached only when every sampled value was valid.
        if (ok < 0) {
            return ok;
        }
        
        method.setGridCells(gga.getGridCells());
        
        method.setGridSettings(gga.getGridSettings());

        return ok;
    }
    
    @Override
    public AccountState getLossModel() {
        return method;
    }

    /**
     * Finishes the loss model.
     */
    @Override
    public void finish() {
        method.finish();
    }

    @Override
    public void setReady(boolean state) {
        method.setReady(state);
    }

    /**
     * Ask the loss model to write to the output file.
     */
    @Override
    public int writeOutput(PrintWriter pwOutputFile) {
        return method.write(pwOutputFile);
    }

    @Override
    public int applyUserInput(List<ParameterLine> inputs) {
        int status = -1;
        // Only the first line not yet marked done whose key is "Loss" (in any case) is used. Its
        // value and the whole list go to the model, and the line is marked done. -1 comes back
        // when no such line exists.
        for (ParameterLine pl : inputs) {
            if (pl.done) {
                continue;
            }
            if (pl.key.equalsIgnoreCase("Loss")) {
                status = method.applyInput(pl.value, inputs);
                pl.done = true;
                break;
            }
        }
        return status;
    }

    @Override
    public double getVolume() {
        return method.getVolume();
    }

}
