package hms.model.met.depthArea;

import hms.model.met.MetStation;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * A subbasin's share of the standard project storm: its transposition coefficient, by which the
 * storm's index precipitation is multiplied for the subbasin.
 */
public class StandardProjectSubbasinData extends PrecipComputation
{
	private final StandardProjectPrecip storm;
	private double coefficient = 1.0;

	/**
	 * @param unitSystem the unit system of the storm's parameters
	 * @param station the station of the subbasin
	 * @param storm the storm
	 */
	public StandardProjectSubbasinData(int unitSystem, MetStation station, StandardProjectPrecip storm)
	{
		super(unitSystem, station);
		this.storm = storm;
	}

	/**
	 * @param source the data to copy
	 * @param station the station of the copy
	 * @param storm the storm of the copy
	 */
	public StandardProjectSubbasinData(StandardProjectSubbasinData source, MetStation station, StandardProjectPrecip storm)
	{
		super(source, station);
		this.storm = storm;
		coefficient = source.coefficient;
	}

	@Override
	public PrecipMethodType getPrecipType()
	{
		return PrecipMethodType.STANDARD_PROJECT;
	}

	@Override
	public void loadParameters(List<ParameterLine> lines)
	{
		for (ParameterLine line : lines)
		{
			if (!line.done && line.key.equalsIgnoreCase("TranspositionCoefficient"))
			{
				coefficient = Double.parseDouble(line.value.trim());
				line.done = true;
			}
		}
	}

	@Override
	public void writeParameters(PrintWriter out)
	{
		out.println("     Transposition Coefficient: " + coefficient);
	}

	@Override
	protected double[] computeDepths(LocalDateTime start, int interval, int count)
	{
		return storm.increments(coefficient, interval, count);
	}
}
