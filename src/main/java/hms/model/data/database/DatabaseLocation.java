package hms.model.data.database;

/**
 * SKELETON
 */
public class DatabaseLocation {
}
