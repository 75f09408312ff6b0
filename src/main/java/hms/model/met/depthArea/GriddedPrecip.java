package hms.model.met.depthArea;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.GeometryIndexCache;
import hms.model.ModelException;
import hms.model.Parameter;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataStore;
import hms.model.data.PrecipGageGroup;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridDataSet;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.project.AbstractComputeRun;
import hms.grid.FloatGrid;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Gridded precipitation: the depth of each cell of a subbasin in a time step is read from a
 * precipitation grid record for that step, at the cells that cover the cell's shape.
 */
public class GriddedPrecip extends PrecipitationMethod
{
	private String gridName = "";
	private GeometryIndexCache sampler;

	/**
	 * @param parent the meteorologic model
	 */
	GriddedPrecip(MeteorologicModel parent)
	{
		super(parent);
	}

	/**
	 * @param source the method to copy
	 * @param parent the meteorologic model of the copy
	 */
	GriddedPrecip(GriddedPrecip source, MeteorologicModel parent)
	{
		super(source, parent);
		gridName = source.gridName;
	}

	/**
	 * The method has no parameter a run may vary, so every name is unknown.
	 *
	 * @param name the name of a parameter
	 * @param decimals the precision of the copy
	 * @return never
	 */
	public static Parameter<?> createParameter(String name, int decimals)
	{
		return copyParameter(List.of(), name, decimals, PrecipMethodType.GRIDDED_PRECIP);
	}

	@Override
	public PrecipMethodType getMethod()
	{
		return PrecipMethodType.GRIDDED_PRECIP;
	}

	/**
	 * Chooses the precipitation grid by name.
	 *
	 * @param name the name of the grid
	 */
	public void setMetName(String name)
	{
		gridName = name == null ? "" : name;
		sampler = null;
		setHidden(true);
	}

	/**
	 * @return the name of the precipitation grid, empty while none is chosen
	 */
	public String getGridName()
	{
		return gridName;
	}

	/**
	 * @return the precipitation grid, or null when the data store has none of its name
	 */
	private GridDataSet gridData()
	{
		return DataStore.getInstance().getGridData(gridName, DataType.PRECIPITATION);
	}

	/**
	 * The whole precipitation of the grid over the run the model computes, or over the grid's
	 * own span without a run.
	 *
	 * @return the grid of depths
	 */
	public FloatGrid toFloatGrid()
	{
		GridDataSet data = gridData();
		if (data == null)
		{
			postMessage(24253, new Object[] {gridName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException();
		}
		AbstractComputeRun run = getProject();
		LocalDateTime start = run != null ? run.getStartTime() : data.getStartTime().toLocalDateTime();
		LocalDateTime end = run != null ? run.getEndTime() : data.getEndTime().toLocalDateTime();
		return data.getGrid(start, end, getUnitSystem());
	}

	@Override
	public double getValue(SpatialElement element, TimeStep step)
	{
		return getValues(new SpatialElement[] {element}, step)[0];
	}

	/**
	 * Reads each place's depth in a time step from the grid record of that step.
	 *
	 * @param elements the places
	 * @param step the time step
	 * @return the depths, in the places' order; the missing marker where the grid has none
	 */
	@Override
	public double[] getValues(SpatialElement[] elements, TimeStep step)
	{
		GridDataSet data = gridData();
		if (data == null)
		{
			postMessage(24253, new Object[] {gridName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException();
		}
		FloatGrid grid = data.getGrid(step.getStart(), step.getEnd(), getUnitSystem());
		GeometryIndexCache cells = sampler;
		if (cells == null || !cells.isValid())
		{
			cells = new GeometryIndexCache(data.getGridDefinition());
			sampler = cells;
		}
		double[] values = new double[elements.length];
		for (int i = 0; i < elements.length; i++)
		{
			values[i] = grid == null ? PrecipComputation.MISSING : grid.valueAt(cells.getIndices(elements[i]));
		}
		return values;
	}

	/**
	 * The subbasins of a gridded method keep no data of their own: their cells read the grid.
	 *
	 * @param station the station
	 * @return the station's computation
	 */
	@Override
	public PrecipComputation createComputation(MetStation station)
	{
		return new PrecipComputation(getUnitSystem(), station)
		{
			@Override
			public PrecipMethodType getPrecipType()
			{
				return PrecipMethodType.GRIDDED_PRECIP;
			}
		};
	}

	@Override
	public PrecipComputation createComputationFrom(PrecipComputation from, MetStation station, PrecipGageGroup parent)
	{
		return createComputation(station);
	}

	/**
	 * Reads the method's block: the name of the grid.
	 *
	 * @param lines the lines of the block
	 */
	public void loadParameters(List<ParameterLine> lines)
	{
		for (ParameterLine line : lines)
		{
			if (line.done)
			{
				continue;
			}
			if (line.key.equalsIgnoreCase("GridName"))
			{
				gridName = line.value;
				line.done = true;
			}
			else if (line.key.equalsIgnoreCase("End"))
			{
				line.done = true;
				break;
			}
		}
	}

	@Override
	public int writeReport(PrintWriter out)
	{
		out.println();
		out.println("Precip Method Parameters: " + getMethod().toString());
		writeModifiedInfo(out);
		out.println("     Grid Name: " + gridName);
		out.println("End:");
		return super.writeReport(out);
	}

	@Override
	public int sumCounts(List<MetStation> stations)
	{
		if (gridData() == null)
		{
			postMessage(24253, new Object[] {gridName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return 1 + super.sumCounts(stations);
		}
		return super.sumCounts(stations);
	}

	@Override
	public int applyRange(String name, String newName, DataType type)
	{
		if (DataType.PRECIPITATION.equals(type) && name.equals(gridName))
		{
			if (newName != null && !newName.isEmpty())
			{
				setMetName(newName);
			}
			return 1;
		}
		return 0;
	}

	@Override
	public void collectItems(DataChangeSet changes)
	{
		if (!gridName.isEmpty())
		{
			changes.add(new DataChange(changes, gridName, DataType.PRECIPITATION));
		}
	}
}
