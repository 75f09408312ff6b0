package hms.model.basin.snow;

/**
 * An observer of the gridded hybrid snow.
 */
public class ModelListenerBase extends SnowElementObserver {

    /**
     * @param model the snow to observe
     */
    public ModelListenerBase(GriddedHybridSnow model) {
        super(model);
    }
}
