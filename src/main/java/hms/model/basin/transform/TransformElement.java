package hms.model.basin.transform;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import app.model.basin.loss.LossRateMethod;

import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.DataUnits;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesType;
import hms.model.data.grid.DataType;
import hms.util.BasinModelReader;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The transform method of a subbasin, which turns the excess precipitation of each step into
 * direct runoff at the outlet. At the start of a compute the method is prepared for the run's
 * step ({@link #startCompute(int)}); each step the subbasin hands it the excess, in millimetres
 * over the subbasin, and takes back the direct runoff, in cubic metres per second.
 */
public abstract class TransformElement {

    /** The subbasin the method belongs to. */
    protected final Subbasin subbasin;

    private ManagedTimeSeries directRunoffSeries;
    private ManagedTimeSeries velocitySeries;
    private double directRunoff;
    private boolean modified;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public TransformElement(Subbasin subbasin) {
        this.subbasin = subbasin;
    }

    /**
     * Makes the method element of a kind for a subbasin.
     *
     * @param method the kind of transform
     * @param subbasin the subbasin
     * @return the element, or null for a kind with no element
     */
    public static TransformElement create(TransformMethod method, Subbasin subbasin) {
        return switch (method) {
            case CLARK -> new ClarkTransform(subbasin);
            case MOD_CLARK -> new ModClarkTransform(subbasin);
            case SCS_TRANSFORM -> new ScsTransform(subbasin);
            case SNYDER -> new hms.model.basin.snyder.SnyderTransform(subbasin);
            case S_GRAPH_TRANSFORM -> new SGraphTransform(subbasin);
            case TABULAR_TRANSFORM -> new TabularTransform(subbasin);
            case KINEMATIC_WAVE -> new KinematicParameters(subbasin);
            case TWO_D_DIFFUSION_WAVE -> new DiffusionParameters(subbasin);
            default -> null;
        };
    }

    /** @return the kind of the method */
    public abstract TransformMethod getTransformMethod();

    /** @return the kind of the method; see getTransformMethod */
    public TransformMethod getMethodType() {
        return getTransformMethod();
    }

    /** @return the subbasin of the method */
    public Subbasin getOwnerElement() {
        return subbasin;
    }

    /** @return the subbasin of the method */
    public Subbasin getModelElement() {
        return subbasin;
    }

    /** @return the parameters a user enters */
    public List<UncertaintyParameter> getParameters() {
        return new ArrayList<>();
    }

    /**
     * @return the parameters a file may hold for the method; a method whose parameters depend on
     *         an option written after them lists those of every option
     */
    protected List<UncertaintyParameter> getRecordParameters() {
        return getParameters();
    }

    /**
     * @param parameter a parameter of the method's kind
     * @return a copy of the value of this method's parameter of that type, or an empty value
     */
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        for (UncertaintyParameter own : getParameters()) {
            if (own.getType() == parameter.getType()) {
                return new ParameterValue(own.getValue());
            }
        }
        return new ParameterValue();
    }

    /**
     * Sets this method's parameter of the parameter's type.
     *
     * @param parameter a parameter of the method's kind
     * @param value the new value
     * @return the number of values set
     */
    public int setParameterValue(Parameter<?> parameter, HecDouble value) {
        for (UncertaintyParameter own : getParameters()) {
            if (own.getType() == parameter.getType()) {
                own.setHecDouble(value);
                markChanged();
                return 1;
            }
        }
        return 0;
    }

    /**
     * Reads the method's records from a subbasin block: the records whose keys are the names of
     * its parameters, blanks removed, up to the next component keyword.
     *
     * @param records the records of the block
     */
    public void applyRecords(List<ParameterLine> records) {
        List<UncertaintyParameter> parameters = getRecordParameters();
        for (ParameterLine record : records) {
            if (record.done) {
                continue;
            }
            for (UncertaintyParameter parameter : parameters) {
                if (StringUtil.removeBlanks(parameter.getName()).equalsIgnoreCase(record.key)) {
                    parameter.setHecDouble(UncertaintyParameter.parseHecDouble(record.value));
                    record.done = true;
                    break;
                }
            }
            if (!record.done && !applyRecord(record) && BasinModelReader.isComponentKeyword(record.key)) {
                break;
            }
        }
    }

    /**
     * Copies another method of the same kind through the records it writes to a basin file, so
     * that its options come along with its parameters.
     *
     * @param source the method to copy
     */
    public void copyFrom(TransformElement source) {
        StringWriter text = new StringWriter();
        source.writeParameters(new PrintWriter(text));
        List<ParameterLine> records = new ArrayList<>();
        StringUtil.readParameterLines(new BufferedReader(new StringReader(text.toString())), records, false, false);
        // The method's own keyword line would end the reading before its records.
        records.removeIf(record -> BasinModelReader.isComponentKeyword(record.key));
        applyRecords(records);
    }

    /**
     * Reads a record that is not a parameter, such as a method option.
     *
     * @param record the record
     * @return true when the record was read and marked done
     */
    protected boolean applyRecord(ParameterLine record) {
        return false;
    }

    /**
     * Writes the method's records.
     *
     * @param out the writer
     * @return 0
     */
    public int writeParameters(PrintWriter out) {
        out.println("     Transform: " + getTransformMethod().toString());
        for (UncertaintyParameter parameter : getParameters()) {
            if (parameter.getValue().isDefined()) {
                parameter.printTo(out);
            }
        }
        return 0;
    }

    /** Marks the method and its subbasin changed. */
    protected void markChanged() {
        modified = true;
        if (subbasin != null) {
            subbasin.setModified();
        }
    }

    /** @return true after a change since the method was made */
    public boolean isModified() {
        return modified;
    }

    // ------------------------------------------------------------------ compute

    /**
     * Prepares the method for a compute at the run's step.
     *
     * @param intervalMinutes the length of the run's step, in minutes
     */
    public abstract void startCompute(int intervalMinutes);

    /**
     * Computes the direct runoff at the end of a step.
     *
     * @param step the step
     * @param excess the excess of the step, in millimetres over the subbasin
     * @return the direct runoff at the end of the step, in cubic metres per second
     */
    public double computeDirectRunoff(TimeStep step, double excess) {
        directRunoff = transform(step, Math.max(0.0, excess));
        getDirectRunoffSeries().setEndValue(step, directRunoff);
        return directRunoff;
    }

    /**
     * The method's own computation of a step.
     *
     * @param step the step
     * @param excess the excess of the step, in millimetres over the subbasin
     * @return the direct runoff at the end of the step, in cubic metres per second
     */
    protected abstract double transform(TimeStep step, double excess);

    /** @return the direct runoff at the end of the last step, in cubic metres per second */
    public double getDirectRunoff() {
        return directRunoff;
    }

    /**
     * @param <T> the class of the table, which its type settles
     * @param name the name of a table of paired data, empty for none
     * @param type the type of the table
     * @return the table of the project's paired data, or null when it holds none of the name
     */
    protected static <T extends DataRecord> T pairedData(String name, DataType type) {
        if (name == null || name.isBlank() || DataStore.getPairedDataStore() == null) {
            return null;
        }
        return DataStore.getPairedData(name.trim(), type);
    }

    /**
     * @return the area of the subbasin in square kilometres, 0 without a subbasin or an area
     */
    protected double getAreaKm2() {
        if (subbasin == null) {
            return 0.0;
        }
        ParameterValue area = subbasin.getArea();
        return area != null && area.isDefined() ? area.getMetricArea().value() : 0.0;
    }

    /**
     * @param parameter a parameter of the method
     * @return its value in SI units, or NaN when it has none
     */
    protected static double valueOf(UncertaintyParameter parameter) {
        return LossRateMethod.valueOf(parameter);
    }

    /**
     * @param template the parameter's template
     * @param subbasin the subbasin, or null for the template's precision
     * @return a new parameter at the subbasin's precision
     */
    protected static UncertaintyParameter copyOf(UncertaintyParameter template, Subbasin subbasin) {
        return LossRateMethod.copyOf(template, subbasin);
    }

    /**
     * @param templates the method's templates
     * @param name the parameter's name, ignoring case
     * @param precision the precision of the copy
     * @return a copy of the template
     */
    protected static Parameter<?> findParameter(List<UncertaintyParameter> templates, String name, int precision) {
        return LossRateMethod.findParameter(templates, name, precision);
    }

    // ------------------------------------------------------------------ results

    /** @return the series of the direct runoff, in cubic metres per second */
    public ManagedTimeSeries getDirectRunoffSeries() {
        if (directRunoffSeries == null) {
            directRunoffSeries = flowSeries(new DataUnits("M3/S", "CFS", 35.3147));
            directRunoffSeries.setSeriesType(SeriesType.DIRECT_FLOW);
        }
        return directRunoffSeries;
    }

    /** @return the series of the flow velocity at the outlet, in metres per second */
    public ManagedTimeSeries getVelocitySeries() {
        if (velocitySeries == null) {
            velocitySeries = flowSeries(new DataUnits("M/S", "FT/S", 1.0 / 0.3048));
        }
        return velocitySeries;
    }

    /**
     * @param units the units of the series
     * @return a new series in the given units, on the subbasin's window once it has one
     */
    private ManagedTimeSeries flowSeries(DataUnits units) {
        ManagedTimeSeries series = new ManagedTimeSeries(DssDataType.INST_VAL, 2, units);
        if (subbasin != null && subbasin.getWindowStart() != null) {
            series.setTimeWindow(subbasin.getWindowStart(), subbasin.getWindowEnd(), subbasin.getTimeInterval());
        }
        return series;
    }
}
