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
 * The Priestley-Taylor (1972) evapotranspiration, ET = alpha Delta / (Delta + gamma) (Rn - G) / lambda,
 * with alpha the coefficient of each subbasin. The net radiation is the absorbed shortwave plus
 * the incoming longwave less the emission of the surface at the air temperature.
 */
public class PriestleyTaylorMethod extends EvapotranspirationMethod {

    /**
     * @param model the owning model
     */
    PriestleyTaylorMethod(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param other the method to copy
     * @param model the owning model of the copy
     */
    PriestleyTaylorMethod(PriestleyTaylorMethod other, MeteorologicModel model) {
        super(other, model);
    }

    @Override
    public EvapotranspirationKind getType() {
        return EvapotranspirationKind.PRIESTLEY_TAYLOR;
    }

    @Override
    public Set<Measure> latestDataTime() {
        return EnumSet.of(Measure.AIR_TEMPERATURE, Measure.ATMOSPHERIC_PRESSURE,
                Measure.SHORTWAVE_RADIATION, Measure.LONGWAVE_RADIATION);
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
        return new ConstantEvapotranspiration(nextComponentIndex(), model, this);
    }

    @Override
    public BaseEtMethod copyComponent(BaseEtMethod component, MetStation model) {
        return new ConstantEvapotranspiration((ConstantEvapotranspiration) component, model, this);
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
     * Gives each subbasin without a coefficient the coefficient of a wet surface.
     */
    void applyDefaultCoefficients() {
        for (MetStation station : getModel().getSubbasinList()) {
            if (station.getEtComponent() instanceof ConstantEvapotranspiration component
                    && Double.isNaN(component.getCoefficient())) {
                component.setCoefficient(ConstantEvapotranspiration.DEFAULT_COEFFICIENT);
            }
        }
    }

    @Override
    protected double computeEtValue(SpatialElement el, TimeStep ts) {
        MeteorologicModel model = getModel();
        int units = model.getUnitSystem();
        double t = ElementEvapotranspiration.celsius(model.temperatureAt(el, ts), units);
        double p = ElementEvapotranspiration.orDefault(
                ElementEvapotranspiration.kilopascals(model.pressureAt(el, ts), units),
                ElementEvapotranspiration.DEFAULT_PRESSURE);
        double shortwave = ElementEvapotranspiration.wattsPerSquareMetre(model.shortwaveAt(el, ts), units);
        double longwave = ElementEvapotranspiration.wattsPerSquareMetre(model.longwaveAt(el, ts), units);
        double emitted = RadiationCalc.STEFAN_BOLTZMANN * Math.pow(t + 273.16, 4);
        double rn = (1.0 - ElementEvapotranspiration.albedo(model, el)) * shortwave + longwave - emitted;
        double alpha = ConstantEvapotranspiration.DEFAULT_COEFFICIENT;
        BaseEtMethod component = findComponent(el.getParent().getName());
        if (component instanceof ConstantEvapotranspiration constant && !Double.isNaN(constant.getCoefficient())) {
            alpha = constant.getCoefficient();
        }
        return ElementEvapotranspiration.depth(equilibriumEt(alpha, t, p, rn, ts.getInterval()), units);
    }

    /**
     * Evapotranspiration of a step. The soil heat flux is a tenth of the net radiation by day and
     * half of it by night for steps shorter than a day, and nothing for a day or more.
     *
     * @param alpha the Priestley-Taylor coefficient
     * @param celsius air temperature
     * @param kilopascals atmospheric pressure
     * @param netRadiation net radiation, in watts per square metre
     * @param minutes length of the step
     * @return the depth, in millimetres; never negative
     */
    static double equilibriumEt(double alpha, double celsius, double kilopascals, double netRadiation, int minutes) {
        double delta = PenmanMonteithMethod.slope(celsius);
        double gamma = PenmanMonteithMethod.psychrometric(kilopascals);
        double rn = netRadiation * PenmanMonteithMethod.MJ_PER_WATT_HOUR * minutes / 60.0;
        double g = minutes >= 1440 ? 0.0 : (rn > 0.0 ? 0.1 : 0.5) * rn;
        double et = alpha * delta / (delta + gamma) * (rn - g) / PenmanMonteithMethod.LATENT_HEAT;
        return Math.max(0.0, et);
    }
}
