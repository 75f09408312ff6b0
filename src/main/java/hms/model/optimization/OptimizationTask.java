package hms.model.optimization;
import hms.model.Project;
public abstract class OptimizationTask extends hms.model.project.AbstractComputeRun {
    public OptimizationTask(Project p, OptimizationAnalysis a, boolean reset) { super(p, a, reset); }
}
