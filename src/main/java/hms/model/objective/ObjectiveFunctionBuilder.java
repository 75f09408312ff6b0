/*
 * Gathers objective-function settings either one by one or from an existing function through
 * loadFrom. build then asks ObjectiveFunction.create for a fresh instance of the held type and
 * writes the held settings straight into that instance's package-level fields. Optional settings
 * that were never set are skipped in build, so the created function keeps its own defaults for
 * them.
 */
package hms.model.objective;

import hec.heclib.util.HecDouble;

import hms.model.data.HmsTimeSeries;
import hms.model.optimization.transform.TransformType;

import java.time.LocalDateTime;

/**
 * Collects the settings of an ObjectiveFunction, either copied from an existing one or set
 * directly, and creates a new ObjectiveFunction of the chosen type from them.
 */
public class ObjectiveFunctionBuilder {
    private ObjectiveType objectiveType;
    /**
     * Holds the transformation taken from the source function; both loadFrom and build skip it
     * while it is null.
     */
    private TransformType context;
    private ObjectiveSelector selector = null;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    /**
     * startSeries holds a copy of the simulated series and endSeries a copy of the observed
     * series; loadFrom makes both copies.
     */
    private HmsTimeSeries startSeries = null;
    private HmsTimeSeries endSeries = null;
    /**
     * Carries the percent-missing value from loadFrom to build; it is never null, so build always
     * writes it.
     */
    private final HecDouble valueHolder = new HecDouble();
    /**
     * Carries the source function's value count; build always writes it, so 0 is applied when
     * loadFrom was never called.
     */
    private int searchLimit = 0;

    public ObjectiveFunctionBuilder loadFrom(final ObjectiveFunction objfunc) {
        // The selector is copied even when it is null, unlike the settings below, which keep any
        // earlier value when the source returns null.
        selector = objfunc.cache;
        if (objfunc.getTransformation() != null) {
            context = objfunc.getTransformation();
        }
        if (objfunc.getStartTime() != null) {
            startTime = objfunc.getStartTime();
        }
        if (objfunc.getEndTime() != null) {
            endTime = objfunc.getEndTime();
        }
        if (objfunc.getSimulatedSeries() != null) {
            startSeries = new HmsTimeSeries(objfunc.getSimulatedSeries(), false);
        }
        if (objfunc.getObservedSeries() != null) {
            endSeries = new HmsTimeSeries(objfunc.getObservedSeries(), false);
        }
        if (objfunc.getType() != null) {
            objectiveType = objfunc.getType();
        }
        valueHolder.set(objfunc.getPercentMissing().getValue());
        searchLimit = objfunc.getValueCount();
        return this;
    }

    public ObjectiveFunctionBuilder setObjectiveType(final ObjectiveType newType) {
        objectiveType = newType;
        return this;
    }

    public ObjectiveFunctionBuilder setSelector(final ObjectiveSelector newSelector) {
        selector = newSelector;
        return this;
    }

    /**
     * Returns null when ObjectiveFunction.create yields nothing for the chosen type.
     */
    public ObjectiveFunction build() {
        final ObjectiveFunction objfunc = ObjectiveFunction.create(objectiveType);
        if (objfunc == null) {
            return null;
        }
        if (selector != null) {
            objfunc.cache = selector;
        }
        if (context != null) {
            objfunc.transformation = context;
        }
        if (startTime != null) {
            objfunc.startTime = startTime;
        }
        if (endTime != null) {
            objfunc.endTime = endTime;
        }
        // both series are copied only as a pair
        if (startSeries != null && endSeries != null) {
            // The builder's own series objects are assigned here, so two builds from the same
            // builder share them.
            objfunc.simulatedSeries = startSeries;
            objfunc.observedSeries = endSeries;
        }
        objfunc.percentMissing.setValue(valueHolder);
        objfunc.valueCount = searchLimit;
        return objfunc;
    }
}
