package hms.model.ensemble;

/** SKELETON */
public class EnsembleAnalysisListener {
}
