package hms.model.data;

import java.text.Collator;

/**
 * Orders names as lists show them.
 */
public final class NameSorter {

	private NameSorter() {
	}

	/** @return the name collator */
	public static Collator getComparator() {
		return DataPaths.nameComparator();
	}
}
