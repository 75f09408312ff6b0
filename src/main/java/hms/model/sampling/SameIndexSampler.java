/*
 * Picks a value for each sample index from an indexed-value distribution, drawing a random
 * position once per month group and index and reusing it on later calls with the same pair. The
 * month group comes from the analysis start month, and the chosen text value is parsed and clamped
 * to the variable's limits. Any other distribution type is rejected with an exception.
 */
package hms.model.sampling;

import hms.model.data.MonthGroup;
import hms.model.data.distribution.IndexedValueDistribution;
import hms.model.data.distribution.ProbabilityDistribution;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class SameIndexSampler extends RandomValueGenerator{
    
    private final Random random2;
    private final Map<MonthGroup, Map<Integer, Integer>> valueIndexCache;
    private final UncertaintyAnalysis context;
    private final AnalysisVariable runContext;
    
    SameIndexSampler(long seed, UncertaintyAnalysis context, AnalysisVariable runContext){
        random2 = new Random(seed);
        valueIndexCache = new EnumMap<>(MonthGroup.class);
        this.context = context;
        this.runContext = runContext;
    }
    
    /**
     * The first call for a group and index draws a position in [0, length) from the seeded
     * generator. Later calls with the same pair return that cached position without drawing again.
     */
    private int indexFor(int index, MonthGroup group, int length){
        return valueIndexCache.computeIfAbsent(group, g -> new HashMap<>())
                .computeIfAbsent(index, i -> random2.nextInt(length));
    }
    
    @Override
    public double sampleValue(int index, ProbabilityDistribution pdf) {
        if(pdf instanceof IndexedValueDistribution) {
            IndexedValueDistribution indexed = (IndexedValueDistribution)pdf;
            String[] values = indexed.getValues();
            int numberOfValues = values.length;
            int indexFor = indexFor(index, MonthGroup.fromMonth(context.getStartDateTime().getMonthValue()), numberOfValues);
            double value = Double.parseDouble(values[indexFor]);
            double minimum = runContext.getMinimumValue().value();
            double maximum = runContext.getMaximumValue().value();
            // Values outside the limits are clamped, not resampled. For example, with minimum 0
            // and maximum 10, a stored 12 returns 10.
            if(value > maximum) {
                return maximum;
            } else if( value < minimum) {
                return minimum;
            }
            return value;
        } else {
            throw new IllegalArgumentException("RandomSameIndexValueGenerator can only handle MCIndexedValueDistribution");
        }
    }
    
}
