package hms.model.optimization;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.ElementType;
import hms.model.ModelOption;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneElement;
import hms.model.data.DataPaths;
import hms.model.met.MeteorologicModel;
import hms.model.met.depthArea.PrecipitationMethod;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jdom.Element;

/**
 * One parameter that an optimization trial varies: where it is (an element, all subbasins, a
 * subbasin zone or the precipitation method), its bounds and initial value, whether it is locked,
 * and the values a search gives it. A search works in a scaled space: {@link #toPoint(double)}
 * maps a value to (value - offset) / range and {@link #toValue(double)} maps it back.
 */
public class OptimizationVariable {

    /** The separator of the element and parameter names in a variable's path. */
    private static final String PATH_SEPARATOR = "|";

    private final OptimizationAnalysis analysis;
    private ParameterKind kind;
    private String elementName;
    private String parameterName;
    private String component;
    private UncertaintyParameter parameter;
    private ZoneElement zone;
    private String zoneObjective;
    private String subbasin;

    private final ParameterValue minimum;
    private final ParameterValue maximum;
    private final ParameterValue initial;
    private boolean locked;
    private boolean enabled;

    private final ParameterValue currentValue = new ParameterValue();
    private final ParameterValue activeValue = new ParameterValue();
    private final ParameterValue savedValue = new ParameterValue();
    private final ParameterValue optimizedValue = new ParameterValue();
    private final ParameterValue bestValue = new ParameterValue();
    private final ParameterValue optimalValue = new ParameterValue();
    private String savedLabel = "";
    private String message = "";
    /** The value applied in each evaluation, by 0-based evaluation number. */
    private double[] iterationValues = new double[0];

    private int index = -1;
    private double offset;
    private double range = 1.0;

    private String label = "";
    private String prefix = "";
    private String suffix = "";
    private String comment = "";
    private String sourceName = "";
    private String targetName = "";

    /**
     * Creates a variable of a trial that is not yet tied to any parameter.
     *
     * @param analysis the trial that owns the variable
     */
    public OptimizationVariable(OptimizationAnalysis analysis) {
        this.analysis = analysis;
        this.kind = ParameterKind.UNDEFINED;
        this.elementName = "";
        this.parameterName = "";
        this.component = "";
        this.minimum = new ParameterValue();
        this.maximum = new ParameterValue();
        this.initial = new ParameterValue();
        this.enabled = true;
    }

    /**
     * Copies a variable for another trial or search stage. The copy has the same parameter,
     * bounds, initial value and lock; the values of earlier searches are not copied.
     *
     * @param other the variable to copy
     * @param analysis the trial that owns the copy
     */
    public OptimizationVariable(OptimizationVariable other, OptimizationAnalysis analysis) {
        this.analysis = analysis;
        this.kind = other.kind;
        this.elementName = other.elementName;
        this.parameterName = other.parameterName;
        this.component = other.component;
        this.parameter = other.parameter;
        this.zone = other.zone;
        this.zoneObjective = other.zoneObjective;
        this.subbasin = other.subbasin;
        this.minimum = new ParameterValue(other.minimum);
        this.maximum = new ParameterValue(other.maximum);
        this.initial = new ParameterValue(other.initial);
        this.locked = other.locked;
        this.enabled = other.enabled;
        this.label = other.label;
        this.prefix = other.prefix;
        this.suffix = other.suffix;
        this.comment = other.comment;
        this.sourceName = other.sourceName;
        this.targetName = other.targetName;
    }

    /**
     * Variables are the same when they vary the same parameter at the same place.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OptimizationVariable other)) {
            return false;
        }
        return kind == other.kind && DataPaths.nameComparator().equals(elementName, other.elementName)
                && parameterName.equals(other.parameterName)
                && Objects.equals(zone == null ? null : zone.getName(), other.zone == null ? null : other.zone.getName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, elementName.toLowerCase(), parameterName);
    }

    /**
     * Lets go of the parameter; the variable is no longer used.
     */
    public void dispose() {
        parameter = null;
        zone = null;
    }

    // ------------------------------------------------------------------ where the variable is

    /**
     * @return where the variable applies its value
     */
    public ParameterKind getKind() {
        return kind;
    }

    /**
     * @return the name of the element whose parameter is varied, empty when none
     */
    public String getElementName() {
        return elementName;
    }

    /**
     * @return the name of the element whose parameter is varied, as {@link #getElementName()}
     */
    public String getElementId() {
        return elementName;
    }

    /**
     * @return the name of the element whose parameter is varied, as {@link #getElementName()}
     */
    public String getElement() {
        return elementName;
    }

    /**
     * Sets the element of an element variable. A new element drops the parameter.
     *
     * @param name the element name
     * @param notify true to tell the trial's listeners
     */
    public void setElement(String name, boolean notify) {
        String value = name == null ? "" : name;
        if (DataPaths.nameComparator().equals(elementName, value)) {
            return;
        }
        elementName = value;
        kind = value.isEmpty() ? ParameterKind.UNDEFINED : ParameterKind.ELEMENT;
        parameter = null;
        changed(notify);
    }

    /**
     * @return the name of the varied parameter as the trial shows it, empty when none
     */
    public String getParameterName() {
        return parameterName;
    }

    /**
     * Sets the varied parameter by the name the trial shows for it.
     *
     * @param name the parameter name
     * @param notify true to tell the trial's listeners
     */
    public void setParameter(String name, boolean notify) {
        String value = name == null ? "" : name;
        if (parameterName.equals(value)) {
            return;
        }
        parameterName = value;
        parameter = null;
        changed(notify);
    }

    /**
     * Sets the varied parameter by name, telling the trial's listeners.
     *
     * @param name the parameter name
     */
    public void setParameter(String name) {
        setParameter(name, true);
    }

    /**
     * Sets the process whose parameter is varied, such as "Loss Rate", as legacy trials name it.
     *
     * @param component the process name
     * @param notify true to tell the trial's listeners
     */
    public void setComponent(String component, boolean notify) {
        this.component = component == null ? "" : component;
        changed(notify);
    }

    /**
     * @return the element and parameter names joined, as trial files store them
     */
    public String getPath() {
        return elementName + PATH_SEPARATOR + parameterName;
    }

    /**
     * Sets the element and parameter from a path written by {@link #getPath()}. A path without
     * the separator names only the parameter, which then applies to every subbasin.
     *
     * @param path the path
     * @param notify true to tell the trial's listeners
     */
    public void setParameterPath(String path, boolean notify) {
        if (path == null) {
            return;
        }
        int at = path.indexOf(PATH_SEPARATOR);
        if (at < 0) {
            elementName = "";
            parameterName = path.trim();
            kind = ParameterKind.SUBBASIN_SCALE_FACTOR;
        } else {
            elementName = path.substring(0, at).trim();
            parameterName = path.substring(at + 1).trim();
            if (kind == ParameterKind.UNDEFINED) {
                kind = elementName.isEmpty() ? ParameterKind.SUBBASIN_SCALE_FACTOR : ParameterKind.ELEMENT;
            }
        }
        parameter = null;
        changed(notify);
    }

    /**
     * @return true when the variable scales a parameter of all subbasins of a zone
     */
    public boolean isSubbasinZone() {
        return kind == ParameterKind.ZONE_SCALE_FACTOR;
    }

    /**
     * Finds the zone of a zone variable read from its file in the trial's basin model, by its
     * configuration and the zone's key in the variable's path.
     *
     * @return the zone whose subbasins a zone variable scales, or null
     */
    public ZoneElement getZone() {
        BasinModel basin = zone == null && kind == ParameterKind.ZONE_SCALE_FACTOR && subbasin != null
                ? analysis.getBasin() : null;
        Basin configuration = basin == null ? null : basin.findBasin(subbasin);
        if (configuration != null) {
            zone = configuration.getZoneElements().stream()
                    .filter(z -> toZoneKey(z.getName()).equals(elementName)).findFirst().orElse(null);
        }
        return zone;
    }

    /**
     * Sets the zone of a zone variable; null leaves zone mode.
     *
     * @param zone the zone, or null
     */
    public void setZone(ZoneElement zone) {
        this.zone = zone;
        if (zone != null) {
            kind = ParameterKind.ZONE_SCALE_FACTOR;
        } else if (kind == ParameterKind.ZONE_SCALE_FACTOR) {
            kind = ParameterKind.SUBBASIN_SCALE_FACTOR;
        }
        parameter = null;
        changed(true);
    }

    /**
     * Sets the zone of the variable, as {@link #setZone(ZoneElement)}.
     *
     * @param zone the zone, or null
     */
    public void setBasin(ZoneElement zone) {
        setZone(zone);
    }

    /**
     * @return the name of the objective element a zone variable belongs to, or null
     */
    public String getZoneObjective() {
        return zoneObjective;
    }

    /**
     * @param name the name of the objective element a zone variable belongs to, or null
     */
    public void setZoneObjective(String name) {
        this.zoneObjective = name;
    }

    /**
     * @return the zone configuration the variable's zone is taken from, or null
     */
    public String getSubbasin() {
        return subbasin;
    }

    /**
     * @param configName the zone configuration the variable's zone is taken from
     */
    public void setSubbasin(String configName) {
        this.subbasin = configName;
    }

    /**
     * @return true when the variable sets a parameter of the precipitation method
     */
    public boolean isPrecipParameter() {
        return kind == ParameterKind.PRECIP;
    }

    /**
     * @return the precipitation method of the trial's met model, or null when the trial has none
     */
    public PrecipitationMethod getMethod() {
        MeteorologicModel met = analysis.getMetModel();
        return met == null ? null : met.getPrecipitationMethod();
    }

    /**
     * @return the option of the varied parameter, which tells groundwater fractions apart, or
     * null without a parameter
     */
    public ModelOption getGroundwaterType() {
        UncertaintyParameter p = getParameter();
        return p == null ? null : p.getOption();
    }

    /**
     * @return the process of the varied parameter, such as loss rate, or UNDEFINED without one
     */
    public ElementType getElementType() {
        UncertaintyParameter p = getParameter();
        return p == null || p.getCategory() == null ? ElementType.UNDEFINED : p.getCategory().getElementType();
    }

    /**
     * @return the key of the varied parameter, or the path while no parameter is found
     */
    public String getKey() {
        UncertaintyParameter p = getParameter();
        return p == null ? getPath() : p.getKey();
    }

    /**
     * Finds the varied parameter in the trial's models: an element's own parameter, the first
     * subbasin's for subbasin and zone scale factors, or the precipitation method's.
     *
     * @return the parameter, or null when the models have none of that name
     */
    public UncertaintyParameter getParameter() {
        if (parameter == null && !parameterName.isEmpty()) {
            parameter = findParameter();
        }
        return parameter;
    }

    /**
     * @return the varied parameter, as {@link #getParameter()}
     */
    public UncertaintyParameter getUncertainty() {
        return getParameter();
    }

    /**
     * @return true when the varied parameter is found in the trial's models
     */
    public boolean hasParameter() {
        return getParameter() != null;
    }

    /**
     * Forgets the parameter found, so it is looked up again in the models in use.
     */
    public void resetParameter() {
        parameter = null;
    }

    private UncertaintyParameter findParameter() {
        if (kind == ParameterKind.PRECIP) {
            PrecipitationMethod method = getMethod();
            if (method == null) {
                return null;
            }
            for (Parameter<?> p : method.getParameters()) {
                if (p instanceof UncertaintyParameter up && parameterName.equals(up.getName(true))) {
                    return up;
                }
            }
            return null;
        }
        BasinModel basin = analysis.getBasin();
        if (basin == null) {
            return null;
        }
        List<UncertaintyParameter> candidates;
        if (kind == ParameterKind.ELEMENT) {
            BasinElement element = basin.getElement(elementName);
            if (element == null) {
                return null;
            }
            candidates = analysis.computeParameterValues(element);
        } else {
            Subbasin first = null;
            for (BasinElement element : basin.getElementList()) {
                if (element instanceof Subbasin s && (getZone() == null || zone.contains(s.getName()))) {
                    first = s;
                    break;
                }
            }
            if (first == null) {
                return null;
            }
            candidates = first.getSubbasinParameters();
        }
        for (UncertaintyParameter p : candidates) {
            if (parameterName.equals(p.getName(true))) {
                return p;
            }
        }
        return null;
    }

    /**
     * Renames the element of the variable.
     *
     * @param oldName the element's old name
     * @param newName the element's new name
     */
    public void rename(String oldName, String newName) {
        if (DataPaths.nameComparator().equals(elementName, oldName)) {
            elementName = newName;
            changed(true);
        }
    }

    // ------------------------------------------------------------------ bounds and initial value

    /**
     * @return the lower bound of the search
     */
    public ParameterValue getMinimum() {
        return minimum;
    }

    /**
     * @param value the lower bound of the search
     */
    public void setMinimum(HecDouble value) {
        minimum.setValue(value);
        changed(true);
    }

    /**
     * @param text the lower bound of the search as typed
     */
    public void setMinimum(String text) {
        minimum.parse(text, precision());
        changed(true);
    }

    /**
     * @return the upper bound of the search
     */
    public ParameterValue getMaximum() {
        return maximum;
    }

    /**
     * @param value the upper bound of the search
     */
    public void setMaximum(HecDouble value) {
        maximum.setValue(value);
        changed(true);
    }

    /**
     * @param text the upper bound of the search as typed
     */
    public void setMaximum(String text) {
        maximum.parse(text, precision());
        changed(true);
    }

    /**
     * @return the value the search starts from
     */
    public ParameterValue getInitialValue() {
        return initial;
    }

    /**
     * @return the value the search starts from, as {@link #getInitialValue()}
     */
    public ParameterValue getInitial() {
        return initial;
    }

    /**
     * @param value the value the search starts from
     */
    public void setInitialValue(HecDouble value) {
        initial.setValue(value);
        changed(true);
    }

    /**
     * @param text the value the search starts from, as typed
     */
    public void setInitialValue(String text) {
        initial.parse(text, precision());
        changed(true);
    }

    /**
     * A later stage of sequential searches starts from the value an earlier stage found.
     *
     * @param value the value the search starts from
     */
    public void setStartValue(HecDouble value) {
        setInitialValue(value);
    }

    /**
     * @return true when the search holds the variable at its initial value
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * @return true when the search holds the variable at its initial value, as {@link #isLocked()}
     */
    public boolean isFixed() {
        return locked;
    }

    /**
     * @param locked true to hold the variable at its initial value
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        changed(true);
    }

    /**
     * @param enabled false to leave the variable out of a configured run
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The prior density of the value for a Markov chain search: uniform between the bounds.
     *
     * @param value a value of the variable
     * @return 1 / (maximum - minimum) inside the bounds, 0 outside
     */
    public double getPriorDensity(double value) {
        double min = minimum.doubleValue();
        double max = maximum.doubleValue();
        if (value < min || value > max || max <= min) {
            return 0.0;
        }
        return 1.0 / (max - min);
    }

    /**
     * The upper bound of a continued univariate search.
     *
     * @return the upper bound
     */
    public double getContinuationMaximum() {
        return maximum.doubleValue();
    }

    /**
     * The lower bound of a continued univariate search.
     *
     * @return the lower bound
     */
    public double getContinuationMinimum() {
        return minimum.doubleValue();
    }

    private int precision() {
        UncertaintyParameter p = getParameter();
        return p == null ? 3 : Math.max(p.getValue().getPrecision(), 3);
    }

    /**
     * Sets the number of decimals the variable's values keep.
     *
     * @param decimals the number of decimals
     */
    public void update(int decimals) {
        minimum.setPrecision(decimals);
        maximum.setPrecision(decimals);
        initial.setPrecision(decimals);
    }

    // ------------------------------------------------------------------ values of a search

    /**
     * Clears the values of an earlier search.
     */
    public void reset() {
        for (ParameterValue value : List.of(currentValue, activeValue, optimizedValue, bestValue, optimalValue)) {
            value.setValue(new HecDouble());
        }
        iterationValues = new double[0];
        message = "";
    }

    /**
     * Readies the variable for a new search, as {@link #reset()}.
     */
    public void initialize() {
        reset();
    }

    /**
     * Records the value applied to the models in the current evaluation; it becomes the active
     * value.
     *
     * @param value the value applied
     */
    public void setCurrentValue(HecDouble value) {
        currentValue.setValue(value);
        activeValue.setValue(value);
    }

    /**
     * @return the value last applied to the models
     */
    public ParameterValue getActiveValue() {
        return activeValue;
    }

    /**
     * @param value the value last applied to the models
     */
    public void setActiveValue(HecDouble value) {
        activeValue.setValue(value);
    }

    /**
     * @return the value last applied to the models, as {@link #getActiveValue()}
     */
    public ParameterValue getLastValue() {
        return activeValue;
    }

    /**
     * Keeps the active value as the saved value of a reporting point.
     *
     * @param label the label of the reporting point
     */
    public void saveValues(String label) {
        savedValue.setValue(activeValue.getValue());
        savedLabel = label;
    }

    /**
     * @return the value kept at the last reporting point
     */
    public ParameterValue getSavedValue() {
        return savedValue;
    }

    /**
     * @return the value the search found
     */
    public ParameterValue getOptimizedValue() {
        return optimizedValue;
    }

    /**
     * @param value the value the search found
     */
    public void setOptimizedValue(HecDouble value) {
        optimizedValue.setValue(value);
    }

    /**
     * @return the value of the best evaluation
     */
    public ParameterValue getBestValue() {
        return bestValue;
    }

    /**
     * @param value the value of the best evaluation
     */
    public void setBestValue(HecDouble value) {
        bestValue.setValue(value);
    }

    /**
     * @return the optimum a univariate search found, undefined when it failed
     */
    public ParameterValue getOptimalValue() {
        return optimalValue;
    }

    /**
     * The optimum of a univariate search is also the value it found.
     *
     * @param value the optimum, or an undefined value when the search failed
     */
    public void setOptimalValue(HecDouble value) {
        optimalValue.setValue(value);
        optimizedValue.setValue(value);
    }

    /**
     * @param message the status of the search for this variable
     */
    public void setMessage(String message) {
        this.message = message == null ? "" : message;
    }

    /**
     * Records the value applied in an evaluation.
     *
     * @param evaluation the 0-based evaluation number
     * @param value the value applied
     */
    public void setIterationValue(int evaluation, double value) {
        if (evaluation < 0) {
            return;
        }
        if (evaluation >= iterationValues.length) {
            int length = Math.max(evaluation + 1, iterationValues.length * 2);
            double[] grown = Arrays.copyOf(iterationValues, length);
            Arrays.fill(grown, iterationValues.length, length, HecDouble.UNDEFINED);
            iterationValues = grown;
        }
        iterationValues[evaluation] = value;
    }

    /**
     * Records the value of a locked variable in an evaluation, as
     * {@link #setIterationValue(int, double)}.
     *
     * @param evaluation the 0-based evaluation number
     * @param value the value applied
     */
    public void setValueAt(int evaluation, double value) {
        setIterationValue(evaluation, value);
    }

    // ------------------------------------------------------------------ search space

    /**
     * @return the column of the variable in a search point, or -1 when locked
     */
    public int getIndex() {
        return index;
    }

    /**
     * @param index the column of the variable in a search point, or -1 when locked
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * @param offset the value at point 0 of the search space
     */
    public void setOffset(double offset) {
        this.offset = offset;
    }

    /**
     * @param range the change of value from point 0 to point 1 of the search space
     */
    public void setRange(double range) {
        this.range = range;
    }

    /**
     * @param scale the change of value from point 0 to point 1, as {@link #setRange(double)}
     */
    public void setScale(double scale) {
        setRange(scale);
    }

    /**
     * @param value a value of the variable
     * @return the point of the search space for the value
     */
    public double toPoint(double value) {
        return range == 0.0 ? 0.0 : (value - offset) / range;
    }

    /**
     * @param value a value of the variable
     * @return the point of the search space, as {@link #toPoint(double)}
     */
    public double toSearchSpace(double value) {
        return toPoint(value);
    }

    /**
     * @param point a point of the search space
     * @return the value of the variable at the point
     */
    public double toValue(double point) {
        return offset + point * range;
    }

    /**
     * @param point a point of the search space
     * @return the value of the variable, as {@link #toValue(double)}
     */
    public double fromSearchSpace(double point) {
        return toValue(point);
    }

    // ------------------------------------------------------------------ configured runs

    /** @param label the label of the variable in a configured run */
    public void setLabel(String label) {
        this.label = label;
    }

    /** @param prefix the text before the variable's name in a configured run */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /** @param suffix the text after the variable's name in a configured run */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /** @param comment the comment of the variable in a configured run */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @param name the name of the source the variable's value comes from in a configured run
     * @param notify true to tell the trial's listeners
     */
    public void setSourceName(String name, boolean notify) {
        this.sourceName = name;
        changed(notify);
    }

    /**
     * @param name the name of the target the variable's value goes to in a configured run
     * @param notify true to tell the trial's listeners
     */
    public void setTargetName(String name, boolean notify) {
        this.targetName = name;
        changed(notify);
    }

    /**
     * @param zoneId the identifier of a zone
     * @return the source name of the zone's variables
     */
    public static String toSourceName(String zoneId) {
        return "Zone " + zoneId;
    }

    /**
     * @param zoneName the name of a zone
     * @return the key that identifies the zone in a variable, its name in lower case
     */
    public static String toZoneKey(String zoneName) {
        return zoneName == null ? "" : zoneName.trim().toLowerCase();
    }

    // ------------------------------------------------------------------ checks and files

    /**
     * Checks that the parameter is found and that the bounds hold the initial value.
     *
     * @param poster receives the error messages
     * @return the number of errors found
     */
    public int validate(MessagePoster poster) {
        int errors = 0;
        if (!hasParameter() || !minimum.isDefined() || !maximum.isDefined() || !initial.isDefined()
                || minimum.doubleValue() > maximum.doubleValue()
                || initial.doubleValue() < minimum.doubleValue() || initial.doubleValue() > maximum.doubleValue()) {
            poster.postMessage(16977, new Object[] {elementName, parameterName}, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errors++;
        }
        return errors;
    }

    /**
     * Reads the variable from the lines of its block in the trial file.
     *
     * @param lines the lines between the variable's start and end, the end included
     */
    public void read(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            String key = line.key;
            if (key.equalsIgnoreCase("Kind")) {
                kind = ParameterKind.valueOf(line.value.trim());
            } else if (key.equalsIgnoreCase("Path")) {
                ParameterKind read = kind;
                setParameterPath(line.value, false);
                kind = read;
            } else if (key.equalsIgnoreCase("Zone")) {
                zoneObjective = line.value;
            } else if (key.equalsIgnoreCase("ZoneConfiguration")) {
                subbasin = line.value.trim();
            } else if (key.equalsIgnoreCase("InitialValue")) {
                initial.parse(line.value, 6);
            } else if (key.equalsIgnoreCase("MinimumConstraint")) {
                minimum.parse(line.value, 6);
            } else if (key.equalsIgnoreCase("MaximumConstraint")) {
                maximum.parse(line.value, 6);
            } else if (key.equalsIgnoreCase("Locked")) {
                locked = line.value.toLowerCase().contains("yes");
            } else if (key.equalsIgnoreCase("OptimizedValue")) {
                optimizedValue.parse(line.value, 6);
            } else {
                continue;
            }
            line.done = true;
        }
    }

    /**
     * Writes the variable's block of the trial file.
     *
     * @param output the trial file
     */
    public void writeSummary(PrintWriter output) {
        output.println();
        output.println("Optimization Variable: " + getPath());
        output.println("     Kind: " + kind.name());
        output.println("     Path: " + getPath());
        if (zoneObjective != null) {
            output.println("     Zone: " + zoneObjective);
        }
        if (subbasin != null) {
            output.println("     Zone Configuration: " + subbasin);
        }
        output.println("     Initial Value: " + initial.format(6));
        output.println("     Minimum Constraint: " + minimum.format(6));
        output.println("     Maximum Constraint: " + maximum.format(6));
        output.println("     Locked: " + (locked ? "Yes" : "No"));
        if (optimizedValue.isDefined()) {
            output.println("     Optimized Value: " + optimizedValue.format(6));
        }
        output.println("End Optimization Variable:");
    }

    /**
     * Adds the variable, its bounds and the value found to an XML element, in the form that the
     * results file reads back: the parameter by the name the trial finds it under, the element's
     * name, and the initial and optimized values.
     *
     * @param parent the element of the trial
     */
    public void writeXml(Element parent) {
        if (!hasParameter()) {
            return;
        }
        Element variable = new Element("OptimizationVariable");
        variable.setAttribute("displayString", getParameter().getName(true));
        variable.setAttribute("units", Objects.requireNonNullElse(getParameter().getUnits(), ""));
        variable.setAttribute("minConstraint", minimum.format(6));
        variable.setAttribute("maxConstraint", maximum.format(6));
        variable.setAttribute("locked", Boolean.toString(locked));
        variable.addContent(new Element("ElementName").addContent(elementName));
        variable.addContent(new Element("InitialValue").addContent(initial.format(6)));
        if (optimizedValue.isDefined()) {
            variable.addContent(new Element("FinalValue").addContent(optimizedValue.format(6)));
        }
        parent.addContent(variable);
    }

    private void changed(boolean notify) {
        if (notify && analysis != null) {
            analysis.notifyVariableChanged(this);
        }
    }
}
