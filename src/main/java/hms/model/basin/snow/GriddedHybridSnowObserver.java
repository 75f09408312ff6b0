package hms.model.basin.snow;

/**
 * An observer of the gridded hybrid snow.
 */
public class GriddedHybridSnowObserver extends SnowElementObserver {

    /**
     * @param model the snow to observe
     */
    public GriddedHybridSnowObserver(GriddedHybridSnow model) {
        super(model);
    }
}
