package hms.model.optimization.evolution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.optim.ConvergenceChecker;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.MultivariateOptimizer;
import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;

/**
 * Differential evolution (the rand/1/bin scheme) within simple bounds. Each generation, every
 * member is challenged by a trial point: a mutant built as one random member plus 0.8 times the
 * difference of two others, crossed with the member gene by gene at a rate of 0.9 (one gene always
 * comes from the mutant) and held inside the bounds; the trial replaces the member when it is no
 * worse. A generation counts as converged when the checker finds the best value unchanged and the
 * values of the population lie within the relative and absolute tolerances of the best; the search
 * ends after the given number of converged generations in a row.
 */
public class DifferentialEvolutionOptimizer extends MultivariateOptimizer {

    private static final double WEIGHT = 0.8;
    private static final double CROSSOVER = 0.9;

    private int populationSize = 30;
    private long seed;
    private double relativeTolerance;
    private double absoluteTolerance;
    private int minimumIterations = 1;
    private List<PointValuePair> initialPopulation;
    private List<PointValuePair> population;
    private PointValuePair best;

    /**
     * @param checker the test of the change of the best value between generations
     */
    public DifferentialEvolutionOptimizer(ConvergenceChecker<PointValuePair> checker) {
        super(checker);
    }

    /** @param size the number of members, at least four */
    public void setPopulationSize(int size) {
        this.populationSize = Math.max(size, 4);
    }

    /** @param seed the seed of the random generator */
    public void setSeed(long seed) {
        this.seed = seed;
    }

    /** @param tolerance the spread of the population values allowed relative to the best */
    public void setRelativeTolerance(double tolerance) {
        this.relativeTolerance = tolerance;
    }

    /** @param tolerance the spread of the population values allowed in absolute terms */
    public void setAbsoluteTolerance(double tolerance) {
        this.absoluteTolerance = tolerance;
    }

    /** @param count the number of converged generations in a row that end the search */
    public void setMinimumIterations(int count) {
        this.minimumIterations = Math.max(count, 1);
    }

    /**
     * @param members the first members; their points are evaluated again, and their number
     * replaces the population size
     */
    public void setInitialPopulation(List<PointValuePair> members) {
        this.initialPopulation = members;
    }

    /**
     * @return the members of the last generation with their values, or null before a search
     */
    public List<PointValuePair> getPopulation() {
        return population == null ? null : Collections.unmodifiableList(population);
    }

    /**
     * @return the best member found, also after the search ended on a limit
     */
    public PointValuePair getBestPoint() {
        return best;
    }

    /**
     * Values are compared as computed, so they need no scaling.
     *
     * @return 1
     */
    public double getObjectiveScale() {
        return 1.0;
    }

    @Override
    protected PointValuePair doOptimize() {
        final double[] lower = getLowerBound();
        final double[] upper = getUpperBound();
        final int dimension = lower.length;
        final boolean minimize = getGoalType() == GoalType.MINIMIZE;
        final RandomGenerator random = new Well19937c(seed);
        final ConvergenceChecker<PointValuePair> checker = getConvergenceChecker();

        population = new ArrayList<>();
        best = null;
        int size = initialPopulation != null ? initialPopulation.size() : populationSize;
        for (int i = 0; i < size; i++) {
            double[] member = new double[dimension];
            for (int d = 0; d < dimension; d++) {
                member[d] = initialPopulation != null ? initialPopulation.get(i).getPointRef()[d]
                        : lower[d] + random.nextDouble() * (upper[d] - lower[d]);
            }
            PointValuePair pair = new PointValuePair(member, computeObjectiveValue(member));
            population.add(pair);
            best = better(pair, best, minimize);
        }

        int converged = 0;
        while (true) {
            incrementIterationCount();
            PointValuePair previous = best;
            for (int i = 0; i < size; i++) {
                int a = pick(random, size, i, -1, -1);
                int b = pick(random, size, i, a, -1);
                int c = pick(random, size, i, a, b);
                double[] target = population.get(i).getPointRef();
                double[] pa = population.get(a).getPointRef();
                double[] pb = population.get(b).getPointRef();
                double[] pc = population.get(c).getPointRef();
                double[] trial = target.clone();
                int forced = random.nextInt(dimension);
                for (int d = 0; d < dimension; d++) {
                    if (d == forced || random.nextDouble() < CROSSOVER) {
                        double value = pa[d] + WEIGHT * (pb[d] - pc[d]);
                        trial[d] = Math.min(Math.max(value, lower[d]), upper[d]);
                    }
                }
                PointValuePair candidate = new PointValuePair(trial, computeObjectiveValue(trial));
                if (better(candidate, population.get(i), minimize) == candidate) {
                    population.set(i, candidate);
                    best = better(candidate, best, minimize);
                }
            }
            boolean settled = checker == null || checker.converged(getIterations(), previous, best);
            if (settled && spread(best) <= relativeTolerance * Math.abs(best.getValue()) + absoluteTolerance) {
                converged++;
            } else {
                converged = 0;
            }
            if (converged >= minimumIterations) {
                return best;
            }
        }
    }

    /** The largest difference between a member's value and the best value. */
    private double spread(PointValuePair reference) {
        double spread = 0.0;
        for (PointValuePair pair : population) {
            spread = Math.max(spread, Math.abs(pair.getValue() - reference.getValue()));
        }
        return spread;
    }

    /** A random member other than the excluded ones. */
    private static int pick(RandomGenerator random, int size, int notA, int notB, int notC) {
        int index;
        do {
            index = random.nextInt(size);
        } while (index == notA || index == notB || index == notC);
        return index;
    }

    /** The better of two members; ties and a missing second keep the first. */
    private static PointValuePair better(PointValuePair first, PointValuePair second, boolean minimize) {
        if (second == null) {
            return first;
        }
        boolean firstWins = minimize ? first.getValue() <= second.getValue() : first.getValue() >= second.getValue();
        return firstWins ? first : second;
    }
}
