package app.model.basin.loss;

import hms.model.basin.SubbasinCell;

/**
 * A loss rate of a grid cell whose method keeps a soil deficit. It reports the soil state the
 * method has reached: the deficit, the water content relative to the soil's capacity, and the
 * depth the soil holds.
 */
public abstract class LossCompute extends LossRate {

    /** The deficit last read from the method, in millimetres. */
    protected double deficit;

    /** The depth the soil holds, last read from the method, in millimetres. */
    protected double cumulativeDepth;

    /**
     * @param cell the grid cell the loss rate computes for
     */
    public LossCompute(SubbasinCell cell) {
        super(cell);
    }

    /** @return the deficit the compute started with, in millimetres */
    public double getInitialDeficit() {
        return deficit;
    }

    /** @return the water content relative to the soil's capacity, from the deficit fraction */
    public double getInitialContent() {
        return getDeficitFraction();
    }

    /** @return the depth the soil holds, in millimetres */
    public double getCumulativeDepth() {
        return cumulativeDepth;
    }

    /** @return the share of the soil's capacity that is filled; 0 unless a method knows it */
    public double getDeficitFraction() {
        return 0.0;
    }

    /** @return the loss the cell's method took since the compute started, in millimetres */
    @Override
    public double getVolume() {
        return getLossModel() instanceof LossRateMethod method ? method.getVolume() : 0.0;
    }
}
