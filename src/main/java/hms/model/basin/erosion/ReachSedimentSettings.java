package hms.model.basin.erosion;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.sediment.ReachSedimentListener;
import hms.model.basin.sediment.MuskingumSedimentRouting;
import hms.model.basin.sediment.SedimentSpec;
import hms.model.basin.sediment.TransportProperties;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The sediment settings of a reach: its erodible bed (width, depth and active layer), the water
 * temperature, the gradation of the bed, how erosion and deposition are limited, the method the
 * sediment is routed with and the reach's sediment data. The reach's routing sets the channel's
 * length, slope and roughness and, step by step, its flow depth, which the transport functions
 * read. The channel is taken as rectangular, as wide as the bed.
 */
public class ReachSedimentSettings {

    private final ReachElement reach;
    private final ElementSedimentData basinData;
    private final ErosionTotals gradation = new ErosionTotals();
    private final ParameterValue bedWidth = new ParameterValue(0.0, 1.0e4, 2, UnitDimension.LENGTH_MEDIUM, "M", "FT");
    private final ParameterValue bedDepth = new ParameterValue(0.0, 100.0, 2, UnitDimension.LENGTH_MEDIUM, "M", "FT");
    private final ParameterValue activeLayer = new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
    private final ParameterValue averageTemperature =
            new ParameterValue(-50.0, 100.0, 1, UnitDimension.OTHER_DIMENSION, "DEG C", "DEG F");
    private final List<ReachSedimentListener> listeners = new ArrayList<>();

    private boolean temperatureFromGage;
    private String temperatureGage = "";
    private DepositionLimit depositionLimit = DepositionLimit.create(DepositionLimitType.NONE);
    private ErosionLimit erosionLimit = new ErosionLimit(ErosionLimitType.NONE);
    private SedimentRouting typeSource;

    private double length;
    private double slope;
    private double roughness;
    private double depth;

    /**
     * The settings start with no sediment routing, no limits and unset parameters.
     *
     * @param reach the reach
     */
    public ReachSedimentSettings(ReachElement reach) {
        this.reach = reach;
        basinData = new ElementSedimentData(reach);
        typeSource = new SedimentRouting(this, SedimentRoutingMethod.NONE);
    }

    // ------------------------------------------------------------------ the reach

    /** @return the reach */
    public ReachElement getElement() {
        return reach;
    }

    /** @return the reach; see getElement */
    public ReachElement getReach() {
        return reach;
    }

    /** @return the reach; see getElement */
    public ReachElement getBasin() {
        return reach;
    }

    /** @return the basin model of the reach */
    public BasinModel getBasinModel() {
        return reach.getBasinModel();
    }

    /** @return the reach's sediment data: transport, cohesive and settling methods */
    public ElementSedimentData getBasinData() {
        return basinData;
    }

    // ------------------------------------------------------------------ the routing method

    /** @return the method the sediment is routed with */
    public synchronized SedimentRouting getTypeSource() {
        return typeSource;
    }

    /** @return the method the sediment is routed with; see getTypeSource */
    public SedimentRouting getTransportModel() {
        return getTypeSource();
    }

    /** @return the method the sediment is routed with; see getTypeSource */
    public SedimentRouting getSedimentRouter() {
        return getTypeSource();
    }

    /** @return the method the sediment is routed with; see getTypeSource */
    public SedimentRouting getErosionSetting() {
        return getTypeSource();
    }

    /** @return the method the sediment is routed with; see getTypeSource */
    public SedimentRouting getErosionMethod() {
        return getTypeSource();
    }

    /**
     * Replaces the routing method by a new one of the given kind, with unset parameters.
     *
     * @param type the kind of method
     */
    public synchronized void setType(SedimentRoutingMethod type) {
        if (typeSource.getType() == type) {
            return;
        }
        typeSource = switch (type) {
            case LINEAR_RESERVOIR -> new SedimentRouter(this);
            case MUSKINGUM -> new MuskingumSedimentRouting(this);
            case FISCHER -> new GrainCoefficients(this);
            default -> new SedimentRouting(this, type);
        };
    }

    // ------------------------------------------------------------------ parameters

    /** @return a copy of the bed width */
    public synchronized ParameterValue getBedWidth() {
        return new ParameterValue(bedWidth);
    }

    /**
     * @param text the bed width
     * @return 0, or the range status of the new value
     */
    public int setBedWidth(String text) {
        return set(bedWidth, text, ReachSedimentListener::onBedWidthChanged);
    }

    /** @return a copy of the bed depth */
    public synchronized ParameterValue getBedDepth() {
        return new ParameterValue(bedDepth);
    }

    /**
     * @param text the bed depth
     * @return 0, or the range status of the new value
     */
    public int setBedDepth(String text) {
        return set(bedDepth, text, ReachSedimentListener::onBedDepthChanged);
    }

    /** @return a copy of the active layer factor */
    public synchronized ParameterValue getActiveLayerFactor() {
        return new ParameterValue(activeLayer);
    }

    /** @return a copy of the active layer factor; see getActiveLayerFactor */
    public ParameterValue getActiveFactor() {
        return getActiveLayerFactor();
    }

    /**
     * @param text the active layer factor
     * @return 0, or the range status of the new value
     */
    public int setActiveLayerFactor(String text) {
        return set(activeLayer, text, ReachSedimentListener::onActiveLayerChanged);
    }

    /**
     * @param text the active layer factor; see setActiveLayerFactor
     * @return 0, or the range status
     */
    public int setActiveFactor(String text) {
        return setActiveLayerFactor(text);
    }

    /** @return a copy of the average water temperature */
    public synchronized ParameterValue getAverageTemperature() {
        return new ParameterValue(averageTemperature);
    }

    /**
     * @param text the average water temperature
     * @return 0, or the range status of the new value
     */
    public int setAverageTemperature(String text) {
        return set(averageTemperature, text, ReachSedimentListener::onAverageTemperatureChanged);
    }

    /**
     * Sets a value from text and tells the listeners when it changed; text that is no number, or
     * a number out of the value's range, is refused and the value keeps what it had.
     */
    private int set(ParameterValue target, String text, BiConsumer<ReachSedimentListener, ParameterValue> event) {
        ParameterValue copy;
        synchronized (this) {
            if (target.toString().equalsIgnoreCase(text)) {
                return 0;
            }
            copy = new ParameterValue(target);
            int status = copy.parse(text, target.getPrecision());
            if (status != 0) {
                return status;
            }
            target.setValue(copy);
        }
        copyListeners().forEach(listener -> event.accept(listener, copy));
        return 0;
    }

    /** @return true when the water temperature comes from a gage */
    public synchronized boolean isTemperatureFromGage() {
        return temperatureFromGage;
    }

    /** @return true when the water temperature comes from a gage; see isTemperatureFromGage */
    public boolean usesTemperatureGage() {
        return isTemperatureFromGage();
    }

    /** @param fromGage whether the water temperature comes from a gage */
    public void setTemperatureFromGage(boolean fromGage) {
        synchronized (this) {
            if (temperatureFromGage == fromGage) {
                return;
            }
            temperatureFromGage = fromGage;
        }
        copyListeners().forEach(listener -> listener.onTemperatureMethodChanged(fromGage));
    }

    /** @param fromGage whether the water temperature comes from a gage; see setTemperatureFromGage */
    public void setUseTemperatureGage(boolean fromGage) {
        setTemperatureFromGage(fromGage);
    }

    /** @return the name of the temperature gage, empty when none */
    public synchronized String getTemperatureGage() {
        return temperatureGage;
    }

    /** @param name the name of the temperature gage */
    public void setTemperatureGage(String name) {
        String gage = name == null ? "" : name;
        synchronized (this) {
            if (temperatureGage.equals(gage)) {
                return;
            }
            temperatureGage = gage;
        }
        copyListeners().forEach(listener -> listener.onTemperatureGageChanged(gage));
    }

    /** @return the gradation of the bed */
    public ErosionTotals getErosionTotals() {
        if (gradation.getProfile() == null) {
            gradation.setProfile(reach.getSoilProfile());
        }
        return gradation;
    }

    /** @return the gradation of the bed; see getErosionTotals */
    public ErosionTotals getGradCurve() {
        return getErosionTotals();
    }

    // ------------------------------------------------------------------ limits

    /** @return how deposition is limited */
    public synchronized DepositionLimit getDepositionLimit() {
        return depositionLimit;
    }

    /** @return how deposition is limited; see getDepositionLimit */
    public DepositionLimit getSedimentTable() {
        return getDepositionLimit();
    }

    /**
     * Replaces the deposition limit by a new one of the given kind, with unset percents for a
     * percent limit.
     *
     * @param type the kind of limit
     */
    public void setDepositionLimitType(DepositionLimitType type) {
        DepositionLimit limit;
        synchronized (this) {
            if (depositionLimit.getType() == type) {
                return;
            }
            depositionLimit = DepositionLimit.create(type);
            limit = depositionLimit;
        }
        copyListeners().forEach(listener -> listener.onDepositionMethodChanged(limit));
    }

    /** @param type the kind of limit; see setDepositionLimitType */
    public void setDepositionMethod(DepositionLimitType type) {
        setDepositionLimitType(type);
    }

    /** @return how erosion is limited */
    public synchronized ErosionLimit getErosionLimit() {
        return erosionLimit;
    }

    /** @param limit how erosion is limited */
    public void setErosionLimit(ErosionLimit limit) {
        synchronized (this) {
            if (erosionLimit.getType() == limit.getType()) {
                return;
            }
            erosionLimit = limit;
        }
        copyListeners().forEach(listener -> listener.onErosionLimitChanged(limit));
    }

    /** @param type the kind of erosion limit */
    public void setErosionLimitType(ErosionLimitType type) {
        setErosionLimit(new ErosionLimit(type));
    }

    // ------------------------------------------------------------------ the basin file

    /** @return the bed and water values with the keys the basin file writes them under */
    private List<java.util.Map.Entry<String, ParameterValue>> keyedValues() {
        return List.of(java.util.Map.entry("Bed Width", bedWidth), java.util.Map.entry("Bed Depth", bedDepth),
                java.util.Map.entry("Active Layer Factor", activeLayer),
                java.util.Map.entry("Average Water Temperature", averageTemperature));
    }

    /**
     * Writes the settings into the reach's block of the basin file, in the form readLines takes
     * back: the bed, the water temperature or its gage, the bed gradation, the routing method, the
     * transport and cohesive methods and the grains' settling.
     *
     * @param writer the basin file
     */
    public synchronized void print(PrintWriter writer) {
        for (java.util.Map.Entry<String, ParameterValue> value : keyedValues()) {
            if (value.getValue().hasValue()) {
                writer.println("     " + value.getKey() + ": " + value.getValue().format(2));
            }
        }
        if (temperatureFromGage) {
            writer.println("     Water Temperature Gage: " + temperatureGage);
        }
        getErosionTotals().writeReport(writer);
        writer.println("     Erosion Limit: " + erosionLimit.getType().getName());
        writer.println("     Deposition Limit: " + depositionLimit.getType().getName());
        if (depositionLimit instanceof PercentDepositionLimit percents) {
            for (GrainSizeGroup kind : GrainSizeGroup.values()) {
                if (kind != GrainSizeGroup.UNSPECIFIED && percents.getFraction(kind).hasValue()) {
                    writer.println("     " + kind.getName() + " Deposition Percent: " + percents.getFraction(kind).format(2));
                }
            }
        }
        typeSource.print(writer);
        basinData.getSedimentData().print(writer);
        if (basinData.getCohesiveModel() instanceof CohesiveTransport cohesive) {
            cohesive.print(writer);
        }
        writer.println("     Fall Velocity Method: " + basinData.getFallVelocity().getName());
        basinData.getHinderedSettling().print(writer);
    }

    /**
     * Reads the settings that print wrote from the lines of the reach's block.
     *
     * @param lines the lines; those read are marked done
     * @return true when the block holds sediment settings, as a reach that routes sediment writes
     */
    public boolean readLines(List<ParameterLine> lines) {
        boolean found = false;
        for (ParameterLine line : lines) {
            if (line.done || line.key == null || line.value == null) {
                continue;
            }
            String key = line.key.replace(" ", "");
            line.done = true;
            if (key.equalsIgnoreCase("SedimentRouter")) {
                for (SedimentRoutingMethod type : SedimentRoutingMethod.values()) {
                    if (type.getDisplayName().equalsIgnoreCase(line.value)) {
                        setType(type);
                    }
                }
                getTypeSource().readLines(lines);
                found = true;
            } else if (key.equalsIgnoreCase("TransportPotential")) {
                basinData.setTransportMethod(SedimentTransportMethod.fromName(line.value));
                basinData.getSedimentData().assignSizeClasses(lines);
            } else if (key.equalsIgnoreCase("CohesiveTransportPotential")) {
                basinData.setCohesiveMethod(SedimentTransportMethod.fromName(line.value));
                basinData.getCohesiveModel().assignSizeClasses(lines);
            } else if (key.equalsIgnoreCase("FallVelocityMethod")) {
                basinData.setFallVelocity(ComponentType.fromName(line.value));
            } else if (key.equalsIgnoreCase("HinderedSettlingVelocity")) {
                basinData.setHinderedSettlingMethod(SettlingMethod.fromName(line.value));
                basinData.getHinderedSettling().readLines(lines);
            } else if (key.equalsIgnoreCase("WaterTemperatureGage")) {
                setTemperatureFromGage(true);
                setTemperatureGage(line.value);
            } else if (key.equalsIgnoreCase("GradationCurve")) {
                gradation.setName(line.value);
            } else if (key.equalsIgnoreCase("ErosionLimit")) {
                setErosionLimitType(ErosionLimitType.fromName(line.value));
            } else if (key.equalsIgnoreCase("DepositionLimit")) {
                setDepositionLimitType(DepositionLimitType.fromName(line.value));
            } else if (key.toLowerCase().endsWith("depositionpercent") && depositionLimit instanceof PercentDepositionLimit percents) {
                percents.setFraction(GrainSizeGroup.fromName(key), line.value);
            } else {
                line.done = false;
                for (java.util.Map.Entry<String, ParameterValue> value : keyedValues()) {
                    if (key.equalsIgnoreCase(value.getKey().replace(" ", ""))) {
                        set(value.getValue(), line.value, (listener, copy) -> { });
                        line.done = true;
                    }
                }
            }
        }
        return found;
    }

    // ------------------------------------------------------------------ listeners

    /** @param listener a listener to tell of changes */
    public void addListener(ReachSedimentListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** @param listener a listener no longer told */
    public void removeListener(ReachSedimentListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** @return a copy of the listeners, so they may detach while told */
    private List<ReachSedimentListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    // ------------------------------------------------------------------ the channel and its flow

    /**
     * Sets the channel, as the reach's routing knows it.
     *
     * @param channelLength the reach length, m
     * @param energySlope the energy slope
     * @param manningN Manning's roughness
     */
    public synchronized void setChannel(double channelLength, double energySlope, double manningN) {
        length = channelLength;
        slope = energySlope;
        roughness = manningN;
    }

    /** @return the reach length, m */
    public synchronized double getLength() {
        return length;
    }

    /** @return the flow depth of the step being computed, m */
    public synchronized double getDepth() {
        return depth;
    }

    /** @param flowDepth the flow depth of the step being computed, m */
    public synchronized void setDepth(double flowDepth) {
        depth = flowDepth;
    }

    /**
     * @param flowDepth a flow depth, m
     * @return the channel's width at that depth, m: the bed width, as the channel is rectangular
     */
    public synchronized double getWidth(double flowDepth) {
        return bedWidth.hasValue() ? bedWidth.getSiValue().value() : 0.0;
    }

    /**
     * The normal depth of a unit discharge by Manning's equation for a wide channel,
     * h = (q·n/√S)^(3/5).
     *
     * @param unitDischarge the discharge per metre of width, m²/s
     * @return the depth, m; 0 without a slope
     */
    public synchronized double getFlowAt(double unitDischarge) {
        if (slope <= 0.0 || unitDischarge <= 0.0) {
            return 0.0;
        }
        return Math.pow(unitDischarge * roughness / Math.sqrt(slope), 0.6);
    }

    /** @return the reach's compute interval, days */
    public double getTimeStepDays() {
        return reach.getTimeInterval() / 1440.0;
    }

    /** @return the water temperature, °C: the average temperature, 0 when unset */
    public synchronized double getTemperature() {
        return averageTemperature.hasValue() ? averageTemperature.getSiValue().value() : 0.0;
    }

    /**
     * @return the properties of the bed and flow the transport functions take, from the bed
     *     gradation, the basin's specific gravity, the channel and the temperature
     */
    public TransportProperties getProperties() {
        SedimentSpec spec = reach.getSedimentSpec();
        double specificGravity = spec == null ? SettlingVelocityBase.SPECIFIC_GRAVITY
                : spec.getSpecGravity().getSiValue().value();
        double width = getWidth(depth);
        double viscosity = SedimentEquations.Hydraulics.viscosity(getTemperature());
        synchronized (this) {
            return new TransportProperties(gradeSize(50.0), gradeSize(84.0), specificGravity, roughness, slope,
                    width * length, width * length, width, viscosity, false);
        }
    }

    /**
     * The grain size a percent of the bed is finer than, from the share of each class in the bed
     * gradation, spread evenly over the logarithm of the diameter within a class.
     *
     * @param percent the percent finer
     * @return the diameter, mm; 0 without a gradation
     */
    private double gradeSize(double percent) {
        ErosionTotals totals = getErosionTotals();
        SoilProfile profile = totals.getProfile();
        if (profile == null) {
            return 0.0;
        }
        double finer = 0.0;
        for (int i = 0; i < profile.getElementCount(); i++) {
            double share = totals.getFraction(i);
            if (share > 0.0 && finer + share >= percent) {
                return profile.getElement(i).getGrainSize(100.0 * (percent - finer) / share);
            }
            finer += share;
        }
        return 0.0;
    }
}
