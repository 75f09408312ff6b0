package hms.model.data;

/**
 * The type of a record that a model can depend on: a gage type for time-series records, or a data
 * type for paired data and grids. The kind tells the three apart, so that a dependency can be
 * resolved against the right store.
 */
public interface GageMetadata {

	/** Kind of a time-series (gage) record. */
	int GAGE = 0;

	/** Kind of a paired data record. */
	int PAIRED_DATA = 1;

	/** Kind of a grid record. */
	int GRID = 2;

	/**
	 * @return {@link #GAGE}, {@link #PAIRED_DATA} or {@link #GRID}
	 */
	int getKind();

	/**
	 * @return the number of decimal places that values of this type are shown with
	 */
	default int getPrecision() {
		return 0;
	}

	/** @return the kind, as {@link #getKind()} */
	default int getDataKind() {
		return getKind();
	}

	/** @return the kind, as {@link #getKind()} */
	default int getIndex() {
		return getKind();
	}

	/** @return the kind, as {@link #getKind()} */
	default int getType() {
		return getKind();
	}

	/** @return the kind, as {@link #getKind()} */
	default int getCode() {
		return getKind();
	}

	/** @return the kind, as {@link #getKind()} */
	default int getCategory() {
		return getKind();
	}
}
