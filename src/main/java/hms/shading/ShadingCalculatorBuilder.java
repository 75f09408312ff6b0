/*
 * Collects the inputs for a ShadingCalculator through chained setters that each return this
 * builder. build hands the builder itself to the calculator's constructor, which reads these
 * package-visible fields.
 */
package hms.shading;

import hms.geo.Site;
import hms.grid.FloatGrid;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import systems.uom.common.USCustomary;

import tech.units.indriya.quantity.Quantities;

public class ShadingCalculatorBuilder {
    FloatGrid source;
    Site context;
    int julianDay;
    /**
     * Search radius used when setRadius is never called: 10000 US customary miles, which the
     * calculator converts to metres.
     */
    Quantity<Length> radius = (Quantity<Length>) Quantities.getQuantity(10000, USCustomary.MILE);

    public ShadingCalculatorBuilder setSource(FloatGrid source) {
        this.source = source;
        return this;
    }

    public ShadingCalculatorBuilder setContext(Site context) {
        this.context = context;
        return this;
    }

    public ShadingCalculatorBuilder setJulianDay(int julianDay) {
        this.julianDay = julianDay;
        return this;
    }

    public ShadingCalculatorBuilder setRadius(Quantity<Length> radius) {
        this.radius = radius;
        return this;
    }

    public ShadingCalculator build() {
        return new ShadingCalculator(this);
    }
}
