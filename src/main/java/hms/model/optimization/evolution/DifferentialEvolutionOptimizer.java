package hms.model.optimization.evolution;
public class DifferentialEvolutionOptimizer {
}
