package hms.model.met.depthArea;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * A storm pattern the user specifies as a percent pattern: a table of the cumulative percent of
 * the depth against the percent of the storm's duration. The duration is the user's too.
 */
public class SpecifiedPattern extends StormPattern
{
	private String patternName = "";

	/**
	 * @param storm the storm the pattern belongs to
	 */
	public SpecifiedPattern(HypotheticalStorm storm)
	{
		super(storm, ScsPattern.DAY);
	}

	/**
	 * @param source the pattern to copy
	 * @param storm the storm of the copy
	 */
	public SpecifiedPattern(SpecifiedPattern source, HypotheticalStorm storm)
	{
		super(source, storm);
		patternName = source.patternName;
	}

	@Override
	public PatternKind getStormType()
	{
		return PatternKind.SPECIFIED_PATTERN;
	}

	/**
	 * @return the name of the percent pattern, empty when none is chosen
	 */
	public String getPatternName()
	{
		return patternName;
	}

	/**
	 * Chooses the percent pattern and tells the listeners when it changed.
	 *
	 * @param name the name of the pattern
	 */
	@Override
	public void setPatternName(String name)
	{
		String value = name == null ? "" : name;
		if (value.equals(patternName))
		{
			return;
		}
		patternName = value;
		for (TemporalPatternListener listener : copyListeners())
		{
			if (listener instanceof SpecifiedPatternListener specified)
			{
				specified.patternNameChanged(value);
			}
		}
		getStorm().setHidden(true);
	}

	private RatingTable findPattern()
	{
		return patternName.isEmpty() ? null : DataStore.find(patternName, DataType.PERCENT_PATTERN);
	}

	@Override
	protected double cumulativeFraction(double minutes)
	{
		RatingTable table = findPattern();
		double length = getDuration().value();
		if (table == null || length <= 0.0)
		{
			return minutes >= length ? 1.0 : 0.0;
		}
		return table.interpolate(100.0 * minutes / length, 1) / 100.0;
	}

	@Override
	public int validate(MessagePoster poster)
	{
		if (findPattern() == null)
		{
			poster.postMessage(23406, new Object[] {patternName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return 1;
		}
		return 0;
	}

	@Override
	public void loadParameters(List<ParameterLine> lines)
	{
		super.loadParameters(lines);
		for (ParameterLine line : lines)
		{
			if (!line.done && ParamId.fromString(line.key) == ParamId.STORM_PATTERN)
			{
				patternName = line.value;
				line.done = true;
			}
		}
	}

	@Override
	public void writeReport(PrintWriter out)
	{
		super.writeReport(out);
		if (!patternName.isEmpty())
		{
			out.println("     " + ParamId.STORM_PATTERN.getInternalName() + ": " + patternName);
		}
	}

	@Override
	public void collectItems(DataChangeSet changes)
	{
		if (!patternName.isEmpty())
		{
			changes.add(new DataChange(changes, patternName, DataType.PERCENT_PATTERN, findPattern()));
		}
	}

	@Override
	public int applyRange(String name, String newName, DataType type)
	{
		if (DataType.PERCENT_PATTERN.equals(type) && !patternName.isEmpty()
				&& DataPaths.getCollator().equals(name, patternName))
		{
			if (newName != null && !newName.isEmpty())
			{
				setPatternName(newName);
			}
			return 1;
		}
		return 0;
	}
}
