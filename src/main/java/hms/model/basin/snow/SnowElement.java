package hms.model.basin.snow;

import hms.ParameterValue;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The snowpack of a subbasin. Each snow method computes, step by step, how precipitation builds
 * the pack and how the pack melts, and gives the water that leaves it. The base holds what the
 * element editors read and write: the energy budget parameters with their albedo settings, and the
 * listeners of the element.
 */
public abstract class SnowElement {

    /** The subbasin the snowpack belongs to. */
    protected final Subbasin subbasin;
    private final ParameterValue indexPrecip = new ParameterValue();
    private final ParameterValue rainThresholdTemperature = new ParameterValue();
    private final ParameterValue snowThresholdTemperature = new ParameterValue();
    private final ParameterValue newSnowAlbedo = new ParameterValue();
    private final ParameterValue minSnowAlbedo = new ParameterValue();
    private final ParameterValue albedoRefreshDepth = new ParameterValue();
    private final ParameterValue albedoDecayCoeffConstant = new ParameterValue();
    private final ParameterValue snowThermalConductivity = new ParameterValue();
    private final ParameterValue capillaryRetentionFraction = new ParameterValue();
    private final ParameterValue snowHydraulicConductivity = new ParameterValue();
    private final ParameterValue soilDepth = new ParameterValue();
    private AlbedoMethod albedoMethod = AlbedoMethod.KONDO_AND_YAMAZAKI;
    private AlbedoDecayMethod albedoDecayCoeffMethod = AlbedoDecayMethod.FIXED_VALUE;
    private final AlbedoDecayPattern albedoDecayPattern = new AlbedoDecayPattern();
    private final List<SnowElementListener> listeners = new CopyOnWriteArrayList<>();
    private final List<SnowElementObserver> observers = new CopyOnWriteArrayList<>();

    /**
     * @param subbasin the subbasin the snowpack belongs to
     */
    protected SnowElement(Subbasin subbasin) {
        this.subbasin = subbasin;
    }

    /**
     * @param param a parameter of the snow method, as a forecast names it
     * @return its value, or null when the method holds no such parameter
     */
    public ParameterValue getParameterValue(UncertaintyParameter param) {
        if (!(param.getParameterType() instanceof SnowParameter key)) {
            return null;
        }
        return switch (key) {
            case RAIN_THRESHOLD_TEMP -> rainThresholdTemperature;
            case SNOW_THRESHOLD_TEMP -> snowThresholdTemperature;
            case NEW_SNOW_ALBEDO -> newSnowAlbedo;
            case MIN_SNOW_ALBEDO -> minSnowAlbedo;
            case ALBEDO_REFRESH_DEPTH -> albedoRefreshDepth;
            case ALBEDO_DECAY_COEF -> albedoDecayCoeffConstant;
            case SNOW_THERMAL_CONDUCTIVITY -> snowThermalConductivity;
            case CAPILLARY_RETENTION -> capillaryRetentionFraction;
            case SNOW_HYDRAULIC_CONDUCTIVITY -> snowHydraulicConductivity;
            case EFFECTIVE_GROUND_DEPTH -> soilDepth;
            default -> null;
        };
    }

    /**
     * @return the kind of snow method
     */
    public abstract SnowMethod getSnowMethod();

    /**
     * Starts the pack of a run from the method's initial state.
     */
    public abstract void start();

    /**
     * Computes one step.
     *
     * @param airTemperature the air temperature of the step, degrees C
     * @param precipitation the precipitation of the step, mm
     * @param minutes the step's length
     * @return the water leaving the pack, or the rain where there is no pack, mm
     */
    public abstract double computeStep(double airTemperature, double precipitation, int minutes);

    /** @return the snow water equivalent at the end of the last step, mm */
    public abstract double getSnowWaterEquivalent();

    /** @return the subbasin the snowpack belongs to */
    public Subbasin getModelElement() { return subbasin; }

    /** @return the name of the subbasin */
    public String getElementName() { return subbasin.getName(); }

    /** @return the index precipitation */
    public ParameterValue getIndexPrecip() { return indexPrecip; }

    /**
     * @param text the index precipitation
     * @return 0, or non-zero when the text is no number
     */
    public int setIndexPrecip(String text) {
        int result = indexPrecip.setFromString(text, 2);
        notifyParameterChanged();
        return result;
    }

    /** @return the temperature above which all precipitation is rain */
    public ParameterValue getRainThresholdTemperature() { return rainThresholdTemperature; }

    /**
     * @param text the temperature above which all precipitation is rain
     * @return 0, or non-zero when the text is no number
     */
    public int setRainThresholdTemperature(String text) {
        int result = rainThresholdTemperature.setFromString(text, 2);
        notifyParameterChanged();
        return result;
    }

    /** @return the temperature below which all precipitation is snow */
    public ParameterValue getSnowThresholdTemperature() { return snowThresholdTemperature; }

    /**
     * @param text the temperature below which all precipitation is snow
     * @return 0, or non-zero when the text is no number
     */
    public int setSnowThresholdTemperature(String text) {
        int result = snowThresholdTemperature.setFromString(text, 2);
        notifyParameterChanged();
        return result;
    }

    /** @return the albedo of new snow */
    public ParameterValue getNewSnowAlbedo() { return newSnowAlbedo; }

    /**
     * @param text the albedo of new snow
     * @return 0, or non-zero when the text is no number
     */
    public int setNewSnowAlbedo(String text) {
        int result = newSnowAlbedo.setFromString(text, 2);
        notifyParameterChanged();
        return result;
    }

    /** @return the lowest albedo of old snow */
    public ParameterValue getMinSnowAlbedo() { return minSnowAlbedo; }

    /**
     * @param text the lowest albedo of old snow
     * @return 0, or non-zero when the text is no number
     */
    public int setMinSnowAlbedo(String text) {
        int result = minSnowAlbedo.setFromString(text, 2);
        notifyParameterChanged();
        return result;
    }

    /** @return the snowfall in a step that makes the snow new again */
    public ParameterValue getAlbedoRefreshDepth() { return albedoRefreshDepth; }

    /**
     * @param text the snowfall in a step that makes the snow new again
     * @return 0, or non-zero when the text is no number
     */
    public int setAlbedoRefreshDepth(String text) {
        int result = albedoRefreshDepth.setFromString(text, 2);
        notifyParameterChanged();
        return result;
    }

    /** @return the albedo decay coefficient, per day */
    public ParameterValue getAlbedoDecayCoeffConstant() { return albedoDecayCoeffConstant; }

    /**
     * @param text the albedo decay coefficient, per day
     * @return 0, or non-zero when the text is no number
     */
    public int setAlbedoDecayCoeffConstant(String text) {
        int result = albedoDecayCoeffConstant.setFromString(text, 2);
        notifyParameterChanged();
        return result;
    }

    /** @return the thermal conductivity between the ground and the snow */
    public ParameterValue getSnowThermalConductivity() { return snowThermalConductivity; }

    /**
     * @param text the thermal conductivity between the ground and the snow
     * @return 0, or non-zero when the text is no number
     */
    public int setSnowThermalConductivity(String text) {
        int result = snowThermalConductivity.setFromString(text, 2);
        notifyParameterChanged();
        return result;
    }

    /** @return the fraction of the snow water equivalent held as liquid water */
    public ParameterValue getCapillaryRetentionFraction() { return capillaryRetentionFraction; }

    /**
     * @param text the fraction of the snow water equivalent held as liquid water
     * @return 0, or non-zero when the text is no number
     */
    public int setCapillaryRetentionFraction(String text) {
        int result = capillaryRetentionFraction.setFromString(text, 2);
        notifyParameterChanged();
        return result;
    }

    /** @return the hydraulic conductivity of the snowpack */
    public ParameterValue getSnowHydraulicConductivity() { return snowHydraulicConductivity; }

    /**
     * @param text the hydraulic conductivity of the snowpack
     * @return 0, or non-zero when the text is no number
     */
    public int setSnowHydraulicConductivity(String text) {
        int result = snowHydraulicConductivity.setFromString(text, 2);
        notifyParameterChanged();
        return result;
    }

    /** @return the depth of soil over which heat is conducted from the ground */
    public ParameterValue getSoilDepth() { return soilDepth; }

    /**
     * @param text the depth of soil over which heat is conducted from the ground
     * @return 0, or non-zero when the text is no number
     */
    public int setSoilDepth(String text) {
        int result = soilDepth.setFromString(text, 2);
        notifyParameterChanged();
        return result;
    }

    /** @return the way the albedo is computed */
    public AlbedoMethod getAlbedoMethod() { return albedoMethod; }

    /** @param method the way the albedo is computed */
    public void setAlbedoMethod(AlbedoMethod method) {
        albedoMethod = method;
        notifyParameterChanged();
    }

    /** @return how the albedo decay coefficient is given */
    public AlbedoDecayMethod getAlbedoDecayCoeffMethod() { return albedoDecayCoeffMethod; }

    /**
     * @param method how the albedo decay coefficient is given
     * @return 0
     */
    public int setAlbedoDecayCoeffMethod(AlbedoDecayMethod method) {
        albedoDecayCoeffMethod = method;
        notifyParameterChanged();
        return 0;
    }

    /** @return the annual pattern of the albedo decay coefficient */
    public AlbedoDecayPattern getAlbedoDecayPattern() { return albedoDecayPattern; }

    /** @param name the name of the annual pattern of the albedo decay coefficient */
    public void setAlbedoDecayCoeffPatternName(String name) {
        albedoDecayPattern.setPatternName(name);
    }

    /**
     * Takes the parameters of another pack of the same method, as a copied subbasin keeps the
     * snow of its source.
     *
     * @param source the pack copied
     */
    public void copyFrom(SnowElement source) {
        indexPrecip.copyFrom(source.indexPrecip);
        rainThresholdTemperature.copyFrom(source.rainThresholdTemperature);
        snowThresholdTemperature.copyFrom(source.snowThresholdTemperature);
        newSnowAlbedo.copyFrom(source.newSnowAlbedo);
        minSnowAlbedo.copyFrom(source.minSnowAlbedo);
        albedoRefreshDepth.copyFrom(source.albedoRefreshDepth);
        albedoDecayCoeffConstant.copyFrom(source.albedoDecayCoeffConstant);
        snowThermalConductivity.copyFrom(source.snowThermalConductivity);
        capillaryRetentionFraction.copyFrom(source.capillaryRetentionFraction);
        snowHydraulicConductivity.copyFrom(source.snowHydraulicConductivity);
        soilDepth.copyFrom(source.soilDepth);
        albedoMethod = source.albedoMethod;
        albedoDecayCoeffMethod = source.albedoDecayCoeffMethod;
        albedoDecayPattern.setPatternName(source.albedoDecayPattern.getPatternName());
        for (int month = 0; month < 12; month++) {
            albedoDecayPattern.setValue(month, source.albedoDecayPattern.getValue(month));
        }
    }

    /**
     * Writes the element's records in the form {@link #applyRecords(List)} reads: each parameter
     * given, under its name.
     *
     * @param writer the basin file
     */
    public void writeParameters(PrintWriter writer) {
        write(writer, "Index Precip", indexPrecip);
        write(writer, "Rain Threshold Temperature", rainThresholdTemperature);
        write(writer, "Snow Threshold Temperature", snowThresholdTemperature);
        write(writer, "New Snow Albedo", newSnowAlbedo);
        write(writer, "Min Snow Albedo", minSnowAlbedo);
        write(writer, "Albedo Refresh Depth", albedoRefreshDepth);
        write(writer, "Albedo Decay Coeff Constant", albedoDecayCoeffConstant);
        write(writer, "Snow Thermal Conductivity", snowThermalConductivity);
        write(writer, "Capillary Retention Fraction", capillaryRetentionFraction);
        write(writer, "Snow Hydraulic Conductivity", snowHydraulicConductivity);
        write(writer, "Soil Depth", soilDepth);
        writer.println("     Albedo Method: " + albedoMethod.getLabel());
        writer.println("     Albedo Decay Coeff Method: " + albedoDecayCoeffMethod.getLabel());
        if (albedoDecayPattern.getPatternName() != null) {
            writer.println("     Albedo Decay Pattern: " + albedoDecayPattern.getPatternName());
        }
    }

    /**
     * Writes one parameter's record when it is given.
     *
     * @param writer the basin file
     * @param key the record's key
     * @param value the parameter
     */
    protected static void write(PrintWriter writer, String key, ParameterValue value) {
        if (value.isDefined()) {
            writer.println("     " + key + ": " + value.formatValue(2));
        }
    }

    /**
     * Reads the element's records: its parameters by their names without blanks. Reading stops
     * at "end".
     *
     * @param lines the records of the subbasin
     */
    public void applyRecords(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("end")) {
                break;
            }
            line.done = applyRecord(StringUtil.removeBlanks(line.key), line.value);
        }
    }

    /**
     * Reads one record.
     *
     * @param key the record's key, without blanks
     * @param value the record's value
     * @return true when the record was read
     */
    protected boolean applyRecord(String key, String value) {
        return switch (key.toLowerCase()) {
            case "indexprecip" -> { setIndexPrecip(value); yield true; }
            case "rainthresholdtemperature" -> { setRainThresholdTemperature(value); yield true; }
            case "snowthresholdtemperature" -> { setSnowThresholdTemperature(value); yield true; }
            case "newsnowalbedo" -> { setNewSnowAlbedo(value); yield true; }
            case "minsnowalbedo" -> { setMinSnowAlbedo(value); yield true; }
            case "albedorefreshdepth" -> { setAlbedoRefreshDepth(value); yield true; }
            case "albedodecaycoeffconstant" -> { setAlbedoDecayCoeffConstant(value); yield true; }
            case "snowthermalconductivity" -> { setSnowThermalConductivity(value); yield true; }
            case "capillaryretentionfraction" -> { setCapillaryRetentionFraction(value); yield true; }
            case "snowhydraulicconductivity" -> { setSnowHydraulicConductivity(value); yield true; }
            case "soildepth" -> { setSoilDepth(value); yield true; }
            case "albedodecaypattern" -> { setAlbedoDecayCoeffPatternName(value); yield true; }
            case "albedomethod" -> { albedoMethod = AlbedoMethod.fromLabel(value); yield true; }
            case "albedodecaycoeffmethod" -> { albedoDecayCoeffMethod = AlbedoDecayMethod.fromLabel(value); yield true; }
            default -> false;
        };
    }

    void addListener(SnowElementListener listener) { listeners.add(listener); }

    void removeListener(SnowElementListener listener) { listeners.remove(listener); }

    void addObserver(SnowElementObserver observer) { observers.add(observer); }

    void removeObserver(SnowElementObserver observer) { observers.remove(observer); }

    /**
     * @return the observers registered with the element
     */
    protected List<SnowElementObserver> observers() { return observers; }

    /**
     * Tells the listeners that a parameter changed.
     */
    protected void notifyParameterChanged() {
        listeners.forEach(SnowElementListener::onParameterChanged);
    }
}
