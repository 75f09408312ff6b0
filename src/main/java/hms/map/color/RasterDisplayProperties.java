package hms.map.color;

import hms.model.data.SpatialVariableType;

import java.awt.Color;

/**
 * How a raster of spatial results is colored: its symbology, the method the renderer classes the
 * values with, and the color scheme.
 */
public class RasterDisplayProperties {

    /** The symbology that spreads the color scheme evenly over the values. */
    public static final String SYMBOLOGY_LINEAR = "Linear";

    /** The symbology that stretches the color scheme between the smallest and largest value. */
    public static final String SYMBOLOGY_STRETCH = "Stretch";

    /**
     * The colors of the scheme, from the smallest value to the largest; a scheme is named by the
     * program's settings, which hold no colors of their own.
     */
    private static final Color[] RAMP = {new Color(255, 255, 204), new Color(161, 218, 180),
        new Color(65, 182, 196), new Color(44, 127, 184), new Color(37, 52, 148)};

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

    /**
     * @param fraction where a value lies between the smallest and the largest, from 0 to 1
     * @return the color the scheme gives the value, blended between its two nearest colors
     */
    public Color colorOf(double fraction) {
        double at = Math.max(0.0, Math.min(1.0, fraction)) * (RAMP.length - 1);
        int low = Math.min((int) at, RAMP.length - 2);
        double t = at - low;
        Color a = RAMP[low];
        Color b = RAMP[low + 1];
        return new Color((int) Math.round(a.getRed() + t * (b.getRed() - a.getRed())),
                (int) Math.round(a.getGreen() + t * (b.getGreen() - a.getGreen())),
                (int) Math.round(a.getBlue() + t * (b.getBlue() - a.getBlue())));
    }
}
