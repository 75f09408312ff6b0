package hms.model.optimization;
public interface OptimizationListener {
}
