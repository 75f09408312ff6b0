package hms.model.optimization;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;

/**
 * Draws the first population of a differential evolution search: each member uniformly between
 * the bounds of each free variable, from a seeded generator so a seed repeats the draw.
 */
class PopulationInitializer {

    private final long seed;
    private final int size;
    private final int dimensions;
    private final double[] minimum;
    private final double[] maximum;

    /**
     * @param seed the seed of the generator
     * @param size the number of members
     * @param dimensions the number of free variables
     * @param minimum the lower bound of each free variable
     * @param maximum the upper bound of each free variable
     */
    PopulationInitializer(long seed, int size, int dimensions, double[] minimum, double[] maximum) {
        this.seed = seed;
        this.size = size;
        this.dimensions = dimensions;
        this.minimum = minimum.clone();
        this.maximum = maximum.clone();
    }

    /**
     * @return the members, not yet evaluated, so their values are NaN
     */
    List<PointValuePair> create() {
        RandomGenerator random = new Well19937c(seed);
        List<PointValuePair> population = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            double[] member = new double[dimensions];
            for (int d = 0; d < dimensions; d++) {
                member[d] = minimum[d] + random.nextDouble() * (maximum[d] - minimum[d]);
            }
            population.add(new PointValuePair(member, Double.NaN));
        }
        return population;
    }
}
