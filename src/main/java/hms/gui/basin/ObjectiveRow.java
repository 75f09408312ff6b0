package hms.gui.basin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * One row of an optimization trial's objective table: the location and the start and end of its
 * time window, as the text the user typed. Each change is reported to the table model, which
 * shows it.
 */
class ObjectiveRow {

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    private String name;
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;

    /**
     * @param name      the location's element name
     * @param startDate the start date's text
     * @param startTime the start time's text
     * @param endDate   the end date's text
     * @param endTime   the end time's text
     */
    ObjectiveRow(String name, String startDate, String startTime, String endDate, String endTime) {
        this.name = name;
        this.startDate = startDate;
        this.startTime = startTime;
        this.endDate = endDate;
        this.endTime = endTime;
    }

    /**
     * @return true when no cell holds text
     */
    boolean isBlank() {
        return isEmpty(name) && isEmpty(startDate) && isEmpty(startTime) && isEmpty(endDate)
                && isEmpty(endTime);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isBlank();
    }

    String getName() {
        return name;
    }

    void setName(String value) {
        String old = name;
        name = value;
        changes.firePropertyChange("name", old, value);
    }

    String getStartDate() {
        return startDate;
    }

    void setStartDate(String value) {
        String old = startDate;
        startDate = value;
        changes.firePropertyChange("startDate", old, value);
    }

    String getStartTime() {
        return startTime;
    }

    void setStartTime(String value) {
        String old = startTime;
        startTime = value;
        changes.firePropertyChange("startTime", old, value);
    }

    String getEndDate() {
        return endDate;
    }

    void setEndDate(String value) {
        String old = endDate;
        endDate = value;
        changes.firePropertyChange("endDate", old, value);
    }

    String getEndTime() {
        return endTime;
    }

    void setEndTime(String value) {
        String old = endTime;
        endTime = value;
        changes.firePropertyChange("endTime", old, value);
    }

    /**
     * @param listener told of each changed cell
     */
    void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    /**
     * @param listener a listener added before
     */
    void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }
}
