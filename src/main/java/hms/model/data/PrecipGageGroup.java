package hms.model.data;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.met.Measure;
import hms.model.met.MetComponent;
import hms.model.met.MetGroup;
import hms.model.met.MetGroupMember;
import hms.model.met.MeteorologicModel;
import hms.model.project.AbstractComputeRun;
import hms.util.DateTimes;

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
 * PrecipGageGroup holds a list of precip gage series and notifies its
 * SeriesObservers when series are added, removed, renamed or changed.
 **/
public class PrecipGageGroup extends MetGroup {
	protected int timeStep;
	protected List<PrecipGage> series;
	
	protected String description = "";
	protected String units = "";
	private final List<SeriesListener> seriesListeners;
	private PrecipGageGroupListener gageListener;

	public PrecipGageGroup(int timeStep, MeteorologicModel mod) {
		super(mod);
		this.timeStep = timeStep;
		series = new ArrayList<>();
		seriesListeners = new ArrayList<>();
		// Removes or renames series here when precip gage records are removed or renamed in the
		// DataStore manager.
		gageListener = new PrecipGageGroupListener(this,this,DataStore.getGageManager());
	}
        
        /**
         * Copies only the three known gage types; a gage of any other type is dropped. Listeners
         * are created directly here, so observers get no seriesAdded calls for the copied gages.
         */
        public PrecipGageGroup(PrecipGageGroup orig, MeteorologicModel model) {
		super(model);
		this.timeStep = orig.timeStep;
		this.description = new String(orig.description);
		this.units = new String(orig.units);
		series = new ArrayList<>();
		seriesListeners = new ArrayList<>();
		gageListener = new PrecipGageGroupListener(this,this,DataStore.getGageManager());
                for (PrecipGage so : orig.getSeriesList()) {
                    PrecipGage gage = null;
                    // Total storm and non-recording gages are gages of the group too.
                    if (so.getGageType().equals(PrecipGageType.PRECIP_ELEMENT)
                            || so.getGageType().equals(PrecipGageType.TOTAL_STORM)
                            || so.getGageType().equals(PrecipGageType.NON_RECORDING)) {
                        gage = new PrecipGage(so, this);
                    }
                    else if (so.getGageType().equals(PrecipGageType.SUBBASIN_ELEMENT)) {
                        gage = new SubbasinGage((SubbasinGage)so, this);
                    }
                    else if (so.getGageType().equals(PrecipGageType.PRECIP_SERIES_ELEMENT)) {
                        gage = new PrecipSeries((PrecipSeries)so, this);
                    }
                    if (gage != null) {
                        series.add(gage);
                        SeriesListener slistener = new SeriesListener(this,this,gage);
                        seriesListeners.add(slistener);
                    }
                }
        }
	
	@Override
	public void dispose3() {
		super.dispose3();
		
		// The gage listener is detached first, so manager events stop reaching the group while it
		// is torn down.
		if( gageListener != null ) {
			gageListener.detach();
			gageListener = null;
		}
		
		// Dispose list of SeriesListener's attached to 
		// SeriesGroup. Then clear it just in case.
		
		if( seriesListeners.size() > 0 ) {
			// Iterates a copy so the loop is unaffected if disposing a listener changes the list.
			for (SeriesListener sl : new ArrayList<>(seriesListeners)) {
				sl.dispose();
			}
		}
		
		seriesListeners.clear();
		
		// Dispose list of Series's attached to 
		// SeriesGroup. Then clear.
		
		if( series.size() > 0 ) {
			for (PrecipGage s : series) {
				s.dispose();
			}
		}
		
		series.clear();
	}

	@Override
	public Measure getDataSource() {
		return Measure.UNDEFINED;
	}
	
	@Override
	public boolean dispose() {
		return false;
	}

	@Override
	public boolean getParent() {
        return false;
    }

	@Override
	public boolean isFinished() {
		return false;
	}

	/**
	 Set the starting time for this run
	 @param startTime The new starting time
	 */
	public synchronized void setTime(LocalDateTime startTime) {
		for( PrecipGage s : series ) {
			s.setStartTime(startTime);
		}
	}

	/**
	 Set the ending time for this run
	 @param endTime The new ending time
	 */
	public synchronized void setEndTime(LocalDateTime endTime) {
		for( PrecipGage s : series ) {
			s.setEndTime(endTime);
		}
	}

	/**
	 Set the time interval for this run.
	 @param time1 The new time interval
	 */
	public synchronized void setTimeStep(int time1) {
		for( PrecipGage s : series ) {
			s.setNumber(time1);
		}

		timeStep = time1;
	}

	/** Returns the number of series in this group */
	public synchronized int size2() {
		return series.size();
	}

	/** Gets a precip gage by its grid specifier */
	public synchronized PrecipGage getSeries( String id ) {
		return findSeries(id);
	}
        	
    /** Gets a precip gage by its grid specifier */
    public synchronized PrecipGage findSeries(String id) {
        for (PrecipGage s : series) {
            if (DataPaths.getComparator().compare(id, s.getId()) == 0) {
                return s;
            }
        }
        return null;
    }
        
   	/** Gets a precip list */
	public synchronized List<PrecipGage> getSeriesList() {
		// Returns a copy, so iterating it is unaffected by later adds or removes.
		return new ArrayList<>(series);
	}

	/** Gets a precip gage by the element type */
	public synchronized List<PrecipGage> getSeriesOfType(PrecipGageType type) {
		ArrayList<PrecipGage> list = new ArrayList<>();
		for( PrecipGage s : series ) {
			if( s.getGageType().equals(type) ) { list.add(s); }
		}
		return list;
	}

	/**
	 * Not synchronized; it works on a snapshot and clears caches only of gages that have a
	 * dataset.
	 */
	public void refreshAll()
	{
		for (PrecipGage s : getSeriesList()) {
                        if (s.getDataset() != null) {
                            s.clearCache();
                        }
		}
	}

	/**
	 Gets (or creates) the Series of the specified grid specifier.
	 @param id The grid specifier String of the Series to get (or create)
	 @return The found or created Series
	 */
	public synchronized PrecipGage createGageSeries(String id) {
		// Check to see if the gage exists.
		for( PrecipGage s : series ) {
			if( DataPaths.getComparator().compare(id,s.getId()) == 0 ) { return s; }
		}

		// Attempt to create the gage (with default 0 values)
		PrecipGage s;
		try{s= new PrecipGage(id, timeStep, this, 0.0, 0.0, 0.0, 0.0);}
		catch(Exception e) { return null; }
		SeriesRecord series1 = null;

		// Assign a data source to the new PrecipGage if possible
		DataStore cs = DataStore.getInstance();
		series1 = cs.findRecord(id,GageType.PRECIP_GAGE);
		if(series1==null) {
			postMessage(10351,
                            new Object[]{id}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		else s.setDataset(series1);

		// Add the series to our list
		series.add(s);

		// Now fire the seriesAdded() event
		fireSeriesAdded(s);

		return s;
	}

    /**
     * An existing gage with this id is returned whatever its type, so seriesType only matters on
     * creation. A type other than the two checked falls back to a plain PrecipGage.
     */
    public synchronized PrecipGage getOrCreateSeries(String id, PrecipGageType seriesType) {
        PrecipGage s = null;

        // Check to see if the gage exists.
        for (PrecipGage pg : series) {
            if (DataPaths.getComparator().compare(id, pg.getId()) == 0) {
                return pg;
            }
        }
        // Attempt to create the gage (with default 0 values)
        try {
            if (seriesType.equals(PrecipGageType.PRECIP_SERIES_ELEMENT)) {
                s = new PrecipSeries(id, timeStep, this);
            } else if (seriesType.equals(PrecipGageType.SUBBASIN_ELEMENT)) {
                s = new SubbasinGage(id, timeStep, this);
            } else {
                s = new PrecipGage(id, timeStep, this, 0.0, 0.0, 0.0, 0.0);
                s.setGageType(seriesType);
            }
        } catch (Exception e) {
            return null;
        }
        SeriesRecord series1 = null;

        // Assign a data source to the new PrecipGage if possible
        if (!seriesType.equals(PrecipGageType.SUBBASIN_ELEMENT)) {
            DataStore cs = DataStore.getInstance();
            series1 = cs.findRecord(id, GageType.PRECIP_GAGE);
            if (series1 == null) {
                postMessage(10351,
                        new Object[]{id}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } else {
                s.setDataset(series1);
            }
        }
        // Add the series to our list
        series.add(s);

        // Now fire the seriesAdded() event
        fireSeriesAdded(s);

        return s;
    }
	/**
	 * Gets the gage of a meteorologic file's gage block, made when the group does not hold it.
	 *
	 * @param id the gage's name
	 * @param type the kind of gage the block names
	 * @return the gage, or null when it cannot be made
	 */
	public PrecipGage getGage(String id, PrecipGageType type) {
		return getOrCreateSeries(id, type);
	}

	/**
	 * Puts a gage that the specified average method names into the group, made when the group
	 * does not hold it yet.
	 *
	 * @param id the gage's name
	 */
	public void selectGage(String id) {
		createGageSeries(id);
	}

	/**
	 * Renames the series of a gage whose record was renamed, as {@link #renameSeries(String, String)}.
	 *
	 * @param oldName the gage's former name
	 * @param newName the gage's new name
	 * @return 0 when the group held the gage, -1 when not
	 */
	public int countRecords(String oldName, String newName) {
		return renameSeries(oldName, newName);
	}

	/**
	 Remove a Series from this object if it exists
	 @param id The grid specifier String of the Series to remove
	 */
	public synchronized int removeSeriesByName(String id) {
		PrecipGage exists = getSeries(id);
		if(exists==null) return -1;
		return removeSeries(exists);
	}
	
	/** Remove a Series from this object */
	public synchronized int removeSeries(PrecipGage exists) {
		// Observers are notified before the gage is disposed, so they still see a usable gage. The
		// matching SeriesListener is found by the gage id, so the id must not change before this
		// call. Returns 0 when removed and -1 when the gage is not in the list.
		if( series.remove(exists) ) {
			fireSeriesRemoved(exists);
			exists.dispose();
			exists = null;
			return 0;
		}
		return -1;
	}

	/**Rename given series from oldName to newName*/
	public synchronized int renameSeries(String oldName, String newName) {
		// The id is changed before the record lookup and before observers are told. If newName has
		// no record, the gage keeps its old dataset. Returns -1 when no gage matches oldName.
		PrecipGage exists = null;
		for(Iterator<PrecipGage> s = series.iterator(); s.hasNext();) {
			PrecipGage temp = s.next();
			if( DataPaths.getComparator().equals(temp.getId(),oldName) ) {
				exists = temp;
				break;
			}
		}

		if( exists == null ) { return -1; }

		exists.setId(newName);

		SeriesRecord series = null;

		// Assign a data source to the series if possible
		DataStore cs = DataStore.getInstance();
		series = cs.findRecord(newName,GageType.PRECIP_GAGE);
		if(series!=null) {
			exists.setDataset(series);
		}
		fireSeriesRenamed(oldName,newName);
		
		return 0;
	}

	/**
	 Enables or disables the time series
	 @param b If true the time series will be active
	 */
	public void setEnabled(boolean b) {
		for( PrecipGage s : series ) {
			s.setActive(b);
		}
	}

	@Override
	public ZonedDateTime computeTime(List<?> comps2) {
		ZonedDateTime temp = DateTimes.minDateTime;
		for (Object wizard : comps2) {
			try{
				if(wizard instanceof PrecipGage){
					PrecipGage series = (PrecipGage) wizard;
					ZonedDateTime d = series.getEndDateTime();
					if(temp.isBefore(d)){
						temp = d;
					}
				}
			}
			catch (NullPointerException|ClassCastException e) {
				Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
			}
		}
		return temp;
	}

	/**
	 Validates every series and reports an error when no precip gage is present.
	 @return The number of errors found
	*/
	public synchronized int checkValidity() {
		int errors = 0;
		int subList = 0;
		for( PrecipGage s : series ) {
			errors += s.validate();
			if(s.getGageType().equals(PrecipGageType.PRECIP_ELEMENT)) subList ++;
		}

		if(subList == 0) {
			postMessage(10352,
                            null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}

		
		return errors;
	}
	
	@Override
	public final Set<Measure> latestDataTime() {
		return Collections.emptySet();
	}

	/**
	 Output every series of this group
	 @param out The PrintWriter to which to output this object
	 */
	public synchronized int write(PrintWriter out) {
		for( PrecipGage gage : series ) {
			out.println();
			gage.print(out);
		}
		return 0;
	}

	/**
	 Notifies all SeriesObservers that a Series has been removed
	 @param gage The Series that was removed
	 */
	protected void fireSeriesRemoved(PrecipGage gage) {
		// Only the first listener whose series id matches is removed and disposed. The loop breaks
		// right after the removal, so the index-based walk never continues over a shifted list.
		for(int i=0; i < seriesListeners.size(); i++){
			SeriesListener listener = seriesListeners.get(i);
			if (DataPaths.getComparator().equals(listener.getSeries().getId(), gage.getId())) {
				seriesListeners.remove(listener);
				listener.dispose();
				listener = null;
				break;
			}
		}
        refreshMembers();
        // Members that are not SeriesObservers are skipped through the caught ClassCastException.
        for( MetGroupMember wiz : getMembers() ) {
            try{
                ((SeriesObserver)wiz).seriesRemoved(gage);
            }catch(ClassCastException cce){}
        }
	}

	/**
	 Notifies all SeriesObservers that a Series has been added
	 @param gage The Series that was added
	 */
	protected void fireSeriesAdded(PrecipGage gage) {
		// This is where each added gage gets its SeriesListener. Adding a gage without this call
		// leaves it without change events, and calling it twice for one gage forwards every event
		// twice.
		SeriesListener listener = new SeriesListener(this,this,gage);
		seriesListeners.add(listener);
        refreshMembers();
        for( MetGroupMember wiz : getMembers() ) {
            try{
                ((SeriesObserver)wiz).seriesAdded(gage);
            }catch(ClassCastException cce){}
        }
	}

	/**
	 Notifies all SeriesObservers that a Series has been renamed
	 @param g String The current id for the Series to be renamed
	 @param name String The new name for the Series
	 */
	protected void fireSeriesRenamed(String g, String name) {
        refreshMembers();
        for(MetGroupMember wiz : getMembers()){
            try{
                ((SeriesObserver)wiz).seriesRenamed(g,name);
            }catch(ClassCastException cce){}
        }
	}

	/**
	 Notifies all SeriesObservers that a Series has changed
	 @param gage The Series that has changed
	 */
	protected void fireSeriesChanged(PrecipGage gage) {
        refreshMembers();
        for(MetGroupMember wiz : getMembers()){
            try{
                ((SeriesObserver)wiz).seriesChanged(gage);
            }catch(ClassCastException cce){}
        }
	}

	/**
	 Notifies all SeriesObservers that a Series has been updated
	 @param gage The Series that has been updated
	 */
	protected void fireSeriesUpdated(PrecipGage gage) {
        refreshMembers();
        for(MetGroupMember wiz : getMembers()){
            try{
                ((SeriesObserver)wiz).seriesUpdated(gage);
            }catch(ClassCastException cce){}
        }
	}
        
    protected void fireSeriesDataRemoved(String id) {
        PrecipGage exists = null;
        // Each iteration takes a fresh snapshot. exists is reset to null on a mismatch, so it
        // stays null when no id matches and no observer is called.
        for (int i = 0; i < getSeriesList().size(); i++) {
            exists = ((PrecipGage) getSeriesList().get(i));
            if (DataPaths.getComparator().equals(exists.getId(), id)) {
                break;
            }
            exists = null;
        }

        if (exists != null) {
            refreshMembers();
            for (MetGroupMember wiz : getMembers()) {
                try {
                    ((SeriesObserver) wiz).seriesDataRemoved(exists);
                } catch (ClassCastException cce) {
                }
            }
        }
    }

	/**
	 Notifies all SeriesObservers that a Series has been cleared
	 @param id String The id of the Series that was cleared
	 */
	protected void fireSeriesCleared(String id) {
		PrecipGage exists = null;
		// exists is reset to null on a mismatch, so observers are notified only when the id is
		// found.
		for(int i=0; i < getSeriesList().size(); i++) {
			exists = ((PrecipGage)getSeriesList().get(i));
			if( DataPaths.getComparator().equals(exists.getId(),id) ) {
				break;
			}
			exists = null;
		}

		if( exists != null ) {
            refreshMembers();
            for (MetGroupMember wiz : getMembers()) {
                try {
                    ((SeriesObserver) wiz).seriesCleared(exists);
                } catch (ClassCastException cce) {
                }
            }
        }
    }

    @Override
    public boolean matches(AbstractComputeRun run, List<MetComponent> components) {
        return true;
    }

    @Override
    public void collectItems2(DataChangeSet changeEvent) {
        // Only PRECIP_ELEMENT gages are collected, and a gage without a dataset is skipped.
        for (PrecipGage gage : series) {
            if (gage.getGageType().equals(PrecipGageType.PRECIP_ELEMENT) && gage.getDataset() != null) {
                changeEvent.addChange(new DataChange(changeEvent, gage.getDataset().getName(), GageType.PRECIP_GAGE));
            }
        }        
    }

    @Override
    public void collectItems(DataChangeSet changeEvent) {
        //no-op
    }
}
