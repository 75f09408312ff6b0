/*
 * Represents the main row for one element and series at the simulation interval, and owns the
 * ChildControlRow objects for extra intervals. A minimum group is forced on and locked. Any
 * included child also locks the group on, and getWarning reports which of the two locks applies.
 */
package hms.gui.results.output;

import hms.Messages;
import hms.model.data.SeriesDescriptor;
import hms.util.ControlIntervals;

import java.util.ArrayList;
import java.util.List;

class GroupControlRow extends OutputControlRow {
    private final boolean minimum;
    private final List<ChildControlRow> childRows = new ArrayList<>();

    GroupControlRow(boolean included, String element,
            SeriesDescriptor timeSeries, String interval, boolean minimum) {
        // Passing minimum forces included to true, so a minimum series never starts excluded.
        super(included || minimum, element, timeSeries, interval);
        this.minimum = minimum;
    }

    @Override
    boolean isIncludeToggleable() {
        // Excluding is refused while any child is included, so the children must be cleared first.
        return !minimum && !anyChildIncluded();
    }

    @Override
    String getWarning() {
        if (minimum) {
            return Messages.getString("TS_Output_Controls_Minimum_Required");
        }
        if (anyChildIncluded()) {
            return Messages.getString("TS_Output_Controls_Simulation_Interval_Required");
        }
        return null;
    }

    private boolean anyChildIncluded() {
        return childRows.stream().anyMatch(OutputControlRow::isIncluded);
    }

    @Override
    ChildControlRow createChild(String interval) {
        return addChild(isIncluded(), interval);
    }

    ChildControlRow addChild(boolean included, String interval) {
        ChildControlRow child = new ChildControlRow(this, included, interval);
        childRows.add(child);
        return child;
    }

    void removeChild(ChildControlRow child) {
        childRows.remove(child);
    }

    int intervalMinutes() {
        return ControlIntervals.intervalMinutes(getInterval());
    }
}
