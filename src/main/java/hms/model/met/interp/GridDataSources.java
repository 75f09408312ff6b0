package hms.model.met.interp;

import hms.geo.adjust.GridDefinition;
import hms.model.met.MetRecord;

import java.util.List;

/**
 * Where the values interpolated for the records of a met model go: the points of the records'
 * basins, one per ungridded basin or the cells of a uniform grid over gridded ones.
 */
final class GridDataSources
{
	private GridDataSources()
	{
	}

	/**
	 * @param records the records
	 * @return the points the values are interpolated at
	 */
	static GridDefinition findGridDefinition(List<? extends MetRecord> records)
	{
		return (GridDefinition) BasinGridUtils.buildGrid(records);
	}

	/**
	 * Gridded basins take a grid of values, which is written over any grid of an earlier run.
	 *
	 * @param records the records
	 * @return true when any record's basin is gridded
	 */
	static boolean isOverwriteRequired(List<? extends MetRecord> records)
	{
		return !BasinGridUtils.noGriddedBasins(records);
	}
}
