package hms.model.forecast;

import hms.util.DateFields;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.List;

/**
 * Base of everything a forecast alternative adjusts for one element or zone: parameter
 * adjustments, soil moisture states and the baseflow, routing and reservoir models. It belongs to
 * one alternative and keeps the time it was last changed, so the alternative can tell which
 * elements changed since its last compute.
 */
public abstract class Adjustment {

    private final ForecastAlternative alternative;
    private ZonedDateTime modifiedTime;
    /**
     * Off while records are read, so reading does not count as a change.
     */
    private boolean eventsEnabled;

    /**
     * @param alternative the alternative the adjustment belongs to
     */
    protected Adjustment(ForecastAlternative alternative) {
        this.alternative = alternative;
        this.modifiedTime = ZonedDateTime.now();
        this.eventsEnabled = true;
    }

    /**
     * Copies the modified time of another adjustment for a new owner.
     *
     * @param other the adjustment to copy
     * @param alternative the alternative the copy belongs to
     */
    protected Adjustment(Adjustment other, ForecastAlternative alternative) {
        this.alternative = alternative;
        this.modifiedTime = other.getModifiedTime();
        this.eventsEnabled = true;
    }

    /**
     * @return the alternative the adjustment belongs to
     */
    public ForecastAlternative getAlternative() {
        return alternative;
    }

    /**
     * @return the label shown for the adjustment; empty unless a kind of adjustment has one
     */
    public String getLabel() {
        return "";
    }

    /**
     * @return the name of the element or zone adjusted; the label unless a kind says otherwise
     */
    public String getName() {
        return getLabel();
    }

    /**
     * @return the name of the element or zone adjusted
     */
    public String getElementName() {
        return getName();
    }

    /**
     * @return the time the adjustment was last changed
     */
    public ZonedDateTime getModifiedTime() {
        return modifiedTime;
    }

    /**
     * Checks the adjustment before a compute; a kind reports its own problems.
     *
     * @return the number of errors reported
     */
    public int validate() {
        return 0;
    }

    /**
     * @param enabled false while records are read, so the changes they make are not counted
     */
    protected void setEventsEnabled(boolean enabled) {
        eventsEnabled = enabled;
    }

    /**
     * Records a change: the adjustment's modified time becomes now, unless records are being read.
     */
    protected void fireChanged() {
        if (eventsEnabled) {
            modifiedTime = ZonedDateTime.now();
        }
    }

    /**
     * Reads the modified time from the lines of the adjustment's block; the lines used are marked
     * done. A time is taken only when both its date and time lines are there.
     *
     * @param lines the lines of the block
     */
    public void readProperties(List<ParameterLine> lines) {
        DateFields fields = DateFields.create();
        for (ParameterLine line : lines) {
            if (line.done || line.key == null) {
                continue;
            }
            if (line.key.equalsIgnoreCase("LastModifiedDate")) {
                fields.setDate(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("LastModifiedTime")) {
                fields.setTime(line.value);
                line.done = true;
            }
        }
        if (fields.isComplete()) {
            modifiedTime = DateTimes.parseZonedDateTime(fields.getDateTime());
        }
    }

    /**
     * Writes the modified time, in UTC, as the lines that readProperties reads back.
     *
     * @param writer the forecast file
     */
    public void writeProperties(PrintWriter writer) {
        if (DateTimes.isValid(modifiedTime)) {
            ZonedDateTime time = DateTimes.toUtc(modifiedTime);
            writer.println("     Last Modified Date: " + DateTimes.formatDate(time));
            writer.println("     Last Modified Time: " + DateTimes.formatTime(time));
        }
    }
}
