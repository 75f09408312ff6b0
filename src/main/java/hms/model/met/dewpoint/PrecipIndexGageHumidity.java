/*
 * Per-record data for the precipitation index humidity method. For each time step it reads the
 * model's precipitation at the record's element, turns it into a rate per day, and picks the wet
 * or dry humidity depending on whether that rate passes the threshold. Each computed humidity is
 * also written into the humidity series, which the run sizes through setTimeWindow and
 * refreshOutputs. The record keeps no parameters of its own: all three thresholds are read from
 * the model's dew point method on every call. Weighted averages over basins go through the
 * accumulator.
 */
package hms.model.met.dewpoint;

import hms.model.TimeStep;
import hms.model.SpatialElement;
import hms.model.basin.BasinRate;
import hms.model.data.DataPaths;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.met.MetComponent;
import hms.model.met.MetRecord;
import hms.model.met.MetricType;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores the projects settings and intermediate data used for calculating humidity values using the Precipitation Index
 * Humidity method.
 * <p>
 * This class only reads in precipitation data and provided index values for use by the MetModel.
 * </p>
 */
public class PrecipIndexGageHumidity extends DewPointData
{

    /**
     * Set only by createAccumulator; resetAccumulator and the basin and time step callbacks all
     * dereference it, so createAccumulator has to run before any of them.
     */
    private AccumulatorBase accumulator;


    /**
     * Create an instance with default values.
     *
     * @param metRec   the meteorological data parent.
     * @param interval the interval of the data (minutes).
     */
    public PrecipIndexGageHumidity( MetRecord metRec, int interval )
    {
        super( metRec, interval );
    }

    /** Constructs an object by copying fields from another. */
    public PrecipIndexGageHumidity( MetComponent src, MetRecord r )
    {
        super( src, r );
    }


    // Implements DewPointData

    @Override
    public DewPointMethod getMethodType()
    {
        return DewPointMethod.PRECIPTATION_INDEX_HUMIDITY;
    }

    @Override
    public MetricType getMetric()
    {
        return MetricType.RELATIVE_HUMIDITY;
    }

    @Override
    public void refreshOutputs()
    {
        getHumiditySeries().setOutputUnitSystem( getUnitSystem() );
        // The output units are the record's, and the interval follows the time interval of the
        // run's specification.
        getHumiditySeries().setInterval2( getParent().getComputeRun().getSpecification().getTimeInterval() );
    }

    @Override
    public void prepare( AbstractComputeRun project )
    {
    }

    @Override
    public double valueAt( final TimeStep t )
    {
        // The index is computed first because it also stores the humidity in the series; the dew
        // point then comes from that relative humidity and the parent's temperature at the same
        // step.
        double rh = computeIndex( t );
        double temp = getParent().getTemperatureModel().getTemperature( t );
        return Psychrometrics.dewPointFromHumidity( rh, temp );
    }


    @Override
    public double computeIndex( final TimeStep t )
    {
        double rh;
        double rate = meanRate( getParent().getElement(), t );
        // Strict comparison, so a rate equal to the threshold yields the dry humidity. For
        // example, 2 over a 60-minute step is 2 / 60 * 1440 = 48 per day: wet against a threshold
        // of 40, dry against 48.
        if ( rate > getLowThreshold() ) {
            rh = getWetThreshold();
        }
        else {
            rh = getDryThreshold();
        }

        // Each call overwrites the series value at this step.
        getHumiditySeries().setValueAt( t, rh );
        return rh;
    }

    /** Precipitation rate per day over the time step. */
    private double meanRate( SpatialElement element, TimeStep t )
    {
        double precip = getParent().getModel().precipAt( element, t );
        // Turns the step total into a daily rate by dividing by the step's own length in minutes
        // and multiplying by the 1440 minutes in a day; 0.5 over a 15-minute step gives 48.
        return precip / t.getMinutes() * 1440.0;
    }

    private double getLowThreshold()
    {
        // getDewPointComponents returns the method's rate threshold value; the cast throws
        // ClassCastException if the model's dew point method is of another kind.
        PrecipIndexHumidityMethod m =
            (PrecipIndexHumidityMethod) getParent().getModel().getDewPointModel();
        return m.getDewPointComponents().getHecDouble().value();
    }

    private double getWetThreshold()
    {
        PrecipIndexHumidityMethod m =
            (PrecipIndexHumidityMethod) getParent().getModel().getDewPointModel();
        return m.getWetHumidityValue().getHecDouble().value();
    }

    private double getDryThreshold()
    {
        PrecipIndexHumidityMethod m =
            (PrecipIndexHumidityMethod) getParent().getModel().getDewPointModel();
        return m.getDryHumidityValue().getHecDouble().value();
    }



    @Override
    public double getMinValue()
    {
        // The bounds are percentages, matching the % units of the method's wet and dry humidity.
        return 0;
    }

    @Override
    public double getMaxValue()
    {
        return 100.0;
    }

    @Override
    public void readSettings( List<ParameterLine> lines )
    {
        // none needed
    }

    @Override
    public int writeSettings( PrintWriter w )
    {
        // Nothing to write -- the index method holds all the parameters
        return 0;
    }

    @Override
    public void setSeries( String aPart, String group, String fPart )
    {
        // Only the humidity series is named: the caller's group becomes the second part and
        // DataPaths.defaultPath() fills the third.
        getHumiditySeries().setPathnameParts( aPart, group, DataPaths.defaultPath(), fPart );
    }

    @Override
    public void setTimeWindow( LocalDateTime start, LocalDateTime end, int interval )
    {
        getHumiditySeries().setTimeWindow( start, end, interval );
    }

    @Override
    public void setInterval( int interval )
    {
        getHumiditySeries().setInterval2( interval );
    }

    @Override
    public List<HmsTimeSeries> getSeries( String aPart )
    {
        // aPart is not used; the list holds the windowed humidity series, or is empty when there
        // is none.
        List<HmsTimeSeries> result = new ArrayList<>();
        HmsTimeSeries series = getHumiditySeries().getWindowedSeries();
        if ( null != series ) {
            result.add( series );
        }
        return result;
    }

    @Override
    public List<SeriesDescriptor> getDataTypes()
    {
        List<SeriesDescriptor> result = new ArrayList<>();
        result.add( SeriesDescriptor.forType( SeriesType.HUMIDITY ) );
        return result;

    }

    @Override
    public void createAccumulator()
    {
        // Each call replaces the accumulator, which discards any sums gathered so far.
        this.accumulator = new WeightedMeanAccumulator( this );
    }

    @Override
    public void resetAccumulator()
    {
        this.accumulator.reset();
    }

    @Override
    public void onBasinAdded( BasinRate basin )
    {
        this.accumulator.onBasinAdded( basin );
    }

    @Override
    public void onTimeStep( TimeStep t )
    {
        this.accumulator.onTimeStep( t );
    }

    @Override
    public void accumulateBasin( BasinRate basin )
    {
        this.accumulator.accumulateBasin( basin );
    }

    @Override
    public void finishTimeStep( TimeStep t )
    {
        // The weighted mean accumulator divides its running sums here and writes the result into
        // the same humidity series that computeIndex writes to.
        this.accumulator.finishTimeStep( t );
    }

}
