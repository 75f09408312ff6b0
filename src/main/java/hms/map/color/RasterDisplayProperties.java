package hms.map.color;

import hms.model.data.SpatialVariableType;

/**
 * How a raster of spatial results is colored: its symbology, the method the renderer classes the
 * values with, and the color scheme.
 */
public class RasterDisplayProperties {

    /** The symbology that spreads the color scheme evenly over the values. */
    public static final String SYMBOLOGY_LINEAR = "Linear";

    /** The symbology that stretches the color scheme between the smallest and largest value. */
    public static final String SYMBOLOGY_STRETCH = "Stretch";

    private final String type;
    private final String method;
    private String colorScheme;
    private SpatialVariableType variableType;

    /**
     * @param type the symbology, {@link #SYMBOLOGY_LINEAR} or {@link #SYMBOLOGY_STRETCH}
     * @param method the method the renderer classes the values with
     * @param colorScheme the name of the color scheme
     */
    public RasterDisplayProperties(String type, String method, String colorScheme) {
        this.type = type;
        this.method = method;
        this.colorScheme = colorScheme;
    }

    /**
     * @return the symbology
     */
    public String getType() {
        return type;
    }

    /**
     * @return the method the renderer classes the values with
     */
    public String getMethod() {
        return method;
    }

    /**
     * @return the name of the color scheme
     */
    public String getColorScheme() {
        return colorScheme;
    }

    /**
     * @return the variable last colored with these properties, or null
     */
    public SpatialVariableType getVariableType() {
        return variableType;
    }

    /**
     * Colors a variable with another color scheme.
     *
     * @param colorScheme the name of the color scheme
     * @param variableType the variable colored
     */
    public void update(String colorScheme, SpatialVariableType variableType) {
        this.colorScheme = colorScheme;
        this.variableType = variableType;
    }
}
