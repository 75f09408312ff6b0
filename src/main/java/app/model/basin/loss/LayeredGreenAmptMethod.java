package app.model.basin.loss;

import hec.heclib.dss.DssDataType;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinRate;
import hms.model.basin.Subbasin;
import hms.model.data.DataUnits;
import hms.model.data.ManagedTimeSeries;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * The layered Green and Ampt loss method: an upper and a lower soil layer, each with a thickness,
 * in millimetres, and its saturated, field capacity, wilting point and initial water contents.
 * Precipitation infiltrates the upper layer by the Green and Ampt equation, the infiltration
 * capacity being the conductivity times one plus the wetting front suction times the upper layer's
 * moisture deficit over the water infiltrated since the storm began; a storm ends after the minimum
 * dry duration, in hours, without precipitation. Water the upper layer cannot hold passes to the
 * lower layer, and the water above its field capacity seeps to the lower layer at up to the maximum
 * seepage rate; the lower layer percolates the water above its field capacity to the groundwater at
 * up to the maximum percolation rate. On a subbasin with cells each cell computes on its own and the
 * cells' means are the method's series.
 */
public class LayeredGreenAmptMethod extends LossRateMethod implements AccountState {

    private static final UncertaintyParameter[] TEMPLATES = {
        template(LayeredGreenAmptParameter.LAYER_1_INITIAL_CONTENT, 1.0, "", ""),
        template(LayeredGreenAmptParameter.LAYER_1_SATURATED_CONTENT, 1.0, "", ""),
        template(LayeredGreenAmptParameter.LAYER_1_FIELD_CAPACITY, 1.0, "", ""),
        template(LayeredGreenAmptParameter.LAYER_1_WILTING_POINT, 1.0, "", ""),
        template(LayeredGreenAmptParameter.LAYER_1_THICKNESS, 100000.0, "MM", "IN"),
        template(LayeredGreenAmptParameter.LAYER_2_INITIAL_CONTENT, 1.0, "", ""),
        template(LayeredGreenAmptParameter.LAYER_2_SATURATED_CONTENT, 1.0, "", ""),
        template(LayeredGreenAmptParameter.LAYER_2_FIELD_CAPACITY, 1.0, "", ""),
        template(LayeredGreenAmptParameter.LAYER_2_WILTING_POINT, 1.0, "", ""),
        template(LayeredGreenAmptParameter.LAYER_2_THICKNESS, 100000.0, "MM", "IN"),
        template(LayeredGreenAmptParameter.WETTING_FRONT_SUCTION, 10000.0, "MM", "IN"),
        template(LayeredGreenAmptParameter.HYDRAULIC_CONDUCTIVITY, 1000.0, "MM/HR", "IN/HR"),
        template(LayeredGreenAmptParameter.MAX_PERCOLATION, 1000.0, "MM/HR", "IN/HR"),
        template(LayeredGreenAmptParameter.MAX_SEEPAGE, 1000.0, "MM/HR", "IN/HR"),
        template(LayeredGreenAmptParameter.MIN_DRY_DURATION, 10000.0, "HR", "HR"),
    };

    /** The positions of the parameters in {@link #TEMPLATES} and {@link #parameters}. */
    private static final int INITIAL = 0;
    private static final int SATURATED = 1;
    private static final int FIELD = 2;
    private static final int WILTING = 3;
    private static final int THICKNESS = 4;
    /** The offset of the lower layer's parameters from the upper layer's. */
    private static final int LOWER = 5;
    private static final int SUCTION = 10;
    private static final int CONDUCTIVITY = 11;
    private static final int PERCOLATION = 12;
    private static final int SEEPAGE = 13;
    private static final int DRY_DURATION = 14;

    /** The units of the water contents, which have none, and of the layers' water depths. */
    private static final DataUnits CONTENT_UNITS = new DataUnits("", "", 1.0);
    private static final DataUnits DEPTH_UNITS = new DataUnits("MM", "IN", 1.0 / 25.4);

    /** The number of steps a step's infiltration is computed in. */
    private static final int SUBSTEPS = 10;

    private final UncertaintyParameter[] parameters = new UncertaintyParameter[TEMPLATES.length];

    /** The water content of the upper and the lower layer. */
    private final double[] content = new double[2];
    /** The contents a previous run left; applied when the method is ready. */
    private final double[] savedContent = { Double.NaN, Double.NaN };
    /** The water infiltrated since the storm began, in millimetres. */
    private double cumulative;
    /** The hours since the last precipitation. */
    private double dryHours;
    private double stepPercolation;
    private double stepSeepage;

    private LossSeries layer1Content;
    private LossSeries layer2Content;
    private LossSeries layer1Depth;
    private LossSeries layer2Depth;
    private LossSeries percolationOutput;
    private LossSeries seepageOutput;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public LayeredGreenAmptMethod(Subbasin subbasin) {
        super(subbasin);
        for (int i = 0; i < TEMPLATES.length; i++) {
            parameters[i] = copyOf(TEMPLATES[i], subbasin);
        }
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public LayeredGreenAmptMethod(LayeredGreenAmptMethod source, Subbasin subbasin) {
        super(source, subbasin);
        for (int i = 0; i < TEMPLATES.length; i++) {
            parameters[i] = new UncertaintyParameter(source.parameters[i]);
        }
        System.arraycopy(source.savedContent, 0, savedContent, 0, 2);
        setReady(source.isReady());
    }

    private static UncertaintyParameter template(LayeredGreenAmptParameter option, double maximum, String si, String us) {
        UnitDimension dimension = si.startsWith("MM") ? UnitDimension.LENGTH_SHORT : UnitDimension.NON_DIMENSIONAL;
        return new UncertaintyParameter(option, new ParameterValue(0.0, maximum, 3, dimension, si, us));
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.LAYERED_GREEN_AMPT;
    }

    @Override
    public List<UncertaintyParameter> getParameters() {
        List<UncertaintyParameter> result = new ArrayList<>(List.of(parameters));
        result.add(percentImpervious);
        return result;
    }

    private double value(int index) {
        double value = valueOf(parameters[index]);
        return Double.isNaN(value) ? 0.0 : Math.max(0.0, value);
    }

    /**
     * Tells the layered Green and Ampt listeners of a changed parameter.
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
            if (listener instanceof LayeredGreenAmptListener l) {
                l.onParameterSet(value);
            }
        }
    }

    @Override
    public synchronized void copyFrom(LossRateMethod source) {
        if (source instanceof LayeredGreenAmptMethod model && source != this) {
            for (int i = 0; i < parameters.length; i++) {
                assignParameterValue(parameters[i], model.parameters[i].getValue().getHecDouble());
            }
            System.arraycopy(model.savedContent, 0, savedContent, 0, 2);
            super.copyFrom(source);
        }
    }

    @Override
    public boolean applyRecords(List<ParameterLine> records) {
        readParameterRecords(records, getParameters());
        return false;
    }

    @Override
    public synchronized int writeParameters(PrintWriter out) {
        for (UncertaintyParameter parameter : parameters) {
            parameter.printTo(out);
        }
        return super.writeParameters(out);
    }

    @Override
    public int validate() {
        int errors = super.validate();
        Object[] args = { getName() };
        for (int layer = 0; layer < 2; layer++) {
            int base = layer * LOWER;
            double wilting = value(base + WILTING);
            double field = value(base + FIELD);
            double saturated = value(base + SATURATED);
            double initial = value(base + INITIAL);
            if (!(wilting <= field && field <= saturated && initial <= saturated) || value(base + THICKNESS) <= 0.0) {
                reportMessage(40430, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }
        return errors;
    }

    /**
     * @param name a parameter's name
     * @param precision the precision of the parameter
     * @return a new parameter of the method
     */
    public static Parameter<?> findParameter(String name, int precision) {
        return findParameter(Stream.concat(Arrays.stream(TEMPLATES),
                Stream.of(imperviousTemplate(LossMethod.LAYERED_GREEN_AMPT))).toList(), name, precision);
    }

    // ------------------------------------------------------------------ state

    /**
     * @param layer 1 for the upper layer, 2 for the lower
     * @return the layer's water content
     */
    public double getLayerValue(int layer) {
        return content[layer - 1];
    }

    /**
     * @param layer 1 for the upper layer, 2 for the lower
     * @return the water the layer holds, in millimetres
     */
    public double getLayerDepth(int layer) {
        return content[layer - 1] * value((layer - 1) * LOWER + THICKNESS);
    }

    /** @return the water the upper layer holds, in millimetres */
    public double getUpperLayer() {
        return getLayerDepth(1);
    }

    /** @return the water the lower layer holds, in millimetres */
    public double getLowerLayer() {
        return getLayerDepth(2);
    }

    /**
     * Reads the contents a previous run left, when the block is of this method's kind.
     */
    @Override
    public int applyRecords(String methodName, List<ParameterLine> records) {
        setLossMethod(LossMethod.fromName(methodName));
        if (!getActiveLossMethod().equals(getMethodType())) {
            applyCommonRecords(records);
            return 0;
        }
        for (ParameterLine record : records) {
            if (record.done) {
                continue;
            }
            record.done = true;
            if (record.key.equalsIgnoreCase("EndLoss")) {
                break;
            }
            if (record.key.equalsIgnoreCase("Layer1Content")) {
                savedContent[0] = Double.parseDouble(record.value.trim());
            } else if (record.key.equalsIgnoreCase("Layer2Content")) {
                savedContent[1] = Double.parseDouble(record.value.trim());
            }
        }
        setReady(true);
        return 0;
    }

    @Override
    public int writeSummary(PrintWriter out) {
        int status = super.writeSummary(out);
        out.println("    Layer 1 Content: " + content[0]);
        out.println("    Layer 2 Content: " + content[1]);
        return status;
    }

    // ------------------------------------------------------------------ series

    /** @return the upper layer's water content at the end of each step */
    public LossSeries getLayer1ContentOutput() { return layer1Content = instant(layer1Content, CONTENT_UNITS); }
    /** @return the lower layer's water content at the end of each step */
    public LossSeries getLayer2ContentOutput() { return layer2Content = instant(layer2Content, CONTENT_UNITS); }
    /** @return the water the upper layer holds at the end of each step, in millimetres */
    public LossSeries getLayer1DepthOutput() { return layer1Depth = instant(layer1Depth, DEPTH_UNITS); }
    /** @return the water the lower layer holds at the end of each step, in millimetres */
    public LossSeries getLayer2DepthOutput() { return layer2Depth = instant(layer2Depth, DEPTH_UNITS); }
    /** @return the water the lower layer percolates to the groundwater in each step, in millimetres */
    public LossSeries getPercolationOutput() { return percolationOutput = made(percolationOutput); }
    /** @return the water the upper layer seeps to the lower one in each step, in millimetres */
    public LossSeries getSeepageOutput() { return seepageOutput = made(seepageOutput); }

    /** @return the water the soil percolates to the groundwater, which the baseflow takes */
    public ManagedTimeSeries getLayeredPercolationSeries() {
        return getPercolationOutput();
    }

    @Override
    public ManagedTimeSeries getPercolationSeries() {
        return getPercolationOutput();
    }

    private LossSeries made(LossSeries series) {
        return series != null ? series : lossSeries();
    }

    private LossSeries instant(LossSeries series, DataUnits units) {
        return series != null ? series : lossSeries(DssDataType.INST_VAL, units);
    }

    // ------------------------------------------------------------------ compute

    /**
     * Sets the layers to their initial contents, or to those a previous run left, and on a
     * subbasin with cells starts a compute on each cell.
     */
    @Override
    public void startCompute() {
        super.startCompute();
        if (!isComputeCopy() && !getCells().isEmpty()) {
            accumulator = new LayeredGreenAmptAccumulator(this);
            startCells(getCells(), LayeredGreenAmptLoss::new);
        }
    }

    @Override
    public void initialize() {
        for (int layer = 0; layer < 2; layer++) {
            int base = layer * LOWER;
            double start = isReady() && !Double.isNaN(savedContent[layer]) ? savedContent[layer] : value(base + INITIAL);
            content[layer] = Math.max(value(base + WILTING), Math.min(value(base + SATURATED), start));
        }
        cumulative = 0.0;
        dryHours = 0.0;
    }

    @Override
    protected double computePerviousExcess(TimeStep step, double precip, double hours) {
        double thick1 = value(THICKNESS);
        double thick2 = value(LOWER + THICKNESS);
        double store1 = content[0] * thick1;
        double store2 = content[1] * thick2;
        double full1 = value(SATURATED) * thick1;
        double full2 = value(LOWER + SATURATED) * thick2;

        // A storm ends once the soil has been dry for the minimum dry duration.
        if (precip > 0.0) {
            dryHours = 0.0;
        } else {
            dryHours += hours;
            if (dryHours >= value(DRY_DURATION)) {
                cumulative = 0.0;
            }
        }

        // Green and Ampt infiltration into the upper layer, in sub-steps of the step.
        double infiltration = 0.0;
        double deficit = Math.max(value(SATURATED) - content[0], 0.0);
        double conductivity = value(CONDUCTIVITY);
        double suction = value(SUCTION);
        double h = hours / SUBSTEPS;
        for (int i = 0; i < SUBSTEPS; i++) {
            double supply = precip / SUBSTEPS;
            double room = full1 - store1 + full2 - store2 - infiltration;
            double capacity = cumulative + infiltration > 0.0
                    ? conductivity * (1.0 + suction * deficit / (cumulative + infiltration)) * h
                    : supply;
            infiltration += Math.max(0.0, Math.min(Math.min(supply, capacity), room));
        }
        cumulative += infiltration;

        // The upper layer takes what it can hold; the rest passes to the lower layer.
        store1 += infiltration;
        double passed = Math.max(0.0, store1 - full1);
        store1 -= passed;
        store2 += passed;

        // The upper layer seeps above its field capacity; the lower layer percolates above its own.
        stepSeepage = Math.min(Math.max(0.0, store1 - value(FIELD) * thick1), value(SEEPAGE) * hours);
        stepSeepage = Math.max(0.0, Math.min(stepSeepage, full2 - store2));
        store1 -= stepSeepage;
        store2 += stepSeepage;
        stepPercolation = Math.min(Math.max(0.0, store2 - value(LOWER + FIELD) * thick2), value(PERCOLATION) * hours);
        store2 -= stepPercolation;

        content[0] = thick1 > 0.0 ? store1 / thick1 : 0.0;
        content[1] = thick2 > 0.0 ? store2 / thick2 : 0.0;
        if (!isComputeCopy()) {
            getLayer1ContentOutput().set(step, content[0]);
            getLayer2ContentOutput().set(step, content[1]);
            getLayer1DepthOutput().set(step, store1);
            getLayer2DepthOutput().set(step, store2);
            getPercolationOutput().setExtended(step, stepPercolation);
            getSeepageOutput().setExtended(step, stepSeepage);
        }
        return precip - infiltration;
    }

    /**
     * Adds the layers' contents and depths and what the cell seeped and percolated in the step.
     */
    @Override
    protected void describeStep(BasinRate cellRate) {
        double pervious = 1.0 - getImperviousFraction();
        cellRate.set("LayerContent1", content[0])
                .set("LayerContent2", content[1])
                .set("LayerDepth1", getLayerDepth(1))
                .set("LayerDepth2", getLayerDepth(2))
                .set("Percolation", stepPercolation * pervious)
                .set("Seepage", stepSeepage * pervious);
    }
}
