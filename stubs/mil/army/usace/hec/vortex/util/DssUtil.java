/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: the names that DSS
 * records use for units and time steps.
 */
package mil.army.usace.hec.vortex.util;

import javax.measure.Unit;

import tech.units.indriya.format.SimpleUnitFormat;

/**
 * DSS naming of units and intervals.
 */
public final class DssUtil {

    private DssUtil() {
    }

    /**
     * @param unit a unit
     * @return its DSS name, such as "MM" or "DEG C"; a unit without one gets its symbol
     */
    public static String getUnitsString(Unit<?> unit) {
        for (UnitUtil.Entry entry : UnitUtil.ENTRIES) {
            if (entry.unit().equals(unit)) {
                return entry.dssName();
            }
        }
        return SimpleUnitFormat.getInstance().format(unit);
    }

    /**
     * Names a time step as the E part of a DSS pathname: "15MINUTE", "1HOUR", "1DAY", "1WEEK",
     * "1MONTH" and "1YEAR" for steps of those lengths (a month being 28 to 31 days and a year 365
     * or 366), otherwise the largest unit that divides the step.
     *
     * @param seconds the step in seconds
     * @return the E part; "IR-DAY" (irregular) for a step of 0 or less
     */
    public static String getEPart(int seconds) {
        if (seconds <= 0) {
            return "IR-DAY";
        }
        if (seconds % 86400 == 0) {
            int days = seconds / 86400;
            if (days == 7) {
                return "1WEEK";
            }
            if (days >= 28 && days <= 31) {
                return "1MONTH";
            }
            if (days == 365 || days == 366) {
                return "1YEAR";
            }
            return days + "DAY";
        }
        if (seconds % 3600 == 0) {
            return seconds / 3600 + "HOUR";
        }
        if (seconds % 60 == 0) {
            return seconds / 60 + "MINUTE";
        }
        return seconds + "SECOND";
    }
}
