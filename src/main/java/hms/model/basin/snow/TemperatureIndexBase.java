package hms.model.basin.snow;

import hms.ParameterValue;
import hms.model.basin.Subbasin;

import java.io.PrintWriter;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The parameters of the temperature index snow, as its editor reads and writes them: the rain and
 * base temperatures, the wet, dry and ground melt rates with the ways they are given, the cold
 * content factor and the liquid water capacity. Every change is told to the listeners.
 */
public abstract class TemperatureIndexBase extends SnowElement implements ListenableSnowParameters {

    private final Map<SnowParameter, ParameterValue> values = new EnumMap<>(SnowParameter.class);
    private String wetMeltPattern = "";
    private String atiMeltFunction = "";
    private String ccFunction = "";
    private String groundMeltPattern = "";
    private String dryMeltPattern = "";
    private WetMeltMethod wetMeltMethod = WetMeltMethod.FIXED_VALUE;
    private DryMeltMethod dryMeltMethod = DryMeltMethod.FIXED_VALUE;
    private GroundMeltMethod groundMeltMethod = GroundMeltMethod.FIXED_VALUE;
    private final List<TemperatureIndexListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param subbasin the subbasin the snowpack belongs to
     */
    protected TemperatureIndexBase(Subbasin subbasin) {
        super(subbasin);
    }

    /**
     * @param key a parameter of the method
     * @return its value, made empty on first use
     */
    protected ParameterValue value(SnowParameter key) {
        return values.computeIfAbsent(key, k -> new ParameterValue());
    }

    /**
     * @param key a parameter of the method
     * @param fallback the value when the parameter is not given
     * @return the parameter's value, or the fallback
     */
    protected double valueOr(SnowParameter key, double fallback) {
        ParameterValue v = value(key);
        return v.isDefined() ? v.value() : fallback;
    }

    /**
     * @param param a parameter of the snow method, as a forecast names it
     * @return its value; the temperature index parameters are this method's own
     */
    @Override
    public ParameterValue getParameterValue(hms.model.UncertaintyParameter param) {
        ParameterValue own = super.getParameterValue(param);
        if (own == null && param.getParameterType() instanceof SnowParameter key) {
            return value(key);
        }
        return own;
    }

    /** @return the object listened to, this parameter set */
    public ListenableSnowParameters getBasin() { return this; }

    /** @return the temperature below which precipitation is snow, degrees C */
    public ParameterValue getRainTemperature() { return value(SnowParameter.PX_TEMPERATURE); }

    /**
     * @param text the temperature below which precipitation is snow, degrees C
     * @return 0, or non-zero when the text is no number
     */
    public int setRainTemperature(String text) {
        int result = value(SnowParameter.PX_TEMPERATURE).setFromString(text, 2);
        notifyDataChanged();
        return result;
    }

    /** @return the temperature above which the pack melts, degrees C */
    public ParameterValue getBaseTemperature() { return value(SnowParameter.BASE_TEMPERATURE); }

    /**
     * @param text the temperature above which the pack melts, degrees C
     * @return 0, or non-zero when the text is no number
     */
    public int setBaseTemperature(String text) {
        int result = value(SnowParameter.BASE_TEMPERATURE).setFromString(text, 2);
        notifyDataChanged();
        return result;
    }

    /** @return the decay factor of the melt rate antecedent temperature index */
    public ParameterValue getDryRate() { return value(SnowParameter.MR_ATI_DECAY_FACTOR); }

    /**
     * @param text the decay factor of the melt rate antecedent temperature index
     * @return 0, or non-zero when the text is no number
     */
    public int setDryRate(String text) {
        int result = value(SnowParameter.MR_ATI_DECAY_FACTOR).setFromString(text, 2);
        notifyDataChanged();
        return result;
    }

    /** @return the melt rate during rain, mm per degree C per day */
    public ParameterValue getWetMeltRate() { return value(SnowParameter.WET_MELT_RATE); }

    /**
     * @param text the melt rate during rain, mm per degree C per day
     * @return 0, or non-zero when the text is no number
     */
    public int setWetMeltRate(String text) {
        int result = value(SnowParameter.WET_MELT_RATE).setFromString(text, 2);
        notifyDataChanged();
        return result;
    }

    /** @return the rain rate below which the dry melt rate applies, mm per day */
    public ParameterValue getDryLimit() { return value(SnowParameter.DRY_MELT_PRECIP_LIMIT); }

    /**
     * @param text the rain rate below which the dry melt rate applies, mm per day
     * @return 0, or non-zero when the text is no number
     */
    public int setDryLimit(String text) {
        int result = value(SnowParameter.DRY_MELT_PRECIP_LIMIT).setFromString(text, 2);
        notifyDataChanged();
        return result;
    }

    /** @return the melt rate without rain, mm per degree C per day */
    public ParameterValue getDryMeltRate() { return value(SnowParameter.DRY_MELT_RATE); }

    /**
     * @param text the melt rate without rain, mm per degree C per day
     * @return 0, or non-zero when the text is no number
     */
    public int setDryMeltRate(String text) {
        int result = value(SnowParameter.DRY_MELT_RATE).setFromString(text, 2);
        notifyDataChanged();
        return result;
    }

    /** @return the snowfall rate above which the cold content index is reset, mm per day */
    public ParameterValue getSnowLimit() { return value(SnowParameter.CC_ATI_SNOW_LIMIT); }

    /**
     * @param text the snowfall rate above which the cold content index is reset, mm per day
     * @return 0, or non-zero when the text is no number
     */
    public int setSnowLimit(String text) {
        int result = value(SnowParameter.CC_ATI_SNOW_LIMIT).setFromString(text, 2);
        notifyDataChanged();
        return result;
    }

    /** @return the cold content factor, mm per degree C per day */
    public ParameterValue getCcAti() { return value(SnowParameter.CC_ATI_DECAY_FACTOR); }

    /**
     * @param text the cold content factor, mm per degree C per day
     * @return 0, or non-zero when the text is no number
     */
    public int setCcAti(String text) {
        int result = value(SnowParameter.CC_ATI_DECAY_FACTOR).setFromString(text, 2);
        notifyDataChanged();
        return result;
    }

    /** @return the liquid water the pack holds, percent of its ice */
    public ParameterValue getLiquidWater() { return value(SnowParameter.LIQUID_WATER_CAPACITY); }

    /**
     * @param text the liquid water the pack holds, percent of its ice
     * @return 0, or non-zero when the text is no number
     */
    public int setLiquidWater(String text) {
        int result = value(SnowParameter.LIQUID_WATER_CAPACITY).setFromString(text, 2);
        notifyDataChanged();
        return result;
    }

    /** @return the melt at the bottom of the pack, mm per day */
    public ParameterValue getGroundMeltRate() { return value(SnowParameter.GROUND_MELT_RATE); }

    /**
     * @param text the melt at the bottom of the pack, mm per day
     * @return 0, or non-zero when the text is no number
     */
    public int setGroundMeltRate(String text) {
        int result = value(SnowParameter.GROUND_MELT_RATE).setFromString(text, 2);
        notifyDataChanged();
        return result;
    }

    /** @return the name of the annual pattern of the wet melt rate */
    public String getWetMeltPattern() { return wetMeltPattern; }

    /** @param text the name of the annual pattern of the wet melt rate */
    public void setWetMeltPattern(String text) {
        wetMeltPattern = text == null ? "" : text;
        notifyDataChanged();
    }

    /** @return the name of the table of melt rate against the antecedent temperature index */
    public String getAtiMeltFunction() { return atiMeltFunction; }

    /** @param text the name of the table of melt rate against the antecedent temperature index */
    public void setAtiMeltFunction(String text) {
        atiMeltFunction = text == null ? "" : text;
        notifyDataChanged();
    }

    /** @return the name of the table of cold rate against the antecedent temperature index */
    public String getCcFunction() { return ccFunction; }

    /** @param text the name of the table of cold rate against the antecedent temperature index */
    public void setCcFunction(String text) {
        ccFunction = text == null ? "" : text;
        notifyDataChanged();
    }

    /** @return the name of the annual pattern of the ground melt rate */
    public String getGroundMeltPattern() { return groundMeltPattern; }

    /** @param text the name of the annual pattern of the ground melt rate */
    public void setGroundMeltPattern(String text) {
        groundMeltPattern = text == null ? "" : text;
        notifyDataChanged();
    }

    @Override
    public String getDryMeltPattern() { return dryMeltPattern; }

    /** @param text the name of the annual pattern of the dry melt rate */
    public void setDryMeltPattern(String text) {
        dryMeltPattern = text == null ? "" : text;
        notifyDataChanged();
    }

    /** @return how the wet melt rate is given */
    public WetMeltMethod getWetMeltMethod() { return wetMeltMethod; }

    /** @param method how the wet melt rate is given */
    public void setWetMeltMethod(WetMeltMethod method) {
        wetMeltMethod = method;
        listeners.forEach(l -> l.onRecordSetChanged(method));
    }

    /** @return how the dry melt rate is given */
    public DryMeltMethod getDryMeltMethod() { return dryMeltMethod; }

    /** @param method how the dry melt rate is given */
    public void setDryMeltMethod(DryMeltMethod method) {
        dryMeltMethod = method;
        listeners.forEach(l -> l.onSnapshotChanged(method));
    }

    /** @return the shown name of how the ground melt rate is given */
    public String getGroundMeltMethodValue() { return groundMeltMethod.getLabel(); }

    @Override
    public void setGroundMeltMethod(GroundMeltMethod mode) {
        groundMeltMethod = mode;
        notifyDataChanged();
    }

    @Override
    public void addListener(TemperatureIndexListener listener) { listeners.add(listener); }

    @Override
    public void removeListener(TemperatureIndexListener listener) { listeners.remove(listener); }

    @Override
    public void notifyDataChanged() {
        listeners.forEach(l -> l.onIndexChanged(0));
    }

    @Override
    public void copyFrom(SnowElement source) {
        super.copyFrom(source);
        if (source instanceof TemperatureIndexBase context) {
            context.values.forEach((key, v) -> value(key).copyFrom(v));
            wetMeltPattern = context.wetMeltPattern;
            atiMeltFunction = context.atiMeltFunction;
            ccFunction = context.ccFunction;
            groundMeltPattern = context.groundMeltPattern;
            dryMeltPattern = context.dryMeltPattern;
            wetMeltMethod = context.wetMeltMethod;
            dryMeltMethod = context.dryMeltMethod;
            groundMeltMethod = context.groundMeltMethod;
        }
    }

    @Override
    public void writeParameters(PrintWriter writer) {
        super.writeParameters(writer);
        values.forEach((key, v) -> write(writer, key.getInternalName(), v));
        // The ways the rates are given and the patterns and tables they name, under the names of
        // their parameters, so that the reader finds them again.
        write(writer, SnowParameter.WET_MELT_METHOD, wetMeltMethod.getLabel());
        write(writer, SnowParameter.DRY_MELT_RATE_METHOD, dryMeltMethod.getLabel());
        write(writer, SnowParameter.GROUND_MELT_METHOD, groundMeltMethod.getLabel());
        write(writer, SnowParameter.WET_MELT_PATTERN, wetMeltPattern);
        write(writer, SnowParameter.DRY_MELT_RATE_PATTERN, dryMeltPattern);
        write(writer, SnowParameter.GROUND_MELT_PATTERN, groundMeltPattern);
        write(writer, SnowParameter.MR_ATI_MELT_RATE_TABLE, atiMeltFunction);
        write(writer, SnowParameter.MR_ATI_COLD_RATE_TABLE, ccFunction);
    }

    /**
     * Writes one choice or name of the method when it is given.
     *
     * @param writer the basin file
     * @param key the parameter whose name the record takes
     * @param text the choice's shown name, or the pattern's or table's name
     */
    private static void write(PrintWriter writer, SnowParameter key, String text) {
        if (!text.isEmpty()) {
            writer.println("     " + key.getInternalName() + ": " + text);
        }
    }

    @Override
    protected boolean applyRecord(String key, String text) {
        SnowParameter parameter = SnowParameter.fromNoBlanksName(key);
        switch (parameter) {
            case UNDEFINED -> { return super.applyRecord(key, text); }
            case WET_MELT_METHOD -> wetMeltMethod = WetMeltMethod.fromLabel(text);
            case DRY_MELT_RATE_METHOD -> dryMeltMethod = DryMeltMethod.fromLabel(text);
            case GROUND_MELT_METHOD -> groundMeltMethod = GroundMeltMethod.fromLabel(text);
            case WET_MELT_PATTERN -> wetMeltPattern = text;
            case DRY_MELT_RATE_PATTERN -> dryMeltPattern = text;
            case GROUND_MELT_PATTERN -> groundMeltPattern = text;
            case MR_ATI_MELT_RATE_TABLE -> atiMeltFunction = text;
            case MR_ATI_COLD_RATE_TABLE -> ccFunction = text;
            default -> value(parameter).setFromString(text, 2);
        }
        return true;
    }
}
