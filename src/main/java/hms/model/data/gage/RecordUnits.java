package hms.model.data.gage;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecTimeSeries;
import hec.io.TimeSeriesContainer;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Writes and removes the DSS records that hold a gage's series, in the units and at the interval
 * set on it.
 */
public final class RecordUnits {

	private final SeriesRecord gage;

	/** Units the written values are stated in, or null to keep those of the series. */
	private String units;

	/** Interval in minutes of the written records, or 0 to keep that of the series. */
	private int interval;

	private RecordUnits(SeriesRecord gage) {
		this.gage = gage;
	}

	/**
	 * Returns the writer of a gage's records.
	 *
	 * @param gage the gage
	 * @return its writer
	 */
	public static RecordUnits forRecord(SeriesRecord gage) {
		return new RecordUnits(gage);
	}

	/**
	 * Copies every record of one gage to the pathname of another, with the B part renamed.
	 *
	 * @param from the gage whose records are copied
	 * @param to the gage that receives them
	 */
	public static void copyUnits(SeriesRecord from, SeriesRecord to) {
		var source = from.getRecordRef();
		var target = to.getRecordRef();
		HecTimeSeries reader = new HecTimeSeries();
		reader.setDSSFileName(source.getFileName());
		HecTimeSeries writer = new HecTimeSeries();
		writer.setDSSFileName(target.getFileName());
		String newB = new DSSPathname(target.getPathname()).bPart();
		for (String path : findRecords(source.getFileName(), source.getPathname())) {
			TimeSeriesContainer tsc = new TimeSeriesContainer();
			tsc.setFullName(path);
			if (reader.read(tsc, true) < 0) {
				continue;
			}
			DSSPathname renamed = new DSSPathname(path);
			renamed.setBPart(newB);
			tsc.setFullName(renamed.pathname());
			writer.write(tsc);
		}
		reader.done();
		writer.done();
		TimeSeriesCache.INSTANCE.invalidate(to.getSource());
	}

	/** @param value the units the written values are stated in */
	public void setUnits(String value) {
		units = value;
	}

	/** @param minutes the interval of the written records */
	public void setInterval(int minutes) {
		interval = minutes;
	}

	/**
	 * Writes a series to the gage's file at the gage's pathname, with the interval and units set
	 * here, if any.
	 *
	 * @param series the values
	 * @return the status of the write, negative on failure
	 */
	public int addSeries(TimeSeriesContainer series) {
		var record = gage.getRecordRef();
		if (interval > 0) {
			series.interval = interval;
		}
		if (units != null) {
			series.setUnits(units);
		}
		series.setFullName(record.getPathname());
		HecTimeSeries writer = new HecTimeSeries();
		writer.setDSSFileName(record.getFileName());
		int status = writer.write(series);
		writer.done();
		// Readers of the old file content are dropped so that the new values are read, and the
		// gage takes the time of the change, which tells the runs that read it.
		TimeSeriesCache.INSTANCE.invalidate(gage.getSource());
		gage.touch();
		return status;
	}

	/**
	 * Deletes every record that holds the gage's series.
	 */
	public void discard() {
		var record = gage.getRecordRef();
		List<String> paths = findRecords(record.getFileName(), record.getPathname());
		if (!paths.isEmpty()) {
			HecDSSUtilities utilities = new HecDSSUtilities();
			utilities.setDSSFileName(record.getFileName());
			utilities.delete(new Vector<>(paths));
			utilities.done();
		}
		TimeSeriesCache.INSTANCE.invalidate(gage.getSource());
	}

	/**
	 * Returns the records of a file whose pathname matches in every part but the D (block date)
	 * part.
	 */
	private static List<String> findRecords(String fileName, String pathname) {
		if (!HecDataManager.doesDSSFileExist(fileName)) {
			return List.of();
		}
		DSSPathname pattern = new DSSPathname(pathname);
		pattern.setDPart("*");
		HecDataManager dss = new HecDataManager(fileName);
		String[] paths = dss.getCatalog(false, pattern.pathname());
		dss.done();
		return paths == null ? List.of() : Arrays.asList(paths);
	}
}
