package hms.model.basin.reservoir;

import hms.ParameterValue;

/**
 * Listens to the monthly rates of a reservoir's evaporation method, as its editor does.
 */
public interface FillActions {

    /**
     * Called when several rates changed at once.
     */
    void ratesChanged();

    /**
     * Called when one month's rate changed.
     *
     * @param rate the new rate
     * @param month the month, 0 for January through 11 for December
     */
    void rateChanged(ParameterValue rate, int month);
}
