package hms.model.data.results;

/**
 * SKELETON
 */
public class StatisticData {
}
