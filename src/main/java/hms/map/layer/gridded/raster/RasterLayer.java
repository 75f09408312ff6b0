package hms.map.layer.gridded.raster;

import hms.map.color.RasterDisplayProperties;
import hms.model.data.SpatialVariableType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The spatial results of one variable, shown as a raster on the map. The display properties are
 * kept per variable, so a variable keeps the colors the user gave it while its layer is made
 * anew for each run or time step.
 */
public class RasterLayer {

    /** The color scheme of a variable whose colors were never set. */
    private static final String DEFAULT_SCHEME = "Default";

    private static final Map<SpatialVariableType, RasterDisplayProperties> PROPERTIES = new ConcurrentHashMap<>();

    private final SpatialVariableType variableType;

    /**
     * @param variableType the variable shown
     */
    public RasterLayer(SpatialVariableType variableType) {
        this.variableType = variableType;
    }

    /**
     * @return the variable shown
     */
    public SpatialVariableType getVariableType() {
        return variableType;
    }

    /**
     * @return the display properties of the variable, which an editor changes
     */
    public RasterDisplayProperties getDisplayProperties() {
        return properties(variableType);
    }

    /**
     * @return the display properties the raster is rendered with: the variable's
     */
    public RasterDisplayProperties getRenderProperties() {
        return properties(variableType);
    }

    /**
     * @param type a variable
     * @return the symbology the variable is colored with
     */
    public static String getSymbology(SpatialVariableType type) {
        return properties(type).getType();
    }

    /**
     * @param typeName the name of a variable's constant
     * @return the name of the color scheme the variable is colored with
     */
    public static String getColorScheme(String typeName) {
        return properties(SpatialVariableType.valueOf(typeName)).getColorScheme();
    }

    private static RasterDisplayProperties properties(SpatialVariableType type) {
        return PROPERTIES.computeIfAbsent(type, t -> new RasterDisplayProperties(
                RasterDisplayProperties.SYMBOLOGY_LINEAR, RasterDisplayProperties.SYMBOLOGY_LINEAR, DEFAULT_SCHEME));
    }
}
