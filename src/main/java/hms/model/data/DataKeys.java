package hms.model.data;

import java.text.Collator;

/**
 * How the keys of data items are compared.
 */
public final class DataKeys {

	private DataKeys() {
	}

	/**
	 * Temperature grids are named as other records are, so their keys compare as names do.
	 *
	 * @return the name collator
	 */
	public static Collator temperatureKey() {
		return DataPaths.nameComparator();
	}
}
