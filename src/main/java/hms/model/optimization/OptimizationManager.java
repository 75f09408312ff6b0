package hms.model.optimization;
public class OptimizationManager {
    public OptimizationManager(hms.model.Project p) {}
}
