package hms.gui.energybudget;

import hms.ParameterValue;
import hms.model.basin.snow.EnergyBudgetBand;
import hms.model.basin.snow.EnergyBudgetBandListener;

/**
 * Refreshes the row of an elevation band's value when the band reports it changed. The band names
 * the value in its event; the passed value is ignored and the row rereads the band.
 */
class EnergyBandListener extends EnergyBudgetBandListener {

    final EnergyBandPanel owner;

    EnergyBandListener (final EnergyBandPanel owner, final EnergyBudgetBand band) {
        super (band);
        this.owner = owner;
    }

    @Override
    public void onValueChanged (final String name, final ParameterValue value) {
        switch (name) {
            case "BandAspect" -> owner.refreshBandAspect ();
            case "BandElevation" -> owner.refreshBandElevation ();
            case "BandPercent" -> owner.refreshBandPercent ();
            case "BandPrecipIndex" -> owner.refreshBandPrecipIndex ();
            case "BandSlope" -> owner.refreshBandSlope ();
            case "InitialAlbedo" -> owner.refreshAlbedo ();
            case "InitialDepth" -> owner.refreshDepth ();
            case "InitialLiquid" -> owner.refreshLiquid ();
            case "InitialPackTemperature" -> owner.refreshPackTemperature ();
            case "InitialSurfaceTemperature" -> owner.refreshSurfaceTemperature ();
            case "InitialSwe" -> owner.refreshSwe ();
            default -> {
                // a value without a row
            }
        }
    }
}
