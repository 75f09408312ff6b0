package app.model.basin.loss;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinRate;
import hms.model.basin.FluxComponents;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.SoilMoistureAccountListener;
import hms.model.data.DataUnits;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesType;
import hms.model.forecast.SoilStateVariable;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The soil moisture accounting loss method: a soil layer with a tension zone and up to two
 * groundwater layers, which take, hold and drain the precipitation that reaches the soil.
 * <p>
 * Each step the water that reaches the pervious ground fills the canopy and the surface the
 * account may hold (none unless a gridded account gives them), infiltrates the soil at the
 * maximum infiltration rate times the soil's empty share, and what cannot infiltrate nor stay on
 * the surface is the excess. The soil drains the water above its tension zone to the first
 * groundwater layer at the soil percolation rate times that layer's empty share; each groundwater
 * layer drains to the next at its percolation rate times its full share and the next one's empty
 * share, the last one to deep percolation, and releases lateral flow as a linear reservoir with its
 * storage coefficient, in hours. The lateral flows are handed to the baseflow. The potential
 * evapotranspiration the canopy and the surface of the subbasin leave dries the account's canopy,
 * its surface and then the soil, at the full rate or, with tension reduction, reduced in proportion
 * to the tension zone's storage. Storages are in millimetres and rates in millimetres per hour.
 */
public class SoilMoistureAccount extends LossRateMethod implements AccountState, EvapotranspirationSource {

    private static final UncertaintyParameter SOIL_INITIAL = template(SmaParameter.SOIL_INITIAL_STORAGE, 100.0, "%", "%");
    private static final UncertaintyParameter GW1_INITIAL = template(SmaParameter.GW1_INITIAL_STORAGE, 100.0, "%", "%");
    private static final UncertaintyParameter GW2_INITIAL = template(SmaParameter.GW2_INITIAL_STORAGE, 100.0, "%", "%");
    private static final UncertaintyParameter MAX_INFILTRATION = template(SmaParameter.SOIL_INFILTRATION_RATE, 1000.0, "MM/HR", "IN/HR");
    private static final UncertaintyParameter SOIL_CAPACITY = template(SmaParameter.SOIL_STORAGE_CAPACITY, 10000.0, "MM", "IN");
    private static final UncertaintyParameter TENSION_CAPACITY = template(SmaParameter.SOIL_TENSION_CAPACITY, 10000.0, "MM", "IN");
    private static final UncertaintyParameter SOIL_PERCOLATION = template(SmaParameter.SOIL_PERC_RATE, 1000.0, "MM/HR", "IN/HR");
    private static final UncertaintyParameter GW1_CAPACITY = template(SmaParameter.GW1_STORAGE_CAPACITY, 10000.0, "MM", "IN");
    private static final UncertaintyParameter GW1_PERCOLATION = template(SmaParameter.GW1_PERC_RATE, 1000.0, "MM/HR", "IN/HR");
    private static final UncertaintyParameter GW1_COEFFICIENT = template(SmaParameter.GW1_ROUTE_COEFF, 100000.0, "HR", "HR");
    private static final UncertaintyParameter GW2_CAPACITY = template(SmaParameter.GW2_STORAGE_CAPACITY, 10000.0, "MM", "IN");
    private static final UncertaintyParameter GW2_PERCOLATION = template(SmaParameter.GW2_PERC_RATE, 1000.0, "MM/HR", "IN/HR");
    private static final UncertaintyParameter GW2_COEFFICIENT = template(SmaParameter.GW2_ROUTE_COEFF, 100000.0, "HR", "HR");

    /** The layers of the account, in the order of its states. */
    private static final int CANOPY = 0;
    private static final int SURFACE = 1;
    private static final int SOIL = 2;
    private static final int GW1 = 3;
    private static final int GW2 = 4;
    private static final int LAYER_COUNT = 5;

    /** The uptake that reduces the soil's evapotranspiration below the tension zone's capacity. */
    private static final int TENSION_REDUCTION = 1;

    private final UncertaintyParameter soil;
    private final UncertaintyParameter gw1;
    private final UncertaintyParameter gw2;
    private final UncertaintyParameter maxInfil;
    private final UncertaintyParameter maxSoil;
    private final UncertaintyParameter tension;
    private final UncertaintyParameter soilPerc;
    private final UncertaintyParameter maxGw1;
    private final UncertaintyParameter percGw1;
    private final UncertaintyParameter resGw1;
    private final UncertaintyParameter maxGw2;
    private final UncertaintyParameter percGw2;
    private final UncertaintyParameter resGw2;

    /** The canopy and surface a gridded account gives: initial percents and capacities, in millimetres. */
    private double initialCanopy;
    private double initialSurface;
    private double canopyCapacity;
    private double surfaceCapacity;
    /** 1 when the soil's evapotranspiration is reduced below the tension zone's capacity. */
    private int canopyUptake;
    /** 1 when the water above the surface's capacity runs off; 0 when the surface holds it all. */
    private int surfaceOverflow = 1;
    /** False for a layer a gridded account switches off. */
    private boolean surfaceEnabled = true;
    private boolean upperEnabled = true;
    private boolean lowerEnabled = true;
    /** True when the account writes the soil's percolation, and the groundwater series. */
    private boolean primary = true;
    private boolean secondary = true;

    /** The soil layer of the compute. */
    private SoilLayer soilLayer;
    /** The storage of each layer, in millimetres; the soil's is that of the soil layer. */
    private final double[] storage = new double[LAYER_COUNT];
    /** The water each layer drained to the one below in the last step, in millimetres. */
    private final double[] drained = new double[LAYER_COUNT];
    /** The storages a previous run left, read from its state; applied when the account is ready. */
    private final double[] savedStorage = { Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN };
    private double lateral1;
    private double lateral2;
    private double stepInflow;
    private double stepEvaporation;
    private double stepHours = 1.0;
    private ManagedTimeSeries firstLayerPercolation;
    private ManagedTimeSeries secondLayerPercolation;
    /** The series the account writes with the subbasin's results, in the order of {@link #getResultSeries()}. */
    private List<ManagedTimeSeries> resultSeries;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public SoilMoistureAccount(Subbasin subbasin) {
        super(subbasin);
        soil = copyOf(SOIL_INITIAL, subbasin);
        gw1 = copyOf(GW1_INITIAL, subbasin);
        gw2 = copyOf(GW2_INITIAL, subbasin);
        maxInfil = copyOf(MAX_INFILTRATION, subbasin);
        maxSoil = copyOf(SOIL_CAPACITY, subbasin);
        tension = copyOf(TENSION_CAPACITY, subbasin);
        soilPerc = copyOf(SOIL_PERCOLATION, subbasin);
        maxGw1 = copyOf(GW1_CAPACITY, subbasin);
        percGw1 = copyOf(GW1_PERCOLATION, subbasin);
        resGw1 = copyOf(GW1_COEFFICIENT, subbasin);
        maxGw2 = copyOf(GW2_CAPACITY, subbasin);
        percGw2 = copyOf(GW2_PERCOLATION, subbasin);
        resGw2 = copyOf(GW2_COEFFICIENT, subbasin);
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public SoilMoistureAccount(SoilMoistureAccount source, Subbasin subbasin) {
        super(source, subbasin);
        soil = new UncertaintyParameter(source.soil);
        gw1 = new UncertaintyParameter(source.gw1);
        gw2 = new UncertaintyParameter(source.gw2);
        maxInfil = new UncertaintyParameter(source.maxInfil);
        maxSoil = new UncertaintyParameter(source.maxSoil);
        tension = new UncertaintyParameter(source.tension);
        soilPerc = new UncertaintyParameter(source.soilPerc);
        maxGw1 = new UncertaintyParameter(source.maxGw1);
        percGw1 = new UncertaintyParameter(source.percGw1);
        resGw1 = new UncertaintyParameter(source.resGw1);
        maxGw2 = new UncertaintyParameter(source.maxGw2);
        percGw2 = new UncertaintyParameter(source.percGw2);
        resGw2 = new UncertaintyParameter(source.resGw2);
        copyLayers(source);
    }

    /**
     * Copies an account into the same subbasin, for a compute.
     *
     * @param source the account to copy
     */
    public SoilMoistureAccount(SoilMoistureAccount source) {
        this(source, source.context);
    }

    private static UncertaintyParameter template(SmaParameter option, double maximum, String si, String us) {
        UnitDimension dimension = si.equals("%") || si.equals("HR") ? UnitDimension.NON_DIMENSIONAL : UnitDimension.LENGTH_SHORT;
        return new UncertaintyParameter(option, new ParameterValue(0.0, maximum, 2, dimension, si, us));
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.SOIL_MOISTURE_ACCOUNT;
    }

    @Override
    public Subbasin getAccountOwner() {
        return context;
    }

    // ------------------------------------------------------------------ parameters

    /** @return a copy of the initial soil storage, in percent of the capacity */
    public ParameterValue getSoil() { return new ParameterValue(soil.getValue()); }
    /** @return a copy of the initial storage of groundwater layer 1, in percent */
    public ParameterValue getGw1() { return new ParameterValue(gw1.getValue()); }
    /** @return a copy of the initial storage of groundwater layer 2, in percent */
    public ParameterValue getGw2() { return new ParameterValue(gw2.getValue()); }
    /** @return a copy of the maximum infiltration rate */
    public ParameterValue getMaxInfil() { return new ParameterValue(maxInfil.getValue()); }
    /** @return a copy of the percent impervious */
    public ParameterValue getImperv() { return getPercentImpervious(); }
    /** @return a copy of the soil storage capacity */
    public ParameterValue getMaxSoil() { return new ParameterValue(maxSoil.getValue()); }
    /** @return a copy of the soil storage capacity, see getMaxSoil */
    public ParameterValue getMaxSoilStorage() { return getMaxSoil(); }
    /** @return a copy of the tension zone capacity */
    public ParameterValue getTension() { return new ParameterValue(tension.getValue()); }
    /** @return a copy of the soil percolation rate */
    public ParameterValue getSoilPerc() { return new ParameterValue(soilPerc.getValue()); }
    /** @return a copy of the storage capacity of groundwater layer 1 */
    public ParameterValue getMaxGw1() { return new ParameterValue(maxGw1.getValue()); }
    /** @return a copy of the storage capacity of groundwater layer 1, see getMaxGw1 */
    public ParameterValue getMaxGw1Storage() { return getMaxGw1(); }
    /** @return a copy of the percolation rate of groundwater layer 1 */
    public ParameterValue getPercGw1() { return new ParameterValue(percGw1.getValue()); }
    /** @return a copy of the storage coefficient of groundwater layer 1, in hours */
    public ParameterValue getResGw1() { return new ParameterValue(resGw1.getValue()); }
    /** @return a copy of the storage capacity of groundwater layer 2 */
    public ParameterValue getMaxGw2() { return new ParameterValue(maxGw2.getValue()); }
    /** @return a copy of the storage capacity of groundwater layer 2, see getMaxGw2 */
    public ParameterValue getMaxGw2Storage() { return getMaxGw2(); }
    /** @return a copy of the percolation rate of groundwater layer 2 */
    public ParameterValue getPercGw2() { return new ParameterValue(percGw2.getValue()); }
    /** @return a copy of the storage coefficient of groundwater layer 2, in hours */
    public ParameterValue getResGw2() { return new ParameterValue(resGw2.getValue()); }

    /** @param text the initial soil storage @return 0, or -3 for text that is not a number */
    public int setSoil(String text) { return assignParameterString(soil, text); }
    /** @param text the initial storage of groundwater layer 1 @return 0, or -3 for text that is not a number */
    public int setGw1(String text) { return assignParameterString(gw1, text); }
    /** @param text the initial storage of groundwater layer 2 @return 0, or -3 for text that is not a number */
    public int setGw2(String text) { return assignParameterString(gw2, text); }
    /** @param text the maximum infiltration rate @return 0, or -3 for text that is not a number */
    public int setMaxInfil(String text) { return assignParameterString(maxInfil, text); }
    /** @param text the percent impervious @return 0, or -3 for text that is not a number */
    public int setImperv(String text) { return setPercentImpervious(text); }
    /** @param text the soil storage capacity @return 0, or -3 for text that is not a number */
    public int setMaxSoil(String text) { return assignParameterString(maxSoil, text); }
    /** @param text the tension zone capacity @return 0, or -3 for text that is not a number */
    public int setTension(String text) { return assignParameterString(tension, text); }
    /** @param text the soil percolation rate @return 0, or -3 for text that is not a number */
    public int setSoilPerc(String text) { return assignParameterString(soilPerc, text); }
    /** @param text the storage capacity of groundwater layer 1 @return 0, or -3 for text that is not a number */
    public int setMaxGw1(String text) { return assignParameterString(maxGw1, text); }
    /** @param text the percolation rate of groundwater layer 1 @return 0, or -3 for text that is not a number */
    public int setPercGw1(String text) { return assignParameterString(percGw1, text); }
    /** @param text the storage coefficient of groundwater layer 1 @return 0, or -3 for text that is not a number */
    public int setResGw1(String text) { return assignParameterString(resGw1, text); }
    /** @param text the storage capacity of groundwater layer 2 @return 0, or -3 for text that is not a number */
    public int setMaxGw2(String text) { return assignParameterString(maxGw2, text); }
    /** @param text the percolation rate of groundwater layer 2 @return 0, or -3 for text that is not a number */
    public int setPercGw2(String text) { return assignParameterString(percGw2, text); }
    /** @param text the storage coefficient of groundwater layer 2 @return 0, or -3 for text that is not a number */
    public int setResGw2(String text) { return assignParameterString(resGw2, text); }

    /** @param value the initial soil storage, in percent */
    public void setInitialSoil(HecDouble value) { soil.setHecDouble(value); }
    /** @param value the initial storage of groundwater layer 1, in percent */
    public void setInitialGroundwater1(HecDouble value) { gw1.setHecDouble(value); }
    /** @param value the initial storage of groundwater layer 2, in percent */
    public void setInitialGroundwater2(HecDouble value) { gw2.setHecDouble(value); }
    /** @param value the maximum infiltration rate */
    public void setMaxInfiltration(HecDouble value) { maxInfil.setHecDouble(value); }
    /** @param value the percent impervious */
    public void setImpervious(HecDouble value) { percentImpervious.setHecDouble(value); }
    /** @param value the soil storage capacity */
    public void setSoilStorage(HecDouble value) { maxSoil.setHecDouble(value); }
    /** @param value the tension zone capacity */
    public void setTensionStorage(HecDouble value) { tension.setHecDouble(value); }
    /** @param value the soil percolation rate */
    public void setSoilPercolation(HecDouble value) { soilPerc.setHecDouble(value); }
    /** @param value the storage capacity of groundwater layer 1 */
    public void setGroundwater1Storage(HecDouble value) { maxGw1.setHecDouble(value); }
    /** @param value the percolation rate of groundwater layer 1 */
    public void setGroundwater1Percolation(HecDouble value) { percGw1.setHecDouble(value); }
    /** @param value the storage coefficient of groundwater layer 1 */
    public void setGroundwater1Coefficient(HecDouble value) { resGw1.setHecDouble(value); }
    /** @param value the storage capacity of groundwater layer 2 */
    public void setGroundwater2Storage(HecDouble value) { maxGw2.setHecDouble(value); }
    /** @param value the percolation rate of groundwater layer 2 */
    public void setGroundwater2Percolation(HecDouble value) { percGw2.setHecDouble(value); }
    /** @param value the storage coefficient of groundwater layer 2 */
    public void setGroundwater2Coefficient(HecDouble value) { resGw2.setHecDouble(value); }

    /** @param value the initial storage of the canopy, in percent */
    public void setInitialCanopy(HecDouble value) { initialCanopy = defined(value); }
    /** @param value the initial storage of the surface, in percent */
    public void setInitialSurface(HecDouble value) { initialSurface = defined(value); }
    /** @param value the storage capacity of the canopy */
    public void setCanopyStorage(HecDouble value) { canopyCapacity = defined(value); }
    /** @param value the storage capacity of the surface */
    public void setSurfaceStorage(HecDouble value) { surfaceCapacity = defined(value); }
    /** @param option 1 when the soil's evapotranspiration is reduced below the tension zone's capacity */
    public void setCanopyUptake(int option) { canopyUptake = option; }
    /** @param option 1 when the water above the surface's capacity runs off, 0 when the surface holds it */
    public void setSurfaceOverflow(int option) { surfaceOverflow = option; }
    /** @param enabled false when the account holds no surface */
    public void setSurfaceLayer(boolean enabled) { surfaceEnabled = enabled; }
    /** @param enabled false when groundwater layer 1, and so layer 2, is switched off */
    public void setUpperLayer(boolean enabled) { upperEnabled = enabled; }
    /** @param enabled false when groundwater layer 2 is switched off */
    public void setLowerLayer(boolean enabled) { lowerEnabled = enabled; }
    /** @param flag true when the account writes the series of the soil's percolation */
    public void setPrimary(boolean flag) { primary = flag; }
    /** @param flag true when the account writes the series of its groundwater layers */
    public void setSecondary(boolean flag) { secondary = flag; }

    private static double defined(HecDouble value) {
        return value != null && value.isDefined() ? value.value() : 0.0;
    }

    /**
     * Sets the storage a forecast adjusted: the initial storage of the soil or of a groundwater
     * layer, given as a depth and kept as the percent of the layer's capacity.
     *
     * @param variable the state
     * @param value the storage
     */
    public void setStateVariable(SoilStateVariable variable, ParameterValue value) {
        UncertaintyParameter initial;
        UncertaintyParameter capacity;
        switch (variable) {
            case SMA_SOIL_STORAGE -> { initial = soil; capacity = maxSoil; }
            case SMA_GW1_STORAGE -> { initial = gw1; capacity = maxGw1; }
            case SMA_GW2_STORAGE -> { initial = gw2; capacity = maxGw2; }
            default -> { return; }
        }
        double full = valueOf(capacity);
        double percent = full > 0.0 ? 100.0 * value.getSiValue().value() / full : 0.0;
        assignParameterValue(initial, new HecDouble(Math.max(0.0, Math.min(100.0, percent)), initial.getValue().getPrecision()));
    }

    @Override
    public List<UncertaintyParameter> getParameters() {
        List<UncertaintyParameter> result = new ArrayList<>(List.of(soil, gw1, gw2, maxInfil, maxSoil, tension,
                soilPerc, maxGw1, percGw1, resGw1, maxGw2, percGw2, resGw2));
        result.add(percentImpervious);
        return result;
    }

    @Override
    public synchronized void setPrecision(int precision) {
        super.setPrecision(precision);
        for (UncertaintyParameter parameter : getParameters()) {
            parameter.setPrecision(precision);
        }
    }

    /**
     * Tells the soil moisture listeners which parameter changed.
     */
    @Override
    protected void onParameterChanged(Parameter<?> parameter) {
        super.onParameterChanged(parameter);
        if (!(parameter instanceof UncertaintyParameter changed)) {
            return;
        }
        ParameterValue value = new ParameterValue(changed.getValue());
        List<Object> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (Object listener : copy) {
            if (!(listener instanceof SoilMoistureAccountListener l)) {
                continue;
            }
            if (changed == percentImpervious) {
                l.onImpervChanged(value);
            } else if (changed.getType() instanceof SmaParameter type) {
                switch (type) {
                    case SOIL_INITIAL_STORAGE -> l.onSoilChanged(value);
                    case GW1_INITIAL_STORAGE -> l.onGw1Changed(value);
                    case GW2_INITIAL_STORAGE -> l.onGw2Changed(value);
                    case SOIL_INFILTRATION_RATE -> l.onMaxInfilChanged(value);
                    case SOIL_STORAGE_CAPACITY -> l.onMaxSoilChanged(value);
                    case SOIL_TENSION_CAPACITY -> l.onTensionChanged(value);
                    case SOIL_PERC_RATE -> l.onSoilPercChanged(value);
                    case GW1_STORAGE_CAPACITY -> l.onMaxGw1Changed(value);
                    case GW1_PERC_RATE -> l.onPercGw1Changed(value);
                    case GW1_ROUTE_COEFF -> l.onResGw1Changed(value);
                    case GW2_STORAGE_CAPACITY -> l.onMaxGw2Changed(value);
                    case GW2_PERC_RATE -> l.onPercGw2Changed(value);
                    case GW2_ROUTE_COEFF -> l.onResGw2Changed(value);
                    default -> { }
                }
            }
        }
    }

    @Override
    public synchronized void copyFrom(LossRateMethod source) {
        if (!(source instanceof SoilMoistureAccount model) || source == this) {
            return;
        }
        List<UncertaintyParameter> mine = getParameters();
        List<UncertaintyParameter> theirs = model.getParameters();
        for (int i = 0; i < mine.size(); i++) {
            assignParameterValue(mine.get(i), theirs.get(i).getValue().getHecDouble());
        }
        copyLayers(model);
    }

    /**
     * Copies the canopy, the surface, the switches of the layers and the storages a previous run
     * left.
     */
    private void copyLayers(SoilMoistureAccount model) {
        initialCanopy = model.initialCanopy;
        initialSurface = model.initialSurface;
        canopyCapacity = model.canopyCapacity;
        surfaceCapacity = model.surfaceCapacity;
        canopyUptake = model.canopyUptake;
        surfaceOverflow = model.surfaceOverflow;
        surfaceEnabled = model.surfaceEnabled;
        upperEnabled = model.upperEnabled;
        lowerEnabled = model.lowerEnabled;
        System.arraycopy(model.savedStorage, 0, savedStorage, 0, LAYER_COUNT);
        setReady(model.isReady());
    }

    @Override
    public boolean applyRecords(List<ParameterLine> records) {
        readParameterRecords(records, getParameters());
        return false;
    }

    @Override
    public synchronized int writeParameters(PrintWriter out) {
        for (UncertaintyParameter parameter : getParameters()) {
            if (parameter != percentImpervious) {
                parameter.printTo(out);
            }
        }
        return super.writeParameters(out);
    }

    @Override
    public int validate() {
        int errors = super.validate();
        Object[] args = { getName() };
        for (UncertaintyParameter parameter : List.of(soil, maxInfil, maxSoil, tension, soilPerc)) {
            ParameterValue value = parameter.getValue();
            if (!value.isDefined() || value.getStatus() != 0) {
                reportMessage(40430, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }
        if (errors == 0 && valueOf(tension) > valueOf(maxSoil)) {
            reportMessage(40431, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        return errors;
    }

    /**
     * @param name a parameter's name
     * @param precision the precision of the parameter
     * @return a new parameter of the method
     */
    public static Parameter<?> findParameter(String name, int precision) {
        return findParameter(List.of(SOIL_INITIAL, GW1_INITIAL, GW2_INITIAL, MAX_INFILTRATION, SOIL_CAPACITY,
                TENSION_CAPACITY, SOIL_PERCOLATION, GW1_CAPACITY, GW1_PERCOLATION, GW1_COEFFICIENT, GW2_CAPACITY,
                GW2_PERCOLATION, GW2_COEFFICIENT, imperviousTemplate(LossMethod.SOIL_MOISTURE_ACCOUNT)),
                name, precision);
    }

    // ------------------------------------------------------------------ layers

    /** @return true when groundwater layer 1 holds water: it is on and has a capacity */
    public boolean isGw1Active() {
        return upperEnabled && positive(maxGw1);
    }

    /** @return true when groundwater layer 2 holds water: layer 1 and it are on and it has a capacity */
    public boolean isGw2Active() {
        return isGw1Active() && lowerEnabled && positive(maxGw2);
    }

    private static boolean positive(UncertaintyParameter parameter) {
        double value = valueOf(parameter);
        return !Double.isNaN(value) && value > 0.0;
    }

    /** @return the number of groundwater layers that hold water */
    public int getGroundwaterLayerCount() {
        return isGw2Active() ? 2 : isGw1Active() ? 1 : 0;
    }

    /** @return the number of layers whose state the account keeps */
    public int getStateCount() {
        return LAYER_COUNT;
    }

    /**
     * @param index the layer: canopy, surface, soil, groundwater 1 and 2 in turn
     * @return the layer's state as the last step left it
     */
    public AccountLayer getLayer(int index) {
        double capacity = layerCapacity(index);
        boolean active = switch (index) {
            case CANOPY -> canopyCapacity > 0.0;
            case SURFACE -> surfaceEnabled && surfaceCapacity > 0.0;
            case SOIL -> true;
            case GW1 -> isGw1Active();
            case GW2 -> isGw2Active();
            default -> false;
        };
        double held = layerStorage(index);
        return new AccountLayer(active, held, Math.max(0.0, capacity - held), drained[index]);
    }

    private double layerCapacity(int index) {
        return switch (index) {
            case CANOPY -> canopyCapacity;
            case SURFACE -> surfaceCapacity;
            case SOIL -> Math.max(0.0, valueOf(maxSoil));
            case GW1 -> isGw1Active() ? valueOf(maxGw1) : 0.0;
            case GW2 -> isGw2Active() ? valueOf(maxGw2) : 0.0;
            default -> 0.0;
        };
    }

    private double layerStorage(int index) {
        if (index == SOIL && soilLayer != null) {
            return soilLayer.getStorage();
        }
        return storage[index];
    }

    /** @return the water the soil can still take, in millimetres */
    public double computeDeficit() {
        return Math.max(0.0, layerCapacity(SOIL) - layerStorage(SOIL));
    }

    /** @return the rate the soil drained to the groundwater in the last step, in millimetres per hour */
    public double computePercolationRate() {
        return drained[SOIL] / stepHours;
    }

    /** @return the account, which keeps the deficits of its layers */
    public SoilMoistureAccount getDeficitTracker() {
        return this;
    }

    /** @return the account, which knows the capacities of its layers */
    public SoilMoistureAccount getSoilProperties() {
        return this;
    }

    /** @return the water the soil and the groundwater layers can still take, in millimetres */
    public double getTotal() {
        double total = 0.0;
        for (int index = SOIL; index < LAYER_COUNT; index++) {
            total += Math.max(0.0, layerCapacity(index) - layerStorage(index));
        }
        return total;
    }

    /** @return the water the soil and the groundwater layers can hold, in millimetres */
    public HecDouble getMaximumDeficit() {
        return new HecDouble(layerCapacity(SOIL) + layerCapacity(GW1) + layerCapacity(GW2));
    }

    /** @param ready true when the storages a previous run left start the compute */
    public void markReady(boolean ready) {
        setReady(ready);
    }

    /** @return the lateral flow of groundwater layer 1 in each step, in millimetres, handed to the baseflow */
    public ManagedTimeSeries getFirstLayerPercolation() {
        if (firstLayerPercolation == null) {
            firstLayerPercolation = depthSeries();
        }
        return firstLayerPercolation;
    }

    /** @return the lateral flow of groundwater layer 2 in each step, in millimetres, handed to the baseflow */
    public ManagedTimeSeries getSecondLayerPercolation() {
        if (secondLayerPercolation == null) {
            secondLayerPercolation = depthSeries();
        }
        return secondLayerPercolation;
    }

    /**
     * @return the series the account writes with the subbasin's results, in millimetres: the
     *         storages of the soil and of the groundwater layers at each step's end, what the soil
     *         drained to the groundwater and the account's evapotranspiration in each step
     */
    public List<ManagedTimeSeries> getResultSeries() {
        if (resultSeries == null) {
            resultSeries = new ArrayList<>();
            for (SeriesType type : List.of(SeriesType.SOIL_STORAGE, SeriesType.GROUNDWATER_1_STORAGE,
                    SeriesType.GROUNDWATER_2_STORAGE, SeriesType.SOIL_PERCOLATION, SeriesType.ACTUAL_ET)) {
                ManagedTimeSeries series = depthSeries();
                if (type.getName().endsWith("Storage")) {
                    // A storage is a value at an instant, not a depth over the step.
                    series = new ManagedTimeSeries(DssDataType.INST_VAL, 2, new DataUnits("MM", "IN", 1.0 / 25.4));
                    Subbasin subbasin = getSubbasin();
                    if (subbasin != null && subbasin.getWindowStart() != null) {
                        series.setTimeWindow(subbasin.getWindowStart(), subbasin.getWindowEnd(), subbasin.getTimeInterval());
                    }
                }
                series.setSeriesType(type);
                resultSeries.add(series);
            }
        }
        return resultSeries;
    }

    // ------------------------------------------------------------------ state

    /**
     * Reads the storages a previous run left, when the block is of this method's kind.
     */
    @Override
    public int applyRecords(String methodName, List<ParameterLine> records) {
        setLossMethod(LossMethod.fromName(methodName));
        if (!getActiveLossMethod().equals(getMethodType())) {
            applyCommonRecords(records);
            return 0;
        }
        String[] keys = { "CanopyStorage", "SurfaceStorage", "SoilStorage", "Groundwater1Storage", "Groundwater2Storage" };
        for (ParameterLine record : records) {
            if (record.done) {
                continue;
            }
            record.done = true;
            if (record.key.equalsIgnoreCase("EndLoss")) {
                break;
            }
            for (int index = 0; index < LAYER_COUNT; index++) {
                if (record.key.equalsIgnoreCase(keys[index])) {
                    savedStorage[index] = Double.parseDouble(record.value.trim());
                }
            }
        }
        setReady(true);
        return 0;
    }

    @Override
    public int writeSummary(PrintWriter out) {
        int status = super.writeSummary(out);
        out.println("    Canopy Storage: " + layerStorage(CANOPY));
        out.println("    Surface Storage: " + layerStorage(SURFACE));
        out.println("    Soil Storage: " + layerStorage(SOIL));
        out.println("    Groundwater 1 Storage: " + layerStorage(GW1));
        out.println("    Groundwater 2 Storage: " + layerStorage(GW2));
        return status;
    }

    /**
     * Writes the account's state block.
     *
     * @param out the writer
     * @return 0
     */
    public int writeAccount(PrintWriter out) {
        return write(out);
    }

    // ------------------------------------------------------------------ compute

    /**
     * Fills the layers to their initial storages, or to those a previous run left.
     */
    @Override
    public void initialize() {
        soilLayer = new SoilLayer();
        soilLayer.setMaxInfiltration(Math.max(0.0, valueOf(maxInfil)));
        soilLayer.setStorageCapacity(Math.max(0.0, valueOf(maxSoil)));
        soilLayer.setTensionCapacity(Math.max(0.0, Math.min(valueOf(tension), valueOf(maxSoil))));
        storage[CANOPY] = percent(initialCanopy) * canopyCapacity;
        storage[SURFACE] = surfaceEnabled ? percent(initialSurface) * surfaceCapacity : 0.0;
        soilLayer.setStorage(percent(valueOf(soil)) * layerCapacity(SOIL));
        storage[GW1] = percent(valueOf(gw1)) * layerCapacity(GW1);
        storage[GW2] = percent(valueOf(gw2)) * layerCapacity(GW2);
        if (isReady()) {
            for (int index = 0; index < LAYER_COUNT; index++) {
                if (!Double.isNaN(savedStorage[index])) {
                    storage[index] = savedStorage[index];
                }
            }
            if (!Double.isNaN(savedStorage[SOIL])) {
                soilLayer.setStorage(savedStorage[SOIL]);
            }
        }
        Arrays.fill(drained, 0.0);
        if (!isComputeCopy()) {
            warnIfNoEvapotrans();
        }
    }

    private static double percent(double value) {
        return Double.isNaN(value) ? 0.0 : Math.max(0.0, Math.min(100.0, value)) / 100.0;
    }

    /**
     * The potential evapotranspiration the canopy and the surface of the subbasin left in the step.
     */
    private double remainingEt() {
        if (context == null || context.getCanopy() == null) {
            return 0.0;
        }
        double pet = context.getCanopy().getRemainingEt();
        if (context.getSurface() != null) {
            pet -= context.getSurface().getEvaporation();
        }
        return Math.max(0.0, pet);
    }

    @Override
    protected double computePerviousExcess(TimeStep step, double precip, double hours) {
        stepHours = hours > 0.0 ? hours : 1.0;
        stepInflow = precip;
        boolean writes = !isComputeCopy() && getSubbasin() != null;
        if (writes && step.getStart().equals(getSubbasin().getWindowStart())) {
            // The window's start holds the storages the compute starts from.
            for (int index = 0; index < 3; index++) {
                getResultSeries().get(index).setStartValue(step, layerStorage(SOIL + index));
            }
        }
        double pet = remainingEt();
        double et = 0.0;

        // The canopy holds what it can; the rest falls through.
        storage[CANOPY] += precip;
        double throughfall = Math.max(0.0, storage[CANOPY] - canopyCapacity);
        storage[CANOPY] -= throughfall;
        double canopyEt = Math.min(storage[CANOPY], pet);
        storage[CANOPY] -= canopyEt;
        pet -= canopyEt;
        et += canopyEt;

        // The water on the surface infiltrates as fast as the soil's empty share lets it.
        double onSurface = storage[SURFACE] + throughfall;
        soilLayer.routeExcess(hours, onSurface);
        double infiltration = Math.min(onSurface, soilLayer.getExcessFlow());
        onSurface -= infiltration;
        double runoff = 0.0;
        double capacity = surfaceEnabled ? surfaceCapacity : 0.0;
        if (surfaceOverflow != 0 || !surfaceEnabled) {
            runoff = Math.max(0.0, onSurface - capacity);
            onSurface -= runoff;
        }
        if (throughfall <= 0.0) {
            double surfaceEt = Math.min(onSurface, pet);
            onSurface -= surfaceEt;
            pet -= surfaceEt;
            et += surfaceEt;
        }
        storage[SURFACE] = onSurface;

        // The soil takes the infiltration and drains above its tension zone to groundwater layer 1.
        double gw1Capacity = layerCapacity(GW1);
        double room1 = isGw1Active() ? Math.max(0.0, 1.0 - storage[GW1] / gw1Capacity) : 1.0;
        soilLayer.addRecharge(hours, infiltration, Math.max(0.0, valueOf(soilPerc)) * hours * room1);
        soilLayer.applyOverflow();
        runoff += soilLayer.getOverflow();
        drained[SOIL] = soilLayer.getPercolation();
        double soilEt = pet;
        double tensionCapacity = soilLayer.getTensionCapacity();
        if (canopyUptake == TENSION_REDUCTION && soilLayer.getStorage() < tensionCapacity && tensionCapacity > 0.0) {
            soilEt = pet * soilLayer.getStorage() / tensionCapacity;
        }
        soilEt = Math.min(soilEt, soilLayer.getStorage());
        soilLayer.removeWater(soilEt);
        et += soilEt;
        stepEvaporation = et;

        // The groundwater layers drain downward and release lateral flow as linear reservoirs.
        lateral1 = 0.0;
        lateral2 = 0.0;
        drained[GW1] = 0.0;
        drained[GW2] = 0.0;
        if (isGw1Active()) {
            storage[GW1] += drained[SOIL];
            double room2 = isGw2Active() ? Math.max(0.0, 1.0 - storage[GW2] / layerCapacity(GW2)) : 1.0;
            drained[GW1] = Math.min(storage[GW1],
                    Math.max(0.0, valueOf(percGw1)) * hours * Math.min(1.0, storage[GW1] / gw1Capacity) * room2);
            storage[GW1] -= drained[GW1];
            lateral1 = storage[GW1] * reservoirShare(valueOf(resGw1), hours);
            storage[GW1] -= lateral1;
            if (isGw2Active()) {
                storage[GW2] += drained[GW1];
                drained[GW2] = Math.min(storage[GW2], Math.max(0.0, valueOf(percGw2)) * hours
                        * Math.min(1.0, storage[GW2] / layerCapacity(GW2)));
                storage[GW2] -= drained[GW2];
                lateral2 = storage[GW2] * reservoirShare(valueOf(resGw2), hours);
                storage[GW2] -= lateral2;
            }
        }
        if (!isComputeCopy()) {
            if (secondary) {
                getFirstLayerPercolation().setEndValue(step, lateral1);
                getSecondLayerPercolation().setEndValue(step, lateral2);
            }
            if (primary) {
                getPercolationSeries().setEndValue(step, drained[SOIL]);
            }
        }
        if (writes) {
            double[] values = { layerStorage(SOIL), storage[GW1], storage[GW2], drained[SOIL], et };
            for (int index = 0; index < values.length; index++) {
                getResultSeries().get(index).setEndValue(step, values[index]);
            }
        }
        return runoff;
    }

    /**
     * @param coefficient the storage coefficient of a linear reservoir, in hours
     * @param hours the length of the step, in hours
     * @return the share of its storage the reservoir releases in the step
     */
    private static double reservoirShare(double coefficient, double hours) {
        if (Double.isNaN(coefficient) || coefficient <= 0.0) {
            return 1.0;
        }
        return 1.0 - Math.exp(-hours / coefficient);
    }

    /**
     * Adds what the account of a cell took in, gave off and drained in the step, and the flows of
     * its groundwater layers: their lateral flow, what they drained below and what they took in.
     */
    @Override
    protected void describeStep(BasinRate cellRate) {
        double pervious = 1.0 - getImperviousFraction();
        FluxComponents first = new FluxComponents();
        first.total = lateral1 * pervious;
        first.extra = drained[GW1] * pervious;
        first.other = drained[SOIL] * pervious;
        FluxComponents second = new FluxComponents();
        second.total = lateral2 * pervious;
        second.extra = drained[GW2] * pervious;
        second.other = drained[GW1] * pervious;
        cellRate.set("Inflow", stepInflow * pervious)
                .set("Outflow", cellRate.getValue())
                .set("Evaporation", stepEvaporation * pervious)
                .setLayerFlux(1, first)
                .setLayerFlux(2, second);
    }
}
