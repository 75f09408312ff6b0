package hms.model.met.interp;

import hec.heclib.dss.DssDataType;
import hec.heclib.grid.GridInfo;

import hms.grid.GridGeometry;

/**
 * Describes a grid of interpolated values as the record file keeps grids: its lower-left cell
 * counted in cells from the origin of its reference, its size in cells, its cell size, its
 * reference, and the units and kind of its values.
 */
final class GridInfoFactory
{
	private GridInfoFactory()
	{
	}

	/**
	 * @param grid the grid
	 * @param units the unit label of the values
	 * @param type the kind of values
	 * @return the description
	 */
	static GridInfo createGridInfo(GridGeometry grid, String units, DssDataType type)
	{
		GridInfo info = new GridInfo();
		double size = grid.getCellWidth();
		info.setCellInfo((int) Math.round(grid.getOriginX() / size), (int) Math.round(grid.getOriginY() / size),
				grid.getColumns(), grid.getRows(), (float) size);
		info.setSpatialReference(grid.getSpatialRef());
		info.setDataUnits(units);
		info.setDataType(type);
		return info;
	}
}
