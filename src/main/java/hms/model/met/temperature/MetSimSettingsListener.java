package hms.model.met.temperature;

import hms.ParameterValue;
import hms.model.data.grid.timing.GridTimeMode;
import hms.model.met.MetGroupMember;
import hms.model.met.depthArea.MaxTempTimeMethod;

/**
 * Follows the settings of a MetSim temperature method. Each setter is called after the setting
 * has changed; a view overrides those it shows.
 */
public class MetSimSettingsListener extends MetGroupMember {

    /**
     * @param method the method to follow
     */
    public MetSimSettingsListener(TemperatureDisaggregator method) {
        super(method);
    }

    /** @param method the new disaggregation method */
    public void setDisaggregationMethod(TemporalDisaggregationMethod method) {
        // for subclasses
    }

    /** @param method the new way to find the time of the daily maximum */
    public void setMaxTempTimeMethod(MaxTempTimeMethod method) {
        // for subclasses
    }

    /** @param value the new time of the daily maximum, in minutes after midnight */
    public void setMaxTempTime(ParameterValue value) {
        // for subclasses
    }

    /** @param pattern the path of the new annual pattern of the time of the daily maximum */
    public void setMaxTempTimePattern(String pattern) {
        // for subclasses
    }

    /** @param name the new minimum temperature grid */
    public void setMinTempGridName(String name) {
        // for subclasses
    }

    /** @param name the new maximum temperature grid */
    public void setMaxTempGridName(String name) {
        // for subclasses
    }

    /** @param settings the new timing of the grids */
    public void setSourceSettings(GridTimeMode settings) {
        // for subclasses
    }
}
