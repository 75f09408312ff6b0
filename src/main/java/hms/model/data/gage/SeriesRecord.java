package hms.model.data.gage;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.geo.Angle;
import hms.geo.AngleOwner;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ModifiedTracker;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid2.EntryType;
import hms.model.data.window.DataLocationBuilder;
import hms.model.data.time.TimeWindow;
import hms.model.data.window.Variant;
import hms.model.data.window.WindowStore;
import hms.model.met.depthArea.PrecipAccumulation;
import hms.util.DateFields;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import mil.army.usace.hec.vortex.util.DssUtil;
import mil.army.usace.hec.vortex.util.UnitUtil;

/**
 * Gage time series specification.
 *
 * <p>Edits are kept in a {@link GageBuilder}; reads go through an immutable
 * {@link GageRecord} snapshot that is rebuilt only when the builder changed.
 * Observers of type {@link SeriesObserver} are notified of changes.
 */
public class SeriesRecord extends ModifiedTracker implements AngleOwner
{
//	======================================================================
//	Attributes
//	======================================================================

	/** Stores the record alternatives and the current selection. */
	private final WindowStore windowStore = new WindowStore();

	/** Committed specification. **/
	private GageRecord committedSpec;

	/** Draft specification (built from builder + WindowStore state). **/
	private GageRecord draftSpec;

	/** Mutable builder for updating series record properties. **/
	private final GageBuilder builder;

//	======================================================================
//	Constructors
//	======================================================================

	/**
	 * Constructor. Wraps latitude and longitude of the record with this object as owner.
	 * @param record initial record
	 */
	private SeriesRecord(GageRecord record)
	{
		// The builder gets new Angle objects with this record as owner, wrapping the record's
		// latitude and longitude.
		this.builder = GageRecord.toBuilder(record)
			.setLatitude(new Angle(this, record.getLatitude()))
			.setLongitude(new Angle(this, record.getLongitude()));
	}

	private SeriesRecord(SeriesRecord other)
	{
		// The builder is copied so later edits to either record stay separate, while the snapshots
		// are shared. The copy gets a new WindowStore of its own.
		super(other);
		this.builder = GageBuilder.copyOf(other.builder);
		this.committedSpec = other.committedSpec;
		this.draftSpec = other.draftSpec;
	}

	/**
	 * Package-private factory for internal construction paths only.
	 */
	static SeriesRecord fromBuilder(GageBuilder b)
	{
		// The builder is built first so the constructor can rewrap latitude and longitude with the
		// new record as owner.
		return new SeriesRecord(b.build());
	}

	/**
	 * Factory method to create a new SeriesRecord with the given name and type.
	 */
	public static SeriesRecord create(String name, GageType type)
	{
		GageBuilder b = GageRecord.builder(name, type);
		return new SeriesRecord(b.build());
	}

	/**
	 * Copy factory.
	 */
	public static SeriesRecord copy(SeriesRecord other) {
		return new SeriesRecord(other);
	}

	/**
	 * Copy factory with a new name.
	 */
	public static SeriesRecord copyWithName(SeriesRecord other, String newName)
	{
		SeriesRecord copy = copy(other);
		copy.setName(newName);
		// Units are copied only for manual entries. By this point setName has already rewritten
		// the B part of a manual pathname to the new name.
		if (other.getRecordRef().getEntryType().isManual())
		{
			RecordUnits.copyUnits(other, copy);
		}
		return copy;
	}

//	======================================================================
//	Miscellaneous methods
//	======================================================================

	/**
	 * Detaches all observers, clears latitude and longitude of the builder
	 * and drops the cached series of this record.
	 */
	@Override
	public void detachAllObservers()
	{
		// Latitude and longitude are cleared after the observers are detached. The cache entry
		// dropped is the one for the current spec, which is the draft while a selection exists.
		super.detachAllObservers();
		this.builder.setLatitude((Angle)null);
		this.builder.setLongitude((Angle)null);
		TimeSeriesCache.INSTANCE.invalidate(this.getSource());
	}

//	======================================================================
//	Set methods
//	======================================================================

	/**
	 * Sets the series name.
	 * Accepts new value only if requested value differs from existing value.
	 */
	public void setName(String value)
	{
		// Repeating the current name returns early, with no pathname rewrite and no notification.
		if (this.getName().equals(value)) { return; }

		builder.setName(value);

		// Synchronize DSS B-Part if manual selection
		var source = this.getRecordRef();
		// Only manual entries follow the name; other entry types keep their pathname.
		if (source.getEntryType().isManual())
		{
			source = renameSource(value, source);
			builder.setSource(source);
		}

		// Observers are notified only after the builder holds both the new name and the new
		// pathname.
		notifySeriesObservers(o -> o.onNameChanged(value));
	}

	/**
	 * Sets the description and notifies observers.
	 */
	public void setBPart(String value)
	{
		builder.setDescription(value);
		notifySeriesObservers(o -> o.onValueChanged(value));
	}

	/**
	 * Sets the station id and notifies observers.
	 * @param value station id
	 */
	public void setCPart(String value)
	{
		this.builder.setStationId(value);
		// The station id is read back through currentSpec, which rebuilds the snapshot from the
		// builder just changed.
		notifySeriesObservers(o -> o.onPathChanged(this.currentSpec().getStationId()));
	}

	/**
	 * Sets the reference height from text and notifies observers.
	 * Accepts new value only if requested value differs from existing value.
	 * @param value text value
	 */
	public void setProjectPath(String value)
	{
		// Compares against the text of the current reference height, ignoring case; equal text
		// changes nothing.
		ParameterValue val = this.getEndTime();
		if (val.toString().equalsIgnoreCase(value)) { return; }

		// The parse works on a copy and reads as many decimal places as the program settings give.
		val = new ParameterValue(val);
		val.parse(value, DataStore.getInstance().getNumberFormatOption());
		this.builder.setReferenceHeight(val);
		notifySeriesObservers(o -> o.onListenersChanged(this.getListenerA(), this.getListenerB()));
	}

	/**
	 * Sets the elevation from text and notifies observers.
	 * Accepts new value only if requested value differs from existing value.
	 * @param value text value
	 */
	public void setFilePath(String value)
	{
		// Compares against the text of the current elevation, ignoring case; equal text changes
		// nothing.
		var val = this.getStartTime();
		if (val.toString().equalsIgnoreCase(value)) { return; }

		val = new ParameterValue(val);
		val.parse(value, DataStore.getInstance().getNumberFormatOption());
		this.builder.setElevation(val);
		notifySeriesObservers(o -> o.onListenersChanged(this.getListenerA(), this.getListenerB()));
	}

	/**
	 * Stores the given value on the builder.
	 * Accepts new value only if requested value differs from existing value.
	 */
	public void setUnitSystem(int value)
	{
		// Stores the interval only when it differs. This setter neither notifies observers nor
		// marks the record modified.
		if (this.currentSpec().getInterval2() != value) this.builder.setInterval(value);
	}

	/**
	 * Sets the reference to the DSS record and notifies observers.
	 */
	public void setRecord(RecordLocation record)
	{
		this.builder.setSource(record);
		notifySeriesObservers(o -> o.onEvent(record));
	}

	/**
	 * Sets the pathname of the record to the pathname built from the current specification.
	 */
	public void applyDefaultUnits()
	{
		// Goes through setUnitsFromName, so observers receive onPartBChanged with the built
		// pathname.
		this.setUnitsFromName(this.currentSpec().buildPathname());
	}

	/**
	 * Sets the DSS file of the record to the specification's file path resolved
	 * against the project directory.
	 */
	public void applyDefaultPath()
	{
		String s = this.currentSpec().getDssFilePath();
		// The spec's file path is resolved against the project directory before it is stored.
		this.setFilePathFromName(StringUtil.resolvePath(DataStore.getProject().projectDirectory(), s));
	}

	/**
	 * Selects the given entry type for the current record
	 */
	public void selectRecord(EntryType type)
	{
		// Unlike the other source setters, this one posts no notification and leaves the record
		// unmarked.
		RecordLocation newSource = this.getRecordRef().withEntryType(type);
		builder.setSource(newSource);
	}

	/**
	 * Sets the DSS file name of the record and notifies observers.
	 */
	public void setFilePathFromName(String filename)
	{
		RecordLocation newSource = this.getRecordRef().withFileName(filename);
		builder.setSource(newSource);
		notifySeriesObservers(o -> o.onNameChanged2(filename));
	}

	/**
	 * Sets the DSS pathname of the record and notifies observers.
	 */
	public void setUnitsFromName(String name)
	{
		RecordLocation newSource = this.getRecordRef().withPathname(name);
		builder.setSource(newSource);
		notifySeriesObservers(o -> o.onPartBChanged(name));
	}

    /**
     * Sets the time the gage was last changed, as its gage file states it.
     *
     * @param date the "Last Modified Date" of the gage's section, may be null
     * @param time the "Last Modified Time" of the gage's section, may be null
     */
    void setPathParts(String date, String time)
    {
	    // Both parts are needed, as readLastModified asks; a gage without them keeps its time.
	    var fields = DateFields.of(date, time);
	    if (fields.isComplete()) { setLastModified(DateTimes.parseZonedDateTime(fields.toDateTimeString())); }
	}

    boolean addWindow(LocalDateTime startTime, LocalDateTime endTime)
    {
	    var carrier = this.currentSpec();
	    var window = TimeWindow.of(startTime, endTime);
	    // The order check reads start and end, so it runs only on a window that passed the
	    // validity check. Each failed check has already posted its warning.
	    if (SeriesValidator.checkWindowValid(this.getName(), window)) { return false; }
	    if (SeriesValidator.checkWindowOrder(carrier, window)) { return false; }
	    var newWindow = SeriesValidator.alignToInterval(carrier, window);
	    // Duplicates are tested against the aligned window, so two inputs that align to the same
	    // end count as one window.
	    if (!SeriesValidator.checkNotDuplicate(carrier, newWindow)) { return false; }
	    // Adding does not notify observers; notifyWindows sends onReset separately.
	    builder.addTimeWindow(newWindow);
	    return true;
    }

    boolean removeWindow(LocalDateTime start, LocalDateTime end)
    {
	    var carrier = this.currentSpec();
	    var window = TimeWindow.of(start, end);
	    // Validity is checked even when the window is absent. A valid but absent window returns
	    // false with no warning.
	    var invalid = SeriesValidator.checkWindowValid(this.getName(), window);
	    var outOfRange = !carrier.getTimeWindows().contains(window);
	    if (invalid || outOfRange) { return false; }
	    // Removal relies on TimeWindow equality with a freshly created window.
	    builder.removeTimeWindow(TimeWindow.of(start, end));
	    return true;
	}

    boolean replaceWindow(LocalDateTime oldStart, LocalDateTime oldEnd, LocalDateTime newStart, LocalDateTime newEnd)
    {
	    var carrier = this.currentSpec();
	    var oldWindow = TimeWindow.of(oldStart, oldEnd);
	    var newWindow = TimeWindow.of(newStart, newEnd);
	    // Replacing a window with itself returns false and posts no warning.
	    if (oldWindow.equals(newWindow)) { return false; }
	    var oldInvalid = SeriesValidator.checkWindowValid(this.getName(), oldWindow);
	    var newInvalid = SeriesValidator.checkWindowValid(this.getName(), newWindow);
	    var outOfOrder = !newInvalid && SeriesValidator.checkWindowOrder(carrier, newWindow);
	    // The checks run before the test, so every applicable warning is posted; the order check
	    // reads start and end, so it runs only on a valid new window. Here the new window is
	    // neither aligned nor checked for duplicates, and the old window's presence is not tested.
	    if (oldInvalid || newInvalid || outOfOrder) { return false; }
	    builder.removeTimeWindow(oldWindow);
	    builder.addTimeWindow(newWindow);
	    notifySeriesObservers(o -> o.onWindowsChanged(oldWindow, newWindow));
	    return true;
	}

    void clearWindows()
    {
	    // Clearing does not notify observers.
	    builder.clearTimeWindows();
	}

//	======================================================================
//	WindowStore methods
//	======================================================================

	/**
	 * Returns the current specification of this SeriesRecord as a series source.
	 *
	 * @return current specification
	 */
    public SeriesSource getSource()
    {
        // Returns the draft while the window store has a selection, so reads and cache lookups
        // follow the selected variant.
        return this.currentSpec();
    }

	/**
	 * Returns the selected variant of the window store.
	 *
	 * @return the selected {@link Variant}
	 */
	public Variant getWindowStore() { return windowStore.getSelected(); }

	/**
	 * Checks if the {@link WindowStore} is empty.
	 *
	 * @return true if the store is empty; false otherwise
	 */
	public boolean isStoreEmpty() { return windowStore.isEmpty(); }

	/**
	 * Clears the {@link WindowStore}.
	 */
	public void clearStore() { windowStore.clear(); }

	/**
	 * Reloads the {@link WindowStore}.
	 */
	public void reloadRecord() { windowStore.reload(); }

	/**
	 * Sets the C part alternative in the window store.
	 *
	 * @param value the C part of the DSS pathname
	 */
	public void setPartCAlt(String value) { windowStore.setPartC(value); }

	/**
	 * Sets the D part alternative in the window store.
	 *
	 * @param value the D part of the DSS pathname
	 */
	public void setPartDAlt(String value) { windowStore.setPartD(value); }

	/**
	 * Sets the E part alternative in the window store.
	 *
	 * @param value The E part of the DSS pathname
	 */
	public void setPartEAlt(String value) { windowStore.setPartE(value); }

	/**
	 * Sets the F part alternative in the window store.
	 *
	 * @param value The F part of the DSS pathname
	 */
	public void setPartFAlt(String value) { windowStore.setPartF(value); }

	/**
	 * Queries the {@link WindowStore} for a variant based on the given parts A, C, and F.
	 *
	 * @param partA the A part
	 * @param partC the C part
	 * @param partF the F part
	 * @return a {@link Variant} object representing the dataset
	 */
	public Variant queryWindow(String partA, String partC, String partF)
	{
	    return windowStore.query(partA, partC, partF);
	}

	/**
	 * Queries a variant using a single key.
	 *
	 * @param key the variant's key
	 * @return the matching {@link Variant}
	 */
	public Variant queryWindowByName(String key) { return windowStore.queryByKey(key); }

	/**
	 * Stores a builder under the given key in the {@link WindowStore}.
	 *
	 * @param builder the {@link DataLocationBuilder} to be added
	 */
	public void setWindowField(String partB, DataLocationBuilder builder) { windowStore.put(partB,builder);	}

	/**
	 * Adds each variant of the list to the {@link WindowStore}.
	 *
	 * @param byteLocationList a list of {@link Variant} instances to be added
	 */
	public void addAllWindows(List<Variant> byteLocationList) { byteLocationList.forEach(windowStore::add); }

//	======================================================================
//	Notification methods
//	======================================================================

	/**
	 * Notifies all registered observers that the time windows were reset.
	 */
	void notifyWindows() { notifySeriesObservers(SeriesObserver::onReset); }

	/**
	 * Notifies all registered observers of the current latitude and longitude.
	 */
	@Override
	public void angleChanged()
	{
		notifySeriesObservers(o ->
			o.onListenersChanged(this.getListenerA(), this.getListenerB()));
	}

	private void notifySeriesObservers(Consumer<SeriesObserver> action)
	{
		// The record is marked modified even when no observer is attached. Observers of other
		// types on the tracker are skipped.
		this.touch();
		this.getObservers().stream()
			.filter(SeriesObserver.class::isInstance)
			.map(SeriesObserver.class::cast)
			.forEach(action);
	}

//	======================================================================
//	Private helper methods
//	======================================================================

    /**
     *  Sets the B part of a manual source's pathname to the given name.
     */
    private static RecordLocation renameSource(final String name, final RecordLocation newReference)
    {
	    // Non-manual references come back unchanged.
	    if (!newReference.getEntryType().isManual())
	    {
		    return newReference;
	    }
	    DSSPathname onePathName = new DSSPathname(newReference.getPathname());
	    // Only the B part is replaced; the other parts keep their values.
	    onePathName.setBPart(name);
	    return newReference.withPathname(onePathName.pathname());
    }

//	======================================================================
//	Delegated getters
//	======================================================================

    public String getName()               { return this.currentSpec().getName(); }
    public GageType getVariableType()       { return this.currentSpec().getType(); }
    public RecordLocation getRecordRef()   { return this.currentSpec().getSource(); }
    public String getPartB()              { return this.currentSpec().getDescription(); }
    public String getUnitsName()          { return this.currentSpec().getUnits(); }

	public ParameterValue getStartTime()
	{
		var val = this.currentSpec().getElevation();
		// Converts to the unit system derived from the units name, then returns a copy; the
		// default of 32.808 feet would otherwise read as metres. Units not known leave it as it is.
		int system = this.getUnitSystem();
		if (system != 0) { val.convertTo(system); }
		return new ParameterValue(val);
	}

	public ParameterValue getEndTime()
	{
		var val = this.currentSpec().getReferenceHeight();
		int system = this.getUnitSystem();
		if (system != 0) { val.convertTo(system); }
		return new ParameterValue(val);
	}

	public String getPartC() { return this.currentSpec().getStationId(); }
    public DssDataType getDataType()   { return this.currentSpec().getDataType(); }
    /**
     * Only period-cumulative and period-average data count as periodic.
     */
    public boolean isPeriodic()           { var t = this.getDataType(); return t.equals(DssDataType.PER_CUM) || t.equals(DssDataType.PER_AVER); }
    public PrecipAccumulation getPrecipType() { return this.currentSpec().getPrecipType(); }
    public List<TimeWindow> getWindows()  { return this.currentSpec().getTimeWindows(); }
    public int getInterval()              { return this.currentSpec().getInterval(); }
    /**
     * Always the committed snapshot, whatever the window store selection.
     */
    public RecordLocation getCommittedRecord() { return this.committedSpec().getSource(); }

    /** Converts stored Units name to HecLib unit system. */
    public int getUnitSystem() { return HecDataConversion.getUnitSystem(DssUtil.getUnitsString(UnitUtil.parse(this.getUnitsName()))); }

    public int getIndex()                 { return this.currentSpec().getDataType2(); }
    /** @return the number of problems found in the gage's record, as {@link #getIndex()} */
    public int getErrorCount()            { return getIndex(); }
    /** @return the number of problems found in the gage's record, as {@link #getIndex()} */
    public int getCount()                 { return getIndex(); }
    /** @return the gage's type, as {@link #getVariableType()} */
    public GageType getGageType()         { return getVariableType(); }
    /** @return the pathname of the gage's record */
    public String getPath()               { return getRecordRef().getPathname(); }
    /** @return the time the gage was last changed, as {@link #getLastModified()} */
    public java.time.ZonedDateTime getLastModifiedTime() { return getLastModified(); }
    /** @return the number of problems found in the gage's record, as {@link #getIndex()} */
    public int validate()                 { return getIndex(); }
    /** @return the gage's latitude, as {@link #getListenerA()} */
    public Angle getLatitude()            { return getListenerA(); }
    /** @return the gage's longitude, as {@link #getListenerB()} */
    public Angle getLongitude()           { return getListenerB(); }
    /** @return the record's values, as its source reads them */
    public HmsTimeSeries getDataSet()     { return getSource().getTimeSeries(); }
    /** @return the record's current specification, which names it, as {@link #getSource()} */
    public SeriesSource getDescriptor()   { return getSource(); }
    /** @return the gage's latitude, as {@link #getListenerA()} */
    public Angle getPartE()               { return getListenerA(); }
    /** @return the gage's longitude, as {@link #getListenerB()} */
    public Angle getPartF()               { return getListenerB(); }
    public int getFlags()                 { return this.currentSpec().getRecordType(); }
    public Angle getListenerA()             { return this.currentSpec().getLatitude(); }
    public Angle getListenerB()            { return this.currentSpec().getLongitude(); }

//	======================================================================
//	Comparators
//	======================================================================

    /**
     * Comparator by name.
     */
    public static Comparator<SeriesRecord> nameComparator()
    {
        return Comparator.comparing(SeriesRecord::getName);
    }

//	======================================================================
//	Logging
//	======================================================================

    /**
     * Writes the name, file name and pathname to the message list.
     */
    public void logSummary()
    {
	    var source = this.currentSpec().getSource();
	    Object[] messageData = { this.getName(), source.getFileName(), source.getPathname() };
        // Posted at NOTE level, unlike the validation warnings.
        ErrorProcessor.notifyError(10619,
        	messageData, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
    }

	/* ======================================================================
	 * Private helper methods (draft spec assembly)
	 * ====================================================================== */

	/** Returns the active spec for reads: draft when the WindowStore has a selection, else committed. */
	private GageRecord currentSpec() { return windowStore.hasSelection() ? this.draftSpec() : this.committedSpec(); }

	/** Returns committed spec, rebuilding only when underlying data changed. */
	private GageRecord committedSpec()
	{
		// Rebuilds only when the builder differs from the cached snapshot, so repeated reads
		// return the same instance.
		if (GageRecord.hasChanged(this.committedSpec, builder)) this.committedSpec = builder.build();
		return committedSpec;
	}

	/** Returns draft spec, rebuilding only when builder or WindowStore state changed. */
	private GageRecord draftSpec()
	{
		// The draft is the builder's state with the source replaced by the selection. The builder
		// itself is left untouched.
		var draftReference = RecordLocation.fromSelection(windowStore.getSelected());
		var draftBuilder = GageBuilder.copyOf(builder);
		draftBuilder.setSource(draftReference);

		// A new builder copy is made on every call. The cached draft is reused when that copy
		// matches it.
		if (GageRecord.hasChanged(this.draftSpec, draftBuilder))
		{
			this.draftSpec = draftBuilder.build();
		}

		return draftSpec;
	}
}
