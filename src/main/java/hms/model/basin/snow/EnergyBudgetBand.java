package hms.model.basin.snow;

import hms.ParameterValue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An elevation band of an energy budget snow: its place in the subbasin and the initial state of
 * its pack. Listeners hear of each change.
 */
public class EnergyBudgetBand extends ElevationBand {

    /** The keys of the band's records in a basin file, in the order of {@link #values()}. */
    static final List<String> KEYS = List.of("Band Percent", "Band Elevation", "Band Slope", "Band Aspect",
        "Band Precip Index", "Initial Swe", "Initial Depth", "Initial Surface Temperature",
        "Initial Pack Temperature", "Initial Albedo", "Initial Liquid");

    private final ParameterValue bandAspect = new ParameterValue();
    private final ParameterValue bandElevation = new ParameterValue();
    private final ParameterValue bandPercent = new ParameterValue();
    private final ParameterValue bandPrecipIndex = new ParameterValue();
    private final ParameterValue bandSlope = new ParameterValue();
    private final ParameterValue initialAlbedo = new ParameterValue();
    private final ParameterValue initialDepth = new ParameterValue();
    private final ParameterValue initialLiquid = new ParameterValue();
    private final ParameterValue initialPackTemperature = new ParameterValue();
    private final ParameterValue initialSurfaceTemperature = new ParameterValue();
    private final ParameterValue initialSwe = new ParameterValue();
    private final List<SnowParameterListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param name the band's name
     */
    public EnergyBudgetBand(String name) {
        super(name);
    }

    /**
     * Copies a band with its values, as a copied subbasin keeps the bands of its source.
     *
     * @param source the band copied
     */
    EnergyBudgetBand(EnergyBudgetBand source) {
        this(source.getName());
        for (int i = 0; i < KEYS.size(); i++) {
            values().get(i).copyFrom(source.values().get(i));
        }
    }

    /** @return the band's values, in the order of {@link #KEYS} */
    List<ParameterValue> values() {
        return List.of(bandPercent, bandElevation, bandSlope, bandAspect, bandPrecipIndex, initialSwe, initialDepth,
            initialSurfaceTemperature, initialPackTemperature, initialAlbedo, initialLiquid);
    }

    /** @return the aspect of the band, degrees */
    public ParameterValue getBandAspect() { return bandAspect; }

    /**
     * @param text the aspect of the band, degrees
     * @return 0, or non-zero when the text is no number
     */
    public int setBandAspect(String text) {
        int result = bandAspect.setFromString(text, 2);
        listeners.forEach(l -> l.onValueChanged("BandAspect", bandAspect));
        return result;
    }

    /** @return the elevation of the band */
    public ParameterValue getBandElevation() { return bandElevation; }

    /**
     * @param text the elevation of the band
     * @return 0, or non-zero when the text is no number
     */
    public int setBandElevation(String text) {
        int result = bandElevation.setFromString(text, 2);
        listeners.forEach(l -> l.onValueChanged("BandElevation", bandElevation));
        return result;
    }

    /** @return the band's percent of the subbasin */
    public ParameterValue getBandPercent() { return bandPercent; }

    /**
     * @param text the band's percent of the subbasin
     * @return 0, or non-zero when the text is no number
     */
    public int setBandPercent(String text) {
        int result = bandPercent.setFromString(text, 2);
        listeners.forEach(l -> l.onValueChanged("BandPercent", bandPercent));
        return result;
    }

    /** @return the precipitation index of the band */
    public ParameterValue getBandPrecipIndex() { return bandPrecipIndex; }

    /**
     * @param text the precipitation index of the band
     * @return 0, or non-zero when the text is no number
     */
    public int setBandPrecipIndex(String text) {
        int result = bandPrecipIndex.setFromString(text, 2);
        listeners.forEach(l -> l.onValueChanged("BandPrecipIndex", bandPrecipIndex));
        return result;
    }

    /** @return the slope of the band */
    public ParameterValue getBandSlope() { return bandSlope; }

    /**
     * @param text the slope of the band
     * @return 0, or non-zero when the text is no number
     */
    public int setBandSlope(String text) {
        int result = bandSlope.setFromString(text, 2);
        listeners.forEach(l -> l.onValueChanged("BandSlope", bandSlope));
        return result;
    }

    /** @return the initial albedo */
    public ParameterValue getInitialAlbedo() { return initialAlbedo; }

    /**
     * @param text the initial albedo
     * @return 0, or non-zero when the text is no number
     */
    public int setInitialAlbedo(String text) {
        int result = initialAlbedo.setFromString(text, 2);
        listeners.forEach(l -> l.onValueChanged("InitialAlbedo", initialAlbedo));
        return result;
    }

    /** @return the initial depth of the pack */
    public ParameterValue getInitialDepth() { return initialDepth; }

    /**
     * @param text the initial depth of the pack
     * @return 0, or non-zero when the text is no number
     */
    public int setInitialDepth(String text) {
        int result = initialDepth.setFromString(text, 2);
        listeners.forEach(l -> l.onValueChanged("InitialDepth", initialDepth));
        return result;
    }

    /** @return the initial liquid water */
    public ParameterValue getInitialLiquid() { return initialLiquid; }

    /**
     * @param text the initial liquid water
     * @return 0, or non-zero when the text is no number
     */
    public int setInitialLiquid(String text) {
        int result = initialLiquid.setFromString(text, 2);
        listeners.forEach(l -> l.onValueChanged("InitialLiquid", initialLiquid));
        return result;
    }

    /** @return the initial temperature of the pack */
    public ParameterValue getInitialPackTemperature() { return initialPackTemperature; }

    /**
     * @param text the initial temperature of the pack
     * @return 0, or non-zero when the text is no number
     */
    public int setInitialPackTemperature(String text) {
        int result = initialPackTemperature.setFromString(text, 2);
        listeners.forEach(l -> l.onValueChanged("InitialPackTemperature", initialPackTemperature));
        return result;
    }

    /** @return the initial temperature of the pack's surface */
    public ParameterValue getInitialSurfaceTemperature() { return initialSurfaceTemperature; }

    /**
     * @param text the initial temperature of the pack's surface
     * @return 0, or non-zero when the text is no number
     */
    public int setInitialSurfaceTemperature(String text) {
        int result = initialSurfaceTemperature.setFromString(text, 2);
        listeners.forEach(l -> l.onValueChanged("InitialSurfaceTemperature", initialSurfaceTemperature));
        return result;
    }

    /** @return the initial snow water equivalent */
    public ParameterValue getInitialSwe() { return initialSwe; }

    /**
     * @param text the initial snow water equivalent
     * @return 0, or non-zero when the text is no number
     */
    public int setInitialSwe(String text) {
        int result = initialSwe.setFromString(text, 2);
        listeners.forEach(l -> l.onValueChanged("InitialSwe", initialSwe));
        return result;
    }

    void addListener(SnowParameterListener listener) { listeners.add(listener); }

    void removeListener(SnowParameterListener listener) { listeners.remove(listener); }
}
