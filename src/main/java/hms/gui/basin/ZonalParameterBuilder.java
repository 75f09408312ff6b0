/*
 * Collects the six values of a BoundedParam through chained with methods, each returning the
 * builder. build passes the builder itself to the BoundedParam constructor, which copies the
 * fields. Fields left unset keep their defaults: false for included and null for the strings.
 */
package hms.gui.basin;

/**
 * Builder class for {@link BoundedParam}.
 */
public class ZonalParameterBuilder {
    boolean included;
    String zoneId;
    String controlPointId;
    String parameterId;
    String minimum;
    String maximum;

    public ZonalParameterBuilder withIncluded(boolean included) {
        this.included = included;
        return this;
    }

    public ZonalParameterBuilder withZoneId(String id) {
        this.zoneId = id;
        return this;
    }

    public ZonalParameterBuilder withControlPointId(String id) {
        this.controlPointId = id;
        return this;
    }

    public ZonalParameterBuilder withParameterId(String id) {
        this.parameterId = id;
        return this;
    }

    public ZonalParameterBuilder withMinimum(String min) {
        this.minimum = min;
        return this;
    }

    public ZonalParameterBuilder withMaximum(String max) {
        this.maximum = max;
        return this;
    }

    public BoundedParam build() {
        return new BoundedParam(this);
    }
}
