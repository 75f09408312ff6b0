/*
 * Counts progress on up to two levels, primary and secondary, against thresholds, turns each count
 * into a percentage clamped to 0..100, and sends every change, along with name, description, time
 * and finish events, to its ProgressListener objects. Listeners register themselves through their
 * constructor, and each notification loops over a copy of the list taken under its lock, so a
 * listener may detach inside a callback. Any change to the secondary level restarts the primary at
 * zero, which makes the primary the inner loop. An optional AbstractComputeRun source supplies the
 * current time and is told through progressFinished when finish runs.
 */
package hms.model.project;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Monitor updates to any progress-like item
 *
 */
public class ProgressTracker {
    private AbstractComputeRun source = null;
    private LocalDateTime sourceTime = null;

    /**
     * Clamped to 1 or 2 levels: 0 becomes 1 and 5 becomes 2. With one level the arrays have length
     * 1, so the secondary methods throw ArrayIndexOutOfBoundsException.
     */
    private int levelCount;
    private String name;
    private String description;
    /**
     * Index 0 holds the primary level and index 1 the secondary.
     */
    private final int[] thresholds;
    private final int[] counts;
    private final List<ProgressListener> listeners;

    public ProgressTracker(int levels) {
        this.levelCount = Math.max(1, levels);
        this.levelCount = Math.min(2, levelCount); /* at most two levels are supported */
        this.name = "";
        this.description = "";
        this.thresholds = new int[levelCount];
        this.counts = new int[levelCount];
        this.listeners = new ArrayList<>();
    }

    /**
     * Detaches each listener through a copy, because detach calls removeListener, which changes
     * the live list; the clear then drops anything added in the meantime.
     */
    public void dispose(){
        for (ProgressListener listener : getListeners()) {
            listener.detach();
        }

        synchronized (listeners) {
            listeners.clear();
        }

        source = null;
    }

    public void addListener(ProgressListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(ProgressListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners get onSourceTimeChanged in both branches, with null when the source is removed.
     */
    public void setSource(AbstractComputeRun source){
        this.source = source;
        if(this.source != null){
            setSourceTime(source.getCurrentTime());
        }
        else{
            setSourceTime((LocalDateTime) null);
        }
    }
    
    public AbstractComputeRun getSource(){
        return source;
    }
    
    /**
     * Reads the source's current time on each call rather than the cached sourceTime field.
     */
    private LocalDateTime getSourceTime(){
    	AbstractComputeRun current = getSource();
    	if(current != null) {
    		return current.getCurrentTime();
    	}
    	return null;
    }

    /**
     * Notifies even when the time has not changed.
     */
    public void setSourceTime(LocalDateTime time){
        this.sourceTime = time;
        notifySourceTimeChanged(this.sourceTime);
    }

    /**
     * Start and end times are not stored; they are only forwarded to listeners.
     */
    public void setStartTime(LocalDateTime time){
        notifyStartTimeChanged(time);
    }

    public void setEndTime(LocalDateTime time){
        notifyEndTimeChanged(time);
    }

    /**
     * The source is told before the listeners get onFinish.
     */
    public void finish(){
        if(source != null)
            source.progressFinished();
        notifyFinish();
    }

    /**
     * A new threshold restarts the primary count, so listeners see 0%.
     */
    public void setThreshold(int value){
        thresholds[0] = value;
        resetPrimaryCount();
    }

    /**
     * Needs a two-level tracker; resetting the secondary level also resets the primary.
     */
    public void setSecondaryThreshold(int value){
        thresholds[1] = value;
        resetSecondaryCount();
    }

    public void setName(String name) {
        this.name = name;
        notifyName(this.name);
    }

    public void setDescription(String description) {
        this.description = description;
        notifyDescription(this.description);
    }

    /**
     * Example: threshold 8 and count 3 give 100*3/8 = 37 after integer division.
     */
    public void incrementPrimary() {
        final int index = 0;
        counts[index]++;

        notifyPrimaryProgress(computePercent(counts[index], thresholds[index]));
    }

    public int getPrimaryCount(){
        return counts[0];
    }

    public void incrementSecondary() {
        advanceSecondary(1);
    }

    /**
     * After the secondary percentage is sent, the primary count restarts at 0 for the next
     * secondary step.
     */
    public void advanceSecondary(int amount) {
        final int index = 1;
        counts[index] += amount;

        notifySecondaryProgress(computePercent(counts[index], thresholds[index]));
        resetPrimaryCount();
    }

    public void setSecondaryCount(int value){
        final int index = 1;
        counts[index] = value;

        notifySecondaryProgress(computePercent(counts[index], thresholds[index]));
        resetPrimaryCount();
    }

    public void finishPrimary(){
        notifyPrimaryDone();
        resetPrimaryCount();
    }

    public void finishSecondary(){
        notifySecondaryDone();
        resetSecondaryCount();
    }

    /**
     * When finished is true, listeners see 100% before the finished event.
     */
    public void setPrimaryFinished(boolean finished){
        if (finished) {
             notifyPrimaryProgress(100);
        }
        notifyPrimaryFinished(finished);
    }

    /**
     * Order when true: secondary 100%, primary 100%, primary finished, then secondary finished.
     */
    public void setSecondaryFinished(boolean finished){
        if (finished) {
            notifySecondaryProgress(100);
            setPrimaryFinished(finished);
        }
        notifySecondaryFinished(finished);
    }

    /**
     * Refreshes the source time from the live source before reporting the new percentage.
     */
    public void setPrimaryCount(int value) {
        counts[0] = value;
        setSourceTime(getSourceTime());

        notifyPrimaryProgress(computePercent(counts[0], thresholds[0]));
    }

    public void restartPrimary(){
        resetPrimaryCount();
        setSourceTime(getSourceTime());
    }

    private void resetPrimaryCount() {
        counts[0] = 0;
        notifyPrimaryProgress(0);
    }

    private void resetSecondaryCount() {
        counts[1] = 0;
        notifySecondaryProgress(0);
        // secondary count depends on primary
        resetPrimaryCount();
    }

    /**
     * Calculate the percentage, but be sure it is within bounds.
     * @param value the current value
     * @param total the denominator
     */
    private int computePercent(int value, int total) {
        // A threshold of 0 or less always gives 0. Otherwise the result is clamped, so value 15
        // over total 10 gives 150, which becomes 100, and a negative value gives 0.
        int percent = 0;
        if (total > 0) {
            percent = Math.min(100, Math.max(0, 100 * value / total));
        }
        return percent;
    }

    // copy listeners for notification
	public List<ProgressListener> getListeners() {
		synchronized (listeners) {
			return new ArrayList<>(listeners);
		}
	}

    /**
     * Appends without checking for duplicates, so a listener added twice is notified twice.
     */
    public void addListeners(List<ProgressListener> list) {
        synchronized (listeners) {
            listeners.addAll(list);
        }
    }

    private void notifyName(String s) {
        for (var listener : getListeners()) {
            listener.onNameChanged(s);
        }
    }

    private void notifyDescription(String s) {
        for (var listener : getListeners()) {
            listener.onDescriptionChanged(s);
        }
    }

    private void notifyPrimaryDone() {
        for (var listener : getListeners()) {
            listener.onPrimaryDone();
        }
    }

    private void notifySecondaryDone() {
        for (var listener : getListeners()) {
            listener.onSecondaryDone();
        }
    }

    /**
     * The only public notification; it sends onProgressUpdated without changing any state.
     */
    public void notifyUpdated() {
        for (var listener : getListeners()) {
            listener.onProgressUpdated();
        }
    }

    private void notifyPrimaryFinished(boolean done) {
        for (var listener : getListeners()) {
            listener.onPrimaryFinished(done);
        }
    }

    private void notifySecondaryFinished(boolean done) {
        for (var listener : getListeners()) {
            listener.onSecondaryFinished(done);
        }
    }

    private void notifyFinish() {
        for (var listener : getListeners()) {
            listener.onFinish();
        }
    }

    private void notifyPrimaryProgress(int value) {
        for (var listener : getListeners()) {
            listener.onPrimaryProgress(value);
        }
    }

    private void notifySecondaryProgress(int value) {
        for (var listener : getListeners()) {
            listener.onSecondaryProgress(value);
        }
    }

    private void notifySourceTimeChanged(LocalDateTime time) {
        for (var listener : getListeners()) {
            listener.onSourceTimeChanged(time);
        }
    }

    private void notifyStartTimeChanged(LocalDateTime time) {
        for (var listener : getListeners()) {
            listener.onStartTimeChanged(time);
        }
    }

    private void notifyEndTimeChanged(LocalDateTime time) {
        for (var listener : getListeners()) {
            listener.onEndTimeChanged(time);
        }
    }
}
