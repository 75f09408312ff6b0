package hms.model.basin.canopy;

/**
 * How the canopy's vegetation takes water from the soil, as the subbasin's records name it.
 *
 * @param method the name of the plant uptake method
 */
public record PlantUptake(String method) {

    /**
     * @return the name of the plant uptake method
     */
    public String getMethod() {
        return method;
    }
}
