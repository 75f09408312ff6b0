/*
 * Receives progress, time, name and finish events from one ProgressTracker. The constructor
 * registers the listener, detach unregisters it, and each callback does nothing until a subclass
 * overrides only the events it needs. Callbacks run on whatever thread changed the tracker.
 */
package hms.model.project;

import java.time.LocalDateTime;

/**
 * To add as a listener to ProgressTracker: <code>new ProgressListener(progressTracker)</code>
 */
public class ProgressListener {
    private ProgressTracker tracker;

    /**
     * Registers during construction, so the tracker can call back before a subclass constructor
     * has finished; a null tracker throws NullPointerException here.
     */
    public ProgressListener(ProgressTracker tracker) {
        this.tracker = tracker;
        this.tracker.addListener(this);
    }

    /**
     * Clearing the reference makes a second call do nothing.
     */
    public void detach() {
        if (tracker != null) {
            tracker.removeListener(this);
            tracker = null;
        }
    }

     /**
      * Needs an attached tracker; the tracker's finish tells its source first and then calls
      * onFinish on every listener, this one included.
      */
     public void requestFinish(){
        tracker.finish();
     }

    public void onPrimaryDone(){}
    public void onSecondaryDone(){}
    public void onPrimaryProgress(int newValue){}
    public void onSecondaryProgress(int newValue){}
    public void onProgressUpdated(){}
    public void onPrimaryFinished(boolean done){}
    public void onSecondaryFinished(boolean done){}
    public void onFinish(){}
    public void onSourceTimeChanged(LocalDateTime newTime){}
    public void onStartTimeChanged(LocalDateTime newTime){}
    public void onEndTimeChanged(LocalDateTime newTime){}
    public void onNameChanged(String name){}
    public void onDescriptionChanged(String description){}
}
