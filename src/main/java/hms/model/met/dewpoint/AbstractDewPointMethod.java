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
import hms.model.basin.SubbasinCell;
import hms.model.basin.BasinElement;
import hms.model.data.grid.DataType;
import hms.model.data.grid.timing.GridTimeMode;
import hms.model.data.grid.timing.TimeSeriesDataType;
import hms.model.met.AverageResult;
import hms.model.met.MetGroupMember;
import hms.model.data.DataChangeSet;
import hms.model.data.DssPathnameBuilder;
import hms.model.met.DewPointProvider;
import hms.model.met.Measure;
import hms.model.met.MetComponent;
import hms.model.met.MetDataField;
import hms.model.met.MetGroup;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.MetricType;
import hms.model.met.interp.GridInterpolator;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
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
    AbstractDewPointMethod( MeteorologicModel model )
    {
        super( model );
    }

    /** Constructs an object by copying fields from another. */
    AbstractDewPointMethod( AbstractDewPointMethod src, MeteorologicModel model )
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
    public static AbstractDewPointMethod create( DewPointMethod dtype, MeteorologicModel model )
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
    public static AbstractDewPointMethod copy( AbstractDewPointMethod src, MeteorologicModel model )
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
    public void collectItems2( DataChangeSet event )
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
                case GAGE_DEW_POINT:
                case INTERPOLATED_DEW_POINT: {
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
                case UNDEFINED_DEW_POINT: {
                    // These types have no stored output to check.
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
                    fs.done();
                    return false;
                }
            }
        }
        fs.done();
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
                SubbasinCell::getComputedValue ),
            new MetDataField( combineHumidities( element, t ), SubbasinCell::getCombinedValue )
        };
    }

    @Override // extends MetGroup
    protected void onBasinProcessed( SubbasinCell b )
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



    /** @return the dew point of an element over a step; see getCombinedHumidity */
    public double getValue( SpatialElement element, TimeStep t )
    {
        return getCombinedHumidity( element, t );
    }

    /** @return the relative humidity of an element over a step; see computeHumidity */
    public double getDerived( SpatialElement element, TimeStep t )
    {
        return computeHumidity( element, t );
    }

    /**
     * Fills the dew point data of the records for the present run.
     *
     * @param records the records
     * @param name the name of the data that changed
     * @param measures the measures whose data changed
     */
    public void updateFromBasins( List<? extends MetRecord> records, String name, Set<Measure> measures )
    {
        // The data take the run's window and the model's units before their values are set.
        refreshTimeWindow();
        refreshIntervals( records );
        applyToStations( records, name, measures );
    }

    /**
     * Reads the method's block of a meteorologic model file.
     *
     * @param lines the lines of the block
     */
    public void loadParameters( List<ParameterLine> lines )
    {
        readConfig( lines );
    }

    /**
     * Writes the method's block; see writeConfig.
     *
     * @param w the writer
     * @return zero on success
     */
    public int writeReport( PrintWriter w )
    {
        return writeConfig( w );
    }

    /** @return the number of errors in the records' dew point data; see countErrors */
    public int countWarnings( List<? extends MetRecord> records )
    {
        return countErrors( records );
    }

    /** @return the units of work the method adds to a run's progress for the elements; none by default */
    public int countBasinErrors( List<BasinElement> elements )
    {
        return 0;
    }

    /** @return the units of work the method adds to a run's progress; see countBasinErrors */
    public int countUnmatched( List<BasinElement> elements )
    {
        return countBasinErrors( elements );
    }

    /** @return the units of work the method adds to a run's progress; see countUnmatched */
    public int checkBasins( List<BasinElement> elements )
    {
        return countUnmatched( elements );
    }

    /** @return the units of work the method adds to a run's progress; see checkBasins */
    public int countRecords( List<BasinElement> elements )
    {
        return checkBasins( elements );
    }

    /** @return the number of data records the run reads; none by default */
    public int countRecords()
    {
        return 0;
    }

    /** @return the references renamed; see applyDataSet */
    public int countOptionRecords( String oldName, String newName, DataType type )
    {
        return applyDataSet( oldName, newName, type );
    }

    /** Registers the series the method names; see registerSeriesItems. */
    @Override
    public void collectItems( DataChangeSet items )
    {
        registerSeriesItems( items );
    }

    /** @param event change set that receives the series the method names; none by default */
    public void registerSeriesItems( DataChangeSet event )
    {
        // No series.
    }

    /** Drops what the method cached for the last run; nothing by default. */
    public void clearCachedData()
    {
        // No cache.
    }

    /** @return true when the values vary within a day; true by default */
    public boolean isTemporal()
    {
        return true;
    }

    /** @return true when the method samples grids; see dispose */
    public boolean isGridded()
    {
        return dispose();
    }

    /** @return the name of the series the method reads; see getUnitsLabel */
    public String getSeriesName()
    {
        return getUnitsLabel();
    }

    /** @param name the name of the series the method reads; see setUnitsLabel */
    public void setSeriesName( String name )
    {
        setUnitsLabel( name );
    }

    /** @return the name of the grid the method reads; see getLabel */
    public String getSourceName()
    {
        return getLabel();
    }

    /** @param name the name of the grid the method reads; see setLabel */
    public void setSourceName( String name )
    {
        setLabel( name );
    }

    /** @return the kind of data the method reads; see getVariableType */
    public DataType getDataType()
    {
        return getVariableType();
    }

    /** @return the kind of data the method reads */
    public DataType getVariableType()
    {
        return getDewPointMetric() == MetricType.DEW_POINT ? DataType.TEMPERATURE : DataType.HUMIDITY;
    }

    /** @param mode how the method's grids are timed; ignored by methods without grids */
    public void setMode( GridTimeMode mode )
    {
        // No grid.
    }

    /** @return how the values of the method's grids are timed; none by default */
    public TimeSeriesDataType getMode()
    {
        return TimeSeriesDataType.NONE;
    }

    /** @return the minutes the method's grids are shifted by; none by default */
    public int getTimeOffset()
    {
        return 0;
    }

    /** @param offset the minutes the method's grids are shifted by; ignored by default */
    public void setTimeOffset( int offset )
    {
        // No grid.
    }

    /** @return the start of the method's grids; null for methods without grids */
    public LocalDateTime getStartTime()
    {
        return null;
    }

    /** @return the end of the method's grids; null for methods without grids */
    public LocalDateTime getEndTime()
    {
        return null;
    }

    /** @param minutes the time step; ignored by default */
    public void setInterval( int minutes )
    {
        // No time step is kept.
    }

    /** @return the measure of the method */
    public Measure getMeasure()
    {
        return getDataSource();
    }

    /** @param enabled false while lines are read; see setNotifying */
    public void setEventsEnabled( boolean enabled )
    {
        setNotifying( enabled );
    }

    /** @return true for the gridded methods; see isGridded */
    @Override
    public boolean getParent()
    {
        return isGridded();
    }

    /** @return the members of the group; see getVisible */
    public List<MetGroupMember> getMembers()
    {
        return getVisible();
    }

    /** @return the members of the group; see getVisible */
    public List<MetGroupMember> getGroupMembers()
    {
        return getVisible();
    }

    /** @return the present run; see getComputeRun */
    public AbstractComputeRun getRun()
    {
        return getComputeRun();
    }

    /** @param done false while lines are read; see setNotifying */
    public void setReady( boolean done )
    {
        setNotifying( done );
    }

    /** @param lines lines; see applyProperties */
    public void readCommon( List<ParameterLine> lines )
    {
        applyProperties( lines );
    }

    /** @param lines lines; see applyProperties */
    public void readBaseConfig( List<ParameterLine> lines )
    {
        applyProperties( lines );
    }

    /** Marks the method modified; see touch. */
    public void markModified()
    {
        touch();
    }

    /** Marks the method modified; see touch. */
    public void markChanged()
    {
        touch();
    }

    /** Tells the members that the data the method reads changed; see notifyDataChanged. */
    public void markDirty()
    {
        notifyDataChanged();
    }

    /** Tells the members that the data the method reads changed; see notifyDataChanged. */
    public void onInputChanged()
    {
        notifyDataChanged();
    }

    /** Tells the members that the intervals of the data changed; see notifyDataChanged. */
    public void notifyIntervalsChanged()
    {
        notifyDataChanged();
    }

    /** Sizes the dew point data of the model's records for the present run. */
    public void refreshTimeWindow()
    {
        AbstractComputeRun run = getComputeRun();
        if ( run == null ) {
            return;
        }
        for ( MetRecord record : getModel().getSubbasinList() ) {
            DewPointData data = record.getData();
            if ( data != null ) {
                data.setTimeWindow( run.getStartTime(), run.getEndTime(), run.getInterval() );
            }
        }
    }

    /** @param message a status text; posted as a note */
    public void postStatus( String message, ErrorDestination destination )
    {
        postMessages( List.of( message ), destination );
    }

    /** @return the records of subbasins that are not divided into cells */
    public List<MetRecord> filterRecords( List<? extends MetRecord> records )
    {
        return new ArrayList<>( filterComponents( records ) );
    }

    /** @return the records of subbasins that are not divided into cells; see filterRecords */
    public List<MetRecord> stationsUsingMethod( List<? extends MetRecord> records )
    {
        return filterRecords( records );
    }

    /** @return the latest change of the method or the records; see computeLastModifiedTime */
    public ZonedDateTime getLastTime( List<? extends MetRecord> records )
    {
        return computeLastModifiedTime( records );
    }

    /** @return the latest change; see getLastTime */
    public ZonedDateTime getLastDataTime( List<? extends MetRecord> records )
    {
        return computeLastModifiedTime( records );
    }

    /** @return the latest change; see getLastTime */
    public ZonedDateTime latestTime( List<? extends MetRecord> records )
    {
        return computeLastModifiedTime( records );
    }

    /** @return the basin components of a record; none posts the error and throws */
    public List<SubbasinCell> findSubbasins( MetRecord record, int errorId )
    {
        return getBasinsOrFail( record, errorId );
    }

    /** @return the basin components of a record; see findSubbasins */
    public List<SubbasinCell> findAffectedBasins( MetRecord record, int errorId )
    {
        return getBasinsOrFail( record, errorId );
    }

    /** @return the weighted average of the values of basin components */
    public AverageResult spatialAverage( List<SubbasinCell> basins, double[] values )
    {
        return weightedAverage( basins, values );
    }

    /** @return the weighted average; see spatialAverage */
    public AverageResult averageOver( List<SubbasinCell> basins, double[] values )
    {
        return weightedAverage( basins, values );
    }

} // end public abstract class AbstractDewPointMethod
