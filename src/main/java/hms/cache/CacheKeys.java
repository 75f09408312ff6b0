package hms.cache;

import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;

/**
 * The keys that grids are found under in a store: their type and their name.
 */
public final class CacheKeys {

	private CacheKeys() {
	}

	/**
	 * @param grid a grid
	 * @return the key it is found under
	 */
	public static KeyValueRecord.Key keyOf(DataReference grid) {
		return KeyValueRecord.key(grid.getType(), grid.getName());
	}

	/**
	 * @param type a grid type
	 * @param name a grid's name
	 * @return the key of a grid of that type and name
	 */
	public static KeyValueRecord.Key keyOf(DataType type, String name) {
		return KeyValueRecord.key(type, name);
	}
}
