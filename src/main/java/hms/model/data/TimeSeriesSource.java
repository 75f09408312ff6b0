package hms.model.data;

/**
 * SKELETON
 */
public class TimeSeriesSource {
}
