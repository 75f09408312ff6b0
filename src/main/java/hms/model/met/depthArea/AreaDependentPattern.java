package hms.model.met.depthArea;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A storm pattern chosen by the storm's area: each percent pattern is meant for an area, and the
 * storm takes the pattern of its area, interpolated linearly between the patterns of the areas on
 * either side. Below the smallest area and above the largest, the nearest pattern holds.
 */
public class AreaDependentPattern extends StormPattern
{
	private final List<AreaPattern> patterns = new ArrayList<>();

	/**
	 * @param storm the storm the pattern belongs to
	 */
	public AreaDependentPattern(HypotheticalStorm storm)
	{
		super(storm, ScsPattern.DAY);
	}

	/**
	 * @param source the pattern to copy
	 * @param storm the storm of the copy
	 */
	public AreaDependentPattern(AreaDependentPattern source, HypotheticalStorm storm)
	{
		super(source, storm);
		patterns.addAll(source.patterns);
	}

	@Override
	public PatternKind getStormType()
	{
		return PatternKind.AREA_DEPENDENT_PATTERN;
	}

	/**
	 * @return the patterns, ordered by area
	 */
	public List<AreaPattern> getPatterns()
	{
		return new ArrayList<>(patterns);
	}

	/**
	 * Replaces the patterns and tells the listeners.
	 *
	 * @param list the new patterns
	 */
	public void setPatterns(ArrayList<AreaPattern> list)
	{
		patterns.clear();
		patterns.addAll(list);
		patterns.sort(Comparator.comparingDouble(p -> p.getArea().value()));
		for (TemporalPatternListener listener : copyListeners())
		{
			if (listener instanceof AreaDependentPatternListener method)
			{
				method.patternsChanged();
			}
		}
		getStorm().setHidden(true);
	}

	private double fractionOf(AreaPattern pattern, double minutes)
	{
		RatingTable table = DataStore.find(pattern.getPatternName(), DataType.PERCENT_PATTERN);
		double length = getDuration().value();
		if (table == null || length <= 0.0)
		{
			return minutes >= length ? 1.0 : 0.0;
		}
		return table.interpolate(100.0 * minutes / length, 1) / 100.0;
	}

	@Override
	protected double cumulativeFraction(double minutes)
	{
		if (patterns.isEmpty())
		{
			return 0.0;
		}
		double area = getStorm().getAreaValue().value();
		AreaPattern first = patterns.get(0);
		AreaPattern last = patterns.get(patterns.size() - 1);
		if (area <= first.getArea().value())
		{
			return fractionOf(first, minutes);
		}
		if (area >= last.getArea().value())
		{
			return fractionOf(last, minutes);
		}
		int i = 1;
		while (patterns.get(i).getArea().value() < area)
		{
			i++;
		}
		AreaPattern lower = patterns.get(i - 1);
		AreaPattern upper = patterns.get(i);
		double weight = (area - lower.getArea().value()) / (upper.getArea().value() - lower.getArea().value());
		double low = fractionOf(lower, minutes);
		return low + weight * (fractionOf(upper, minutes) - low);
	}

	@Override
	public int validate(MessagePoster poster)
	{
		int count = 0;
		if (patterns.isEmpty())
		{
			poster.postMessage(23406, new Object[] {""}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return 1;
		}
		for (AreaPattern pattern : patterns)
		{
			if (!pattern.isValid() || DataStore.find(pattern.getPatternName(), DataType.PERCENT_PATTERN) == null)
			{
				poster.postMessage(23406, new Object[] {pattern.getPatternName()}, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				count++;
			}
		}
		return count;
	}

	@Override
	public void loadParameters(List<ParameterLine> lines)
	{
		super.loadParameters(lines);
		ArrayList<AreaPattern> read = new ArrayList<>();
		ParameterValue area = null;
		for (ParameterLine line : lines)
		{
			if (line.done)
			{
				continue;
			}
			if (line.key.equalsIgnoreCase("PatternArea"))
			{
				area = new ParameterValue(getStorm().getAreaValue());
				area.setValue(line.value, 2);
				line.done = true;
			}
			else if (line.key.equalsIgnoreCase("PatternName") && area != null)
			{
				read.add(new AreaPattern(area, line.value));
				area = null;
				line.done = true;
			}
		}
		patterns.clear();
		patterns.addAll(read);
		patterns.sort(Comparator.comparingDouble(p -> p.getArea().value()));
	}

	@Override
	public void writeReport(PrintWriter out)
	{
		super.writeReport(out);
		for (AreaPattern pattern : patterns)
		{
			out.println("     Pattern Area: " + pattern.getArea());
			out.println("     Pattern Name: " + pattern.getPatternName());
		}
	}

	/**
	 * Counts the areas whose percent pattern is the data set, and renames their pattern, so that
	 * the storm still finds the pattern's data under its new name.
	 */
	@Override
	public int applyRange(String name, String newName, DataType type)
	{
		if (!DataType.PERCENT_PATTERN.equals(type))
		{
			return 0;
		}
		int count = 0;
		ArrayList<AreaPattern> renamed = new ArrayList<>();
		for (AreaPattern pattern : patterns)
		{
			if (DataPaths.getCollator().equals(name, pattern.getPatternName()))
			{
				count++;
				if (newName != null && !newName.isEmpty())
				{
					pattern = new AreaPattern(pattern.getArea(), newName);
				}
			}
			renamed.add(pattern);
		}
		if (count > 0 && newName != null && !newName.isEmpty())
		{
			setPatterns(renamed);
		}
		return count;
	}

	@Override
	public void collectItems(DataChangeSet changes)
	{
		for (AreaPattern pattern : patterns)
		{
			changes.add(new DataChange(changes, pattern.getPatternName(), DataType.PERCENT_PATTERN,
					DataStore.find(pattern.getPatternName(), DataType.PERCENT_PATTERN)));
		}
	}
}
