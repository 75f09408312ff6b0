package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.io.TimeSeriesContainer;

import hms.util.ControlIntervals;

/**
 * Derives the series of a coarser output interval from a computed series, as the results ask for
 * more intervals than the compute's own: period sums add up, period averages average, and
 * instantaneous values are taken at the coarser times.
 */
public final class SeriesTransformer {

	private final int minutes;

	private SeriesTransformer(int minutes) {
		this.minutes = minutes;
	}

	/**
	 * @param output the name of an output interval, as the output controls name them
	 * @return the transformer to that interval
	 */
	public static SeriesTransformer forControl(String output) {
		return new SeriesTransformer(ControlIntervals.intervalMinutes(output));
	}

	/**
	 * @param id the name of an output interval, as {@link #forControl(String)}
	 * @return the transformer to that interval
	 */
	public static SeriesTransformer fromId(String id) {
		return forControl(id);
	}

	/**
	 * @param source a regular series
	 * @return the series at this transformer's interval, under a pathname of that interval; null
	 *         when the interval is not a multiple of the source's
	 */
	public TimeSeriesContainer transform(TimeSeriesContainer source) {
		int interval = source.interval;
		if (interval <= 0 || minutes < interval || minutes % interval != 0 || source.numberValues == 0) {
			return null;
		}
		int step = minutes / interval;
		DssDataType type = DssDataType.fromString(source.type);
		boolean periodic = type == DssDataType.PER_CUM || type == DssDataType.PER_AVER;
		int count = source.numberValues / step;
		if (!periodic) {
			count = (source.numberValues - 1) / step + 1;
		}
		if (count == 0) {
			return null;
		}
		int[] times = new int[count];
		double[] values = new double[count];
		for (int i = 0; i < count; i++) {
			if (!periodic) {
				times[i] = source.times[i * step];
				values[i] = source.values[i * step];
				continue;
			}
			double total = 0.0;
			boolean missing = false;
			for (int j = 0; j < step; j++) {
				double v = source.values[i * step + j];
				if (v == DataRecord.UNDEFINED) {
					missing = true;
				} else {
					total += v;
				}
			}
			times[i] = source.times[i * step + step - 1];
			values[i] = missing ? DataRecord.UNDEFINED : type == DssDataType.PER_CUM ? total : total / step;
		}
		TimeSeriesContainer result = new TimeSeriesContainer();
		DSSPathname path = new DSSPathname(source.getName());
		path.setEPart(HecTimeSeriesBase.getEPartFromInterval(minutes));
		result.setName(path.pathname());
		result.times = times;
		result.values = values;
		result.numberValues = count;
		result.interval = minutes;
		result.type = source.type;
		result.units = source.units;
		return result;
	}
}
