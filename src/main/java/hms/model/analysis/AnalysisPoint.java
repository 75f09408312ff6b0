package hms.model.analysis;

/** SKELETON */
public class AnalysisPoint {
}
