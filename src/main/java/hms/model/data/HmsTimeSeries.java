package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.heclib.util.stringContainer;
import hec.io.TimeSeriesContainer;

/**
 * A time series in a .dss file: the file and pathname it is read from and written to, the kind of
 * series it holds and the time window it is read over. Reading fills a container that is kept
 * until the window or the pathname changes.
 */
public class HmsTimeSeries extends HecTimeSeries {

	/** Record type of a regular-interval series. */
	private static final int REGULAR = 100;

	/** Record type of an irregular series. */
	private static final int IRREGULAR = 110;

	private SeriesDescriptor descriptor = SeriesDescriptor.of(SeriesType.UNKNOWN);
	private DssDataType dssDataType = DssDataType.INST_VAL;
	private HecTime windowStart;
	private HecTime windowEnd;
	private TimeSeriesContainer values;

	/**
	 * A series with no file or pathname yet.
	 */
	public HmsTimeSeries() {
	}

	/**
	 * A series of the same file, pathname, kind and window as another.
	 *
	 * @param original the series copied
	 * @param cloneValues true to keep the values the original has read
	 */
	public HmsTimeSeries(HmsTimeSeries original, boolean cloneValues) {
		setDSSFileName(original.DSSFileName());
		setPathname(original.pathname());
		descriptor = original.descriptor;
		dssDataType = original.dssDataType;
		if (original.windowStart != null) {
			setTimeWindow(original.windowStart, original.windowEnd);
		}
		if (cloneValues && original.values != null) {
			values = new TimeSeriesContainer();
			values.setName(original.values.getName());
			values.times = original.values.times.clone();
			values.values = original.values.values.clone();
			values.numberValues = original.values.numberValues;
		}
	}

	// ----------------------------------------------------------------------
	// What the series holds
	// ----------------------------------------------------------------------

	/** @return the kind of series */
	public SeriesDescriptor getDescriptor() {
		return descriptor;
	}

	/** @return the kind of series */
	public SeriesDescriptor getSeriesDescriptor() {
		return descriptor;
	}

	/** @return the kind of series */
	public SeriesDescriptor getRecord() {
		return descriptor;
	}

	/** @return true when the series is a statistic of an ensemble of series, not one series */
	public boolean isAggregate() {
		return getDescriptor() != null && getDescriptor().getModifier() != StatisticType.UNMODIFIED;
	}

	/** @param value the kind of series */
	public void setDescriptor(SeriesDescriptor value) {
		descriptor = value;
	}

	/** @param value the kind of series */
	public void setSeriesDescriptor(SeriesDescriptor value) {
		descriptor = value;
	}

	/** @param value how the values relate to time, written with the values */
	public void setDssDataType(DssDataType value) {
		dssDataType = value;
	}

	/**
	 * @return {@value #REGULAR} for a regular-interval record, {@value #IRREGULAR} for an irregular
	 *         one, 0 when the record cannot be found
	 */
	public int recordType() {
		if (getFirstTime() == null) {
			return 0;
		}
		DSSPathname path = new DSSPathname(pathname());
		return getIntervalFromEPart(path.ePart()) > 0 ? REGULAR : IRREGULAR;
	}

	// ----------------------------------------------------------------------
	// The pathname
	// ----------------------------------------------------------------------

	/** @return the pathname */
	public String getPathname() {
		return pathname();
	}

	/** @return the pathname */
	public String getPath() {
		return pathname();
	}

	/** @return the B part of the pathname */
	public String bPart() {
		return new DSSPathname(pathname()).bPart();
	}

	/** @return the C part of the pathname */
	public String cPart() {
		return new DSSPathname(pathname()).cPart();
	}

	/** @return the F part of the pathname */
	public String fPart() {
		return new DSSPathname(pathname()).fPart();
	}

	/** @param value the C part of the pathname */
	public void setCPart(String value) {
		DSSPathname path = new DSSPathname(pathname());
		path.setCPart(value);
		setPathname(path.pathname());
	}

	/** @param value the F part of the pathname */
	public void setFPart(String value) {
		DSSPathname path = new DSSPathname(pathname());
		path.setFPart(value);
		setPathname(path.pathname());
	}

	/**
	 * Sets the E part of the pathname to an interval.
	 *
	 * @param minutes the interval between values
	 */
	public void setInterval(int minutes) {
		if (minutes <= 0) {
			return;
		}
		DSSPathname path = new DSSPathname(pathname());
		path.setEPart(getEPartFromInterval(minutes));
		setPathname(path.pathname());
	}

	/** Drops the values read, as the pathname changed. */
	@Override
	public void setPathname(String pathname) {
		super.setPathname(pathname);
		values = null;
	}

	// ----------------------------------------------------------------------
	// The time window
	// ----------------------------------------------------------------------

	/**
	 * Sets the window that the series is read over.
	 *
	 * @param start the window's start
	 * @param end the window's end
	 */
	public void setTimeWindow(HecTime start, HecTime end) {
		windowStart = new HecTime(start);
		windowEnd = new HecTime(end);
		setStartTime(windowStart);
		setEndTime(windowEnd);
		values = null;
	}

	/**
	 * Drops the values read, so that the series is read afresh over its window.
	 */
	public void resetArrayTime() {
		values = null;
	}

	/** @return the time of the first value stored, or null when there is none */
	public HecTime getFirstTime() {
		HecTime first = new HecTime();
		return info(first, new HecTime()) ? first : null;
	}

	/** @return the time of the last value stored, or null when there is none */
	public HecTime getLastTime() {
		HecTime last = new HecTime();
		return info(new HecTime(), last) ? last : null;
	}

	private boolean info(HecTime first, HecTime last) {
		if (pathname() == null || pathname().isBlank()) {
			return false;
		}
		return getTSRecordInfo(pathname(), first, last, new stringContainer(), new stringContainer()) == 0;
	}

	// ----------------------------------------------------------------------
	// Values
	// ----------------------------------------------------------------------

	/** @return the values over the window, read when first asked for; empty when none */
	private synchronized TimeSeriesContainer read() {
		if (values == null) {
			TimeSeriesContainer tsc = new TimeSeriesContainer();
			tsc.setName(pathname());
			if (windowStart != null) {
				tsc.startHecTime = new HecTime(windowStart);
				tsc.endHecTime = new HecTime(windowEnd);
			}
			if (read(tsc, false) != 0) {
				tsc.times = new int[0];
				tsc.values = new double[0];
				tsc.numberValues = 0;
			}
			values = tsc;
		}
		return values;
	}

	/**
	 * Copies the values over the window.
	 *
	 * @param data receives the values
	 */
	public void getData(HecDoubleArray data) {
		TimeSeriesContainer tsc = read();
		data.setSize(tsc.numberValues);
		for (int i = 0; i < tsc.numberValues; i++) {
			data.set(i, tsc.values[i]);
		}
	}

	/** @return the first value over the window, undefined when the window holds none */
	public HecDouble getFirstSet() {
		TimeSeriesContainer tsc = read();
		HecDouble first = new HecDouble();
		if (tsc.numberValues > 0) {
			first.set(tsc.values[0]);
		} else {
			first.setUndefined();
		}
		return first;
	}

	/**
	 * Copies the times of the values over the window.
	 *
	 * @param times receives the times
	 */
	public void getTimes(HecTimeArray times) {
		TimeSeriesContainer tsc = read();
		times.resize(tsc.numberValues, 0, 0);
		for (int i = 0; i < tsc.numberValues; i++) {
			times.set(i, tsc.getHecTime(i));
		}
	}

	/**
	 * The value at a time of the window: the stored value there, or for an instantaneous series
	 * the line between the values around it; a period series holds each value over the period
	 * that ends at its time.
	 *
	 * @param time the time
	 * @param value receives the value, undefined when the window holds none there
	 */
	public void valueAt(HecTime time, HecDouble value) {
		TimeSeriesContainer tsc = read();
		value.setUndefined();
		int t = time.value();
		for (int i = 0; i < tsc.numberValues; i++) {
			int ti = tsc.times[i];
			if (ti == t) {
				value.set(tsc.values[i]);
				return;
			}
			if (ti > t) {
				boolean instantaneous = dssDataType == DssDataType.INST_VAL || dssDataType == DssDataType.INST_CUM;
				if (!instantaneous) {
					value.set(tsc.values[i]);
				} else if (i > 0) {
					int t0 = tsc.times[i - 1];
					double v0 = tsc.values[i - 1];
					value.set(v0 + (tsc.values[i] - v0) * (t - t0) / (double) (ti - t0));
				}
				return;
			}
		}
	}

	/**
	 * Writes a container under this series' pathname, with this series' data type.
	 *
	 * @param tsc the values to write
	 * @return 0 when written, negative when the file could not be written
	 */
	@Override
	public int write(TimeSeriesContainer tsc) {
		if (tsc.fullName == null || tsc.fullName.isBlank()) {
			tsc.setName(pathname());
		}
		if (tsc.type == null || tsc.type.isBlank()) {
			tsc.setType(dssDataType.toString());
		}
		values = null;
		return super.write(tsc);
	}
}
