package hms.model.basin.snow;

/**
 * An observer of the energy budget snow of a banded subbasin.
 */
public class EnergyBudgetSubbasinListener extends SnowElementObserver {

    /**
     * @param model the snow to observe
     */
    public EnergyBudgetSubbasinListener(EnergyBudgetSubbasin model) {
        super(model);
    }
}
