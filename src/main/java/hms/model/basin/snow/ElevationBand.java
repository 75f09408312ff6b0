package hms.model.basin.snow;

/**
 * An elevation band of a subbasin's snow, known by its name.
 */
public class ElevationBand {

    private final String name;

    /**
     * @param name the band's name
     */
    public ElevationBand(String name) {
        this.name = name;
    }

    /** @return the band's name */
    public String getName() { return name; }
}
