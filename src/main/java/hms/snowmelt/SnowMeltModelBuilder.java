/*
 * Collects the inputs for SnowMeltModel, whose constructor reads these package-visible fields
 * directly. build rejects a missing array or unequal lengths; the threshold stays 0.0 if never
 * set, and arrays are kept by reference, so later caller changes reach the model.
 */
package hms.snowmelt;

import java.util.Objects;

public class SnowMeltModelBuilder {

    double[] swe;
    double[] airTemp;
    double threshold;


    public SnowMeltModelBuilder setSwe(final double[] swe) {
        this.swe = swe;
        return this;
    }

    public SnowMeltModelBuilder setAirTemp(final double[] airTemp) {
        this.airTemp = airTemp;
        return this;
    }

    public SnowMeltModelBuilder setThreshold(final double threshold) {
        this.threshold = threshold;
        return this;
    }


    public SnowMeltModel build() {
        Objects.requireNonNull(swe, "SWE array required");
        Objects.requireNonNull(airTemp, "Air Temperature array required");
        if (swe.length != airTemp.length) {
            throw new IllegalArgumentException("SWE array and Air Temperature array must be the same length");
        }
        return new SnowMeltModel(this);
    }
}
