/*
 * Reduces a cumulative or period-averaged series to daily mean, minimum and maximum values over
 * the compute run's days, using the same single read and stepping loop as the instantaneous case.
 * It differs in two ways: it passes 1 rather than 0 as the last readValues argument, and it counts
 * a value stamped on a closing midnight only toward the day that ends there. Output series given
 * as null are skipped, and every given one is flushed at the end.
 */
package hms.model.data.aggregation;

import hec.heclib.util.doubleArrayContainer;

import hms.model.data.ManagedTimeSeries;
import hms.model.data.gage.SeriesSource;
import hms.model.project.AbstractComputeRun;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

class PeriodAggregator implements DailyAggregator {

	private final SeriesSource source;
	private final AbstractComputeRun project;

	private PeriodAggregator(SeriesSource source, AbstractComputeRun project) {
		this.source = source;
		this.project = project;
	}

	static PeriodAggregator create(SeriesSource source, AbstractComputeRun project) {
		return new PeriodAggregator(source, project);
	}

	private void aggregateDaily(ManagedTimeSeries mean, ManagedTimeSeries min, ManagedTimeSeries max) {
		// Get the start and end times
		int tsInterval = getTimeStep();
		LocalDateTime start = project.getStartTime();
		LocalDateTime end = project.getEndTime();
		LocalDateTime startDate = LocalDateTime.of(start.toLocalDate(), LocalTime.MIDNIGHT);
		LocalDateTime endDate = LocalDateTime.of(end.toLocalDate(), LocalTime.MIDNIGHT).plusDays(1);

		// Read all the values into one container
		doubleArrayContainer values = new doubleArrayContainer();
		source.readValues(startDate, endDate, tsInterval, 2, 1, values);

		// Figure out the current day of records
		// Set initial counters and forward
		LocalDateTime dateTime = startDate;
		LocalDate queryDay = dateTime.toLocalDate();
		LocalDateTime limitDate = LocalDateTime.of(queryDay, LocalTime.MIDNIGHT).plusDays(1);
		int lastGoodRecord = 0;
		double runningSum = 0;
		double runningMin = Double.MAX_VALUE;
		double runningMax = -Double.MAX_VALUE;

		// Load em up
		for (double value : values.array) {
			// Values equal to -3.4028234663852886E38 are left out of the sums and extremes.
			if (!dateTime.isAfter(limitDate) && value != -3.4028234663852886E38) {
				lastGoodRecord++;
				runningSum += value;
				runningMin = Math.min(runningMin, value);
				runningMax = Math.max(runningMax, value);
			}

			// With a 60 minute step, the first day takes 00:00 through 24:00, 25 values. Each
			// later day takes 01:00 through 24:00, 24 values, since the midnight value is not
			// carried into the new day.
			if (dateTime.isBefore(limitDate)) {
				dateTime = dateTime.plusMinutes(tsInterval);
				continue;
			}

			// If we've reached the limit date and need to get the next day of records
			double qval;
			// A day with no counted values gets -3.4028234663852886E38 for all three outputs.
			if (lastGoodRecord > 0) {
				qval = runningSum / lastGoodRecord;
			} else {
				qval = -3.4028234663852886E38;
				runningMin = -3.4028234663852886E38;
				runningMax = -3.4028234663852886E38;
			}
			if (mean != null)
				mean.setDailyValue(queryDay, qval);
			if (min != null)
				min.setDailyValue(queryDay, runningMin);
			if (max != null)
				max.setDailyValue(queryDay, runningMax);

			// Set new counter for new day and then reset doubles
			queryDay = dateTime.toLocalDate();
			lastGoodRecord = 0;
			runningSum = 0;
			runningMin = Double.MAX_VALUE;
			runningMax = -Double.MAX_VALUE;
			limitDate = limitDate.plusDays(1);

			// And then we need to bump the date counter
			dateTime = dateTime.plusMinutes(tsInterval);
		}

		// finish up
		double qval;
		if (lastGoodRecord > 0) {
			qval = runningSum / lastGoodRecord;
		} else {
			qval = -3.4028234663852886E38;
			runningMin = -3.4028234663852886E38;
			runningMax = -3.4028234663852886E38;
		}
		if (mean != null)
			mean.setDailyValue(queryDay, qval);
		if (min != null)
			min.setDailyValue(queryDay, runningMin);
		if (max != null)
			max.setDailyValue(queryDay, runningMax);

		if (mean != null)
			mean.flush();
		if (min != null)
			min.flush();
		if (max != null)
			max.flush();

	}

	/**
	 * Minutes per step; a source interval of 0 falls back to the run's interval.
	 */
	private int getTimeStep() {
		int interval = source.getInterval();
		return interval != 0 ? interval : project.getInterval();
	}

	@Override
	public void aggregate(ManagedTimeSeries mean, ManagedTimeSeries min, ManagedTimeSeries max) {
		aggregateDaily(mean, min, max);
	}

	@Override
	public void aggregate(ManagedTimeSeries max) {
		aggregateDaily(null, null, max);
	}
}
