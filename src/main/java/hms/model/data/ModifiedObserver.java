/*
 * Base class for listeners of a ModifiedTracker: it registers itself on construction, and
 * subclasses override the empty callbacks they need.
 */
package hms.model.data;

import hms.model.data.grid2.RecordLocation;

import java.time.ZonedDateTime;

public class ModifiedObserver {
    private ModifiedTracker tracker;

    public ModifiedObserver(ModifiedTracker tracker) {
        this.tracker = tracker;
        this.tracker.addObserver(this);
    }

    /**
     * A second call does nothing, as the tracker is already null.
     */
    public void detach() {
        if (tracker != null) {
            tracker.removeObserver(this);
            tracker = null;
        }
    }

    protected ModifiedTracker getTracker() {
        return tracker;
    }

    public void onModified(ZonedDateTime time) {}

    public void onNameChanged(String name) {}

    public void onValueChanged(String name) {}

    public void onEvent(RecordLocation event) {}
}
