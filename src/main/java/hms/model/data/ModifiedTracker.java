/*
 * Records a last-modified time and tells registered ModifiedObserver objects when touch updates
 * it. It also lets subclasses write that time as Last Modified Date and Time lines and read it
 * back.
 */
package hms.model.data;

import hms.util.DateFields;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class ModifiedTracker {
    private ZonedDateTime lastModified;
    private boolean enabled;
    /**
     * Copy-on-write, and notification iterates a snapshot, so an observer may detach during a
     * callback without disturbing the loop.
     */
    private final List<ModifiedObserver> observers = new CopyOnWriteArrayList<>();

    public ModifiedTracker() {
        this.lastModified = ZonedDateTime.now();
        this.enabled = true;
    }

    /**
     * Copies only the time; observers are not carried over and the copy starts enabled.
     */
    public ModifiedTracker(ModifiedTracker original) {
        this.lastModified = original.lastModified;
        this.enabled = true;
    }

    protected void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected void writeLastModified(PrintWriter writer) {
        ZonedDateTime lastModified = getLastModified();
        // Nothing is written for an invalid time; a valid one is written as UTC date and time.
        if (DateTimes.isValid(lastModified)) {
            ZonedDateTime utc = DateTimes.toUtc(lastModified);
            writer.println("     Last Modified Date: " + DateTimes.formatDate(utc));
            writer.println("     Last Modified Time: " + DateTimes.formatTime(utc));
        }
    }

    protected void readLastModified(List<ParameterLine> lines) {
        DateFields fields = DateFields.create();
        for (ParameterLine line : lines) {
            String date = line.matchValue("LastModifiedDate");
            if (date != null) {
                fields.setDate(date);
            }

            String time = line.matchValue("LastModifiedTime");
            if (time != null) {
                fields.setTime(time);
            }
        }

        // Both a date and a time line are needed; with only one, the current time stays.
        if (fields.isComplete()) {
            setLastModified(DateTimes.parseZonedDateTime(fields.toDateTimeString()));
        }
    }

    public ZonedDateTime getLastModified() {
        return lastModified;
    }

    public void addObserver(ModifiedObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(ModifiedObserver observer) {
        observers.remove(observer);
    }

    protected List<ModifiedObserver> getObservers() {
        return new ArrayList<>(observers);
    }

    public void detachAllObservers() {
        // Each observer's detach calls removeObserver; clear then empties whatever remains.
        notifyObservers(ModifiedObserver::detach);
        observers.clear();
    }

    public void touch() {
        // While disabled, touch neither updates the time nor notifies observers.
        if (!enabled) {
            return;
        }

        lastModified = ZonedDateTime.now();

        notifyObservers((observer) -> observer.onModified(lastModified));
    }

    protected void setLastModified(ZonedDateTime lastModified) {
        this.lastModified = lastModified;
    }

    private void notifyObservers(Consumer<ModifiedObserver> visitor) {
        getObservers().forEach(visitor);
    }
}
