package hms.model.met.temperature;

/**
 * Gage temperatures are used as they are, whatever the elevation.
 */
public class NoLapseRateMethod extends LapseRateMethodBase {

    /**
     * @param owner the temperature component, or null
     */
    public NoLapseRateMethod(MetDataSource owner) {
        super(owner);
    }

    @Override
    public LapseRateType getType() {
        return LapseRateType.NO_LAPSE_RATE;
    }

    @Override
    public double adjust(double temperature, double rise) {
        return temperature;
    }

    @Override
    LapseRateMethodBase copyFor(MetDataSource newOwner) {
        return new NoLapseRateMethod(newOwner);
    }
}
