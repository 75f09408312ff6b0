package hms.model.basin.snow;

/**
 * An observer of the temperature index snow of a banded subbasin.
 */
public class TempIndexSubbasinListener extends SnowElementObserver {

    /**
     * @param model the snow to observe
     */
    public TempIndexSubbasinListener(TempIndexSubbasin model) {
        super(model);
    }
}
