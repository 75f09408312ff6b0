/*
 * Picks the daily aggregation strategy for a series source from its DssDataType; callers then use
 * one of the two aggregate overloads.
 */
package hms.model.data.aggregation;

import hec.heclib.dss.DssDataType;

import hms.model.data.ManagedTimeSeries;
import hms.model.data.gage.SeriesSource;
import hms.model.project.AbstractComputeRun;

public interface DailyAggregator {

	void aggregate(ManagedTimeSeries mean, ManagedTimeSeries min, ManagedTimeSeries max);

	void aggregate(ManagedTimeSeries max);

	/**
	 * Instantaneous data goes to InstantAggregator, and cumulative or averaged period data goes to
	 * PeriodAggregator; any other type throws IllegalArgumentException.
	 */
	static DailyAggregator create(SeriesSource source, AbstractComputeRun project) {
		DssDataType type = source.getDataType();
		if (type == DssDataType.INST_VAL) {
			return InstantAggregator.create(source, project);
		} else if (type == DssDataType.PER_CUM || type == DssDataType.PER_AVER) {
			return PeriodAggregator.create(source, project);
		} else {
			throw new IllegalArgumentException("Data type " + type + " is not supported");
		}
	}

}
