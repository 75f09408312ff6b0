package hms.model.data.gage;

import hms.model.ModelObserver;
import hms.model.data.time.TimeWindow;

import java.time.LocalDateTime;

/**
 * Extend for listeners on instances of {@link GageManager} that
 * wish to receive notifications pertaining to {@link SeriesRecord}
 */
@SuppressWarnings("unused")
public class GageObserver extends ModelObserver {
	public GageObserver(GageManager gageManager) {
		super(gageManager);
	}

	@Override
	public void detach() {
		super.detach();
	}

	/** Stops following the gages, as {@link #detach()}. */
	public void unregister() {
		detach();
	}

	/**
	 * Every handler does nothing by default, so subclasses override only the events they need.
	 */
	public void onGageAdded(SeriesRecord gage) {

	}

	public void onGageRemoved(SeriesRecord gage) {

	}

	public void onGageRenamed(String oldName, SeriesRecord gage) {

	}

	public void onRangeChanged(SeriesRecord gage, TimeWindow oldWindow, TimeWindow newWindow) {

	}

	/**
	 * Sent when applyTimeRange adds a window. Removals from setTimeRange arrive through
	 * onTimeWindowCleared.
	 */
	public void onTimeWindowChanged(SeriesRecord gage, LocalDateTime start, LocalDateTime end) {

	}

	public void onTimeWindowCleared(SeriesRecord gage, LocalDateTime start, LocalDateTime end) {

	}
}
