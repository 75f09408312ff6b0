package hms.gui.basin;

import java.beans.PropertyChangeListener;

/**
 * One row of an optimization trial's objective table: an objective target, its location and the
 * start and end of its time window, as the text the user typed. Each change is reported to the
 * table model, which shows it.
 */
class ObjectiveRow extends ObjectiveTarget {

    /**
     * @param name      the location's element name
     * @param startDate the start date's text
     * @param startTime the start time's text
     * @param endDate   the end date's text
     * @param endTime   the end time's text
     */
    ObjectiveRow(String name, String startDate, String startTime, String endDate, String endTime) {
        super(name, startDate, startTime, endDate, endTime);
    }

    /**
     * @param listener told of each changed cell, as the target tells its listeners
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        addPropertyListener(listener);
    }

    /**
     * @param listener a listener added before
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        removePropertyListener(listener);
    }
}
