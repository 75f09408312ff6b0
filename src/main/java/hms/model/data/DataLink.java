package hms.model.data;

import hms.model.data.gage.SeriesObserver;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.time.TimeWindow;

import java.time.ZonedDateTime;

/**
 * Ties a precipitation gage of a meteorologic model to the gage record it reads: when the
 * record's values, time windows or data source change, the gage drops the values it has read and
 * tells its listeners.
 */
public class DataLink extends SeriesObserver {

	private PrecipGage gage;

	/**
	 * @param owner the gage that reads the record
	 * @param record the record
	 * @param gage the gage told of changes, the owner itself
	 */
	public DataLink(PrecipGage owner, SeriesRecord record, PrecipGage gage) {
		super(record);
		this.gage = gage;
	}

	/**
	 * Stops following the record.
	 */
	public void close() {
		detach();
		gage = null;
	}

	private void changed() {
		if (gage != null) {
			gage.clearAndNotify();
		}
	}

	@Override
	public void onModified(ZonedDateTime time) {
		changed();
	}

	@Override
	public void onEvent(RecordLocation event) {
		changed();
	}

	@Override
	public void onReset() {
		changed();
	}

	@Override
	public void onWindowsChanged(TimeWindow before, TimeWindow after) {
		changed();
	}
}
