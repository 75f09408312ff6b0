package hms.model.met.interp;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.doubleArrayContainer;

import hms.model.data.ManagedTimeSeries;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesSource;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.time.TimeWindow;

import java.time.LocalDateTime;
import java.util.List;

/**
 * An interpolation time series to be cached with other cached series. 
 *
 */
public class InterpolatedGage implements SeriesSource {
	private final GageType gageType;
	private final RecordLocation window;
	private final doubleArrayContainer source2;

	/**
	 * @param source2 the interpolated values
	 * @param gageType sets the type of met gage 
	 * @param interp sets interpolation time series location
	 */
	public InterpolatedGage(doubleArrayContainer source2, GageType gageType,
			ManagedTimeSeries interp) {
		this.gageType = gageType;
		this.window = RecordLocation.of(interp.getDssFileName(),
				interp.getPathname());
		this.source2 = source2;
	}

	@Override
	public String getName() {
		return "InterpolatedGage";
	}

	@Override
	public RecordLocation getSource() {
		return window;
	}

	@Override
	public List<TimeWindow> getTimeWindows() {
		// No windows, a zero interval and a zero secondary type are reported, since values come
		// from memory rather than a stored series.
		return List.of();
	}

	@Override
	public int getInterval() {
		return 0;
	}

	@Override
	public int getDataType2() {
		return 0;
	}

	@Override
	public GageType getType() {
		return gageType;
	}

	@Override
	public DssDataType getDataType() {
		return DssDataType.PER_AVER;
	}

	@Override
	public int readValues(LocalDateTime start, LocalDateTime end, int interval,
			int offset, int timeZoneOffset, doubleArrayContainer source2) {
		// When the held values are valid they are copied as-is, ignoring start, end and interval.
		// Otherwise the default read applies.
		if (this.source2.isValidValue()) {
			return copyInto(source2);
		}
		return SeriesSource.super.readValues(start, end,
				interval, offset, timeZoneOffset, source2);
	}

	@Override
	public int readValues(LocalDateTime start, LocalDateTime end, int interval,
			String hmOptions, int timeZoneOffset, doubleArrayContainer source2) {
		if (this.source2.isValidValue()) {
			return copyInto(source2);
		}
		return SeriesSource.super.readValues(start, end,
				interval, hmOptions, timeZoneOffset, source2);
	}

	/**
	 * Copies the interpolated values into the given container.
	 */
	private int copyInto(doubleArrayContainer labelSource2) {
		// The target is resized to the held valid length, and only source2.length values are
		// copied.
		labelSource2.resize(this.source2.length);
		System.arraycopy(this.source2.array, 0, labelSource2.array, 0, this.source2.length);
		return this.source2.length;
	}
}
