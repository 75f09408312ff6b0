package hms.model.met.temperature;

/**
 * The count of steps without a temperature, kept for one record while the MetSim method fills it.
 */
class TemperatureTally {

    /** The record's temperature component. */
    final MetDataSource simulation;
    /** Steps without a temperature so far. */
    int missing;

    /**
     * @param simulation the record's temperature component
     */
    TemperatureTally(MetDataSource simulation) {
        this.simulation = simulation;
    }
}
