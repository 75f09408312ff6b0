package hms.model.basin.snow;

/**
 * An observer of an energy budget band, as the band's panel has it.
 */
public class EnergyBudgetBandListener extends SnowParameterListener {

    /**
     * @param band the band to observe
     */
    public EnergyBudgetBandListener(EnergyBudgetBand band) {
        super(band);
    }
}
