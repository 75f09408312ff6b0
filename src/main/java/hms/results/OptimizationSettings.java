/*
 * Holds an optimization trial's settings: a name, two objective identifiers, a maximize flag and
 * groups of search outcomes. Setters are package-private and readers public. The getX methods only
 * forward to the shorter accessors. The parameter list is created on first access, so callers
 * never receive null.
 */
package hms.results;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

public class OptimizationSettings
{
	private String name = "";
	private String objectiveId = "";
	private String objectiveType = "";
	private boolean maximize = false;

	private List<SearchResult> parameters;

	void setMaximize(boolean maximize)
	{
		this.maximize = maximize;
	}

	public boolean isMaximize()
	{
		return maximize;
	}

	/**
	 * The goal comes from the name, not from the maximize flag: only a name exactly equal to
	 * Maximize gives MAXIMIZE, and any other name gives MINIMIZE.
	 */
	public GoalType goalType()
	{
		if (name.equals("Maximize"))
		{
			return GoalType.MAXIMIZE;
		}

		return GoalType.MINIMIZE;
	}

	protected void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Looks up objectiveType by internal name, whereas objectiveKind looks up objectiveId by name
	 * in a different ObjectiveType enum.
	 */
	public hms.model.optimization.ObjectiveType objective()
	{
		return hms.model.optimization.ObjectiveType.fromInternalName(objectiveType);
	}

	void setObjectiveId(String id)
	{
		objectiveId = id;
	}

	public hms.model.objective.ObjectiveType objectiveKind()
	{
		return hms.model.objective.ObjectiveType.fromName(objectiveId);
	}

	void setObjectiveType(String type)
	{
		objectiveType = type;
	}

	/**
	 * Scans groups in list order and each group's targets in order, returning the first target
	 * whose name and index both match, or null when none does.
	 */
	public ObjectiveTarget findParameter(String name, int index)
	{
		for (SearchResult summary : parameterList())
		{
			for (ObjectiveTarget target : summary.targets)
			{
				if (target.name.equals(name) && target.index == index)
				{
					return target;
				}
			}
		}

		return null;
	}

	List<SearchResult> parameterList()
	{
		if (parameters == null)
		{
			parameters = new ArrayList<>();
		}

		return parameters;
	}

	public SearchResult firstParameterGroup()
	{
		// Returns null for an empty list instead of throwing.
		return parameterList().isEmpty() ? null : parameterList().get(0);
	}

	/**
	 * Same as {@link #goalType()}.
	 */
	public GoalType getGoalType()
	{
		return goalType();
	}

	/**
	 * Same as {@link #objective()}.
	 */
	public hms.model.optimization.ObjectiveType getObjective()
	{
		return objective();
	}

	/**
	 * Same as {@link #objectiveKind()}.
	 */
	public hms.model.objective.ObjectiveType getObjectiveKind()
	{
		return objectiveKind();
	}

	/**
	 * Same as {@link #firstParameterGroup()}.
	 */
	public SearchResult getSearchResult()
	{
		return firstParameterGroup();
	}

	/**
	 * @return the outcomes of the trial's searches, in the order the file lists them
	 */
	public List<SearchResult> getParameterList()
	{
		return parameterList();
	}
}
