/*
 * Provides a ProjectListener tied to a ForecastAlternative in which every setter and lifecycle
 * callback has an empty body, so events reach it and are dropped. Only the constructor,
 * getAlternative and detach do any work, each by passing through to ProjectListener.
 */
package hms.model.forecast;

import hms.model.ElementType;
import hms.model.project.OutputControl;
import hms.model.project.ProjectListener;

import java.time.LocalDateTime;
import java.util.List;
import java.util.TimeZone;

/**
 * Listener for forecast alternative events that ignores every event.
 */
public class NoOpListener extends ProjectListener {

    /**
     * Constructs an instance of this class.
     * @param owner indicates the cache instance that owns this listener
     */
    public NoOpListener(ForecastAlternative owner) {
        // The owner is handed to ProjectListener to keep, and getAlternative reads it back through
        // getProject.
        super(owner);
    }

    /**
     * @return the alternative listened to, or null once detached
     */
    public ForecastAlternative getAlternative() {
        // The cast holds because the constructor accepts only a ForecastAlternative. If getProject
        // returns null, casting null raises no exception, so callers get null back.
        return (ForecastAlternative) getProject();
    }

    /**
     * Detach the listener from the record instance.
     */
    @Override public void detach() {
        // Only delegates to the superclass, because this class holds no state of its own to
        // release.
        super.detach();
    }

    /**
     * Each setter below has an empty body, so the value passed in is neither stored nor forwarded.
     */
    public void setTitle(String value) {}

    public void setComment(String value) {}

    public void setNote(String value) {}

    public void setUnit(String value) {}

    public void setKey(String value) {}

    public void setSource(String value) {}

    public void setEnabled(boolean value) {}

    public void setTarget(String value) {}

    public void setVisible(boolean value) {}

    public void setStatus(String value) {}

    public void setActive(boolean value) {}

    public void setMode(String value) {}

    public void setLocked(boolean value) {}

    public void setLabel(String value) {}

    public void setSelected(boolean value) {}

    /**
     * reset, refresh and close also do nothing, so calling them repeatedly or in any order has no
     * effect.
     */
    public void reset() {}

    public void setSpecification(ElementType value) {}

    public void setStartTime(LocalDateTime time) {}

    public void setEndTime(LocalDateTime time) {}

    public void setCreatedTime(LocalDateTime time) {}

    public void setCount(int count) {}

    public void setTimeZone(TimeZone zone) {}

    public void setPath(String value) {}

    public void refresh() {}

    public void close() {}

    public void setPrimary(ParameterAdjustment value) {}

    public void setSecondary(ParameterAdjustment value) {}

    public void setMinimum(ParameterAdjustment value) {}

    public void setMaximum(ParameterAdjustment value) {}

    public void setDefault(ParameterAdjustment value) {}

    public void setOffset(ParameterAdjustment value) {}

    public void setScale(ParameterAdjustment value) {}

    public void setThreshold(ParameterAdjustment value) {}

    public void setNames(List<String> names) {}

    public void setOptions(ReservoirReleaseModel options) {}

    public void setIdentifier(String value) {}

    public void setFormat(String value) {}

    public void setFlag(boolean value) {}

    public void setRange(BaseflowModel range) {}

    public void setDescription(String value) {}

    public void setUrl(String value) {}

    public void setSettings(MissingOutflowOption settings) {}

    public void setEntry(RoutingModel entry) {}

    public void setFilter(String value) {}

    public void setCategory(String value) {}

    /**
     * Setting, adding and removing records leaves no trace, so callers cannot use this listener to
     * track soil moisture records.
     */
    public void setRecord(SoilMoistureAdjustment record) {}

    public void addRecord(SoilMoistureAdjustment record) {}

    public void removeRecord(SoilMoistureAdjustment record) {}

    public void setOutputControl(OutputControl control) {}

    public void setOwner(ForecastAlternative value) {}

    public void setCache(ForecastAlternative value) {}

    /**
     * Like the owner and cache setters above, this one leaves the alternative held by the
     * superclass untouched.
     */
    public void setBacking(ForecastAlternative value) {}
}
