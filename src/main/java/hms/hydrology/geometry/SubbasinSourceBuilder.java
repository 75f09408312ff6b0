/*
 * Collects the basin and element names for a SubbasinSource. Build does no checks, so either name
 * may be null.
 */
package hms.hydrology.geometry;

public class SubbasinSourceBuilder {

    String basinName;
    String subbasinName;

    public SubbasinSourceBuilder setBasinName(String basinName) {
        this.basinName = basinName;
        return this;
    }

    public SubbasinSourceBuilder setSubbasinName(String subbasinName) {
        this.subbasinName = subbasinName;
        return this;
    }

    public SubbasinSource build() {
        return new SubbasinSource(this);
    }
}
