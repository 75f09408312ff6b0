package hms.model.met.depthArea;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinElement;

/**
 * Watches the project for a hypothetical storm: when the basin model of the storm's computation
 * point is renamed, the point follows it, and when that basin model is deleted, the point is
 * cleared.
 */
public class StormDataEvaluator extends ProjectListenerAdapter
{
	private final HypotheticalStorm storm;

	/**
	 * @param storm the storm
	 * @param project the project watched
	 */
	public StormDataEvaluator(HypotheticalStorm storm, Project project)
	{
		super(project);
		this.storm = storm;
	}

	@Override
	public void onRenamed(String originalName, String newName)
	{
		BasinElement point = storm.getComputationPoint();
		if (point != null && !point.isEmpty() && originalName.equals(point.getBasinName()))
		{
			storm.setComputationPoint(new BasinElement(newName, point.getElementName()));
		}
	}

	@Override
	public void onDeleted(String originalName)
	{
		BasinElement point = storm.getComputationPoint();
		if (point != null && !point.isEmpty() && originalName.equals(point.getBasinName()))
		{
			storm.setComputationPoint(BasinElement.empty());
		}
	}
}
