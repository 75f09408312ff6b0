package hms.model.basin.sediment;

import hms.model.basin.routing.ElementProperties;

/**
 * The properties of a reach's bed and flow that the transport capacity functions take: those of
 * its channel (the bed grain's size and specific gravity, Manning's roughness as the capacity
 * coefficient, the energy slope as the capacity exponent, and the areas and width of the bed),
 * with the bed's d50 and d84 and the water's viscosity.
 */
public class TransportProperties extends ElementProperties {

    private final double d50;
    private final double d84;
    private final double viscosity;
    private final boolean armored;

    /**
     * @param d50 the bed's median grain size, mm
     * @param d84 the size 84 percent of the bed is finer than, mm
     * @param specificGravity the grains' specific gravity
     * @param roughness Manning's n of the channel
     * @param slope the energy slope
     * @param erodibleArea the bed area that can erode, m²
     * @param totalArea the total bed area, m²
     * @param width the bed width, m
     * @param viscosity the kinematic viscosity of the water, m²/s
     * @param armored whether the bed is armored
     */
    public TransportProperties(double d50, double d84, double specificGravity, double roughness, double slope,
            double erodibleArea, double totalArea, double width, double viscosity, boolean armored) {
        super(d50 / 1000.0, specificGravity, roughness, slope, erodibleArea, totalArea, width);
        this.d50 = d50;
        this.d84 = d84;
        this.viscosity = viscosity;
        this.armored = armored;
    }

    /** @return the bed's median grain size, mm */
    public double getD50() {
        return d50;
    }

    /** @return the size 84 percent of the bed is finer than, mm */
    public double getD84() {
        return d84;
    }

    /** @return the kinematic viscosity of the water, m²/s */
    public double getViscosity() {
        return viscosity;
    }

    /** @return the energy slope, the ratio of the fall of the channel to its length */
    public double getRatio() {
        return getCapacityExponent();
    }

    /** @return the grains' specific gravity, their density relative to water */
    public double getDensity() {
        return getRockSpecificGravity();
    }

    /** @return true when the bed is armored */
    public boolean getFlag() {
        return armored;
    }
}
