package hms.model.data.results;

import hms.model.basin.BasinElement;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The summary results of a basin element over a compute: subclasses gather the statistics of the
 * element's series while the compute runs, and list them when it ends. A pass may be unregulated,
 * as a diversion computes the flow it would carry without its structures.
 */
public abstract class BasinResults {

	private final BasinElement element;
	private final LocalDateTime startTime;
	private final int intervalMinutes;
	private boolean active = true;
	private boolean unregulated;

	/**
	 * @param element the element the results are of
	 * @param startTime the start of the compute
	 * @param intervalMinutes the compute's interval
	 */
	protected BasinResults(BasinElement element, LocalDateTime startTime, int intervalMinutes) {
		this.element = element;
		this.startTime = startTime;
		this.intervalMinutes = intervalMinutes;
	}

	/** @return the element the results are of */
	public BasinElement getElement() {
		return element;
	}

	/** @return the element the results are of */
	public BasinElement getBasinElement() {
		return element;
	}

	/** @return the element the results are of */
	public BasinElement getModeledElement() {
		return element;
	}

	/** @return the start of the compute */
	public LocalDateTime getStartTime() {
		return startTime;
	}

	/** @return the compute's interval, in minutes */
	public int getIntervalMinutes() {
		return intervalMinutes;
	}

	/** @return true when the pass being computed is unregulated */
	public boolean isUnregulated() {
		return unregulated;
	}

	/** @param value true when the pass being computed is unregulated */
	public void setUnregulated(boolean value) {
		unregulated = value;
	}

	/** @return true while the results gather values */
	public boolean isActive() {
		return active;
	}

	/**
	 * Starts or stops gathering values; subclasses drop what they gathered when stopped.
	 *
	 * @param value true to gather values
	 */
	public void setActive(boolean value) {
		active = value;
	}

	/** @param value true to gather values, as {@link #setActive(boolean)} */
	public void onActiveChange(boolean value) {
		setActive(value);
	}

	/** @param value true to gather values, as {@link #setActive(boolean)} */
	public void setRecording(boolean value) {
		setActive(value);
	}

	/**
	 * The statistics gathered; subclasses add theirs to the list.
	 *
	 * @return a new list, empty here
	 */
	public List<StatisticValue> getResults() {
		return new ArrayList<>();
	}

	/** @return the statistics gathered, as {@link #getResults()} */
	public List<StatisticValue> buildStatistics() {
		return getResults();
	}

	/** @return the statistics gathered, as {@link #getResults()} */
	public List<StatisticValue> getOutputs() {
		return getResults();
	}
}
