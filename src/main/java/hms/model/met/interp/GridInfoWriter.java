package hms.model.met.interp;

import hec.heclib.grid.GridInfo;

/**
 * A sink that writes grids and can describe them.
 */
public interface GridInfoWriter
{
	/**
	 * @return the description of the grids written, or null before any
	 */
	GridInfo gridInfo();
}
