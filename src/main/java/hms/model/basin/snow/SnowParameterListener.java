package hms.model.basin.snow;

import hms.ParameterValue;

/**
 * Hears of changes to an energy budget band. It registers with the band on construction.
 */
public class SnowParameterListener {

    private EnergyBudgetBand band;

    /**
     * @param band the band to listen to
     */
    public SnowParameterListener(EnergyBudgetBand band) {
        this.band = band;
        band.addListener(this);
    }

    /**
     * Stops listening; later calls do nothing.
     */
    public void unregister() {
        if (band != null) {
            band.removeListener(this);
            band = null;
        }
    }

    /**
     * Called when a value of the band changed; does nothing here.
     *
     * @param name the name of the value, as its getter has it without "get"
     * @param value the new value
     */
    public void onValueChanged(String name, ParameterValue value) { }
}
