package hms.model.basin.snow;

import hms.ParameterValue;
import hms.model.basin.Subbasin;

/**
 * The energy budget snow. Precipitation is snow below the snow threshold temperature, rain above
 * the rain threshold, and a mix in between. The pack's albedo is renewed by snowfall of at least
 * the refresh depth and otherwise decays with the age of the snow, from the new snow albedo toward
 * the lowest albedo, by the same share each day whatever its start. Each step the pack takes the absorbed shortwave, the incoming longwave less
 * its own emission at its surface temperature, the heat of rain, the heat conducted from the
 * ground, and the sensible and latent heat the wind carries between the air and the surface, by
 * bulk transfer; the latent heat only where the meteorology gives a dew point, and the vapour it
 * moves is added to or taken from the pack. Net heat first warms the pack out of its cold
 * content and then melts it; net loss cools it. The pack holds liquid water up to its capillary
 * retention fraction and releases the rest. Depths are in mm, temperatures in degrees C, fluxes
 * in W/m2.
 */
public class EnergyBudgetSnow extends SnowElement {

    private static final double STEFAN_BOLTZMANN = 5.67e-8;
    private static final double EMISSIVITY = 0.97;
    /** Latent heat of fusion, J per kg, so J per m2 per mm of melt. */
    private static final double FUSION = 334000.0;
    /** Heat to warm water by one degree C, J per kg. */
    private static final double WATER_HEAT = 4186.0;
    /** Latent heat of sublimation, J per kg. */
    private static final double SUBLIMATION = 2.834e6;
    /** Bulk transfer coefficient of heat and vapour over snow, for air measured about 2 m up. */
    private static final double TRANSFER = 0.002;

    private double shortwave;
    private double longwave;
    /** Wind speed, m/s; air pressure, kPa; dew point, degrees C, NaN without one. */
    private double wind;
    private double pressure;
    private double dewPoint = Double.NaN;
    private double swe;
    private double liquid;
    /** Cold content, J per m2. */
    private double coldContent;
    private double albedo;

    /**
     * @param subbasin the subbasin the snowpack belongs to
     */
    public EnergyBudgetSnow(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public SnowMethod getSnowMethod() {
        return SnowMethod.ENERGY_BUDGET;
    }

    /**
     * Sets the radiation of the coming step, as the meteorology gives it.
     *
     * @param shortwave the incoming shortwave radiation
     * @param longwave the incoming longwave radiation
     */
    public void setRadiation(double shortwave, double longwave) {
        this.shortwave = shortwave;
        this.longwave = longwave;
    }

    /**
     * Sets the air of the coming step, as the meteorology gives it.
     *
     * @param windSpeed the wind speed, km/h
     * @param airPressure the air pressure, kPa
     * @param dewPointTemperature the dew point, degrees C, or NaN where there is none
     */
    public void setAir(double windSpeed, double airPressure, double dewPointTemperature) {
        this.wind = windSpeed / 3.6;
        this.pressure = airPressure;
        this.dewPoint = dewPointTemperature;
    }

    /** @return the saturation vapour pressure over a temperature, kPa (FAO-56 eq. 11) */
    private static double saturation(double temperature) {
        return 0.6108 * Math.exp(17.27 * temperature / (temperature + 237.3));
    }

    static double value(ParameterValue v, double fallback) {
        return v.isDefined() ? v.value() : fallback;
    }

    @Override
    public void start() {
        swe = 0.0;
        liquid = 0.0;
        coldContent = 0.0;
        albedo = value(getNewSnowAlbedo(), 0.85);
    }

    /**
     * Starts the pack of a run from a state of its own, as an elevation band gives it.
     *
     * @param initialSwe the snow water equivalent, mm
     * @param initialLiquid the liquid water held in the pack, mm
     * @param initialColdContent the cold content, J/m2
     * @param initialAlbedo the albedo of the pack's surface
     */
    void start(double initialSwe, double initialLiquid, double initialColdContent, double initialAlbedo) {
        swe = initialSwe;
        liquid = initialLiquid;
        coldContent = initialColdContent;
        albedo = initialAlbedo;
    }

    /**
     * @param month the month of the step, 0 for January
     * @return the albedo decay coefficient of the month, per day
     */
    private double decayCoefficient(int month) {
        if (getAlbedoDecayCoeffMethod() == AlbedoDecayMethod.ANNUAL_PATTERN) {
            return getAlbedoDecayPattern().getValue(month);
        }
        return value(getAlbedoDecayCoeffConstant(), 0.0);
    }

    @Override
    public double computeStep(double airTemperature, double precipitation, int minutes) {
        return computeStep(airTemperature, precipitation, minutes, 0);
    }

    /**
     * Computes one step.
     *
     * @param airTemperature the air temperature, degrees C
     * @param precipitation the precipitation of the step, mm
     * @param minutes the step's length
     * @param month the month of the step, 0 for January, for the albedo decay pattern
     * @return the water leaving the pack, or the rain where there is no pack, mm
     */
    public double computeStep(double airTemperature, double precipitation, int minutes, int month) {
        double seconds = minutes * 60.0;
        double snowLimit = value(getSnowThresholdTemperature(), 0.0);
        double rainLimit = Math.max(value(getRainThresholdTemperature(), 2.0), snowLimit);
        double snowFraction = airTemperature <= snowLimit ? 1.0
            : airTemperature >= rainLimit ? 0.0 : (rainLimit - airTemperature) / (rainLimit - snowLimit);
        double snow = precipitation * snowFraction;
        double rain = precipitation - snow;
        if (swe <= 0.0 && snow <= 0.0) {
            return rain;
        }

        // Albedo: new snow renews it, otherwise it decays with the age of the snow; the decay
        // goes on from the albedo the pack has, which a band may start below the new snow's.
        double minAlbedo = value(getMinSnowAlbedo(), 0.4);
        if (snow >= value(getAlbedoRefreshDepth(), 0.0) && snow > 0.0) {
            albedo = value(getNewSnowAlbedo(), 0.85);
        } else {
            albedo = minAlbedo + (albedo - minAlbedo) * Math.exp(-decayCoefficient(month) * minutes / 1440.0);
        }

        swe += snow;
        double surface = Math.min(airTemperature, 0.0);
        double emitted = EMISSIVITY * STEFAN_BOLTZMANN * Math.pow(surface + 273.15, 4);
        double rainHeat = rain * WATER_HEAT * Math.max(airTemperature, 0.0) / seconds;
        double ground = value(getSnowThermalConductivity(), 0.0) * (0.0 - surface)
            / Math.max(value(getSoilDepth(), 1.0), 1.0e-3);
        // Bulk transfer: the air's density from its pressure and temperature, times the wind.
        double exchange = pressure * 1000.0 / (287.05 * (airTemperature + 273.15)) * TRANSFER * wind;
        double sensible = exchange * 1005.0 * (airTemperature - surface);
        double latent = Double.isNaN(dewPoint) ? 0.0
            : exchange * SUBLIMATION * 0.622 * (saturation(dewPoint) - saturation(surface)) / pressure;
        swe = Math.max(swe + latent * seconds / SUBLIMATION, 0.0);
        double net = (1.0 - albedo) * shortwave + longwave - emitted + rainHeat + ground + sensible + latent;
        double energy = net * seconds;

        double melt = 0.0;
        if (energy > 0.0) {
            double warming = Math.min(coldContent, energy);
            coldContent -= warming;
            melt = Math.min((energy - warming) / FUSION, swe - liquid);
        } else {
            coldContent -= energy;
        }
        liquid += melt + rain;
        swe += rain;

        double capacity = value(getCapillaryRetentionFraction(), 0.0) * (swe - liquid);
        double outflow = Math.max(liquid - capacity, 0.0);
        liquid -= outflow;
        swe -= outflow;
        if (swe <= 1.0e-9) {
            outflow += Math.max(swe, 0.0);
            swe = 0.0;
            liquid = 0.0;
            coldContent = 0.0;
        }
        return outflow;
    }

    @Override
    public double getSnowWaterEquivalent() { return swe; }

    /** @return the albedo of the pack in the last step */
    public double getAlbedo() { return albedo; }
}
