package hms.model.met;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;

import java.util.TimeZone;

/**
 * Keeps the radiation a meteorologic model has computed in step with the project: radiation
 * depends on the sun's position and so on the project's time zone, and a change of the time zone
 * marks every subbasin of the model for a new compute.
 */
public class RadiationCache extends ProjectListenerAdapter
{
	private MeteorologicModel model;

	/**
	 * @param model the meteorologic model
	 * @param project the project watched, or null
	 */
	public RadiationCache(MeteorologicModel model, Project project)
	{
		super(project);
		this.model = model;
	}

	@Override
	public void onTimeZoneChanged(TimeZone newTimeZone)
	{
		if (model != null)
		{
			model.listSubbasins().forEach(MetStation::markStale);
		}
	}

	/**
	 * Stops watching the project.
	 */
	public void dispose()
	{
		detach();
		model = null;
	}
}
