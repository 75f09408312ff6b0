package hms.model.data.database;

/**
 * Where a model's values are kept in a database: the database file and the table.
 */
public final class DatabaseLocation {

	private final String path;
	private final String tableName;

	/**
	 * @param path the database file
	 * @param tableName the table
	 */
	public DatabaseLocation(String path, String tableName) {
		this.path = path;
		this.tableName = tableName;
	}

	/** @return the database file */
	public String getPath() {
		return path;
	}

	/** @return the table */
	public String getTableName() {
		return tableName;
	}
}
