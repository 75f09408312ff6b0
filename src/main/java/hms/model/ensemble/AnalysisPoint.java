package hms.model.ensemble;

/** SKELETON */
public class AnalysisPoint extends hms.model.AnalysisPoint {
}
