package hms.model.met.evapotranspiration;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.met.Measure;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.radiation.RadiationCalc;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The FAO-56 Penman-Monteith reference evapotranspiration (Allen et al., 1998), computed for each
 * step from the temperature, pressure, dew point, wind and radiation the model gives for the
 * element. The net radiation is the absorbed shortwave plus the incoming longwave less the
 * emission of the surface at the air temperature.
 */
public class PenmanMonteithMethod extends EvapotranspirationMethod {

    /** Latent heat of vaporization, in megajoules per kilogram. */
    static final double LATENT_HEAT = 2.45;
    /** Megajoules per square metre in an hour of one watt per square metre. */
    static final double MJ_PER_WATT_HOUR = 0.0036;

    /**
     * @param model the owning model
     */
    PenmanMonteithMethod(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param other the method to copy
     * @param model the owning model of the copy
     */
    PenmanMonteithMethod(PenmanMonteithMethod other, MeteorologicModel model) {
        super(other, model);
    }

    @Override
    public EvapotranspirationKind getType() {
        return EvapotranspirationKind.PENMAN_MONTEITH;
    }

    @Override
    public Set<Measure> latestDataTime() {
        return EnumSet.of(Measure.AIR_TEMPERATURE, Measure.ATMOSPHERIC_PRESSURE, Measure.DEW_POINT,
                Measure.WIND_SPEED, Measure.SHORTWAVE_RADIATION, Measure.LONGWAVE_RADIATION);
    }

    @Override
    public void loadFromRecords(List<ParameterLine> lines) {
        setNotifying(false);
        readCommonRecords(lines);
        for (ParameterLine line : lines) {
            if (!line.done && line.key.equalsIgnoreCase("End")) {
                line.done = true;
                break;
            }
        }
        setNotifying(true);
    }

    @Override
    public int writeSummary(PrintWriter report) {
        report.println();
        report.println("Evapotranspiration Method Parameters: " + getType().toString());
        writeParameters(report);
        report.println("End:");
        return super.writeSummary(report);
    }

    @Override
    public BaseEtMethod createComponent(MetStation model) {
        return new ElementEvapotranspiration(nextComponentIndex(), model, this);
    }

    @Override
    public BaseEtMethod copyComponent(BaseEtMethod component, MetStation model) {
        return new ElementEvapotranspiration((ElementEvapotranspiration) component, model, this);
    }

    /**
     * The depths are computed step by step.
     */
    @Override
    public void attachRecords(List<? extends MetRecord> records, String recordName) {
        // Nothing to fill ahead of the steps.
    }

    @Override
    public void collectItems(DataChangeSet items) {
        // The method depends on the model's other methods, not on data records.
    }

    /**
     * Net radiation at an element, the absorbed shortwave plus the incoming longwave less the
     * emission of the surface at the air temperature.
     *
     * @return watts per square metre
     */
    double netRadiation(SpatialElement el, TimeStep ts, double celsius) {
        MeteorologicModel model = getModel();
        int units = model.getUnitSystem();
        double shortwave = ElementEvapotranspiration.wattsPerSquareMetre(model.shortwaveAt(el, ts), units);
        double longwave = ElementEvapotranspiration.wattsPerSquareMetre(model.longwaveAt(el, ts), units);
        double emitted = RadiationCalc.STEFAN_BOLTZMANN * Math.pow(celsius + 273.16, 4);
        return (1.0 - ElementEvapotranspiration.albedo(model, el)) * shortwave + longwave - emitted;
    }

    @Override
    protected double computeEtValue(SpatialElement el, TimeStep ts) {
        MeteorologicModel model = getModel();
        int units = model.getUnitSystem();
        double t = ElementEvapotranspiration.celsius(model.temperatureAt(el, ts), units);
        double p = ElementEvapotranspiration.orDefault(
                ElementEvapotranspiration.kilopascals(model.pressureAt(el, ts), units),
                ElementEvapotranspiration.DEFAULT_PRESSURE);
        double td = ElementEvapotranspiration.celsius(model.dewPointAt(el, ts), units);
        double wind = ElementEvapotranspiration.orDefault(
                ElementEvapotranspiration.metresPerSecond(model.windAt(el, ts), units),
                ElementEvapotranspiration.DEFAULT_WIND);
        double mm = referenceEt(t, p, td, wind, netRadiation(el, ts, t), ts.getInterval());
        return ElementEvapotranspiration.depth(mm, units);
    }

    /**
     * Slope of the saturation vapor pressure curve (FAO-56 eq. 13).
     *
     * @param celsius air temperature
     * @return kilopascals per degree Celsius
     */
    static double slope(double celsius) {
        return 4098.0 * RadiationCalc.saturationVaporPressure(celsius) / Math.pow(celsius + 237.3, 2);
    }

    /**
     * Psychrometric constant (FAO-56 eq. 8).
     *
     * @param kilopascals atmospheric pressure
     * @return kilopascals per degree Celsius
     */
    static double psychrometric(double kilopascals) {
        return 0.000665 * kilopascals;
    }

    /**
     * Reference evapotranspiration of a step (FAO-56 eq. 6 for daily steps, eq. 53 with the ASCE
     * day and night resistances for shorter ones).
     *
     * @param celsius air temperature
     * @param kilopascals atmospheric pressure
     * @param dewPoint dew point temperature, in degrees Celsius
     * @param wind wind speed at 2 m, in metres a second
     * @param netRadiation net radiation, in watts per square metre
     * @param minutes length of the step
     * @return the depth, in millimetres; never negative
     */
    static double referenceEt(double celsius, double kilopascals, double dewPoint, double wind,
                              double netRadiation, int minutes) {
        double delta = slope(celsius);
        double gamma = psychrometric(kilopascals);
        double deficit = Math.max(0.0, RadiationCalc.saturationVaporPressure(celsius)
                - RadiationCalc.saturationVaporPressure(dewPoint));
        double et;
        if (minutes >= 1440) {
            // Daily form: the soil heat flux of a day is negligible.
            double rn = netRadiation * MJ_PER_WATT_HOUR * 24.0;
            double perDay = (0.408 * delta * rn + gamma * 900.0 / (celsius + 273.0) * wind * deficit)
                    / (delta + gamma * (1.0 + 0.34 * wind));
            et = perDay * minutes / 1440.0;
        } else {
            double rn = netRadiation * MJ_PER_WATT_HOUR;
            boolean day = rn > 0.0;
            double g = (day ? 0.1 : 0.5) * rn;
            double cd = day ? 0.24 : 0.96;
            double perHour = (0.408 * delta * (rn - g) + gamma * 37.0 / (celsius + 273.0) * wind * deficit)
                    / (delta + gamma * (1.0 + cd * wind));
            et = perHour * minutes / 60.0;
        }
        return Math.max(0.0, et);
    }
}
