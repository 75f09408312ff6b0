package hms.timeseries.raster;

import hms.model.data.SpatialVariableType;

/**
 * The names under which gridded result variables are stored as datasets. A dataset takes the
 * default name of its variable's kind, which holds no hyphen, so a stored name may carry a
 * "-suffix" after it.
 */
public final class GridDataset {

    private GridDataset() {
    }

    /**
     * @param type the kind of variable
     * @return the name of its dataset
     */
    public static String toName(SpatialVariableType type) {
        return type.getDefaultName();
    }

    /**
     * @param name the name of a dataset
     * @return the kind of variable it holds, {@link SpatialVariableType#UNDEFINED} for an unknown name
     */
    public static SpatialVariableType fromName(String name) {
        int dash = name.indexOf('-');
        return SpatialVariableType.fromString(dash < 0 ? name : name.substring(0, dash));
    }
}
