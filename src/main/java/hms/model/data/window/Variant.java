package hms.model.data.window;

import hms.model.data.grid2.RecordLocation;

/**
 * One variant of a data record: a named other place (file and pathname) its values are read from,
 * with the model location the variant is linked to.
 */
public final class Variant {

	private final String key;
	private final RecordLocation source;
	private final DataLocationBuilder location;

	private Variant(String key, RecordLocation source, DataLocationBuilder location) {
		this.key = key;
		this.source = source;
		this.location = location;
	}

	/**
	 * Returns a variant.
	 *
	 * @param key the variant's name
	 * @param source where its values are kept
	 * @param location the model location it is linked to
	 * @return the variant
	 */
	public static Variant of(String key, RecordLocation source, DataLocationBuilder location) {
		return new Variant(key, source, location);
	}

	/** @return the variant's name */
	public String getKey() {
		return key;
	}

	/** @return where its values are kept */
	public RecordLocation getSource() {
		return source;
	}

	/**
	 * @param newLocation the new link
	 * @return a copy with another link
	 */
	Variant withLocation(DataLocationBuilder newLocation) {
		return new Variant(key, source, newLocation);
	}
}
