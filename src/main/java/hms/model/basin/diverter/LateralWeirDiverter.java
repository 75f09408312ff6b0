package hms.model.basin.diverter;

import hec.heclib.util.HecDoubleArray;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;
import java.util.function.Consumer;

/**
 * Diverts flow over a lateral weir in the channel's bank. The channel's stage comes from its
 * stage-flow table at the step's inflow, and the weir passes Q = C L H^1.5 at the head H of that
 * stage over the crest. With a tailwater stage-flow table the diverted flow raises the tailwater,
 * and a tailwater above the crest reduces the flow by the submergence factor
 * (1 - (Ht / H)^1.5)^0.385; the flow and the tailwater are then iterated together.
 */
public class LateralWeirDiverter extends FlowDiversionMethod {

    /** Posted when a weir value is unset or out of range: the diversion. */
    private static final int INVALID_VALUE = 42807;
    /** Posted when the channel's stage-flow table cannot be found: the table and the diversion. */
    private static final int RATING_NOT_FOUND = 42806;
    private static final double METERS_PER_FOOT = 0.3048;
    private static final double CMS_PER_CFS = 0.028316846592;

    private final ParameterValue coefficient;
    private final ParameterValue crest;
    private final ParameterValue length;
    private String ratingFunction = "";
    private String tailwaterFunction = "";
    /** Stage in m and flow in m3/s of the channel's table, read at reset. */
    private double[][] rating;
    /** Stage in m and flow in m3/s of the tailwater's table, or null. */
    private double[][] tailwater;

    /**
     * @param diversion the diversion that owns the method
     */
    public LateralWeirDiverter(Diversion diversion) {
        super(diversion);
        int precision = diversion.getPrecision();
        coefficient = new ParameterValue(WeirParameter.WEIR_COEFFICIENT, 0.0, 10.0, precision,
                UnitDimension.OTHER_DIMENSION, "", "");
        coefficient.setDisplayable(WeirParameter.WEIR_COEFFICIENT);
        crest = new ParameterValue(WeirParameter.WEIR_ELEVATION, -Double.MAX_VALUE, Double.MAX_VALUE, precision,
                UnitDimension.LENGTH_MEDIUM, "M", "FT");
        length = new ParameterValue(WeirParameter.WEIR_LENGTH, 0.0, Double.MAX_VALUE, precision,
                UnitDimension.LENGTH_MEDIUM, "M", "FT");
        for (ParameterValue value : List.of(coefficient, crest, length)) {
            value.setUnitSystem(diversion.getUnitSystem());
        }
    }

    /**
     * Copies another weir's limits, values and tables.
     *
     * @param source the weir copied
     * @param diversion the diversion that owns the copy
     */
    public LateralWeirDiverter(LateralWeirDiverter source, Diversion diversion) {
        super(source, diversion);
        coefficient = new ParameterValue(source.coefficient);
        crest = new ParameterValue(source.crest);
        length = new ParameterValue(source.length);
        ratingFunction = source.ratingFunction;
        tailwaterFunction = source.tailwaterFunction;
    }

    @Override
    public DiversionType getMethodType() {
        return DiversionType.LATERAL_WEIR;
    }

    /** @return a copy of the weir coefficient */
    public ParameterValue getCoefficient() {
        return new ParameterValue(coefficient);
    }

    /** @return a copy of the crest elevation */
    public ParameterValue getCrest() {
        return new ParameterValue(crest);
    }

    /** @return a copy of the weir length */
    public ParameterValue getLength() {
        return new ParameterValue(length);
    }

    /** @return the name of the channel's stage-flow table */
    public String getRatingFunction() {
        return ratingFunction;
    }

    /** @return the name of the tailwater's stage-flow table, empty when there is none */
    public String getTailwaterFunction() {
        return tailwaterFunction;
    }

    /** @param text the weir coefficient, in the diversion's unit system */
    public void setCoefficient(String text) {
        setValue(coefficient, text, listener -> listener.onCoefChanged(getCoefficient()));
    }

    /** @param text the crest elevation, in the diversion's unit system */
    public void setCrest(String text) {
        setValue(crest, text, listener -> listener.onCrestChanged(getCrest()));
    }

    /** @param text the weir length, in the diversion's unit system */
    public void setLength(String text) {
        setValue(length, text, listener -> listener.onLengthChanged(getLength()));
    }

    /** @param name the name of the channel's stage-flow table */
    public void setRatingFunction(String name) {
        if (!ratingFunction.equals(name)) {
            ratingFunction = name;
            tell(listener -> listener.onRatingChanged(name));
        }
    }

    /** @param name the name of the tailwater's stage-flow table, empty for none */
    public void setTailwaterFunction(String name) {
        if (!tailwaterFunction.equals(name)) {
            tailwaterFunction = name;
            tell(listener -> listener.onTailwaterChanged(name));
        }
    }

    private void setValue(ParameterValue value, String text, Consumer<WeirDiverterListener> event) {
        if (!value.toString().equalsIgnoreCase(text)) {
            value.setValue(text, getBasin().getPrecision());
            tell(event);
        }
    }

    private void tell(Consumer<WeirDiverterListener> event) {
        notifyListeners();
        getListeners().stream()
                .filter(WeirDiverterListener.class::isInstance)
                .map(WeirDiverterListener.class::cast)
                .forEach(event);
    }

    /**
     * @param name a stage-flow table's name
     * @return its stage in m and flow in m3/s, or null when there is no such table
     */
    private static double[][] loadStageFlow(String name) {
        DataRecord record = name.isEmpty() ? null : DataStore.find(name, DataType.STAGE_FLOW_TABLE);
        if (!(record instanceof RatingTable table) || table.getRowCount() == 0) {
            return null;
        }
        HecDoubleArray stages = new HecDoubleArray();
        HecDoubleArray flows = new HecDoubleArray();
        int rows = table.loadValues(stages, flows);
        double stageFactor = table.getXUnits().toUpperCase().contains("FT") ? METERS_PER_FOOT : 1.0;
        double flowFactor = table.getYUnits().toUpperCase().contains("CFS") ? CMS_PER_CFS : 1.0;
        double[][] columns = new double[2][rows];
        for (int i = 0; i < rows; i++) {
            columns[0][i] = stages.element(i).value() * stageFactor;
            columns[1][i] = flows.element(i).value() * flowFactor;
        }
        return columns;
    }

    /**
     * @param table a stage-flow table, flow increasing
     * @param flow a flow, in m3/s
     * @return the stage of the flow, by straight lines; the end segments extend past the rows
     */
    static double stageFor(double[][] table, double flow) {
        double[] stage = table[0];
        double[] q = table[1];
        if (stage.length == 1) {
            return stage[0];
        }
        int i = 1;
        while (i < q.length - 1 && q[i] < flow) {
            i++;
        }
        double span = q[i] - q[i - 1];
        return span == 0.0 ? stage[i] : stage[i - 1] + (stage[i] - stage[i - 1]) * (flow - q[i - 1]) / span;
    }

    @Override
    public int validate() {
        int errors = super.validate();
        Object[] name = { getBasin().getName() };
        for (ParameterValue value : List.of(coefficient, crest, length)) {
            if (!value.isDefined() || value.validate() != 0) {
                postError(INVALID_VALUE, name, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }
        if (loadStageFlow(ratingFunction) == null) {
            postError(RATING_NOT_FOUND, new Object[] { ratingFunction, getBasin().getName() }, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errors++;
        }
        if (!tailwaterFunction.isEmpty() && loadStageFlow(tailwaterFunction) == null) {
            postError(RATING_NOT_FOUND, new Object[] { tailwaterFunction, getBasin().getName() }, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errors++;
        }
        return errors;
    }

    @Override
    public void reset() {
        super.reset();
        rating = loadStageFlow(ratingFunction);
        tailwater = loadStageFlow(tailwaterFunction);
    }

    @Override
    public void routeFlow(TimeStep step, boolean updateState) {
        warnMethodChanged(updateState);
    }

    @Override
    public void routeFlowState(TimeStep step) {
        double inflow = getParams().getEndValue(step);
        applyDiversion(inflow, rating == null ? 0.0 : weirFlow(inflow));
    }

    /**
     * Example: C 1.7, L 10 m and a head of 0.5 m pass 1.7 * 10 * 0.5^1.5 = 6.01 m3/s free.
     *
     * @param inflow the channel's flow, in m3/s
     * @return the flow over the weir, in m3/s
     */
    private double weirFlow(double inflow) {
        double crestElevation = crest.getSiValue().value();
        double head = stageFor(rating, inflow) - crestElevation;
        if (head <= 0.0) {
            return 0.0;
        }
        double free = coefficient.getSiValue().value() * length.getSiValue().value() * Math.pow(head, 1.5);
        double flow = free;
        for (int k = 0; tailwater != null && k < 50; k++) {
            double submergence = (stageFor(tailwater, flow) - crestElevation) / head;
            double next = submergence <= 0.0 ? free
                    : free * Math.pow(Math.max(0.0, 1.0 - Math.pow(Math.min(submergence, 1.0), 1.5)), 0.385);
            boolean converged = Math.abs(next - flow) < 1.0e-6;
            // Halving the change keeps the iteration from swinging between a free and a drowned weir.
            flow = 0.5 * (flow + next);
            if (converged) {
                break;
            }
        }
        return flow;
    }

    @Override
    public synchronized void printSummary(PrintWriter writer) {
        super.printSummary(writer);
        writer.println("     " + WeirParameter.WEIR_COEFFICIENT.getInternalName() + ": " + coefficient);
        writer.println("     " + WeirParameter.WEIR_ELEVATION.getInternalName() + ": " + crest);
        writer.println("     " + WeirParameter.WEIR_LENGTH.getInternalName() + ": " + length);
        writer.println("     Rating Function: " + ratingFunction);
        if (!tailwaterFunction.isEmpty()) {
            writer.println("     Tailwater Function: " + tailwaterFunction);
        }
        writer.println("     End Flow Diverter:");
    }

    /**
     * Reads the limits, then the weir's values and tables, up to the end of the method's block.
     */
    @Override
    public void readProperties(List<ParameterLine> lines) {
        super.readProperties(lines);
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            WeirParameter parameter = WeirParameter.forName(line.key);
            if (parameter == WeirParameter.WEIR_COEFFICIENT) {
                coefficient.setValue(line.value, 2);
            } else if (parameter == WeirParameter.WEIR_ELEVATION) {
                crest.setValue(line.value, 2);
            } else if (parameter == WeirParameter.WEIR_LENGTH) {
                length.setValue(line.value, 2);
            } else if (line.key.equalsIgnoreCase("RatingFunction")) {
                ratingFunction = line.value;
            } else if (line.key.equalsIgnoreCase("TailwaterFunction")) {
                tailwaterFunction = line.value;
            } else if (line.key.equalsIgnoreCase("EndFlowDiverter") || line.key.equalsIgnoreCase("EndDiverter")) {
                line.done = true;
                break;
            } else {
                continue;
            }
            line.done = true;
        }
    }

    @Override
    public int readProperties(String method, List<ParameterLine> lines) {
        return readMethodBlock(method, lines);
    }

    @Override
    public int printDescription(PrintWriter writer) {
        super.printDescription(writer);
        writer.println("  End Flow Diverter:");
        return 0;
    }

    @Override
    protected void onChanged(Parameter<?> parameter) {
        notifyChange(parameter);
    }
}
