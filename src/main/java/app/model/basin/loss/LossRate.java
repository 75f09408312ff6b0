package app.model.basin.loss;

import hms.ParameterValue;
import hms.model.basin.SubbasinCell;
import hms.model.forecast.SoilStateVariable;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Base for per-subbasin loss rates. Subclasses keep a model object that is null until
 * setLossMethod runs.
 */
public abstract class LossRate {

    protected SubbasinCell basin;

    protected double surfaceCapacity = 0.0;

    protected double storageValue = 0.0;

    protected double lowerLayer = 0.0;

    protected double upperLayer = 0.0;

    public LossRate(SubbasinCell b) {
        basin = b;
    }

    public void detachBasin() {
        // The gridded setups in subclasses read basin, so they must run before the basin is
        // detached.
        basin = null;
    }

    public abstract AccountState getLossModel();

    public abstract void finish();

    public abstract void setReady(boolean value);

    public abstract int writeOutput(PrintWriter pw);

    public abstract int applyUserInput(List<ParameterLine> inputs);

    public abstract int setLossMethod(LossRateMethod m);

    /**
     * Subclasses that do not override this, such as NoOutputLoss, report UNSPECIFIED_LOSS_RATE.
     */
    public LossMethod getLossMethod() {
        return LossMethod.UNSPECIFIED_LOSS_RATE;
    }

    /**
     * @return the kind of the method the loss rate computes with; see getLossMethod
     */
    public LossMethod getMethodType() {
        return getLossMethod();
    }

    /**
     * @return the water the soil can still take, in millimetres; 0 unless the method keeps a soil
     */
    public double getDeficit() {
        return 0.0;
    }

    /**
     * @return the rate the soil drains to the groundwater, in millimetres per hour; 0 unless the
     *         method keeps a soil
     */
    public double getPercolationRate() {
        return 0.0;
    }

    /**
     * @return the deficit as a share of the soil's capacity; 0 unless the method keeps a soil
     */
    public double getAverageDeficitRatio() {
        return 0.0;
    }

    /**
     * @return the deficit summed over the method's layers, in millimetres; 0 unless the method
     *         keeps a soil
     */
    public double getTotalDeficit() {
        return 0.0;
    }

    /**
     * Does nothing by default.
     */
    public void setParameters(SoilStateVariable s, ParameterValue moistureDeficit) {}

    public double getStorageValue() {
        return storageValue;
    }

    public abstract double getVolume();

    /**
     * Returns the cached field. LayeredGreenAmptLoss refreshes it before calling this.
     */
    public double getLowerLayer() {
        return lowerLayer;
    }

    public double getUpperLayer() {
        return upperLayer;
    }

    public double getSurfaceCapacity() {
        return 0.0;
    }

    public double getOutflow() {
        return 0.0;
    }
}
