package hms.model.met.radiation.longwave;

import hms.model.TimeStep;
import hms.model.met.Measure;
import hms.model.met.MetRecord;
import hms.model.met.MetricType;
import hms.model.met.cloud.CloudCover;
import hms.model.met.cloud.CloudCoverMethod;
import hms.model.met.cloud.CloudCoverType;
import hms.model.met.dewpoint.DewPointData;
import hms.model.met.radiation.RadiationCalc;
import hms.model.met.radiation.RadiationParams;
import hms.model.met.temperature.MetDataSource;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Incoming longwave radiation of one record computed from the air above it: the air radiates at
 * its temperature by the Stefan-Boltzmann law with the emissivity of the sky. The Stefan-Boltzmann
 * method takes the air as a black body; the Satterlund method takes the clear-sky emissivity of
 * Satterlund (1979) from the air's temperature and vapor pressure; the Shapiro method adds the
 * layered cloud cover, its high, middle and low layers overlapping at random and radiating as black
 * bodies at the air's temperature.
 */
public class SkyLongwave extends LongwaveRadiationBase {

    /** Kelvin at zero degrees Celsius. */
    static final double KELVIN = 273.15;

    /** The method the element computes by: Stefan-Boltzmann, Satterlund or Shapiro. */
    private final LongwaveMethod method;

    /**
     * @param record the record the element belongs to
     * @param unitSystem the unit system of the model
     * @param method the method the element computes by
     */
    public SkyLongwave(MetRecord record, int unitSystem, LongwaveMethod method) {
        super(record, unitSystem);
        this.method = method;
    }

    /**
     * @param source the element to copy
     * @param record the record of the copy
     */
    public SkyLongwave(SkyLongwave source, MetRecord record) {
        super(source, record);
        this.method = source.getMethodType();
    }

    @Override
    public LongwaveMethod getMethodType() {
        return method;
    }

    @Override
    public Collection<? extends Measure> getRequiredTypes() {
        Set<Measure> types = EnumSet.of(Measure.AIR_TEMPERATURE);
        if (method != LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE) {
            types.add(Measure.DEW_POINT);
        }
        if (method == LongwaveMethod.SHAPIRO_LONGWAVE) {
            types.add(Measure.CLOUD_COVER);
        }
        return types;
    }

    /**
     * The Shapiro method needs a record whose cloud cover is given in layers; each record without
     * one counts as an error.
     */
    @Override
    public int getItemCount() {
        if (method == LongwaveMethod.SHAPIRO_LONGWAVE) {
            CloudCoverMethod cloud = getParent().getCloudMethod();
            if (cloud == null || cloud.getType() != CloudCoverType.LAYERED_CLOUD_COVER) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Writes the radiation of every step of the run into the series, then stores it once.
     */
    @Override
    public void initialize(AbstractComputeRun run) {
        MetRecord record = getParent();
        MetDataSource temperature = record.getTemperatureModel();
        DewPointData moisture = record.getDewPointModel();
        CloudCoverMethod cloud = record.getCloudMethod();
        RadiationParams air = new RadiationParams();
        air.setUnits(record.getModel().getUnitSystem());
        MetricType metric = record.getModel().getDewPointModel().getDewPointMetric();
        air.setMethod(metric);
        LocalDateTime end = run.getEndTime();
        for (TimeStep step = TimeStep.of(run); !step.getEnd().isAfter(end); step = step.next()) {
            air.setTemperature(temperature.getTemperature(step));
            // Only the humidity input that the dew point method gives is read.
            if (method != LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE) {
                switch (metric) {
                    case DEW_POINT:
                        air.setDewPoint(moisture.getDewPoint(step));
                        break;
                    case RELATIVE_HUMIDITY:
                        air.setRelativeHumidity(moisture.getRelativeHumidity(step));
                        break;
                    case DAILY_MIN_TEMPERATURE:
                        air.setMinTemperature(temperature.getMinTemperature(step));
                        break;
                    default:
                        break;
                }
            }
            double kelvin = air.getTemperatureCelsius() + KELVIN;
            double value;
            switch (method) {
                case SATTERLUND:
                    value = emission(kelvin, satterlundEmissivity(air.getVaporPressure(), kelvin));
                    break;
                case SHAPIRO_LONGWAVE:
                    double fraction = cloudFraction(cloud == null ? null : cloud.getCloudCover(step));
                    value = emission(kelvin, skyEmissivity(satterlundEmissivity(air.getVaporPressure(), kelvin), fraction));
                    break;
                default:
                    value = emission(kelvin, 1.0);
                    break;
            }
            getSeries().setEndValue(step, value);
        }
        getSeries().flush();
    }

    /**
     * Radiation of a body by the Stefan-Boltzmann law.
     *
     * @param kelvin temperature of the body, in kelvin
     * @param emissivity emissivity of the body
     * @return the radiation, in watts per square metre
     */
    static double emission(double kelvin, double emissivity) {
        return emissivity * RadiationCalc.STEFAN_BOLTZMANN * Math.pow(kelvin, 4);
    }

    /**
     * Clear-sky emissivity of Satterlund (1979): 1.08 (1 - exp(-e^(T/2016))), with e the vapor
     * pressure in millibars and T the air temperature in kelvin.
     *
     * @param vaporPressure vapor pressure of the air, in kilopascals
     * @param kelvin temperature of the air, in kelvin
     * @return the emissivity
     */
    static double satterlundEmissivity(double vaporPressure, double kelvin) {
        double millibars = Math.max(0.0, vaporPressure) * 10.0;
        return 1.08 * (1.0 - Math.exp(-Math.pow(millibars, kelvin / 2016.0)));
    }

    /**
     * Emissivity of a sky partly covered by clouds that radiate as black bodies.
     *
     * @param clearSky emissivity of the clear sky
     * @param fraction fraction of the sky covered by clouds, 0 to 1
     * @return the emissivity
     */
    static double skyEmissivity(double clearSky, double fraction) {
        return clearSky * (1.0 - fraction) + fraction;
    }

    /**
     * Fraction of the sky the cloud layers cover together when they overlap at random:
     * 1 - (1 - high)(1 - middle)(1 - low). A missing layer counts as clear.
     *
     * @param cover the cover of the layers, or null for a clear sky
     * @return the fraction, 0 to 1
     */
    static double cloudFraction(CloudCover cover) {
        if (cover == null) {
            return 0.0;
        }
        double clear = 1.0;
        for (double layer : new double[] {cover.getHigh(), cover.getMiddle(), cover.getLow()}) {
            double c = Double.isNaN(layer) ? 0.0 : Math.max(0.0, Math.min(1.0, layer));
            clear *= 1.0 - c;
        }
        return 1.0 - clear;
    }

    @Override
    public void readProperties(List<ParameterLine> lines) {
        // No properties.
    }
}
