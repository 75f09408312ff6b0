package hms.model.analysis;

/** SKELETON */
public class DepthAreaAnalysisManager {
}
