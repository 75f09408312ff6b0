package hms.model.data.grid.index;

/**
 * Whether a gridded method reads its grid directly or through an index.
 */
public enum IndexType {
	/** Indexed */
	INDEXED,
	/** None */
	NONE;
}
