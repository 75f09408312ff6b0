/*
 * Models an extra output interval attached to a GroupControlRow, with the group's element and
 * series. Including a child forces its group on. Removal and sibling creation both go through the
 * group's child list.
 */
package hms.gui.results.output;

import hms.util.ControlIntervals;

final class ChildControlRow extends OutputControlRow {
    private final GroupControlRow group;

    ChildControlRow(GroupControlRow group, boolean included, String interval) {
        super(included, group.element, group.timeSeries, interval);
        this.group = group;
    }

    @Override
    void setIncluded(boolean included) {
        super.setIncluded(included);
        if (included) {
            group.setIncluded(true);
        }
    }

    @Override
    boolean isIntervalEditable() {
        return true;
    }

    @Override
    void setInterval(String interval) {
        // Only intervals longer than the group's are accepted. An equal or shorter one is ignored
        // and the old value is kept.
        if (ControlIntervals.intervalMinutes(interval) > group.intervalMinutes()) {
            super.setInterval(interval);
        }
    }

    @Override
    boolean isRemovable() {
        return true;
    }

    @Override
    void remove() {
        group.removeChild(this);
    }

    @Override
    ChildControlRow createChild(String interval) {
        return group.addChild(isIncluded(), interval);
    }
}
