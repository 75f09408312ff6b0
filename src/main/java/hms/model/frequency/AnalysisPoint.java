/*
 * Keeps the settings of one frequency ordinate (AEP, meteorologic and basin model names, element
 * name, series type and time window), reads them from parameter lines and prints them back.
 * Setters that change the AEP, a model name or the element name call updateLastModified and, if it
 * returns true, notify registered AnalysisPointListeners through a copied list. getElements lazily
 * finds the named element in the basin model loaded by the owning FrequencyAnalysis, collects its
 * upstream elements, attaches one type-specific listener to each, and pushes the output location
 * and time window to them and to matching meteorologic subbasins. Those listeners call
 * refreshElements or checkDuplicate back; dispose undoes all of this.
 */
package hms.model.frequency;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterKind;
import hms.ParameterValue;
import hms.model.ModelElement;
import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinElementListener;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Diversion;
import hms.model.basin.ReachElement;
import hms.model.basin.ReservoirElement;
import hms.model.basin.SourceElement;
import hms.model.basin.Subbasin;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.ElementType;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.beans.PropertyChangeSupport;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Logger;

public class AnalysisPoint
        extends ModelElement
        implements Comparable {

    /**
     * Package-visible so the element listeners in this package log their caught
     * NullPointerExceptions under this class's logger.
     */
    static final Logger logger = Logger.getLogger(AnalysisPoint.class.getName());
    private String ordinateName;
    private String analysisName;
    private String aep;
    private String metModelName;
    private String basinModelName;
    private String elementName;
    private SeriesDescriptor timeSeriesType;
    private LocalDateTime startDate;
    private LocalDateTime endDate;
    private int timeInterval;

    /**
     * Upstream elements returned by the basin model for element; null means not built yet or
     * cleared, and getElements rebuilds it on its next call.
     */
    private List<BasinElement> elements = null;
    /**
     * Separate list managed through setCachedElements; clearCachedElements discards every entry
     * before dropping the list.
     */
    private List<BasinElement> cachedElements;

    /**
     * Taken from DataStore when constructed and set to null by dispose, after which loadMetProxy
     * does nothing.
     */
    private Project project3;
    private FrequencyAnalysis dataSource;

    /**
     * Meteorologic model acquired from the project's MetFile for metModelName; stays null when
     * acquisition fails, so later calls try again.
     */
    private MeteorologicModel metProxy = null;
    /**
     * Basin element whose name matches getName(), found lazily by loadElement; reset to null when
     * a subbasin loses its owner and on dispose.
     */
    private BasinElement element = null;
    private final ParameterValue settings;
    private ProjectListenerAdapter handler;
    /**
     * One listener per upstream element; all are detached and the list cleared before each rebuild
     * of elements.
     */
    private final Vector<BasinElementListener> elementListeners;
    private final PropertyChangeSupport changeSupport;
    /**
     * Access is guarded by synchronizing on this list; the fire methods iterate a snapshot from
     * copyListeners.
     */
    private final List<AnalysisPointListener> updateListeners;

    public AnalysisPoint(String key, FrequencyAnalysis store) {
        super(key, 0, 0d, 0d, 0d, 0d);
        this.dataSource = store;
        this.settings = new ParameterValue(ParameterKind.DEFAULT, 0);
        this.project3 = DataStore.getProject();
        initHandler();
        elementListeners = new Vector<>();
        updateListeners = new ArrayList<>();
        startDate = null;
        endDate = null;
        changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Copies every setting of source but takes the analysis name from the new analysis; the
     * resolved element, element lists and met model are not copied and are resolved again on
     * demand. The setters run while updateListeners is still unassigned, which is why
     * copyListeners checks it for null.
     */
    AnalysisPoint(AnalysisPoint source, FrequencyAnalysis analysis) {
        super(source);
        this.setNotifyEnabled(true);
        this.project3 = DataStore.getProject();
        this.dataSource = analysis;
        this.element = null;
        this.settings = new ParameterValue(source.settings);
        this.setOrdinateName(source.getOrdinateName());
        this.setAnalysisName(analysis.getName());
        this.setAep(source.getAep());
        this.setMetModelName(source.getMetModelName());
        this.setBasinModelName(source.getBasinModelName());
        this.setElementName(source.getElementName());
        this.setTimeSeriesType(source.getTimeSeriesType());
        this.setStartDate(source.getStartDate());
        this.setEndDate(source.getEndDate());
        this.setTimeInterval(source.getTimeInterval());
        // A new project listener is made for this copy rather than sharing the source's.
        this.initHandler();
        this.updateListeners = new ArrayList<>();
        this.elementListeners = new Vector<>();
        changeSupport = new PropertyChangeSupport(this);
    }

    private void initHandler() {
        this.handler = new AnalysisPointProjectListener(this, project3);
    }

    public String getOrdinateName() {
        return ordinateName;
    }

    public void setOrdinateName(String name) {
        ordinateName = name;
    }

    public String getAnalysisName() {
        return analysisName;
    }

    public void setAnalysisName(String name) {
        this.analysisName = name;
    }

    public String getAep() {
        return aep;
    }

    public void setAep(String value) {
        // Objects.equals treats two nulls as equal, so assigning the current value, null included,
        // fires nothing.
        if (!Objects.equals(aep, value)) {
            aep = value;
            fireAepChanged(value);
        }
    }

    public String getMetModelName() {
        return metModelName;
    }

    public void setMetModelName(String name) {
        if (!Objects.equals(metModelName, name)) {
            metModelName = name;
            fireMetModelNameChanged(name);
        }
    }

    public String getBasinModelName() {
        return basinModelName;
    }

    public void setBasinModelName(String name) {
        if (!Objects.equals(basinModelName, name)) {
            basinModelName = name;
            fireBasinModelNameChanged(name);
        }
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String name) {
        if (!Objects.equals(elementName, name)) {
            elementName = name;
            // The ordinate is known by its element's name, as the analysis file names it.
            setName(name);
            fireElementNameChanged(name);
        }
    }

    public SeriesDescriptor getTimeSeriesType() {
        return timeSeriesType;
    }

    public void setTimeSeriesType(SeriesDescriptor descriptor) {
        SeriesDescriptor old = timeSeriesType;
        timeSeriesType = descriptor;
        // Fires only when a previous descriptor existed and differs, so the first assignment on a
        // fresh point (old is null) is silent, while a change to null still fires.
        if ((old != null) && !old.equals(descriptor)) {
            fireTimeSeriesTypeChanged(timeSeriesType);
        }
    }

    public LocalDateTime getStartDate() {
        return startDate;
    }

    /**
     * Unlike the AEP, model and element name setters, the date, interval, ordinate name and
     * analysis name setters fire no change event.
     */
    public void setStartDate(LocalDateTime date) {
        this.startDate = date;
    }

    public LocalDateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDateTime date) {
        this.endDate = date;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int interval) {
        this.timeInterval = interval;
    }

    @Override
    public void dispose() {
        MetFile mfile;
        // The met file to release is looked up by the current metModelName, and metProxy is
        // cleared before the release.
        if (metProxy != null) {
            mfile = project3.getMetProxy(getMetModelName());
            metProxy = null;
            mfile.release();
        }
        element = null;
        project3 = null;
        clearElements();
        clearElementListeners();
        clearCachedElements();
        clearListeners();
        if (handler != null) {
            handler.detach();
            handler = null;
        }
        elements = null;
        dataSource = null;
        super.dispose();
    }

    @Override
    public ElementType getCategory() {
        return ElementType.ANALYSIS_POINT;
    }

    /**
     *
     * Returns the elements in this frequency ordinate by adding any upstream
     * components of the element found by the Frequency Ordinate's name.
     */
    public List<BasinElement> getElements() {
        BasinModel basinModel;
        // A subbasin without an owner is taken as removed from its basin model, so both the
        // element and the list are dropped and resolved again below.
        if (element instanceof Subbasin) {
            if (((Subbasin) element).getOwner() == null) {
                elements = null;
                element = null;
            }
        }
        // An existing list is returned as is; only a null list triggers resolution.
        if (elements == null) {
            if (element == null) {
                loadElement();
            }
            // The met model is loaded even when the element could not be found.
            if (metProxy == null) {
                loadMetProxy();
            }
            if (element != null) {
                clearElementListeners();
                // If the element or the basin model cannot be found, elements stays null and null
                // is returned, with the error already reported by loadElement.
                basinModel = dataSource.loadBasinModel(getBasinModelName());
                if (basinModel != null) {
                    elements = basinModel.getUpstreamElements(element);
                    attachListeners(basinModel);
                    // These run after elements is assigned, so their own null checks do not call
                    // back into getElements; the output key comes from getKey.
                    notifyNameChanged(dataSource.getDssFileName(), getKey());
                    updateTimeWindow(getStartDate(), getEndDate(), getTimeInterval());
                }
            }
        }
        return elements;
    }

    /**
     * @return the cachedElements
     */
    public List<BasinElement> getCachedElements() {
        return cachedElements;
    }

    /**
     * @param cachedElements the cachedElements to set
     */
    protected void setCachedElements(List<BasinElement> cachedElements) {
        this.cachedElements = cachedElements;
    }

    protected void clearCachedElements() {
        if (cachedElements != null) {
            for (BasinElement ce : cachedElements) {
                ce.discard();
            }
            cachedElements.clear();
            cachedElements = null;
        }
    }

    /**
     * Called by the element listeners when links change: rebuilds elements from the already
     * resolved element without resolving it again and without pushing output location or time
     * window. If element is null the list is left null after clearing.
     */
    final void refreshElements() {
        BasinModel basinModel;
        // An empty list skips the clearing and is only replaced when element is set.
        if ((elements != null) && elements.size() > 0) {
            clearElementListeners();
            clearElements();
        }
        if (element != null) {
            basinModel
                    = dataSource.loadBasinModel(getBasinModelName());
            if (basinModel != null) {
                elements = basinModel.getUpstreamElements(element);
                attachListeners(basinModel);
            }
        }
    }

    private void clearElements() {
        if (elements != null) {
            // Iterates a copy, so the loop is unaffected if discarding alters the list.
            for (BasinElement be : new Vector<>(elements)) {
                be.discard();
            }
            elements.clear();
            elements = null;
        }
    }

    private void clearElementListeners() {
        if (elementListeners != null) {
            // Iterates a copy for the same reason, then empties the list so attachListeners starts
            // fresh.
            for (BasinElementListener bcel : new Vector<>(elementListeners)) {
                bcel.detachFromElement();
            }
            elementListeners.clear();
        }
    }

    private void attachListeners(BasinModel basinModel) {
        for (BasinElement element2 : elements) {
            // The listener is bound to the element found in the basin model by the entry's label,
            // not to the list entry itself.
            BasinElement element3 = basinModel.findElement(element2
                    .getLabel());
            BasinElementListener listener = null;
            // Element types not matched below get no listener.
            if (element2.getElementType().equals(ElementType.DIVERSION)) {
                listener = createDiversionListener((Diversion) element3);
            } else if (element2.getElementType().equals(ElementType.JUNCTION)) {
                listener = createJunctionListener(element3);
            } else if (element2.getElementType().equals(ElementType.REACH)) {
                listener = createReachListener((ReachElement) element3);
            } else if (element2.getElementType().equals(ElementType.RESERVOIR)) {
                listener = createReservoirListener((ReservoirElement) element3);
            } else if (element2.getElementType().equals(ElementType.SOURCE)) {
                listener = createSourceListener((SourceElement) element3);
            } else if (element2.getElementType().equals(ElementType.SUBBASIN)) {
                listener = createSubbasinListener((Subbasin) element3);
            } else if (element2.getElementType().equals(ElementType.SINK)) {
                listener = createSinkListener(element3);
            }
            if (listener != null) {
                elementListeners.add(listener);
            }
        }
    }

    /**
     * Package-private factories, one per element type, that a subclass in this package can
     * override to supply other listeners.
     */
    BasinElementListener createDiversionListener(Diversion element) {
        return new DiversionListener(this, element);
    }

    BasinElementListener createJunctionListener(BasinElement element) {
        return new JunctionListener(this, element);
    }

    BasinElementListener createReachListener(ReachElement element) {
        return new ReachListener(this, element);
    }

    BasinElementListener createReservoirListener(ReservoirElement element) {
        return new ReservoirListener(this, element);
    }

    BasinElementListener createSourceListener(SourceElement element) {
        return new SourceListener(this, element);
    }

    BasinElementListener createSubbasinListener(Subbasin element) {
        return new SubbasinListener(this, element);
    }

    BasinElementListener createSinkListener(BasinElement element) {
        return new SinkListener(this, element);
    }

    public BasinElement getElement() {
        // May still return null after loadElement has reported an error.
        if (element == null) {
            loadElement();
        }
        return (element);
    }

    public int compareAnalysis(AnalysisPoint analysis) {
        return 0;
    }

    /**
     * Returns 0 when found, -1 when the basin model cannot be loaded (message 11001) and -2 when
     * the model has no element named getName() (message 11003 with that name and the model's
     * name); the callers shown ignore the value. getName() follows the element name because
     * setElementName also sets it.
     */
    private int loadElement() {
        BasinModel basinModel;
        int result = 0;
        basinModel = dataSource.loadBasinModel(getBasinModelName());
        if (basinModel != null) {
            element = basinModel.findElement(getName());
        } else {
            reportError(11001, null);
            element = null;
            result = -1;
        }
        if ((basinModel != null) && (element == null)) {
            Object[] args = new Object[2];
            args[0] = getName();
            args[1] = basinModel.name();
            reportError(11003, args);
            result = -2;
        }
        return result;
    }

    private void loadMetProxy() {
        MetFile mfile;
        // Does nothing once dispose has nulled project3.
        if (project3 != null) {
            mfile = project3.getMetProxy(getMetModelName());
            metProxy = mfile.acquireModel();
            // On failure the file is released at once and metProxy stays null, so the next caller
            // retries and reports 11002 again.
            if (metProxy == null) {
                reportError(11002, null);
                mfile.release();
            }
        }
    }

    /**
     * Walks elements comparing labels with the project name comparator and stops at the first
     * match; it returns nothing and changes no state. A null elements list throws
     * NullPointerException, which each listener's notifyChange catches and logs.
     */
    public void checkDuplicate(BasinElement element) {
        for (BasinElement be : elements) {
            if (DataPaths.getNameComparator()
                    .equals(be.getLabel(),
                            element.getLabel())) {
                break;
            }
        }
    }

    /**
     * Passes the DSS file name and key to every element of this analysis
     * point and, for subbasins, to the matching meteorologic subbasin.
     *
     * @param dssFileName
     * @param key
     */
    public void notifyNameChanged(String dssFileName, String key) {
        if (elements == null) {   // list of elements in this analysis point
            // Called to fill elements; nothing is done when it stays null.
            if (getElements() == null) {			// Element Name ==> list of BasinElements
                return;
            }
        }
        // Subbasins also need their meteorologic counterpart, so the met model is loaded if
        // missing; without it only the basin elements are updated.
        if (metProxy == null) {
            loadMetProxy();
        }
        for (BasinElement be : elements) {
            be.setOutputLocation(dssFileName, key);
            if (be.getElementType()
                    .equals(ElementType.SUBBASIN) && (metProxy != null)) {
                // The meteorologic subbasin is looked up by the basin subbasin's label.
                metProxy.getSubbasin(be.getLabel()).setOutputTarget(dssFileName, key);
            }
        }
    }

    /**
     * Applies the time window to every element of this analysis point and,
     * for subbasins, to the matching meteorologic subbasin.
     *
     * @param start
     * @param end
     * @param dt
     */
    public void updateTimeWindow(LocalDateTime start, LocalDateTime end, int dt) {
        if (elements == null) { // list of elements in this analysis point
            if (getElements() == null) { // Element Name ==> list of BasinElements
                return;
            }
        }
        // Same met model handling as notifyNameChanged: when it cannot be acquired, the
        // meteorologic side of each subbasin is skipped.
        if (metProxy == null) {
            loadMetProxy();
        }
        for (BasinElement be : elements) {
            be.setTimeWindow(start, end, dt);
            if (be.getElementType().equals(ElementType.SUBBASIN) && (metProxy != null)) {
                metProxy.getSubbasin(be.getLabel()).applyTimeWindow(start, end, dt);
            }
        }
    }

    /**
     * Returns the label prefix of the analysis followed by the element name
     * and the AEP, separated by a colon.
     *
     * @return
     */
    public String getKey() {
        // For a label prefix P, element name Outlet and AEP 0.01 the key is P followed by
        // Outlet:0.01; a null AEP appears as the text null.
        return dataSource.getLabelPrefix() + getElementName() + ":" + getAep();
    }

    private FrequencyAnalysis getStore() {
        return dataSource;
    }

    private void reportError(int key, Object[] arguments) {
        // Every message goes to the owning analysis at ERROR level for the display list.
        getStore()
                .notifyMessage(key, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }

    @Override
    public void print(PrintWriter writer) {
        LocalDateTime date;
        writer.println();
        writer.println("     Frequency Ordinate: ");
        writer.println("     Ordinate Name: " + getOrdinateName());
        writer.println("     Analysis Name: " + getAnalysisName());
        writer.println("     AEP: " + getAep());
        writer.println("     Met Model Name: " + getMetModelName());
        writer.println("     Basin Model Name: " + getBasinModelName());
        writer.println("     Element Name: " + getElementName());
        if (getTimeSeriesType() != null) {
            writer.println("     Time Series Type: " + getTimeSeriesType().getDescription());
        }
        date = getStartDate();
        if (date != null) {
            writer.println("     Start Date: " + DateTimes.formatDateTimeLocal(date));
            writer.println("     Start Time: " + DateTimes.formatHourMinute(date));
        }
        date = getEndDate();
        if (date != null) {
            writer.println("     End Date: " + DateTimes.formatDateTimeLocal(date));
            writer.println("     End Time: " + DateTimes.formatHourMinute(date));
        }
        int timestep = getTimeInterval();
        // Integer.MIN_VALUE serves as the unset marker; a freshly constructed point holds 0, which
        // is printed.
        if (timestep != Integer.MIN_VALUE) {
            writer.println("     Time Interval: " + timestep);
        }
        writer.println("     End Frequency Ordinate:");
    }

    public void readProperties(List<ParameterLine> props) {
        int value;
        // Dates arrive as separate date and time lines: a date line is only remembered, and the
        // date-time is set when the matching time line is read, parsing date text D and time text
        // T as "D, T". A time line read before its date line is parsed with an empty date.
        String startDate = "";
        String endDate = "";
        for (ParameterLine line : props) {
            // Keys match case-insensitively; lines with any other key keep their done flag
            // unchanged for the caller.
            if (line.key.equalsIgnoreCase("OrdinateName")) {
                setOrdinateName(line.value);
                line.done = true;
            } else if (line.key
                    .equalsIgnoreCase("AnalysisName")) {
                setAnalysisName(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("AEP")) {
                setAep(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("MetModelName")) {
                setMetModelName(line.value);
                line.done = true;
            } else if (line.key
                    .equalsIgnoreCase("BasinModelName")) {
                setBasinModelName(line.value);
                line.done = true;
            } else if (line.key
                    .equalsIgnoreCase("ElementName")) {
                setElementName(line.value);
                line.done = true;
            } else if (line.key
                    .equalsIgnoreCase("TimeSeriesType")) {
                // SeriesType.fromName maps the stored name to a type, and forType gives that
                // type's descriptor.
                setTimeSeriesType(SeriesDescriptor.forType(SeriesType
                        .fromName(line.value)));
                line.done = true;
            } else if (line.key.equalsIgnoreCase("StartDate")) {
                startDate = StringUtil.normalize(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("StartTime")) {
                setStartDate(DateTimes.parseDateTimeValue(startDate + ", " + line.value));
                line.done = true;
            } else if (line.key.equalsIgnoreCase("EndDate")) {
                endDate = StringUtil.normalize(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("EndTime")) {
                setEndDate(DateTimes.parseDateTimeValue(endDate + ", " + line.value));
                line.done = true;
            } else if (line.key.equalsIgnoreCase("TimeInterval")) {
                // Non-numeric text throws NumberFormatException out of this method, leaving later
                // lines unread.
                value = Integer.parseInt(line.value);
                setTimeInterval(value);
                line.done = true;
            }
        } // end, for each property line
    }

    /**
     * Checks required fields in order and stops at the first missing one; empty strings count as
     * missing, while ordinate name, analysis name and time interval are not required.
     */
    public boolean isIncomplete() {
        if (getAep() == null || getAep().equals("")) {
            return (true);
        } else if (getMetModelName() == null || getMetModelName().equals("")) {
            return (true);
        } else if (getBasinModelName() == null || getBasinModelName().equals("")) {
            return (true);
        } else if (getElementName() == null || getElementName().equals("")) {
            return (true);
        } else if (getTimeSeriesType() == null) {
            return (true);
        } else if (getStartDate() == null) {
            return (true);
        } else if (getEndDate() == null) {
            return (true);
        } else {
            return (false);
        }
    }

    public void renameElement(String oldName, String newName) {
        // Matching uses the project name comparator; setElementName then also renames this point
        // and fires the change.
        if (DataPaths.getNameComparator().equals(oldName, getElementName())) {
            setElementName(newName);
        }
    }

    protected List<AnalysisPointListener> copyListeners() {
        List<AnalysisPointListener> listeners = new ArrayList<>();
        // The null check covers calls from the copy constructor's setters made before
        // updateListeners is assigned; those calls get an empty list.
        if (updateListeners != null) {
            synchronized (updateListeners) {
                // A snapshot lets listeners add or remove themselves during dispatch without the
                // lock being held.
                listeners = new ArrayList<>(updateListeners);
            }
        }
        return listeners;
    }

    /**
     * Registers a listener to be notified of changes to this analysis point.
     *
     * @param arl Ord Update Listener
     */
    public void addListener(AnalysisPointListener arl) {
        synchronized (updateListeners) {
            updateListeners.add(arl);
        }
    }

    /**
     * Remove a reference to the listener that will be notified of analysis
     * updates.
     *
     * @param arl Ord Update Listener
     */
    public void removeListener(AnalysisPointListener arl) {
        synchronized (updateListeners) {
            updateListeners.remove(arl);
        }
    }

    private void clearListeners() {
        // The emptiness test runs before taking the lock; every listener hears
        // analysisPointDisposed before the list is emptied.
        if ((updateListeners != null) && (!updateListeners.isEmpty())) {
            synchronized (updateListeners) {
                List<AnalysisPointListener> matches = new ArrayList<>(updateListeners);
                for (AnalysisPointListener l : matches) {
                    l.analysisPointDisposed();
                }
                updateListeners.clear();
            }
        }
    }

    private void fireAepChanged(String value) {
        // Listeners are told only when updateLastModified returns true; every fire method below
        // follows the same pattern.
        if (updateLastModified((ZonedDateTime) null)) {
            for (AnalysisPointListener l : copyListeners()) {
                l.aepChanged(value);
            }
        }
    }

    private void fireMetModelNameChanged(String value) {
        if (updateLastModified((ZonedDateTime) null)) {
            for (AnalysisPointListener l : copyListeners()) {
                l.metModelNameChanged(value);
            }
        }
    }

    private void fireBasinModelNameChanged(String value) {
        if (updateLastModified((ZonedDateTime) null)) {
            for (AnalysisPointListener l : copyListeners()) {
                l.basinModelNameChanged(value);
            }
        }
    }

    private void fireElementNameChanged(String value) {
        if (updateLastModified((ZonedDateTime) null)) {
            for (AnalysisPointListener l : copyListeners()) {
                l.elementNameChanged(value);
            }
        }
    }

    private void fireTimeSeriesTypeChanged(SeriesDescriptor value) {
        if (updateLastModified((ZonedDateTime) null)) {
            for (AnalysisPointListener l : copyListeners()) {
                l.timeSeriesTypeChanged(value);
            }
        }
    }

    @Override
    public int compareTo(Object o) {
        // Casts without checking, so a non-AnalysisPoint argument throws ClassCastException;
        // compareAnalysis returns 0 for any point.
        return compareAnalysis((AnalysisPoint) o);
    }
}
