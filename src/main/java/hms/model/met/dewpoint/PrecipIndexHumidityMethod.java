/*
 * Method-level settings and computation for precipitation index humidity. The three parameters
 * (rate threshold, wet humidity, dry humidity) are read from and written to the meteorologic model
 * file, checked before a run, and changed through setters that touch the method and notify
 * ParameterListener members. During a run, computeHumidity returns the wet or dry humidity for an
 * element, either directly from precipitation for constant elements or through the record's
 * PrecipIndexGageHumidity. The combine methods turn those humidities into dew points using the
 * model's temperatures. refreshIntervals has to run before computeHumidity is called on constant
 * elements, because the daily rate divides by the interval it stores.
 */
package hms.model.met.dewpoint;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.BasinElement;
import hms.model.ModelException;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.data.DataChangeSet;
import hms.model.data.DataStore;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.met.MetricType;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Holds the method level values used for calculating the index value used for calculating the humidity value for the
 * Precipitation Index Humidity method.
 */
public class PrecipIndexHumidityMethod extends AbstractDewPointMethod
{

    /** Message set, used to prevent the same warning from being reported repeatedly. */
    private final Set<String> reportedMessages = new HashSet<>();

    /** The project interval, in minutes. */
    private int intervalMinutes;

    /** The Precipitation Rate Threshold. */
    private final UncertaintyParameter rateThresholdParam;

    /** The Wet Humidity Percentage. */
    private final UncertaintyParameter wetHumidityParam;

    /** The Dry Humidity Percentage. */
    private final UncertaintyParameter dryHumidityParam;

    /**
     * Shared templates; every new instance builds its three parameters from these together with
     * the model's unit system value.
     */
    private static final UncertaintyParameter DEFAULT_RATE_THRESHOLD;
    static {
        PrecipIndexParameter des = PrecipIndexParameter.PRECIPITATION_RATE_THRESHOLD;
        // The rate threshold is a short length per day, labeled MM/DAY and IN/DAY; both humidities
        // are non-dimensional percentages.
        ParameterValue pv = new ParameterValue( 0.0, 6000., 4, UnitDimension.LENGTH_SHORT,
            "MM/DAY", "IN/DAY" );
        DEFAULT_RATE_THRESHOLD = new UncertaintyParameter( des, pv );
    }

    private static final UncertaintyParameter DEFAULT_WET_HUMIDITY;
    static {
        PrecipIndexParameter des = PrecipIndexParameter.WET_HUMIDITY;
        ParameterValue pv = new ParameterValue( 1.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%" );
        DEFAULT_WET_HUMIDITY = new UncertaintyParameter( des, pv );
    }

    private static final UncertaintyParameter DEFAULT_DRY_HUMIDITY;
    static {
        PrecipIndexParameter des = PrecipIndexParameter.DRY_HUMIDITY;
        ParameterValue pv = new ParameterValue( 1.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%" );
        DEFAULT_DRY_HUMIDITY = new UncertaintyParameter( des, pv );
    }


    /**
     * Create an instance with default values.
     *
     * @param model the associated model.
     */
    PrecipIndexHumidityMethod( MeteorologicModel model )
    {
        super( model );

        // getInterval returns the model's unit system, and that value is passed as the second
        // argument of each new parameter.
        final int interval = getInterval();

        this.rateThresholdParam = new UncertaintyParameter( DEFAULT_RATE_THRESHOLD, interval );
        this.wetHumidityParam = new UncertaintyParameter( DEFAULT_WET_HUMIDITY, interval );
        this.dryHumidityParam = new UncertaintyParameter( DEFAULT_DRY_HUMIDITY, interval );
    }

    /** Constructs an object by copying fields from another. */
    PrecipIndexHumidityMethod( PrecipIndexHumidityMethod src, MeteorologicModel model )
    {
        super( src, model );

        // New parameter objects are built from the source's. intervalMinutes starts at zero and
        // the reported message set starts empty until refreshIntervals and computeHumidity fill
        // them.
        this.rateThresholdParam = new UncertaintyParameter( src.rateThresholdParam );
        this.wetHumidityParam = new UncertaintyParameter( src.wetHumidityParam );
        this.dryHumidityParam = new UncertaintyParameter( src.dryHumidityParam );
    }


    // Implements AbstractDewPointMethod

    @Override
    public DewPointMethod getMethodType()
    {
        return DewPointMethod.PRECIPTATION_INDEX_HUMIDITY;
    }

    @Override
    public boolean getParent()
    {
        // Returns true; the base class instead answers through isGridded, which returns dispose
        // and so is false.
        return true;
    }

    @Override
    public MetricType getMetric()
    {
        return MetricType.RELATIVE_HUMIDITY;
    }

    @Override
    public final Set<Measure> latestDataTime()
    {
        // Return the required measure
        Set<Measure> measures = new HashSet<>();
        // Precipitation is the one measure reported, since it is the input this method depends on;
        // the base class reports none.
        measures.add( Measure.PRECIPITATION );
        return measures;
    }

    @Override // extends AbstractDewPointMethod
    public DewPointData createDewPointData( MetRecord m )
    {
        DewPointData n = new PrecipIndexGageHumidity( m, this.getInterval() );
        // New record data take the method's last modified time.
        n.setLastModifiedTime( this.getLastModifiedTime() );
        return n;
    }

    @Override // extends AbstractDewPointMethod
    public DewPointData copyDewPointData( DewPointData src, MetRecord m )
    {
        DewPointData n = new PrecipIndexGageHumidity( src, m );
        // The copy takes the target record's interval, not the source's.
        n.setInterval( m.getInterval() );
        return n;
    }

    @Override
    public int countErrors( List<? extends MetRecord> records )
    {
        int errors = 0;

        // Each parameter adds at most one error. An invalid value is reported first, and the error
        // code is checked only when the value is valid. Together with the ordering check, the
        // method adds zero to four errors to the base count of items in the records' data.
        ParameterValue prt = this.rateThresholdParam.getValue();
        if ( !prt.isValid() ) {
            postMessage( 24760, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            errors += 1;
        }
        else if ( prt.getErrorCode() != 0 ) {
            postMessage( 24761, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            errors += 1;
        }

        ParameterValue pwh = this.wetHumidityParam.getValue();
        if ( !pwh.isValid() ) {
            postMessage( 24762, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            errors += 1;
        }
        else if ( pwh.getErrorCode() != 0 ) {
            postMessage( 24763, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            errors += 1;
        }

        ParameterValue pdh = this.dryHumidityParam.getValue();
        if ( !pdh.isValid() ) {
            postMessage( 24764, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            errors += 1;
        }
        else if ( pdh.getErrorCode() != 0 ) {
            postMessage( 24765, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            errors += 1;
        }

        // Raised when isOrderedAfter places the wet value after the dry value. This check runs
        // even when one of the values failed above.
        if ( pwh.isOrderedAfter( pdh ) ) {
            postMessage( 24766, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            errors += 1;
        }

        int result = errors + super.countErrors( records );
        return result;
    }

    @Override // extends AbstractDewPointMethod
    public void refreshIntervals( List<? extends MetRecord> records )
    {
        super.refreshIntervals( records );
        // Stores the project interval that getRatePerDay divides by.
        this.intervalMinutes = getProject().getInterval();
    }

    @Override
    public void applyToStations( List<? extends MetRecord> records, String dssFilename,
        Set<Measure> capability )
    {
        AbstractComputeRun project = getProject();
        ZonedDateTime start = project.getSimStart();

        // Nothing to do when the simulation starts after all data
        boolean total = (start != null) && start.isAfter( latestTime( records ) );
        // The whole list is skipped when the simulation start is after the latest change of the
        // method or of any record; a null start never skips.
        if ( total ) {
            return;
        }

        // The single-element list is reused so that each record's latest change is tested on its
        // own. Records changed only before the simulation start are skipped, and the rest are
        // prepared.
        List<MetRecord> singles = new ArrayList<>();
        for ( MetRecord r: records ) {
            singles.clear();
            singles.add( r );

            total = (start != null) && start.isAfter( latestTime( singles ) );
            if ( total ) {
                continue;
            }

            DewPointData data = r.getData();
            // For PrecipIndexGageHumidity data, prepare does nothing.
            data.prepare( project );
        }
    }

    @Override
    public double getCombinedHumidity( SpatialElement element, TimeStep step )
    {
        double raw = computeHumidity( element, step );
        // The dew point comes from the humidity and the model's temperature at the same element
        // and step.
        double temperature = getModel().temperatureAt( element, step );
        return Psychrometrics.dewPointFromHumidity( raw, temperature );
    }

    @Override
    public double[] combineHumidities( SpatialElement[] element, TimeStep step )
    {
        double[] raw = computeHumidityArray( element, step );
        // Temperatures are fetched for the whole array at once and paired with the humidities by
        // index, so both arrays follow the order of element.
        double[] temperature = getModel().getTemperatureModel().getTemperatures( element, step );
        double[] result = new double[element.length];
        for ( int i = 0; i < result.length; i++ ) {
            result[i] = Psychrometrics.dewPointFromHumidity( raw[i], temperature[i] );
        }
        return result;
    }

    @Override
    public double computeHumidity( SpatialElement element, TimeStep step )
    {
        // Constant elements skip the record lookup and decide wet or dry from the rate itself,
        // with a strict greater-than. With a 60-minute project interval, 3 of precipitation is 3 /
        // 60 * 1440 = 72 per day, which is wet against a threshold of 50.
        if ( element.isConstant() ) {
            double r = getRatePerDay( element, step );
            return (r > getDewPointComponents().getHecDouble().value())
                ? getWetHumidityValue().getHecDouble().value()
                : getDryHumidityValue().getHecDouble().value();
        }

        // Every other element needs the dew point data of the record named by its source's
        // internal name. A missing record posts error 24525 and stops the compute with a
        // ModelException.
        String rm = element.getSource().getInternalName();
        DewPointData data = findData( rm );
        if ( data == null ) {
            postMessage( 24525, new Object[] { rm }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            throw new ModelException();
        }

        double result = data.computeIndex( step );
        // A humidity below 1 is raised to 1.0, with a warning, when the model defaults missing
        // data; otherwise error 22192 is posted and the compute stops. For example, an index of
        // 0.5 becomes 1.0 under the default.
        if ( result < 1 ) {
            if ( getModel().isMissingDataToDefault() ) {
                Object[] args = new Object[] { step.getHeader(), rm };
                ErrorLevel l = ErrorLevel.WARNING;

                String txt = ErrorProcessor.getFormattedMessage( l, 22190, args );
                // The formatted text includes the step header and the record name, so the warning
                // appears once per step and record. Nothing in this class clears the set.
                if ( !this.reportedMessages.contains( txt ) ) {
                    ErrorProcessor.notifyError( 22190, args, l, ErrorDestination.DISPLAYLIST );
                    this.reportedMessages.add( txt );
                }
                result = 1.0;
            }
            else {
                ErrorProcessor.notifyError( 22192, new Object[] { step.getHeader(), rm },
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                throw new ModelException();
            }
        }
        return result;
    }

    @Override
    public double[] computeHumidityArray( SpatialElement[] element, TimeStep step )
    {
        double[] result = new double[element.length];
        Arrays.fill( result, Double.NaN );
        for ( int i = 0; i < result.length; i++ ) {
            // Elements are computed in order, so the first element that throws stops the rest and
            // no array is returned.
            result[i] = computeHumidity( element[i], step );
        }
        return result;
    }

    @Override // extends AbstractDewPointMethod
    public void collectItems2( DataChangeSet event )
    {
        super.collectItems2( event );
        // The components' items are gathered first; this class's own collectItems adds nothing.
        collectItems( event );
    }

    @Override
    public void collectItems( DataChangeSet event )
    {
    }

    @Override
    public void readConfig( List<ParameterLine> config )
    {
        // setHidden(false) and setHidden(true) bracket the whole read, including applyProperties.
        setHidden( false );
        this.applyProperties( config );
        for ( ParameterLine line: config ) {
            // Lines already marked done are skipped. Keys are matched ignoring case, and each line
            // is marked done once its value is applied.
            if ( line.done ) {
                continue;
            }

            if ( line.key.equalsIgnoreCase( "PrecipitationRateThreshold" ) ) {
                HecDouble hd = UncertaintyParameter.parseHecDouble( line.value );
                this.setRateThreshold( hd );
                line.done = true;
            }
            else if ( line.key.equalsIgnoreCase( "WetHumidity" ) ) {
                HecDouble hd = UncertaintyParameter.parseHecDouble( line.value );
                this.setWetHumidity( hd );
                line.done = true;
            }
            else if ( line.key.equalsIgnoreCase( "DryHumidity" ) ) {
                HecDouble hd = UncertaintyParameter.parseHecDouble( line.value );
                this.setDryHumidity( hd );
                line.done = true;
            }
            else if ( line.key.equalsIgnoreCase( "End" ) ) {
                // End closes the block: the loop stops there and leaves any later lines untouched.
                line.done = true;
                break;
            }
        }
        setHidden( true );
    }

    /**
     * Write out the parameters defined by this class onto the supplied stream.
     *
     * @param w the stream to write on.
     * @return zero.
     */
    @Override // extends AbstractDewPointMethod
    public synchronized int writeConfig( PrintWriter w )
    {
        // The base class writes the header with the method type and the modification info. The
        // parameters follow in the order rate threshold, wet, dry, and the End: line closes the
        // block.
        super.writeConfig( w );

        this.rateThresholdParam.printTo( w );
        this.wetHumidityParam.printTo( w );
        this.dryHumidityParam.printTo( w );

        w.println( "End:" );
        return 0;
    }

    private List<ParameterListener> getListeners2()
    {
        // The members are filtered while the lock is held, and the list is collected into a new
        // one, so the notify loops call listeners after the lock is released.
        synchronized ( members ) {
            Stream<ParameterListener> listeners = members.stream()
                .filter( ParameterListener.class::isInstance ).map( ParameterListener.class::cast );
            return listeners.collect( Collectors.toList() );
        }
    }

    @Override
    public int checkBasins( List<BasinElement> unscaled )
    {
        // This method adds no work units for the basin elements.
        return 0;
    }

    @Override
    public void setInterval( int interval )
    {
        // The value passed as interval is used as the precision of all three parameters.
        this.rateThresholdParam.setPrecision( interval );
        this.wetHumidityParam.setPrecision( interval );
        this.dryHumidityParam.setPrecision( interval );
    }


    /** @return the rate threshold. */
    public synchronized ParameterValue getDewPointComponents()
    {
        // Returns the rate threshold, which computeHumidity and the records compare daily rates
        // against.
        return this.rateThresholdParam.getValue();
    }

    /** @return the wet humidity value. */
    public synchronized ParameterValue getWetHumidityValue()
    {
        return this.wetHumidityParam.getValue();
    }

    /** @return the dry humidity value. */
    public synchronized ParameterValue getDryHumidityValue()
    {
        return this.dryHumidityParam.getValue();
    }


    // Corresponding with getters just above

    /**
     * Set the rate threshold to the supplied value.
     *
     * @param text the new value.
     */
    public synchronized void setRateThreshold( String text )
    {
        // The string setters take their precision from the data store's unit system.
        int interval = DataStore.getInstance().getUnitSystem();
        setRateThresholdValue( text, interval );
    }

    /**
     * Set the rate threshold to the supplied value.
     *
     * @param text     the new value.
     * @param interval the precision.
     */
    private synchronized void setRateThresholdValue( String text, int interval )
    {
        ParameterValue g = getDewPointComponents();
        // Text equal to the current value's string form is a no-op: no touch and no notification.
        if ( g.toString().equals( text ) ) {
            return;
        }

        getDewPointComponents().setValue( text, interval );
        notifyRateThreshold( getDewPointComponents() );
    }

    /**
     * Set the rate threshold to the supplied value.
     *
     * @param hd the new value with precision.
     */
    public synchronized void setRateThreshold( HecDouble hd )
    {
        HecDouble current = getDewPointComponents().getFullPrecisionValue();
        // The value counts as unchanged only when both precision and value match. The same value
        // given with a different precision still updates and notifies.
        if ( current.precision() == hd.precision() && current.equals( hd ) ) {
            return;
        }

        getDewPointComponents().setValue( hd );
        notifyRateThreshold( getDewPointComponents() );
    }

    /**
     * Set the wet humidity to the supplied value.
     *
     * @param text the new value.
     */
    public synchronized void setWetHumidity( String text )
    {
        int interval = DataStore.getInstance().getUnitSystem();
        setWetHumidityValue( text, interval );
    }

    /**
     * Set the wet humidity to the supplied value.
     *
     * @param text     the new value.
     * @param interval the precision.
     */
    private synchronized void setWetHumidityValue( String text, int interval )
    {
        ParameterValue g = getWetHumidityValue();
        if ( g.toString().equals( text ) ) {
            return;
        }

        getWetHumidityValue().setValue( text, interval );
        notifyWetHumidity( getWetHumidityValue() );
    }

    /**
     * Set the wet humidity to the supplied value.
     *
     * @param hd the new value with precision.
     */
    public synchronized void setWetHumidity( HecDouble hd )
    {
        HecDouble current = getWetHumidityValue().getFullPrecisionValue();
        if ( current.precision() == hd.precision() && current.equals( hd ) ) {
            return;
        }

        getWetHumidityValue().setValue( hd );
        notifyWetHumidity( getWetHumidityValue() );
    }

    /**
     * Set the dry humidity to the supplied value.
     *
     * @param text the new value.
     */
    public synchronized void setDryHumidity( String text )
    {
        int interval = DataStore.getInstance().getUnitSystem();
        setDryHumidityValue( text, interval );
    }

    /**
     * Set the dry humidity to the supplied value.
     *
     * @param text     the new value.
     * @param interval the precision.
     */
    private synchronized void setDryHumidityValue( String text, int interval )
    {
        ParameterValue g = getDryHumidityValue();
        if ( g.toString().equals( text ) ) {
            return;
        }

        getDryHumidityValue().setValue( text, interval );
        notifyDryHumidity( getDryHumidityValue() );
    }

    /**
     * Set the dry humidity to the supplied value.
     *
     * @param hd the new value with precision.
     */
    public synchronized void setDryHumidity( HecDouble hd )
    {
        HecDouble current = getDryHumidityValue().getFullPrecisionValue();
        if ( current.precision() == hd.precision() && current.equals( hd ) ) {
            return;
        }

        getDryHumidityValue().setValue( hd );
        notifyDryHumidity( getDryHumidityValue() );
    }

    private void notifyRateThreshold( ParameterValue arg )
    {
        // touch marks the method and its dew point components modified only when getItemCount
        // holds, as the base class does; the listeners are told afterwards in either case.
        touch();
        for ( ParameterListener l: getListeners2() ) {
            l.onRateThresholdChanged( arg );
        }
    }

    private void notifyWetHumidity( ParameterValue arg )
    {
        touch();
        for ( ParameterListener l: getListeners2() ) {
            l.onWetHumidityChanged( arg );
        }
    }

    private void notifyDryHumidity( ParameterValue arg )
    {
        touch();
        for ( ParameterListener l: getListeners2() ) {
            l.onDryHumidityChanged( arg );
        }
    }

    /** Precipitation rate per day, based on the project interval. */
    private double getRatePerDay( SpatialElement element, TimeStep t )
    {
        double precip = getModel().precipAt( element, t );
        // Divides by the stored project interval rather than the step's own length: with
        // intervalMinutes at 30, 1.5 of precipitation gives 1.5 / 30 * 1440 = 72 per day.
        double rate = precip / intervalMinutes * 1440.0;
        return rate;
    }

} // PrecipIndexHumidityMethod
