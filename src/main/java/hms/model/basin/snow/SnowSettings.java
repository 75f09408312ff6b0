package hms.model.basin.snow;

import java.util.List;

/**
 * The snow settings of a subbasin, as the explorer shows them.
 */
public interface SnowSettings {

    /** @return the kind of snow method */
    SnowMethod getSnowMethod();

    /** @return true when the snow is computed by elevation bands */
    boolean hasElevationBands();

    /** @return the elevation bands, in order */
    List<? extends ElevationBand> getBands();
}
