package hms.model.data;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.util.HecTimeConverter;

import java.util.Arrays;

/**
 * The values of a computed time series while a compute runs, one slot for each time of its
 * window: slot 0 is the window's start and slot n the end of the n-th interval. An instantaneous
 * series has a value in every slot; a period series has none in slot 0. The values are read from
 * the series' .dss record when first asked for after the window changed, and written back at the
 * interval the results ask for.
 */
public class SeriesValues {

	private static final double MISSING = DataRecord.UNDEFINED;

	private final ManagedTimeSeries owner;
	private int interval;
	private double[] buffer;
	private boolean modified;

	/**
	 * @param owner the series the values belong to
	 * @param interval the interval between the values, in minutes
	 */
	public SeriesValues(ManagedTimeSeries owner, int interval) {
		this.owner = owner;
		this.interval = interval;
	}

	/** @param minutes the interval between the values; the values are read afresh */
	public synchronized void setInterval(int minutes) {
		interval = minutes;
		invalidate();
	}

	/** Drops the values held, so that they are read afresh when next asked for. */
	public synchronized void invalidate() {
		buffer = null;
		modified = false;
	}

	/** @return the slot that the first element of a buffer holds */
	public int getFirstSlot() {
		return 0;
	}

	/** @return true when values were set since they were last written */
	public synchronized boolean isModified() {
		return modified;
	}

	/** @param value true when values were set since they were last written */
	public synchronized void setModified(boolean value) {
		modified = value;
	}

	/**
	 * The values, read when first asked for.
	 *
	 * @param slot the slot wanted
	 * @param fillMissing true to mark slots that the record lacks as missing, false to start
	 *        them at zero
	 * @return the buffer that holds the slot, or an empty array when the window has no such slot
	 */
	public synchronized double[] getBuffer(int slot, boolean fillMissing) {
		if (buffer == null) {
			load(fillMissing);
		}
		if (slot < 0 || slot >= buffer.length) {
			return new double[0];
		}
		return buffer;
	}

	/**
	 * Reads the record's values over the window, one per slot.
	 */
	private void load(boolean fillMissing) {
		int count = Math.max(owner.getValueCount(), 0) + 1;
		buffer = new double[count];
		Arrays.fill(buffer, fillMissing ? MISSING : 0.0);
		HmsTimeSeries series = owner.getTimeSeries();
		if (owner.getStartTime() == null || interval <= 0 || series.pathname() == null
				|| series.pathname().isBlank() || series.DSSFileName() == null) {
			return;
		}
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		tsc.setName(series.pathname());
		tsc.startHecTime = HecTimeConverter.localToHecTime(owner.getStartTime());
		tsc.endHecTime = HecTimeConverter.localToHecTime(owner.getStartTime().plusMinutes((long) interval * (count - 1)));
		if (series.read(tsc, false) != 0) {
			return;
		}
		int start = tsc.startHecTime == null ? 0 : HecTimeConverter.localToHecTime(owner.getStartTime()).value();
		for (int i = 0; i < tsc.numberValues; i++) {
			int slot = (tsc.times[i] - start) / interval + (owner.isPeriodic() ? 1 : 0);
			if (slot >= 0 && slot < count && tsc.values[i] != MISSING) {
				buffer[slot] = tsc.values[i];
			}
		}
	}

	/**
	 * Replaces the values: one per interval for a period series, one per slot for an
	 * instantaneous series.
	 *
	 * @param values the values
	 */
	public synchronized void setValues(double[] values) {
		int count = Math.max(owner.getValueCount(), 0) + 1;
		buffer = new double[count];
		Arrays.fill(buffer, MISSING);
		int first = owner.isPeriodic() ? 1 : 0;
		System.arraycopy(values, 0, buffer, first, Math.min(values.length, count - first));
		modified = true;
	}

	/** @return a copy of the values: from slot 1 for a period series, from slot 0 otherwise */
	public synchronized double[] copyValues() {
		double[] values = getBuffer(0, true);
		int first = owner.isPeriodic() ? 1 : 0;
		return Arrays.copyOfRange(values, Math.min(first, values.length), values.length);
	}

	/**
	 * Converts the values held from the series' unit system to another.
	 *
	 * @param unitSystem 1 for English units, 2 for SI
	 */
	public synchronized void convertUnitSystem(int unitSystem) {
		if (buffer == null) {
			return;
		}
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = owner.getUnits().convert(buffer[i], unitSystem);
		}
	}

	/**
	 * Writes the values to the series' .dss record, in a unit system and at an interval that is a
	 * multiple of the values' own: period sums add up, period averages average, and
	 * instantaneous values are taken at the coarser times.
	 *
	 * @param unitSystem the unit system written
	 * @param outputInterval the interval written, in minutes
	 */
	public synchronized void write(int unitSystem, int outputInterval) {
		double[] values = copyValues();
		if (unitSystem != owner.getUnitSystem()) {
			for (int i = 0; i < values.length; i++) {
				values[i] = owner.getUnits().convert(values[i], unitSystem);
			}
		}
		int step = interval <= 0 || outputInterval <= interval ? 1 : outputInterval / interval;
		double[] written = aggregate(values, step);
		int minutes = interval * step;
		HmsTimeSeries series = owner.getTimeSeries();
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		HecTime time = HecTimeConverter.localToHecTime(owner.getStartTime());
		if (owner.isPeriodic()) {
			time.addMinutes(minutes - interval);
		}
		int[] times = new int[written.length];
		for (int i = 0; i < written.length; i++) {
			times[i] = time.value();
			time.addMinutes(minutes);
		}
		series.setInterval(minutes);
		tsc.setName(series.pathname());
		tsc.times = times;
		tsc.values = written;
		tsc.numberValues = written.length;
		tsc.interval = minutes;
		tsc.setType(owner.getDataType().toString());
		tsc.setUnits(owner.getUnitLabelFor(unitSystem));
		series.write(tsc);
		series.setInterval(interval);
		modified = false;
	}

	/**
	 * Combines each run of values into one.
	 */
	private double[] aggregate(double[] values, int step) {
		if (step <= 1) {
			return values;
		}
		boolean periodic = owner.isPeriodic();
		boolean sum = owner.getDataType() == hec.heclib.dss.DssDataType.PER_CUM;
		int count = periodic ? values.length / step : (values.length - 1) / step + 1;
		double[] result = new double[count];
		for (int i = 0; i < count; i++) {
			if (!periodic) {
				result[i] = values[i * step];
				continue;
			}
			double total = 0.0;
			boolean missing = false;
			for (int j = 0; j < step; j++) {
				double v = values[i * step + j];
				if (v == MISSING) {
					missing = true;
				} else {
					total += v;
				}
			}
			result[i] = missing ? MISSING : sum ? total : total / step;
		}
		return result;
	}
}
