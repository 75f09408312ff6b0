package hms.model.data.grid.index;

/**
 * Whether a gridded method reads its grid directly or through an index.
 */
public enum IndexType {
	/** Indexed */
	INDEXED("Indexed"),
	/** None */
	NONE("None");

	private final String displayName;

	IndexType(String displayName) {
		this.displayName = displayName;
	}

	/** @return the name shown for this type */
	public String displayName() {
		return displayName;
	}

	/**
	 * @param name a name, as {@link #displayName()} gives it, or the constant's name
	 * @return the type, or {@link #NONE} for null or an unknown name
	 */
	public static IndexType fromDisplayName(String name) {
		for (IndexType type : values()) {
			if (type.displayName.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return NONE;
	}
}
