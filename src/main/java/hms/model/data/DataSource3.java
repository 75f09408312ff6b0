package hms.model.data;

/**
 * SKELETON
 */
public class DataSource3 {
}
