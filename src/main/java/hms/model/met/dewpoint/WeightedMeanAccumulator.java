package hms.model.met.dewpoint;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;

/**
 * Determine the sub-basin humidity value by a weighted average of the samples.
 */
class WeightedMeanAccumulator extends AccumulatorBase
{

    private double sumWeights;
    private double sumWeightedValues;
    final PrecipIndexGageHumidity owner;


    /**
     * Create an instance associated with a PrecipIndexGageHumidity.
     *
     * @param owner the owner.
     */
    WeightedMeanAccumulator( PrecipIndexGageHumidity owner )
    {
        super();
        this.owner = owner;
    }

    @Override
    void onBasinAdded( BasinRate basin )
    {
    }

    @Override
    void onTimeStep( TimeStep t )
    {
    }

    @Override
    void reset()
    {
        // Sums carry across time steps until reset() is called; onTimeStep() does not clear
        // them.
        sumWeights = 0.0;
        sumWeightedValues = 0.0;
    }

    @Override
    void accumulateBasin( BasinRate basin )
    {
        double weight = basin.getWeight();
        sumWeights += weight;
        sumWeightedValues += (basin.getValue() * weight);
    }

    @Override
    void finishTimeStep( TimeStep t )
    {
        // Weighted mean of the samples: values 50 and 80 with weights 1 and 3 give (50 + 240) / 4
        // = 72.5. With no samples since reset() the result is 0 / 0, which is NaN.
        double result = sumWeightedValues / sumWeights;
        owner.getHumiditySeries().setValueAt( t, result );
    }

}
