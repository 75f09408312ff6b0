package hms.model.optimization;
public class OptimizationVariable {
    public OptimizationVariable(OptimizationAnalysis a) {}
    public OptimizationVariable(OptimizationVariable o, OptimizationAnalysis a) {}
}
