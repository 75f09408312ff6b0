package hms.cache;

import hms.model.data.grid.DataReference;

/**
 * A grid of a store together with the key it is found under.
 */
public final class ModelRecord extends KeyValueRecord {

	private ModelRecord(DataReference grid) {
		super(CacheKeys.keyOf(grid), grid);
	}

	/**
	 * @param grid a grid
	 * @return the grid, wrapped with its key
	 */
	public static ModelRecord of(DataReference grid) {
		return new ModelRecord(grid);
	}
}
