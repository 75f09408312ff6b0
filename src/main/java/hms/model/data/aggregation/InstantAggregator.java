/*
 * Reduces an instantaneous series to daily mean, minimum and maximum values over the compute run's
 * days. aggregateDaily reads every value in one call, from the first run day's midnight to the
 * midnight after the last run day. It then walks the array, stepping a clock by the time step, and
 * writes each finished day to whichever output series are non-null before flushing them. Both
 * aggregate overloads share this path; the single-argument one fills only the maximum.
 */
package hms.model.data.aggregation;

import hec.heclib.util.doubleArrayContainer;

import hms.model.data.ManagedTimeSeries;
import hms.model.data.gage.SeriesSource;
import hms.model.project.AbstractComputeRun;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

class InstantAggregator implements DailyAggregator {

	private final SeriesSource source;
	private final AbstractComputeRun project;

	private InstantAggregator(SeriesSource source, AbstractComputeRun project) {
		this.source = source;
		this.project = project;
	}
	
	static InstantAggregator create(SeriesSource source, AbstractComputeRun project) {
		return new InstantAggregator(source,project);
	}
	
	/**
	 * Timestamps are counted, not read: each value is taken to sit one time step after the
	 * previous one, starting at startDate, so the array must begin there and be evenly spaced.
	 */
	private void aggregateDaily(ManagedTimeSeries mean, ManagedTimeSeries min, ManagedTimeSeries max) {
		// Get the start and end times
		int tsInterval = getTimeStep();
		LocalDateTime start = project.getStartTime();
		LocalDateTime end = project.getEndTime();

		LocalDateTime startDate = LocalDateTime.of(start.toLocalDate(), LocalTime.MIDNIGHT);
		LocalDateTime endDate = LocalDateTime.of(end.toLocalDate(), LocalTime.MIDNIGHT).plusDays(1);

		// Read all the values into one container
		doubleArrayContainer values = new doubleArrayContainer();
		source.readValues(startDate,endDate,tsInterval,2,0,values);

		// Figure out the current day of records
		// Set initial counters and forward
		LocalDateTime dateTime = startDate;
		LocalDate queryDay = dateTime.toLocalDate();
		LocalDateTime limitDate = LocalDateTime.of(queryDay,LocalTime.MIDNIGHT).plusDays(1);
		int lastGoodRecord = 0;
		double runningSum = 0;
		// The extremes start at opposite ends of the double range so the first counted value
		// replaces both.
		double runningMin = Double.MAX_VALUE;
		double runningMax = -Double.MAX_VALUE;

		// Load em up
		for (double value : values.array) {
			// Values equal to -3.4028234663852886E38 are left out of the sums and extremes. A
			// value on the day's closing midnight is counted here and, after the rollover below,
			// counted again for the next day. With a 60 minute step, each day therefore takes 25
			// values, 00:00 through 24:00.
			if (!dateTime.isAfter(limitDate) && value != -3.4028234663852886E38) {
				lastGoodRecord++;
				runningSum += value;
				runningMin = Math.min(runningMin, value);
				runningMax = Math.max(runningMax, value);
			}
			
			if (dateTime.isBefore(limitDate)) {
				dateTime = dateTime.plusMinutes(tsInterval);
				continue;
			}
			
			// If we've reached the limit date and need to get the next day of records
			double qval;
			// A day with no counted values writes -3.4028234663852886E38 for mean, min and max,
			// instead of dividing by zero or leaving the starting extremes.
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
			if(max != null)
				max.setDailyValue(queryDay, runningMax);

			// Set new counter for new day and then reset doubles
			queryDay = dateTime.toLocalDate();
			lastGoodRecord = 0;
			runningSum = 0;
			runningMin = Double.MAX_VALUE;
			runningMax = -Double.MAX_VALUE;
			limitDate = limitDate.plusDays(1);

			// And then we need to add in the current record and bump the date counter
			if (!dateTime.isAfter(limitDate) && value != -3.4028234663852886E38) {
				lastGoodRecord++;
				runningSum += value;
				runningMin = Math.min(runningMin, value);
				runningMax = Math.max(runningMax, value);
			}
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
		if(max != null)
			max.setDailyValue(queryDay, runningMax);
		
		// The outputs are flushed once, after every day has been set.
		if (mean != null)
			mean.flush();
		if (min != null)
			min.flush();
		if (max != null)
			max.flush();

	}
	
	/**
	 * Time step in minutes, as used by plusMinutes; a source interval of 0 falls back to the run's
	 * interval.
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
		aggregateDaily(null,null,max);
	}

}
