/*
 * Runs the gage-based interpolation for interpolated wind speed: for each record changed since the
 * run's simulation start, it has that record's wind component interpolate itself against the run.
 */
package hms.model.met.wind;

import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class GageInterpolatedWindSpeed extends GageWindMet
{
	public GageInterpolatedWindSpeed(MeteorologicModel model)
	{
		super(model);
	}

	@Override
	public void applyRecords(List<? extends MetRecord> records, String alternativePath, Set<Measure> changedMeasures)
	{
		AbstractComputeRun run = getProject();
		ZonedDateTime runtime = run.getSimStart();
		// When the simulation start is after the latest modification of all records, nothing
		// changed and every record is skipped.
		if(runtime != null && runtime.isAfter(computeLastModifiedTime(records)))
		{
			return;
		}
		List<MetRecord> list = new ArrayList<>();
		for(MetRecord model : records)
		{
			// One reused single-item list lets the same last-modified check run per record, so
			// unchanged records are skipped individually.
			list.clear();
			list.add(model);
			if(runtime != null && runtime.isAfter(computeLastModifiedTime(list)))
			{
				continue;
			}
			// Every record's wind element must be an InterpolatedWind whose delegate is an
			// InterpolatedWindDelegate; otherwise these casts throw ClassCastException.
			InterpolatedWind wrapper = (InterpolatedWind)model.getWindSpeedElement();
			((InterpolatedWindDelegate)wrapper.getDelegate()).interpolate(run);
			Thread.yield();
		}
	}
}
