package hms.model.met.interp;

import java.util.Comparator;
import java.util.Objects;

/**
 * The cell size of a grid in its spatial reference. Resolutions order by cell width, then cell
 * height, then reference, so equal cells of one reference fall together.
 */
public class GridResolution implements Comparable<GridResolution>
{
	private static final Comparator<GridResolution> ORDER = Comparator
			.comparingDouble(GridResolution::getCellWidth)
			.thenComparingDouble(GridResolution::getCellHeight)
			.thenComparing(GridResolution::getSpatialRef, Comparator.nullsFirst(Comparator.naturalOrder()));

	private final double cellWidth;
	private final double cellHeight;
	private final String spatialRef;

	/**
	 * @param cellWidth the width of a cell
	 * @param cellHeight the height of a cell
	 * @param spatialRef the spatial reference of the grid
	 */
	public GridResolution(double cellWidth, double cellHeight, String spatialRef)
	{
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.spatialRef = spatialRef;
	}

	/**
	 * @return the width of a cell
	 */
	public double getCellWidth()
	{
		return cellWidth;
	}

	/**
	 * @return the height of a cell
	 */
	public double getCellHeight()
	{
		return cellHeight;
	}

	/**
	 * @return the spatial reference of the grid
	 */
	public String getSpatialRef()
	{
		return spatialRef;
	}

	@Override
	public int compareTo(GridResolution other)
	{
		return ORDER.compare(this, other);
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof GridResolution resolution && compareTo(resolution) == 0;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(cellWidth, cellHeight, spatialRef);
	}
}
