package hms.gui.results;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.ParameterValue;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.results.ResultData;
import hms.util.DateTimes;

import java.util.ArrayList;
import java.util.List;

/**
 * A view of one series of an element's results, named by the scenario it belongs to: its values
 * by date and time.
 */
public class NamedResultsView extends ResultsView {

	/** The scenario the results belong to. */
	private final String scenario;

	/** The series shown. */
	private final SeriesDescriptor descriptor;

	/**
	 * @param results    the element's results
	 * @param scenario   the scenario the results belong to
	 * @param descriptor the series shown
	 */
	public NamedResultsView(ResultData results, String scenario, SeriesDescriptor descriptor) {
		super(results);
		this.scenario = scenario;
		this.descriptor = descriptor;
		setName(scenario);
		refreshView();
	}

	@Override
	protected Object[] columns() {
		return new Object[] {Messages.get("ResTS_Date"), Messages.get("ResTS_Time"),
			descriptor == null ? scenario : descriptor.getDisplayString()};
	}

	/**
	 * @return one row a value of the series, empty until the series is known
	 */
	@Override
	protected Object[][] rows() {
		List<Object[]> rows = new ArrayList<>();
		HmsTimeSeries series = descriptor == null ? null : results.getSeries(descriptor);
		if (series != null) {
			TimeSeriesContainer container = new TimeSeriesContainer();
			series.read(container, false);
			ParameterValue value = new ParameterValue();
			for (int i = 0; i < container.numberValues; i++) {
				// The times are minutes on the same scale as the start's value.
				HecTime time = new HecTime(container.startHecTime);
				time.addMinutes(container.times[i] - container.startHecTime.value());
				value.setValue(new HecDouble(container.values[i]));
				rows.add(new Object[] {DateTimes.formatDatePart(time.getLocalDateTime()),
					DateTimes.formatLocalHourMinute(time.getLocalDateTime()), value.toString()});
			}
		}
		return rows.toArray(new Object[0][]);
	}
}
