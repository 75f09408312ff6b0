package hms.model.met.depthArea;

import hms.ParameterValue;

/**
 * One pattern of an area-dependent storm: the name of a percent pattern and the storm area it is
 * meant for.
 */
public class AreaPattern
{
	private final ParameterValue area;
	private final String patternName;

	/**
	 * @param area the storm area the pattern is meant for
	 * @param patternName the name of the percent pattern
	 */
	public AreaPattern(ParameterValue area, String patternName)
	{
		this.area = new ParameterValue(area);
		this.patternName = patternName == null ? "" : patternName;
	}

	/**
	 * @return the storm area the pattern is meant for
	 */
	public ParameterValue getArea()
	{
		return area;
	}

	/**
	 * @return the name of the percent pattern
	 */
	public String getPatternName()
	{
		return patternName;
	}

	/**
	 * @return true when the area is given and not negative, and a pattern is named
	 */
	public boolean isValid()
	{
		return area.isDefined() && area.value() >= 0.0 && !patternName.isBlank();
	}
}
