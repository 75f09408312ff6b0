package hms.model.met.dewpoint;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.DateTimes;
import hms.util.HecTimeConverter;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.basin.BasinComponent2;
import hms.model.data.ChangeEvent2;
import hms.model.data.DssPathnameBuilder;
import hms.model.met.DewPointProvider;
import hms.model.met.Measure;
import hms.model.met.MetComponent;
import hms.model.met.MetDataField;
import hms.model.met.MetGroup;
import hms.model.met.MetModel2;
import hms.model.met.MetRecord;
import hms.model.met.MetricType;
import hms.model.met.interp.GridInterpolator;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores the input parameters for a dew point method.
 */
public abstract class AbstractDewPointMethod extends MetGroup implements DewPointProvider
{

    /** Class log */
    private static final Logger LOGGER =
        Logger.getLogger( AbstractDewPointMethod.class.getName() );


    /**
     * Create an initialized instance.
     *
     * @param model the associated model.
     */
    AbstractDewPointMethod( MetModel2 model )
    {
        super( model );
    }

    /** Constructs an object by copying fields from another. */
    AbstractDewPointMethod( AbstractDewPointMethod src, MetModel2 model )
    {
        super( model );
        // Only the last-modified time is copied here; each subclass copies its own fields.
        setLastModifiedTime( src.getLastModifiedTime() );
    }

    /**
     * Returns a new instance of a Dew Point Method.
     *
     * @param dtype the method to create.
     * @param model the associated model.
     * @return a newly initialized object.
     */
    public static AbstractDewPointMethod create( DewPointMethod dtype, MetModel2 model )
    {
        AbstractDewPointMethod method;
        switch ( dtype ) {
            case GRID_DEW_POINT: {
                method = new DewPointGrid( model );
            }
                break;
            case GRID_HUMIDITY: {
                method = new GridHumidityMethod( model );
            }
                break;
            case NO_DEW_POINT: {
                method = new NoDewPointMethod( model );
            }
                break;
            case GAGE_DEW_POINT: {
                method = new GageDewPointMethod( model );
            }
                break;
            case GAGE_HUMIDITY: {
                method = new GageHumidityMethod( model );
            }
                break;
            case INTERPOLATED_DEW_POINT: {
                method = new InterpolatedDewPointMethod( model );
            }
                break;
            case INTERPOLATED_HUMIDITY: {
                method = new InterpolatedHumidityMethod( model );
            }
                break;
            case PRECIPTATION_INDEX_HUMIDITY: {
                method = new PrecipIndexHumidityMethod( model );
            }
                break;
            default:
                // Unknown types fall back to NoDewPointMethod and report an error, whereas copy()
                // throws for an unknown type.
                method = new NoDewPointMethod( model );
                ErrorProcessor.notifyError( 20397, new Object[] { dtype.toString() },
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                break;
        }
        return method;
    }

    /**
     * Returns a copy of the supplied method.
     *
     * @return a newly initialized object.
     */
    public static AbstractDewPointMethod copy( AbstractDewPointMethod src, MetModel2 model )
    {
        DewPointMethod dtype = src.getMethodType();
        AbstractDewPointMethod method;
        switch ( dtype ) {
            case GRID_DEW_POINT: {
                method = new DewPointGrid( (DewPointGrid) src, model );
            }
                break;
            case GRID_HUMIDITY: {
                method = new GridHumidityMethod( (GridHumidityMethod) src, model );
            }
                break;
            case NO_DEW_POINT: {
                method = new NoDewPointMethod( (NoDewPointMethod) src, model );
            }
                break;
            case GAGE_DEW_POINT: {
                method = new GageDewPointMethod( (GageDewPointMethod) src, model );
            }
                break;
            case GAGE_HUMIDITY: {
                method = new GageHumidityMethod( (GageHumidityMethod) src, model );
            }
                break;
            case INTERPOLATED_DEW_POINT: {
                // Interpolated methods are copied by passing the source's interpolator along with
                // the source.
                GridInterpolator srcIp = ( (InterpolatedDewPointMethod) src ).getInterpolator();
                method = new InterpolatedDewPointMethod( srcIp, src, model );
            }
                break;
            case INTERPOLATED_HUMIDITY: {
                GridInterpolator srcIp = ( (InterpolatedHumidityMethod) src ).getInterpolator();
                method = new InterpolatedHumidityMethod( srcIp, src, model );
            }
                break;
            case PRECIPTATION_INDEX_HUMIDITY: {
                method = new PrecipIndexHumidityMethod( (PrecipIndexHumidityMethod) src, model );
            }
                break;
            default: {
                throw new IllegalArgumentException( "Unknown dew point method" + dtype );
            }
        }
        return method;
    }

    @Override
    public final Measure getDataSource()
    {
        return Measure.DEW_POINT;
    }

    @Override
    public boolean dispose()
    {
        return false;
    }

    @Override
    public boolean isFinished()
    {
        // With dispose() returning false this is true unless a subclass overrides either method.
        return !dispose();
    }

    /** @return empty set. */
    @Override
    public Set<Measure> latestDataTime()
    {
        return Collections.emptySet();
    }

    public abstract DewPointMethod getMethodType();

    public abstract MetricType getMetric();

    /**
     * Create a dew point data object for the given record.
     *
     * @param m the meteorologic record.
     * @return the dew point data object.
     */
    public abstract DewPointData createDewPointData( MetRecord m );

    public abstract DewPointData copyDewPointData( DewPointData src, MetRecord m );

    public abstract void applyToStations( List<? extends MetRecord> records, String dssFilename,
        Set<Measure> capability );

    /**
     * Counts the errors of the records' dew point data.
     */
    public int countErrors( List<? extends MetRecord> records )
    {
        int errors = 0;
        for ( MetRecord r: records ) {
            // Each record's item count adds to the total.
            int count = r.getData().getItemCount();
            errors += count;
        }
        return errors;
    }

    public void refreshIntervals( List<? extends MetRecord> records )
    {
        for ( MetRecord r: records ) {
            DewPointData data = r.getData();
            data.refreshOutputs();
        }
    }

    public int getInterval()
    {
        // This returns the model's unit system value.
        return getModel().getUnitSystem();
    }

    public MetricType getDewPointMetric()
    {
        DewPointMethod type = getMethodType();
        MetricType metric;
        switch ( type ) {
            case GRID_DEW_POINT:
            case GAGE_DEW_POINT:
            case INTERPOLATED_DEW_POINT: {
                metric = MetricType.DEW_POINT;
            }
                break;
            case GRID_HUMIDITY:
            case GAGE_HUMIDITY:
            case INTERPOLATED_HUMIDITY:
            case PRECIPTATION_INDEX_HUMIDITY: {
                metric = MetricType.RELATIVE_HUMIDITY;
            }
                break;
            case NO_DEW_POINT: {
                // With no dew point method the metric is the daily minimum temperature.
                metric = MetricType.DAILY_MIN_TEMPERATURE;
            }
                break;
            default: {
                throw new IllegalArgumentException( "Unknown dew point method: " + type );
            }
        }
        return metric;
    }


    public abstract double getCombinedHumidity( SpatialElement element, TimeStep t );


    public abstract double[] combineHumidities( SpatialElement[] element, TimeStep t );

    public abstract double computeHumidity( SpatialElement element, TimeStep t );

    public abstract double[] computeHumidityArray( SpatialElement[] element, TimeStep t );


    public String getLabel()
    {
        return "";
    }

    public void setLabel( String s )
    {
    }

    public String getUnitsLabel()
    {
        return "";
    }

    public void setUnitsLabel( String g )
    {
    }


    public abstract void readConfig( List<ParameterLine> config );

    /**
     * Write the contents to <code>w</code> in the MET file.
     *
     * @param w the stream.
     * @return zero.
     */
    public int writeConfig( PrintWriter w )
    {
        w.println();
        w.println( "Dew Point Method Parameters: " + getMethodType().toString() );
        // The header line comes first; subclasses append their parameters after calling this.
        super.writeModifiedInfo( w );
        return 0;
    }

    @Override
    public void collectItems2( ChangeEvent2 event )
    {
        List<MetComponent> components = getModel().getComponents( Measure.DEW_POINT );
        for ( MetComponent c: components ) {
            c.collectItems2( event );
        }
    }


    /**
     * Find the latest start or end time of the dew point data records.
     */
    @Override
    public ZonedDateTime computeTime( List<?> records )
    {
        // Starts at DateTimes.minDateTime, so an empty list returns that minimum.
        ZonedDateTime latest = DateTimes.minDateTime;
        for ( Iterator<?> iter = records.iterator(); iter.hasNext(); ) {
            try {
                MetRecord r = (MetRecord) iter.next();
                DewPointData data = r.getData();

                ZonedDateTime t_st = data.getStartTime();
                if ( latest.isBefore( t_st ) ) {
                    latest = t_st;
                }

                ZonedDateTime t_en = data.getEndTime();
                if ( latest.isBefore( t_en ) ) {
                    latest = t_en;
                }
            } catch ( NullPointerException | ClassCastException ex ) {
                // A record that is not a MetRecord or lacks data or times is logged and skipped,
                // without stopping the scan.
                LOGGER.log( Level.WARNING, ex, ex::getMessage );
            }
        }
        return latest;
    }

    /**
     * Checks whether the output series of the records already exist in the model's DSS file for the project's time
     * window.
     *
     * @param project the compute run.
     * @param records the dew point data records.
     * @return true if every expected record exists.
     */
    @Override
    public boolean matches( AbstractComputeRun project, List<MetComponent> records )
    {
        int interval = project.getInterval();

        HecTime r = HecTimeConverter.localToHecTime( project.getStartTime() );
        // The first expected time is one interval after the start: a 00:00 start with a 60-minute
        // interval checks from 01:00.
        r.addMinutes( interval );

        HecTime s = HecTimeConverter.localToHecTime( project.getEndTime() );

        String originFilename = this.getModel().getDssPath();
        HecDataManager fs = new HecDataManager( originFilename );
        // The builder follows the DSS file's version, so the built pathnames fit that file.
        DssPathnameBuilder gnpLord = new DssPathnameBuilder( fs.getDssFileVersion() );

        DewPointMethod type = getMethodType();
        for ( MetComponent c: records ) {
            DewPointData data = (DewPointData) c;
            String aor;
            switch ( type ) {
                case GRID_DEW_POINT:
                case GAGE_DEW_POINT: {
                    aor = data.getDewPointSeries().getPathname();
                }
                    break;
                case GRID_HUMIDITY:
                case GAGE_HUMIDITY:
                case INTERPOLATED_HUMIDITY:
                case PRECIPTATION_INDEX_HUMIDITY: {
                    aor = data.getHumiditySeries().getPathname();
                }
                    break;
                case NO_DEW_POINT:
                case INTERPOLATED_DEW_POINT:
                case UNDEFINED_DEW_POINT: {
                    // These types have no stored output to check. Interpolated dew point is
                    // skipped here, while interpolated humidity is checked.
                    continue;
                }
                default: {
                    throw new IllegalArgumentException( "Unknown dew point method: " + type );
                }
            }

            DSSPathname p = new DSSPathname( aor );
            gnpLord.setAPart( p.aPart() );
            gnpLord.setBPart( p.bPart() );
            gnpLord.setCPart( p.cPart() );
            // Only the A, B, C and F parts come from the stored path; the rest is set from the
            // project interval and time window.
            gnpLord.setFPart( p.fPart() );
            gnpLord.setInterval( interval );

            for ( String derativePathname: gnpLord.buildPathnames( r, s ) ) {
                boolean exists = fs.recordExists( derativePathname );
                if ( !exists ) {
                    // The first missing record ends the check; an empty record list returns true.
                    return false;
                }
            }
        }
        return true;
    }

    /** @return the dew point data of the named record, or null if there is none. */
    DewPointData findData( String rm )
    {
        MetRecord record = getModel().findBasinModel( rm );
        // Null when the model has no record under that name.
        return (record != null)
            ? record.getData()
            : null;
    }

    private List<MetComponent> getDewPointComponents()
    {
        return getModel().getComponents( getDataSource() );
    }

    @Override // extends MetGroup
    protected MetDataField[] interpolate3( SpatialElement[] element, TimeStep t )
    {
        // Computed values come first and combined values second; each array covers every element.
        return new MetDataField[] {
            new MetDataField( computeHumidityArray( element, t ),
                BasinComponent2::getComputedValue ),
            new MetDataField( combineHumidities( element, t ), BasinComponent2::getCombinedValue )
        };
    }

    @Override // extends MetGroup
    protected void onBasinProcessed( BasinComponent2 b )
    {
        b.setMetricType( getDewPointMetric() );
    }

    @Override // extends MetGroup
    public void touch()
    {
        // Nothing is done unless getItemCount() returns true.
        if ( getItemCount() ) {
            super.touch();
            List<MetComponent> records = getDewPointComponents();
            records.forEach( MetComponent::touch );
        }
    }


} // end public abstract class AbstractDewPointMethod
