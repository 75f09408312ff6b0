package hms.model.met.depthArea;

/** SKELETON-MET1 */
public class StormDataEvaluator extends hms.model.ProjectListenerAdapter {
}
