/*
 * Models one sampled quantity of an uncertainty analysis: a target (a basin element, or a zone
 * inside a named zone configuration), the model parameter sampled on it, its allowed minimum and
 * maximum, and the sampling method that draws each realization. Setters compare against the
 * current value, and on a real change they mark the owning analysis modified through touch and
 * then notify a snapshot of the registered observers. During a run, allocateOrdinates sizes a
 * table of string ordinates, and applyOrdinate or setOrdinate fill it. writeToDss then stores the
 * table in the analysis's DSS file, as paired data or, for other parameter kinds, a text table;
 * readRealizations reads paired data back. loadFromRecords rebuilds the variable from keyed
 * parameter lines, and validate and checkCombination report configuration problems through the
 * analysis.
 */
package hms.model.sampling;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDssText;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.io.PairedDataContainer;
import hec.io.TextContainer;

import hms.UnitDimension;
import hms.Displayable;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.convert.MigrationService;
import hms.model.Choice;
import hms.model.ComponentFactory;
import hms.model.ElementType;
import hms.model.Parameter;
import hms.model.ModelOption;
import hms.model.ParameterOwner;
import hms.model.UncertaintyParameter;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.ZoneElement;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.distribution.DistributionOwner;
import hms.model.met.MeteorologicModel;
import hms.model.project.AbstractComputeRun;
import hms.results.DssContext;
import hms.results.DssRecord;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The overrides getParameter, markChanged and getName are what the two implemented interfaces see
 * of this variable.
 */
public final class AnalysisVariable implements DistributionOwner, SampledDimension {
    /**
     * Used only to log non-zero status codes returned by DSS writes.
     */
    private static final Logger logger = Logger.getLogger(AnalysisVariable.class.getName());

    /**
     * The owning analysis, which supplies the basin and meteorologic models, the DSS file name,
     * the pathname F part and error reporting. dispose sets it to null, and touch checks for that.
     */
    private UncertaintyAnalysis model;
    /**
     * Tells whether the target names a basin element or a zone. setTargetName and
     * setZoneConfigName keep it in step with the target and the zone configuration.
     */
    private VariableType elementType;
    private String targetName;
    /**
     * Holds the result of method.copy() from setMethod or the copy constructor, not the caller's
     * object. Null until a parameter is chosen, and many methods here need it set.
     */
    private Parameter<?> method;
    private String zoneConfigName;
    /**
     * For zone targets, SINGLE applies one sampled value to every zone member and MULTIPLE samples
     * each member separately (see applyOrdinate). UNDEFINED fails validate for a zone.
     */
    private ZoneSampleType sampleType;
    private hms.model.sampling.SamplingMethod samplingMethod;
    /**
     * Both bounds are final and are changed in place, so a reference from a getter, or one passed
     * to an observer, reflects later edits.
     */
    private final ParameterValue minimumValue;
    private final ParameterValue maximumValue;
    /**
     * The last string passed to setOrdinate, which getPendingValue turns into a HecDouble.
     */
    private String pendingValue;
    /**
     * Indexed [parameterIndex][ordinateIndex - 1]: one row per zone member (a single row
     * otherwise) and one column per realization. It stays null until allocateOrdinates runs, and
     * reset, dispose and every constructor set it to null again.
     */
    private String[][] ordinates;
    /**
     * Guarded by synchronizing on the list itself. Notifications loop over a copy, so an observer
     * may add or remove listeners during its callback.
     */
    private final List<AnalysisVariableObserver> listeners = new ArrayList<>();
    /**
     * Set on a variable while checkCombinationConflict recurses past it. Finding the flag already
     * set ends the walk, so a cyclic chain of combination sources cannot recurse forever.
     */
    private boolean combinationWalkActive;

    /**
     * Defaults: a basin element type, an empty target and zone configuration, an UNDEFINED sample
     * type, zero DEFAULT bounds, and no parameter or sampler.
     */
    public AnalysisVariable(UncertaintyAnalysis model) {
        this.model = model;
        this.targetName = "";
        this.elementType = VariableType.BASIN_ELEMENT;
        this.method = null;
        this.zoneConfigName = "";
        this.sampleType = ZoneSampleType.UNDEFINED;
        this.samplingMethod = null;
        this.minimumValue = new ParameterValue(hms.ParameterKind.DEFAULT, 0);
        this.maximumValue = new ParameterValue(hms.ParameterKind.DEFAULT, 0);
        this.ordinates = null;
    }

    /**
     * Starts from the defaults, derives the element type from a non-empty target name, and lets
     * setMethod copy the parameter and take its bounds. The observer list is still empty here, so
     * these setters only touch the analysis.
     */
    public AnalysisVariable(String targetName, UncertaintyParameter parameter,
                            UncertaintyAnalysis model) {
        this(model);
        if (targetName != null && targetName.length() > 0) {
            this.targetName = targetName;
            setElementType(VariableType.fromTargetName(targetName));
        }
        this.samplingMethod = null;
        if (parameter != null) {
            this.setMethod(parameter);
        }
    }

    /**
     * Copy constructor. It copies the settings, gives the variable its own copy of the parameter
     * and of the bounds, and binds a copied sampler to the new variable. Observers, ordinates and
     * the pending value are not carried over.
     */
    public AnalysisVariable(AnalysisVariable resource, UncertaintyAnalysis model) {
        this.model = model;
        this.zoneConfigName = resource.getZoneConfigName();
        this.sampleType = resource.getSampleType();
        this.targetName = resource.getTargetName();
        this.elementType = resource.getElementType();
        if (resource.getMethod() != null) {
            this.method = resource.getMethod().copy();
        } else {
            this.method = null;
        }
        this.samplingMethod = copySamplingMethod(resource.getSamplingMethod());
        this.minimumValue = new ParameterValue(resource.getMinimumValue());
        this.maximumValue = new ParameterValue(resource.getMaximumValue());
        this.ordinates = null;
    }

    /**
     * Clears the sampler's cache and drops the ordinate table. A new run must call
     * allocateOrdinates again before storeOrdinate records anything.
     */
    protected void reset() {
        if (samplingMethod != null) {
            samplingMethod.clearCache();
        }
        ordinates = null;
    }

    /**
     * Observers are told before the model and sampler are released, so during variableDisposed
     * they still see a live variable. Listeners stay registered afterwards.
     */
    public void dispose() {
        for (AnalysisVariableObserver listener : this.copyListeners()) {
            listener.variableDisposed();
        }
        this.model = null;
        if (this.samplingMethod != null) {
            this.samplingMethod.dispose();
            this.samplingMethod = null;
        }
        this.ordinates = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof AnalysisVariable) {
            final AnalysisVariable uncertaintyVariable = (AnalysisVariable) o;
            if (DataPaths.getNameComparator().equals(this.getTargetName(),
                    uncertaintyVariable.getTargetName())) {
                Parameter method1 = this.getMethod();
                Parameter method2 = uncertaintyVariable.getMethod();

                if (method1 == null && method2 == null) {
                    return true;
                }
                if (method1 != null && method2 != null) {
                    return (method1.getMethodType().equals(method2.getMethodType()) &&
                            method1.getParameterName()
                                    .equals(method2.getParameterName()) &&
                            method1.getInstance() == method2.getInstance());
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + this.getTargetName().toLowerCase().hashCode();
        result = 31 * result + this.getMethod().getMethodType().hashCode();
        result = 31 * result + this.getMethod().getParameterName().hashCode();
        result = 31 * result + this.getInstance();
        return result;
    }

    protected UncertaintyAnalysis getModel() {
        return this.model;
    }

    /**
     * Forwards to the owning analysis, so it needs a model that has not been disposed.
     */
    protected void reportError(
            int messageId, Object[] arguments, ErrorLevel severity,
            ErrorDestination destination) {
        this.getModel().reportError(messageId, arguments, severity, destination);
    }

    public synchronized String getTargetName() {
        return this.targetName;
    }

    public synchronized String getZoneConfigName() {
        return this.zoneConfigName;
    }

    public synchronized ZoneSampleType getSampleType() {
        return this.sampleType;
    }

    public synchronized Parameter<?> getMethod() {
        return this.method;
    }

    /**
     * The sampled parameter, as the distribution of the sampling method sees it; see getMethod.
     */
    @Override
    public Parameter<?> getParameter() {
        return getMethod();
    }

    /**
     * Returns the parameter's option, not its units, or Choice.UNDEFINED when there is no
     * parameter. The combination checks match variables by this option.
     */
    public ModelOption getUnitType() {
        Parameter outboundMethod = this.getMethod();
        return (outboundMethod != null
                ? outboundMethod.getOption()
                : Choice.UNDEFINED);
    }

    /**
     * Reads the instance from the stored parameter, so a parameter must be set.
     */
    public int getInstance() {
        return this.getMethod().getInstance();
    }

    public hms.model.sampling.SamplingMethod getSamplingMethod() {
        return this.samplingMethod;
    }

    /**
     * An existing sampler of the requested type is returned as is, keeping its settings, and
     * observers are not told. Any other existing sampler is disposed before a new one bound to
     * this variable replaces it and observers are notified.
     */
    public SamplingMethod createSamplingMethod(
            SamplingMethodType requestedType) {
        if (this.samplingMethod != null) {
            if (this.samplingMethod.getType().equals(requestedType)) {
                return this.samplingMethod;
            }
            this.samplingMethod.dispose();
            this.samplingMethod = null;
        }

        this.samplingMethod = hms.model.sampling.SamplingMethod.create(requestedType,
                this);

        this.onSamplingMethodChanged(this.samplingMethod);
        return this.samplingMethod;
    }

    /**
     * Binds the copy to this variable rather than to the source's owner. A null source gives null.
     */
    private hms.model.sampling.SamplingMethod copySamplingMethod(
            hms.model.sampling.SamplingMethod sourceMethod) {
        if (sourceMethod == null) {
            return null;
        }
        return hms.model.sampling.SamplingMethod.copy(sourceMethod, this);
    }

    /**
     * Returns how many problems it found and reports each one. A missing parameter counts and
     * skips the sampler check. A missing sampler is reported as a warning but still adds one.
     * Otherwise the sampler's own count is added.
     */
    public int validate() {
        int errorCount = 0;
        hms.model.sampling.SamplingMethod sampler = this.getSamplingMethod();
        if (this.getMethod() == null) {
            this.reportError(15663, new Object[0],
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else if (sampler == null) {
            this.reportError(15650, new Object[] {
                            this.getMethod().getDisplayName(true),
                            this.getTargetName() }, ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else {
            errorCount += sampler.validate();
        }
        VariableType elementType = this.getElementType();
        // For a basin element target, the element must exist in the analysis's basin model and
        // must hold a parameter with the same option and instance as the one sampled here.
        if (elementType.equals(VariableType.BASIN_ELEMENT)) {
            Parameter method = this.getMethod();
            if (method != null) {
                String targetName = this.getTargetName();
                BasinElement basinElement = this.findBasinElement(targetName);
                String basinName = this.getModel().getBasinModel().name();
                if (basinElement != null) {
                    List parameters = basinElement.getParameters();
                    boolean found = false;
                    for (hms.model.Parameter parameter : (List<hms.model.Parameter>) parameters) {
                        if (parameter.getOption() == method.getOption()) {
                            if (parameter.getInstance() == method.getInstance()) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        ErrorProcessor.notifyError(
                                15665, new Object[] {
                                        method.getDisplayName(true), targetName,
                                        basinName },
                                ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        ++errorCount;
                    }
                } else {
                    this.reportError(15664,
                            new Object[] {
                                    targetName,
                                    this.getModel().getBasinModel().name() },
                            ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    ++errorCount;
                }
            }
        } else if (elementType.equals(VariableType.ZONE)) {
            String zoneConfigName = this.getZoneConfigName();
            if (zoneConfigName != null && !zoneConfigName.trim().isEmpty()) {
                BasinModel basinModel = this.getModel().getBasinModel();
                Basin basin = basinModel.getZoneConfiguration(zoneConfigName);

                if (basin == null) {
                    this.reportError(15657,
                            new Object[] {
                                    zoneConfigName,
                                    basinModel.name() },
                            ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    ++errorCount;
                } else {
                    ZoneElement zoneElement = basin.getZone(this.getTargetName());
                    if (zoneElement == null) {
                        this.reportError(15658,
                                new Object[] {
                                        this.getTargetName(),
                                        zoneConfigName },
                                ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        ++errorCount;
                    } else {
                        List elementNames = zoneElement.getElementNames();
                        if (elementNames.size() < 1) {
                            this.reportError(15659,
                                    new Object[] {
                                            zoneElement.getName(),
                                            zoneConfigName },
                                    ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
                            ++errorCount;
                        }
                    }
                }
                if (this.getSampleType().equals(ZoneSampleType.UNDEFINED)) {
                    this.reportError(15661,
                            new Object[] {
                                    this.getTargetName() }, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    ++errorCount;
                }

                SamplingMethodType currentMethod = sampler != null ? sampler.getType() : null;
                if (currentMethod != null && !currentMethod.equals(SamplingMethodType.PDF) &&
                        !currentMethod.equals(SamplingMethodType.EPSILON)) {
                    this.reportError(15662,
                            new Object[] {
                                    currentMethod.getDisplayName() },
                            ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    ++errorCount;
                }

            } else {
                this.reportError(15656,
                        new Object[] {
                                this.getMethod() != null
                                        ? this.getMethod().getDisplayName(true) : "" },
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }

        // A summary naming the total goes out only when there is a parameter, and it is not
        // counted itself. Example: a zone variable with an UNDEFINED sample type and a COMBINATION
        // sampler counts 2, reports two messages plus the zone summary with "2", and returns 2.
        if (errorCount > 0 && getMethod() != null) {
            int messageKey = 15653;
            if (elementType.equals(VariableType.ZONE)) {
                messageKey = 15660;
            }
            this.reportError(messageKey, new Object[] {
                            Integer.toString(errorCount),
                            this.getMethod().getDisplayName(true),
                            this.getTargetName() }, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
        }
        return errorCount;
    }

    /**
     * Passes the value to setCount on the parameter, both bounds and any sampler. applyInstance,
     * by contrast, sets only the parameter's instance. A parameter must be set.
     */
    public void setInstance(int instance) {
        this.getMethod().setCount(instance);
        this.getMinimumValue().setCount(instance);
        this.getMaximumValue().setCount(instance);
        hms.model.sampling.SamplingMethod samplingMethod = this.getSamplingMethod();
        if (samplingMethod != null) {
            samplingMethod.setCount(instance);
        }
    }

    public synchronized ParameterValue getMinimumValue() {
        return this.minimumValue;
    }

    /**
     * An equal value returns 0 with no notification. Otherwise it returns the status from
     * ParameterValue.setValue and notifies observers. The maximum setters below follow the same
     * pattern.
     */
    public synchronized int setMinimumValue(HecDouble doubleValue) {
        if (this.minimumValue.getValue().equals(doubleValue)) {
            return 0;
        }
        int returnValue = this.minimumValue.setValue(doubleValue);
        this.onMinimumChanged(this.minimumValue);
        return returnValue;
    }

    /**
     * The new text is compared case-insensitively with the current value's toString. A change is
     * parsed with the significant digits configured in the DataStore.
     */
    public synchronized int setMinimumValueText(String text) {
        if (this.minimumValue.toString()
                .equalsIgnoreCase(text)) {
            return 0;
        }
        int significantDigits = DataStore.getInstance().getSignificantDigits();
        int returnValue = this.minimumValue.setValue(text, significantDigits);
        this.onMinimumChanged(this.minimumValue);
        return returnValue;
    }

    /**
     * Copies a whole ParameterValue. It notifies only when the underlying value differs, and
     * returns no status.
     */
    protected void setMinimumValueSeries(ParameterValue value) {
        if (this.minimumValue.getValue().equals(value.getValue())) {
            return;
        }
        this.minimumValue.setValue(value);
        this.onMinimumChanged(this.minimumValue);
    }

    public synchronized ParameterValue getMaximumValue() {
        return this.maximumValue;
    }

    public synchronized int setMaximumValue(HecDouble doubleValue) {
        if (this.maximumValue.getValue().equals(doubleValue)) {
            return 0;
        }
        int returnValue = this.maximumValue.setValue(doubleValue);
        this.onMaximumChanged(this.maximumValue);
        return returnValue;
    }

    public synchronized int setMaximumValueText(String text) {
        if (this.maximumValue.toString()
                .equalsIgnoreCase(text)) {
            return 0;
        }
        int significantDigits = DataStore.getInstance().getSignificantDigits();
        int returnValue = this.maximumValue.setValue(text, significantDigits);
        this.onMaximumChanged(this.maximumValue);
        return returnValue;
    }

    protected void setMaximumValueSeries(ParameterValue value) {
        if (this.maximumValue.getValue().equals(value.getValue())) {
            return;
        }
        this.maximumValue.setValue(value);
        this.onMaximumChanged(this.maximumValue);
    }

    public void addListener(AnalysisVariableObserver listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(AnalysisVariableObserver listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Snapshot taken under the list's lock. Every notification below loops over it, so callbacks
     * run without holding that lock.
     */
    private List<AnalysisVariableObserver> copyListeners() {
        synchronized (this.listeners) {
            return new ArrayList<>(this.listeners);
        }
    }

    /**
     * Hands a null timestamp to the analysis's setLastModified. After dispose the model is null
     * and nothing happens.
     */
    public void touch() {
        if (this.model != null) {
            this.model.setLastModified((ZonedDateTime) null);
        }
    }

    /**
     * The distribution of the sampling method changed, which changes the analysis; see touch.
     */
    @Override
    public void markChanged() {
        touch();
    }

    /**
     * Every on...Changed helper touches the analysis first and then notifies observers, in
     * registration order, from a snapshot.
     */
    private void onMinimumChanged(ParameterValue value) {
        this.touch();
        for (AnalysisVariableObserver listener : this.copyListeners()) {
            listener.minimumValueChanged(value);
        }
    }

    private void onMaximumChanged(ParameterValue value) {
        this.touch();
        for (AnalysisVariableObserver listener : this.copyListeners()) {
            listener.maximumValueChanged(value);
        }
    }

    private void onSamplingMethodChanged(hms.model.sampling.SamplingMethod method) {
        this.touch();
        for (AnalysisVariableObserver listener : this.copyListeners()) {
            listener.samplingMethodChanged(method);
        }
    }

    private void onTargetRenamed(String targetName, String previous) {
        this.touch();
        for (AnalysisVariableObserver listener : this.copyListeners()) {
            listener.targetNameChanged(targetName, previous);
        }
    }

    private void onZoneChanged(String zoneConfigName) {
        this.touch();
        for (AnalysisVariableObserver listener : this.copyListeners()) {
            listener.zoneConfigurationChanged(zoneConfigName);
        }
    }

    private void onSampleTypeChanged(ZoneSampleType sampleType) {
        this.touch();
        for (AnalysisVariableObserver listener : this.copyListeners()) {
            listener.sampleTypeChanged(sampleType);
        }
    }

    private void onElementTypeChanged(VariableType newType,
                                      VariableType oldType) {
        this.touch();
        for (AnalysisVariableObserver listener : this.copyListeners()) {
            listener.elementTypeChanged(newType, oldType);
        }
    }

    /**
     * oldOption is null when there was no parameter before.
     */
    private void onMethodChanged(Parameter<?> newMethod,
                                 ModelOption oldOption) {
        this.touch();
        for (AnalysisVariableObserver listener : this.copyListeners()) {
            listener.onChange(newMethod, oldOption);
        }
    }

    /**
     * A name equal under the DataPaths comparator changes nothing. The element type is updated,
     * and its observers notified, before the name changes, so elementTypeChanged listeners still
     * see the previous name.
     */
    public synchronized void setTargetName(String targetName) {
        if (DataPaths.getNameComparator().equals(targetName, this.targetName)) {
            return;
        }
        this.setElementType(this.resolveElementType(targetName));

        String previous = this.targetName;
        this.targetName = targetName;
        this.onTargetRenamed(this.targetName, previous);
    }

    // A basin element target becomes a zone target once a zone configuration is set.
    private VariableType resolveElementType(String targetName) {
        // Example: with zone configuration "Z1" already set, a target that fromTargetName resolves
        // to BASIN_ELEMENT becomes ZONE. With no configuration it stays BASIN_ELEMENT.
        VariableType resolved = VariableType.fromTargetName(targetName);
        if (resolved.equals(VariableType.BASIN_ELEMENT)) {
            String zoneConfiguration = this.getZoneConfigName();
            if (zoneConfiguration != null && !zoneConfiguration.isEmpty()) {
                resolved = VariableType.ZONE;
            }
        }
        return resolved;
    }

    public synchronized VariableType getElementType() {
        return this.elementType;
    }

    public synchronized void setElementType(VariableType elementType) {
        if (elementType.equals(this.elementType)) {
            return;
        }

        VariableType previous = this.elementType;
        this.elementType = elementType;

        this.onElementTypeChanged(this.elementType, previous);
    }

    /**
     * A non-empty name switches the element type to ZONE first. Setting an empty or null name does
     * not switch it back to BASIN_ELEMENT.
     */
    public synchronized void setZoneConfigName(String zoneConfigName) {
        if (DataPaths.getNameComparator().equals(zoneConfigName, this.zoneConfigName)) {
            return;
        }
        if (zoneConfigName != null && zoneConfigName.length() > 0) {
            setElementType(VariableType.ZONE);
        }
        this.zoneConfigName = zoneConfigName;
        this.onZoneChanged(this.zoneConfigName);
    }

    public synchronized void setSampleType(ZoneSampleType sampleType) {
        if (this.sampleType.equals(sampleType)) {
            return;
        }
        this.sampleType = sampleType;
        this.onSampleTypeChanged(this.sampleType);
    }

    /**
     * Sets the instance only on the stored parameter copy. A parameter must be set.
     */
    public void applyInstance(int instance) {
        this.getMethod().setInstance(instance);
    }

    /**
     * If both the old and new parameters exist and share an option, nothing changes: the new
     * object is not copied and the bounds are kept. A null clears the parameter and resets both
     * bounds to zero DEFAULT values. Otherwise the copy's own minimum and maximum become the
     * bounds.
     */
    public synchronized void setMethod(Parameter<?> method) {
        if (this.method != null && method != null) {
            if (this.method.getOption().equals(method.getOption())) {
                return;
            }
        }
        ModelOption previousMethod = Optional.ofNullable(this.method)
                .map(Parameter::getOption)
                .orElse(null);
        if (method == null) {
            this.method = null;
            ParameterValue defaultValue = new ParameterValue(hms.ParameterKind.DEFAULT, 0);
            this.minimumValue.setValue(defaultValue);
            this.maximumValue.setValue(defaultValue);
        } else {
            this.method = method.copy();
            this.minimumValue.setValue(this.method.getMinimumValue());
            this.maximumValue.setValue(this.method.getMaximumValue());
        }

        this.onMethodChanged(this.method, previousMethod);
    }

    /**
     * True only when the target name is non-empty and a parameter is set. printDetails prints the
     * parameter block only when it holds.
     */
    public boolean hasMethod() {
        boolean hasMethod = true;
        String targetName = this.getTargetName();
        if (targetName == null || targetName.length() < 1) {
            hasMethod = false;
        } else if (this.getMethod() == null) {
            hasMethod = false;
        }
        return hasMethod;
    }

    /**
     * Zone lines appear only when a configuration is set. Bounds are printed through format(2).
     * The sampler, if any, writes its own block before the closing line.
     */
    public void printDetails(PrintWriter output) {
        output.println();
        output.println("     Analysis Variable: ");
        String zoneConfig = this.getZoneConfigName();
        if (zoneConfig != null && zoneConfig.length() > 0) {
            output.println("     Zone Configuration Name: " + zoneConfig);
            output.println("     Zone Sample Type: " + this.getSampleType());
        }
        String targetName = this.getTargetName();
        if (targetName != null && targetName.length() > 0) {
            output.println("     Target Name: " + targetName);
        }
        if (this.hasMethod()) {
            Parameter method = this.getMethod();
            output.println("     Method Category: " + method.getMethodType().getCategory());
            output.println("     Method: " + method.getMethodType().toString());
            output.println("     Parameter Name: " + method.getParameterName());
            output.println("     Instance: " + this.getInstance());
            output.println("     Minimum Allowed Value: " + this.getMinimumValue()
                    .format(2));
            output.println("     Maximum Allowed Value: " + this.getMaximumValue()
                    .format(2));
            hms.model.sampling.SamplingMethod sampler = this.getSamplingMethod();
            if (sampler != null) {
                sampler.write(output);
            }
        }
        output.println("     End Analysis Variable:");
    }

    /**
     * Walks the records in order, skips any already marked done, and marks each of its own keys
     * done. It stops at EndAnalysisVariable. Parameter fields are gathered during the loop and
     * applied only afterwards.
     */
    public void loadFromRecords(List<ParameterLine> records) {
        ParameterValue values = new ParameterValue();
        ElementType category = ElementType.UNDEFINED;
        String method = "";
        String parameterName = "";
        int instance = 0;
        String minText = "";
        String maxText = "";
        // Reset before reading, so the type comes only from this block's TargetName and
        // ZoneConfigurationName lines.
        this.setElementType(VariableType.BASIN_ELEMENT);
        List pdfRecords = new ArrayList();
        boolean pdfMode = false;
        List samplingRecords = new ArrayList();
        boolean samplingMode = false;
        SamplingMethodType declaredMethod = SamplingMethodType.UNDEFINED;
        for (ParameterLine record : records) {
            if (record.done) {
                continue;
            }
            if (record.key.equalsIgnoreCase("ZoneConfigurationName")) {
                record.done = true;
                this.setZoneConfigName(record.value);
                continue;
            }
            if (record.key.equalsIgnoreCase("ZoneSampleType")) {
                record.done = true;
                ZoneSampleType sampleType =
                        hms.model.sampling.ZoneSampleType.fromString(record.value);
                this.setSampleType(sampleType);
                continue;
            }
            if (record.key.equalsIgnoreCase("TargetName")) {
                record.done = true;
                // The type resolved here depends on whether ZoneConfigurationName came earlier. A
                // configuration read later still switches the type to ZONE through
                // setZoneConfigName.
                this.setTargetName(record.value);
                continue;
            }
            if (record.key.equalsIgnoreCase("MethodCategory")) {
                record.done = true;
                category = ElementType.fromString(record.value);
                continue;
            }
            if (record.key.equalsIgnoreCase("Method")) {
                record.done = true;
                method = record.value;
                continue;
            }
            if (record.key.equalsIgnoreCase("ParameterName")) {
                record.done = true;
                parameterName = record.value;
                continue;
            }
            if (record.key.equalsIgnoreCase("Instance")) {
                record.done = true;
                // A non-integer value throws NumberFormatException out of this method.
                instance = Integer.parseInt(record.value);
                continue;
            }
            if (record.key.equalsIgnoreCase("MinimumAllowedValue")) {
                record.done = true;
                minText = record.value;
                continue;
            }
            if (record.key.equalsIgnoreCase("MaximumAllowedValue")) {
                record.done = true;
                maxText = record.value;
                continue;
            }
            if (record.key.equalsIgnoreCase("EndAnalysisVariable")) {
                record.done = true;
                break;
            }
            // Starts a sampler block. The opening line itself is not passed to the sampler, and a
            // repeated SamplingMethod line discards lines gathered before it.
            if (record.key.equalsIgnoreCase("SamplingMethod")) {
                record.done = true;
                declaredMethod = SamplingMethodType.fromLabel(record.value);
                samplingRecords.clear();
                samplingMode = true;
                continue;
            }
            // The closing line is handed to the sampler but not marked done.
            if (record.key.equalsIgnoreCase("EndSamplingMethod")) {
                samplingRecords.add(record);
                samplingMode = false;
                continue;
            }
            // Every line inside a sampler block, whatever its key and including any distribution
            // lines, goes to the sampler and is not marked done here.
            if (samplingMode) {
                samplingRecords.add(record);
                continue;
            }
            // Outside a sampler block, a distribution block keeps both its opening and closing
            // lines. A later block replaces an earlier one.
            if (record.key.equalsIgnoreCase("ProbabilityDistribution")
                    && !samplingMode) {
                pdfRecords.clear();
                pdfRecords.add(record);
                pdfMode = true;
                continue;
            }
            if (record.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                pdfRecords.add(record);
                pdfMode = false;
                continue;
            }
            // Lines outside any block with unknown keys are left untouched and not marked done.
            if (pdfMode) {
                pdfRecords.add(record);
            }
        }
        // Without a MethodCategory line, nothing further is applied: no parameter, bounds,
        // instance or sampler.
        if (!category.equals(ElementType.UNDEFINED)) {
            // The unit system passed in comes from getUnitSystem2, so the basin or meteorologic
            // model must already be reachable through the analysis.
            Parameter parsedMethod = ComponentFactory.createParameter(
                    ComponentFactory.createMethod(category, method), parameterName,
                    this.getUnitSystem2(category));

            // For an uncertainty parameter whose value has OTHER_DIMENSION, when the target basin
            // element exists, the instance is set before the element is asked for its owner. An
            // owner that is Displayable is passed to setSampler.
            if (parsedMethod instanceof UncertaintyParameter parameter) {
                if (parameter.getValue().getDimension().equals(
                        UnitDimension.OTHER_DIMENSION)) {
                    BasinElement basinElement =
                            this.findBasinElement(
                            this.getTargetName());

                    if (basinElement != null) {
                        parsedMethod.setInstance(instance);
                        ParameterOwner owner =
                                basinElement.getParameterOwner(parameter);
                        if (owner instanceof Displayable) {
                            parameter.setSampler(
                                    (Displayable) owner);
                        }
                    }
                }
            }
            // Bounds from the file replace those setMethod took from the parameter. An empty text
            // keeps the parameter's own bounds.
            this.setMethod(parsedMethod);
            if (minText != null && minText.length() > 0) {
                values.setValue(minText, 2);
                this.setMinimumValue(values.getValue());
            }

            if (maxText != null && maxText.length() > 0) {
                values.setValue(maxText, 2);
                this.setMaximumValue(values.getValue());
            }

            // Applied to the stored copy, because setMethod kept a copy rather than parsedMethod
            // itself.
            this.applyInstance(instance);
            // A declared sampling method takes precedence. The distribution block builds a PDF
            // sampler only when no SamplingMethod line was read.
            if (declaredMethod != SamplingMethodType.UNDEFINED) {
                hms.model.sampling.SamplingMethod parsedSampler = this.createSamplingMethod(
                        declaredMethod);
                parsedSampler.parseRecords(samplingRecords);
            } else if (!pdfRecords.isEmpty()) {
                hms.model.sampling.SamplingMethod parsedSampler = this.createSamplingMethod(
                        SamplingMethodType.PDF);
                parsedSampler.parseRecords(pdfRecords);
            }
        }
    }

    /**
     * Looks the name up in the analysis's basin model, so the model must not have been disposed.
     */
    protected BasinElement findBasinElement(String targetName) {
        return this.getModel().getBasinModel().getElement(targetName);
    }

    /**
     * Renames only when the current target matches originalName under the DataPaths comparator.
     */
    public void renameTarget(String originalName, String newName) {
        if (DataPaths.getNameComparator().equals(originalName, this.getTargetName())) {
            this.setTargetName(newName);
        }
    }

    /**
     * Basin-side categories take the basin model's unit system, and PRECIP and EVAPOTRANSPIRATION
     * take the meteorologic model's. A missing model, COMPUTE_SPEC and UNDEFINED give 0. Any other
     * category throws IllegalArgumentException.
     */
    protected int getUnitSystem2(ElementType category) {
        int unitSystem = 0;
        switch (category) {
            case BASEFLOW:
            case DIVERSION:
            case TRANSFORM:
            case LOSS_RATE:
            case SNOW:
            case CANOPY:
            case EROSION:
            case BLENDING:
            case SURFACE:
            case CONTROL_STRUCTURE:
            case RESERVOIR:
            case CHANNEL_ROUTE:
            case CHANNEL_LOSS_GAIN:
                BasinModel basinModel = this.getModel().getBasinModel();
                if (basinModel != null) {
                    unitSystem = basinModel.getUnitSystem();
                }
                break;
            case PRECIP:
            case EVAPOTRANSPIRATION:
                MeteorologicModel metModel =
                        this.getModel().getMetModel();
                if (metModel != null) {
                    unitSystem = metModel.getUnitSystem();
                }
                break;
            case COMPUTE_SPEC:
            case UNDEFINED:
                break;
            default:
                throw new IllegalArgumentException(
                        "Unknown category in getUnitSystem(): " + category);
        }
        return unitSystem;
    }

    /**
     * Returns null when there is no configuration name, when the basin model has no such
     * configuration, or when the configuration has no zone named like the target.
     */
    private ZoneElement findZoneElement() {
        String zoneConfiguration = this.getZoneConfigName();
        if (zoneConfiguration == null || zoneConfiguration.length() <= 0) {
            return null;
        }
        Basin basin = this.getModel().getBasinModel().getZoneConfiguration(zoneConfiguration);
        return basin != null ? basin.getZone(this.getTargetName()) : null;
    }

    /**
     * Writes nothing when no table was allocated or it has no columns. Otherwise a status code
     * from the DSS write is only logged, and the record is still added to the DSS context.
     */
    protected void writeToDss(int run) {
        if (this.ordinates == null) {
            return;
        }
        int ordinateCount = this.ordinates[0].length;
        if (ordinateCount < 1) {
            return;
        }
        DssContext dssContext = this.getModel().getDssContext();
        String filePath = this.getModel().getDssFileName();
        DSSPathname pathName = this.buildPathname();

        // Uncertainty parameters become paired data: x values are realization numbers 1..n and y
        // is one curve holding that row's ordinates. Example: 100 realizations give x values 1.0
        // to 100.0.
        if (this.method instanceof UncertaintyParameter) {
            double[] xOrdinates = new double[ordinateCount];
            for (int index = 0; index < ordinateCount; ++index) {
                xOrdinates[index] = (double) index + 1.0;
            }
            int zeroOrdinate = 0;
            int lineContext = 1;
            PairedDataContainer dataContainer = new PairedDataContainer();
            dataContainer.setXUnits("");
            dataContainer.setYUnits(this.method.getUnits());
            dataContainer.setNumberOrdinates(ordinateCount);
            dataContainer.setXOrdinates(xOrdinates);
            // For a zone whose configuration still resolves, each member gets its own record: D
            // part the configuration, E part the zone name, and B part the member's name, with
            // table row i going to member i. Member order must therefore match the order
            // applyOrdinate stored rows in. Example: a zone with 3 members and 100 realizations
            // writes three records of 100 points each, gathered in one DssRecord.
            if (this.getElementType()
                    .equals(VariableType.ZONE)) {
                ZoneElement zoneElement = this.findZoneElement();
                if (zoneElement != null) {
                    pathName.setDPart(this.getZoneConfigName());
                    pathName.setEPart(this.getTargetName());
                    this.deleteFromDss(pathName.toString());
                    List memberNames = zoneElement.getElementNames();
                    DssRecord dssRecord = dssContext.createRecord();
                    dssRecord.setRun(run);
                    dssRecord.setTargetName(this.getTargetName());
                    dssRecord.setZoneConfiguration(this.getZoneConfigName());
                    dssRecord.setParameter(this.getMethod());
                    for (int i = 0; i < memberNames.size(); ++i) {
                        pathName.setBPart((String) memberNames.get(i));
                        dataContainer.yOrdinates = new double[lineContext][];
                        dataContainer.yOrdinates[zeroOrdinate] = this.parseOrdinates(
                                this.ordinates[i]);
                        dataContainer.setNumberCurves(lineContext);
                        dataContainer.setName(pathName.toString());
                        HecPairedData pairedData = new HecPairedData();
                        pairedData.setDSSFileName(filePath);
                        int status = pairedData.write(dataContainer);
                        if (status != 0) {
                            logger.warning(
                                    () -> "Non-zero DSS status: " + status);
                        }
                        pairedData.done();
                        dssRecord.addEntry(
                                (String) memberNames.get(i),
                                this.getMethod(), filePath,
                                pathName.toString());
                    }
                    dssContext.addRecord(dssRecord);
                }
            } else {
                // Non-zone targets write row 0 under the plain pathname from buildPathname, after
                // deleting any earlier record there.
                dataContainer.yOrdinates = new double[lineContext][];
                dataContainer.yOrdinates[zeroOrdinate] = this.parseOrdinates(
                        this.ordinates[zeroOrdinate]);
                dataContainer.setNumberCurves(lineContext);
                dataContainer.setName(pathName.toString());
                this.deleteFromDss(pathName.toString());
                HecPairedData pairedData = new HecPairedData();
                pairedData.setDSSFileName(filePath);
                int status = pairedData.write(dataContainer);
                if (status != 0) {
                    logger.warning(
                            () -> "Non-zero DSS status: " + status);
                }
                pairedData.done();
                dssContext.addRecord(run, this.getTargetName(),
                        this.getMethod(), filePath,
                        pathName.toString());
            }
        } else {
            // Other parameter kinds are stored as a two-column text table of 1-based ordinal and
            // raw string value, taken from row 0 only. Example: ordinates {"a","b"} give rows
            // {"1","a"} and {"2","b"}.
            MigrationService.migratePath(filePath);
            this.deleteFromDss(pathName.toString());
            String[] ordinateValues = this.ordinates[0];
            String[][] tableValues = new String[ordinateValues.length][2];
            for (int ordinalIndex = 0; ordinalIndex < ordinateValues.length;
                 ++ordinalIndex) {
                tableValues[ordinalIndex][0] =
                        String.valueOf(ordinalIndex + 1);
                tableValues[ordinalIndex][1] = ordinateValues[
                        ordinalIndex];
            }
            TextContainer textContainer = new TextContainer();
            textContainer.setFullName(pathName.toString());
            textContainer.setLabels(new String[] {"Ordinate", "Value"});
            textContainer.setTextTable(tableValues);
            HecDssText dssTextWriter = new HecDssText();
            dssTextWriter.setDSSFileName(filePath);
            int status = dssTextWriter.write(textContainer);
            if (status != 0) {
                logger.warning(() -> "Non-zero DSS status: " + status);
            }
            dssTextWriter.done();
            dssContext.addRecord(run, this.getTargetName(),
                    this.getMethod(), filePath, pathName.toString());
        }
    }

    /**
     * Reads back the values that {@link #writeToDss} wrote for the variable's own target, one a
     * realization in the order they were computed.
     *
     * @return the values, or none when the analysis has not written them
     */
    public double[] readRealizations() {
        String fileName = this.getModel().getDssFileName();
        // Only uncertainty parameters with a non-blank DSS file name are read back. The record is
        // looked up at the pathname from buildPathname.
        if (!(this.method instanceof UncertaintyParameter) || fileName == null || fileName.isBlank()) {
            return new double[0];
        }
        PairedDataContainer container = new PairedDataContainer();
        HecPairedData pairedData = new HecPairedData();
        pairedData.setDSSFileName(fileName);
        pairedData.setPathname(this.buildPathname().toString());
        int status = pairedData.read(container);
        pairedData.done();
        // A failed read, a missing y array or zero curves give an empty array. Otherwise the first
        // curve is returned.
        return status != 0 || container.yOrdinates == null || container.numberCurves < 1 ? new double[0]
                : container.yOrdinates[0];
    }

    /**
     * Converts one table row element by element, so the result has the same length as the row.
     */
    private double[] parseOrdinates(String[] stringValues) {
        double[] doubleValues = new double[stringValues.length];
        for (int j = 0; j < stringValues.length; ++j) {
            try {
                doubleValues[j] = Double.parseDouble(stringValues[j]);
            } catch (NumberFormatException nfe) {
                // Unparseable values are stored as the DSS missing-value marker.
                doubleValues[j] = -3.4028234663852886E38;
            }
        }
        return doubleValues;
    }

    /**
     * Does nothing when the analysis has no DSS file name.
     */
    public void deleteFromDss(String pathName) {
        String fileName = this.getModel().getDssFileName();
        if (fileName == null || fileName.isBlank()) {
            return;
        }
        HecDSSUtilities dssUtilities = new HecDSSUtilities();
        dssUtilities.setDSSFileName(fileName);
        dssUtilities.delete(pathName);
        dssUtilities.done();
    }

    /**
     * The C part is "Realization-" plus the parameter name, with "(n)" added for instance n above
     * 0. Example: parameter "Lag" at instance 2 gives "Realization-Lag(2)", and at instance 0
     * gives "Realization-Lag". The E part is one space, and the A and D parts are not set here. A
     * parameter must be set.
     */
    private DSSPathname buildPathname() {
        Parameter method = this.getMethod();
        String configuration = "Realization-" + method.getParameterName();
        if (method.getInstance() > 0) {
            configuration = configuration + "(" + method.getInstance() + ")";
        }

        String version = this.getModel()
                .getPathnameFPart();
        DSSPathname pathName = new DSSPathname();
        pathName.setBPart(this.getTargetName());
        pathName.setCPart(configuration);
        pathName.setEPart(" ");
        pathName.setFPart(version);

        return pathName;
    }

    /**
     * Built from the last string given to setOrdinate. The pending value stays null until then.
     */
    protected HecDouble getPendingValue() {
        return new HecDouble(this.pendingValue);
    }

    /**
     * Writes to row 0 only, with a 1-based realization index, and remembers the text for
     * getPendingValue.
     */
    protected void setOrdinate(int index, String ordinateValue) {
        this.pendingValue = ordinateValue;
        this.storeOrdinate(index, ordinateValue, 0);
    }

    /**
     * ordinateIndex is 1-based and parameterIndex is a zero-based row. Writes are dropped while
     * the table is unallocated, and an index outside the allocated size throws
     * ArrayIndexOutOfBoundsException.
     */
    void storeOrdinate(
            int ordinateIndex, String value, int parameterIndex) {
        if (this.ordinates != null) {
            this.ordinates[parameterIndex][ordinateIndex - 1] = value;
        }
    }

    /**
     * A zone target whose zone resolves gets one row per member, and anything else gets one row.
     * Example: a 4-member zone and 50 realizations give a 4 x 50 table. It must run before
     * applyOrdinate or setOrdinate can store values.
     */
    protected void allocateOrdinates(int numberOrdinates) {
        int parameterCount = 1;
        if (this.getElementType()
                .equals(VariableType.ZONE)) {
            ZoneElement zoneElement = this.findZoneElement();
            if (zoneElement != null) {
                parameterCount = zoneElement.getElementNames()
                        .size();
            }
        }
        this.ordinates = new String[parameterCount][numberOrdinates];
    }

    /**
     * Asks the sampler for the realization's value. Integer parameters are parsed as double and
     * cast to int, which truncates toward zero, so "3.7" becomes "3" and "-3.7" becomes "-3". A
     * sampler must be set.
     */
    protected String evaluateOrdinate(int index,
                                      AbstractComputeRun simulation) {
        String value = this.getSamplingMethod()
                .sampleValue(index, simulation);
        if (this.method.isInteger()) {
            return String.valueOf((int) Double.parseDouble(value));
        }

        return value;
    }

    /**
     * Used for zone variables. The zone is looked up in the simulation's basin model, not the
     * analysis's. An UNDEFINED sample type applies nothing.
     */
    void applyOrdinate(int index, AbstractComputeRun simulation) {
        BasinModel basinModel = simulation.getBasin();
        ZoneElement zoneElement = basinModel.getZoneConfiguration(this
                .getZoneConfigName())
                .getZone(this.getTargetName());

        Parameter parameter = this.getMethod();
        hms.model.sampling.SamplingMethod samplingMethod = this.getSamplingMethod();
        ZoneSampleType sampleType = this.getSampleType();
        // SINGLE with an EPSILON sampler hands all members to the sampler at once with row index
        // -1, and this method stores nothing. Any other SINGLE sampler draws one value, sets it on
        // every member, and stores it in each member's row.
        if (sampleType.equals(ZoneSampleType.SINGLE)) {
            if (samplingMethod.getType().equals(
                    SamplingMethodType.EPSILON)) {
                List elementList = new ArrayList();
                for (String elementName : zoneElement.getElementNames()) {
                    elementList.add(
                            basinModel.getElement(elementName));
                }
                ((EpsilonSamplingMethod) samplingMethod)
                        .sampleWithinBounds(index, simulation,
                                (List<BasinElement>) elementList, -1);
            } else {
                String ordinateValue = this.evaluateOrdinate(
                        index,
                        simulation);
                int globalOrdinalIndex = 0;
                for (String elementName : zoneElement.getElementNames()) {
                    BasinElement basinElement =
                            basinModel.getElement(
                            elementName);
                    basinElement.setParameterValue(parameter, new HecDouble(ordinateValue));
                    this.storeOrdinate(index, ordinateValue, globalOrdinalIndex);
                    ++globalOrdinalIndex;
                }
            }
        } else if (sampleType.equals(ZoneSampleType.MULTIPLE)) {
            // MULTIPLE draws separately for each member. An EPSILON sampler gets the member alone
            // with its row index, and other samplers set and store one value per member, row by
            // row in member order.
            int paramOrdinalIndex = 0;
            for (String elementName : zoneElement.getElementNames()) {
                BasinElement basinElement =
                        basinModel.getElement(elementName);
                if (samplingMethod.getType().equals(
                        SamplingMethodType.EPSILON)) {
                    ArrayList<BasinElement> singleElement = new ArrayList();
                    singleElement.add(basinElement);
                    ((EpsilonSamplingMethod) samplingMethod)
                            .sampleWithinBounds(index, simulation,
                                    singleElement, paramOrdinalIndex);
                } else {
                    String ordinateValue = this.evaluateOrdinate(
                            index,
                            simulation);
                    basinElement.setParameterValue(parameter, new HecDouble(ordinateValue));
                    this.storeOrdinate(index, ordinateValue,
                            paramOrdinalIndex);
                }
                ++paramOrdinalIndex;
            }
        }
    }

    /**
     * Needs a sampler to be set.
     */
    protected boolean isCombination() {
        return this.getSamplingMethod().getType().equals(
                SamplingMethodType.COMBINATION);
    }

    /**
     * Starts the cycle walk with this variable as both the origin target and the predecessor. It
     * returns true once a conflict has been reported, and non-combination variables return false.
     */
    protected boolean checkCombination() {
        if (this.getSamplingMethod().getType().equals(
                SamplingMethodType.COMBINATION)) {
            return this.checkCombinationConflict(this.getTargetName(),
                    this.getMethod(), this);
        }
        return false;
    }

    // Follows the chain of combination sources and reports a cycle back to the given target.
    private boolean checkCombinationConflict(String targetName,
                                             Parameter<?> method,
                                             AnalysisVariable sourceVariable) {
        if (this.getSamplingMethod().getType().equals(
                SamplingMethodType.COMBINATION)) {
            CombinationSampling combination = (CombinationSampling) this.getSamplingMethod();
            String independentTarget = combination.getTargetName();
            Parameter independentSource = combination.getIndependentSource();
            // The independent variable is the first analysis variable whose target matches the
            // combination's target name and whose option and instance match the independent
            // source.
            List variables = this.getModel().getAnalysisVariables();
            AnalysisVariable independentVariable = null;
            for (AnalysisVariable variable2 : (List<AnalysisVariable>) variables) {
                if (DataPaths.getNameComparator().compare(
                        variable2.getTargetName(), independentTarget) == 0) {
                    if (variable2.getUnitType().equals(
                            independentSource.getOption())) {
                        if (variable2.getMethod().getInstance() == independentSource.getInstance()) {
                            independentVariable = variable2;
                            break;
                        }
                    }
                }
            }
            // The first test fires when the chain leads back to the origin target and parameter,
            // for example when A combines from B and B from A. The second fires when the
            // independent variable is the immediate predecessor. Example: A -> B -> C -> B; at C
            // the independent B equals the predecessor B.
            if (independentVariable != null) {
                if (DataPaths.getNameComparator().compare(
                        independentVariable.getTargetName(), targetName) == 0) {
                    if (independentVariable.getUnitType().equals(
                            method.getOption())) {
                        if (independentVariable.getMethod().getInstance() == method.getInstance()) {
                            this.reportError(15655,
                                    new Object[] {
                                            method.getOption()
                                                    .getDisplayName(true),
                                            targetName },
                                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            return true;
                        }
                    }
                }
                if (DataPaths.getNameComparator().compare(
                        independentVariable.getTargetName(),
                        sourceVariable.getTargetName()) == 0) {
                    if (independentVariable.getUnitType().equals(
                            sourceVariable.getUnitType())) {
                        if (independentVariable.getMethod().getInstance() == sourceVariable.getMethod().getInstance()) {
                            this.reportError(15654,
                                    new Object[] {
                                            this.getUnitType()
                                                    .getDisplayName(true),
                                            this.getTargetName(),
                                            independentSource.getOption()
                                                    .getDisplayName(true),
                                            independentTarget },
                                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            return true;
                        }
                    }
                }

                // When neither test fires, the walk continues from the independent variable,
                // passing this variable as the new predecessor. A variable already on the current
                // walk ends it.
                if (independentVariable.combinationWalkActive) {
                    return false;
                }
                // The flag marks this variable for the duration of the recursion, and finally
                // clears it even when the recursion throws.
                this.combinationWalkActive = true;
                try {
                    return independentVariable.checkCombinationConflict(
                            targetName, method, this);
                } finally {
                    this.combinationWalkActive = false;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Recurses toward the farthest source and appends on the way back, so the list runs from
     * farthest to nearest. Example: A combines from B and B from C; A returns [C, B]. A variable
     * that is not a combination, or whose source is missing, contributes an empty list.
     */
    protected List<AnalysisVariable> collectCombinationChain(
            List<AnalysisVariable> allAnalysisVariables) {
        List<AnalysisVariable> combinationVariables = new ArrayList<>();
        if (this.getSamplingMethod().getType().equals(
                SamplingMethodType.COMBINATION)) {
            CombinationSampling combination = (CombinationSampling) this.getSamplingMethod();
            String independentTarget = combination.getTargetName();
            Parameter independentSource = combination.getIndependentSource();
            AnalysisVariable independentVariable = null;
            for (AnalysisVariable variable2 : allAnalysisVariables) {
                if (DataPaths.getNameComparator().compare(
                        variable2.getTargetName(), independentTarget) == 0) {
                    if (variable2.getUnitType().equals(
                            independentSource.getOption())) {
                        if (variable2.getMethod().getInstance() == independentSource.getInstance()) {
                            independentVariable = variable2;
                            break;
                        }
                    }
                }
            }
            if (independentVariable != null) {
                combinationVariables = independentVariable.collectCombinationChain(
                        allAnalysisVariables);
                combinationVariables.add(independentVariable);
            }
            return combinationVariables;
        }
        return combinationVariables;
    }

    /**
     * Copies the parameter's linked names into a new set, which removes duplicates. It is empty
     * when no parameter is set.
     */
    public Collection<String> getLinkedNames() {
        Set<String> linkedNames = new HashSet<String>();
        if (this.method != null) {
            linkedNames.addAll(this.method.getLinkedNames());
        }
        return linkedNames;
    }

    @Override
    public String getName() {
        return String.join("|",
                List.of(Optional.ofNullable(
                        this.getMethod())
                        .map(Parameter::getOption)
                        .map(e -> e.getDisplayName(true))
                        .orElse(""),
                        Optional.ofNullable(this.getElementType())
                                .map(VariableType::getLabel)
                                .orElse(""),
                        this.getTargetName()));
    }
}
