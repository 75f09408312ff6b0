package hms.model.met;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.ModelElement;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.project.ProgressTracker;
import hms.util.DateTimes;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/** The base for all components of a <code>MetRecord</code>.
 * 
 * <p>The default implementation does not do anything; subclasses
 * override the methods they need.</p> 
 * */
public class MetComponent 
implements MessagePoster 
{

    private MetRecord parent;
    private String name;
    /**the order of the component*/
    protected int order;
    /**last date/time the data was modified*/
    private ZonedDateTime lastModifiedTime2;
    /**true if the data in this component has been modified*/
    private boolean modified2;
    /**temporary flag for when things are hidden*/
    private boolean hidden;
    /**true while a run needs the component's data*/
    private boolean active;
    /**project if notification needed*/
    private ProgressTracker project;
    /**listeners for notifications*/
    protected final List<MetListener> listeners;
    /**used to control access to this component*/
    protected ReentrantLock lock;

    /**Create a component of a given order for a parent record.
     * @param parent The <code>MetRecord</code> for which this represents data.
     * @param order The order of the component.
     * */
    public MetComponent(MetRecord parent, int order){
        // The name is copied from the parent once, here, so this constructor needs a non-null
        // parent. Later renames of the parent do not reach this component.
        this.parent = parent;
        this.name = parent.getName();
        this.order = order;
        lastModifiedTime2 = ZonedDateTime.now();
        modified2 = false;
        hidden = false;
        listeners = new ArrayList<>();
        project = null;
        lock = new ReentrantLock();
    }
    
    /**Create a copy of the specified <code>MetComponent</code> with new parent.
     * @param orig The original component to copy.
     * @param parent the <code>MetRecord</code> for which data will be associated.
     * */
    public MetComponent(MetComponent orig, MetRecord parent){
        // Only the order and the last modified time are copied. The copy starts unmodified and
        // visible, with no listeners, no project and its own lock, so listeners of orig keep
        // tracking orig.
        this.parent = parent;
        this.name = parent.getName();
        this.order = orig.order;
        this.lastModifiedTime2 = orig.getLastModifiedTime2();
        this.modified2 = false;
        this.hidden = false;
        listeners = new ArrayList<>();
        project = null;
        lock = new ReentrantLock();
    }

    /**Create a named component of a given order.
     * @param name The name of the component to create.
     * @param order The order of the component.
     * */
    public MetComponent(String name, int order)
    {
        // With no parent, touch and getUnitsType log the resulting NullPointerException instead of
        // notifying an owner, and postMessage throws it.
        this.parent = null;
        this.name = name;
        this.order = order;
        lastModifiedTime2 = ZonedDateTime.now();
        modified2 = false;
        hidden = false;
        listeners = new ArrayList<>();
        project = null;
        lock = new ReentrantLock();
    }
    
    /**prepare for destruction*/
    public void dispose(){
        // Each detach calls removeListener, which changes listeners, so the loop walks a copy.
        // This thread already holds the monitor on listeners, and that monitor is reentrant, so
        // removeListener does not block here.
        if (listeners != null && listeners.size() > 0)
        {
            synchronized(listeners)
            {
                List<MetListener> lst = new ArrayList<>(listeners);
                for (MetListener listener : lst) {
                    listener.detach();
                }
                // Clearing drops any listener whose detach did not remove it, so the list is
                // always empty afterwards.
                listeners.clear();
            }
        }
        project = null;
    }
    
    /** get the parent of the <code>MetComponent</code>
     * @return The parent of the component.
     * */
    public MetRecord getParent(){
        return parent;
    }
    
    @Override
    public void postMessage(int message_id, Object[] args, ErrorLevel level, ErrorDestination target)
    {
        getParent().postMessage(message_id, args, level, target);
    }

    /**Change the name of the <code>MetComponent</code>.
     * @param name The new name of the component.
     * */
    public void setName(String name)
    {
        // Equality is decided by the name comparator. A new name it treats as equal leaves the old
        // name in place, with no touch and no listener call.
        if(DataPaths.getNameComparator().compare(this.name, name) == 0)
            return;
        this.name = name;
        // This only stamps a new time and notifies if the component is already marked as modified.
        touch();
        
        // message all registered listeners so they can take action
        List<MetListener> lst;
        // Listeners are copied under the monitor and called outside it. A callback can then add or
        // remove listeners without a ConcurrentModificationException and without holding the
        // monitor.
        synchronized(listeners)
        {
            lst = new ArrayList<>(listeners);
        }
        for (MetListener listener : lst) {
            listener.onNameChanged(name);
        }
    }

    /**Change the order of the <code>MetComponent</code>.
     * @param order order of the component
     */
    public synchronized void setOrder(int order) {
        this.order = order;
    }

    /**Get the order of the <code>MetComponent</code>.
     * @return The order of the component.
     * */
    public int getOrder() {
        return this.order;
    }
     
    /**indicate that something has changed in the met component, if it is marked as modified.
     */
    public void touch() {
        // touch does nothing until setModified(true) has been called. Neither the time nor the
        // listeners change before that.
        if(!modified2)
            return;
        
        this.lastModifiedTime2 = ZonedDateTime.now();
        
        // message all registered listeners so they can take action
        List<MetListener> lst;
        synchronized(this.listeners)
        {
            lst = new ArrayList<>(this.listeners);
        }
        Iterator<MetListener> it = lst.iterator();
        // Every listener receives the same timestamp, the one stored just above.
        final ZonedDateTime time_now = lastModifiedTime2;
        while (it.hasNext()) {
            MetListener listener = it.next();
            listener.onTimeChanged(time_now);
        }
        // The listeners have already been notified at this point. A missing parent or owner, or a
        // NullPointerException raised inside componentDataModified, is logged as a warning and not
        // rethrown.
        try {
            getParent().getOwner().componentDataModified();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**notify listeners that the data has changed, if the component is marked as modified.
     */
    public void getUnitsType() {
        // This sends onDataChanged to the listeners and informs the owner. It does nothing unless
        // the component is marked as modified, and it does not change the last modified time.
        if(!modified2)
            return;
        
        // message all registered listeners so they can take action
        List<MetListener> lst;
        synchronized(this.listeners)
        {
            lst = new ArrayList<>(this.listeners);
        }
        final Iterator<MetListener> it = lst.iterator();
        while (it.hasNext()) {
            final MetListener listener = it.next();
            listener.onDataChanged();
        }
        try {
            getParent().getOwner().componentDataModified();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * Only the stored time changes. The modified flag and the listeners are left alone.
     */
    public void setLastModifiedTime(ZonedDateTime lmt){
        lastModifiedTime2 = lmt;
    }
    public void setModified(boolean flag) {
        this.modified2 = flag;
    }
    public boolean getModified() {
        return this.modified2;
    }
    public ZonedDateTime getLastModifiedTime2() {
        return this.lastModifiedTime2;
    }   
    
    /** Collect the change items, which are used to calculate the
     * latest data time. 
     * @param changes Items that have changed.
     * */
    public void collectItems2(DataChangeSet changes){
        
    }

    /**Collect the change items; see collectItems2.
     * @param changes Items that have changed.
     * */
    public void registerItems(DataChangeSet changes){
        collectItems2(changes);
    }
    
    /**Calculate the latest time of the component's data.
     * @return The time of the most recent datum.
     * */
    public ZonedDateTime latestDataTime(){
        // The search starts from the minimum date/time. If no items are collected, or none has a
        // usable record, that minimum is returned.
        ZonedDateTime result = DateTimes.minDateTime;
        DataChangeSet items = new DataChangeSet();
        collectItems2(items);
        for(Iterator it = items.iterator(); it.hasNext(); )
        {
            DataChange item = (DataChange)it.next();
            ZonedDateTime other;
            // Type index 0 reads a series record, 1 a data record and 2 a data reference. Any
            // other index, and any null record, is skipped.
            if (item.getType().getIndex() == 0){
                SeriesRecord rec = item.getSeriesRecord();
                if(rec == null)
                    continue;
                other = rec.getLastModifiedTime();
                // isAfter is strict, so an equal time leaves the result unchanged.
                if (other.isAfter(result)){
                    result = other;
                }
            }
            else if (item.getType().getIndex() == 1){
                DataRecord rec = (DataRecord)item.getRecord();
                if(rec == null)
                    continue;
                other = rec.getLastModifiedTime();
                if (other.isAfter(result)){
                    result = other;
                }
            }
            else if (item.getType().getIndex() == 2){
                DataReference dr = item.getDataReference();
                if(dr == null)
                    continue;
                other = dr.getLastModifiedTime();
                if (other.isAfter(result)){
                    result = other;
                }
            }
        }
        return result;
    }

    /**Is this hidden or not?
     * @return true if hidden, else false.
     */
    public boolean getHidden()
    {
        return this.hidden;
    }
    
    /**Check to see if this is visible or not.
     * @return true if visible, else false.
     */
    public boolean getVisible(){
        return !hidden;
    }

    /**set hidden (true) or visible (false).
     * @param flag True to hide, false to show.
     */
    public void setHidden(boolean flag)
    {
        this.hidden = flag;
    }
    
    /**Return the name of this component.
     * @return the name of the component.
     */
    public String getName3()
    {
        return this.name;
    }

    /**Return the name of this component; see getName3.
     * @return the name of the component.
     */
    public String name()
    {
        return getName3();
    }

    /**mark whether a run needs the component's data.
     * @param active True while a run needs the data.
     */
    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**@return True while a run needs the component's data.
     */
    public boolean isActive()
    {
        return active;
    }

    /**@return True when the model the component belongs to may be saved.
     */
    public boolean savePermitted()
    {
        return getParent().getOwner().savePermitted();
    }
    
    /** return the kind of this component so clients can filter out kinds they
     * don't care about.
     * @return The component kind.
     * */
    public MetKind getKind(){
        return MetKind.C;
    }
    
    /**
     * Two components are equal when the name comparator matches their names and their kinds are
     * equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        try
        {
            // A failed cast falls back to Object identity. An object of another class can never be
            // this component, so it always compares unequal.
            MetComponent mc = (MetComponent)obj;
            return DataPaths.getNameComparator().equals(name, mc.getName3())
                && getKind().equals(mc.getKind());
        }
        catch(ClassCastException ex){
            return super.equals(obj);
        }
    }
    
   /**Calculate the number of items in this <code>MetComponent</code>.
     * @return The number of items in the component (0 in the base class).
     * */
    public int getItemCount(){
        return 0;
    }
    
    /**Calculate the number of records in this <code>MetComponent</code>.
     * @return The number of records in the component (0 in the base class).
     * */
    public int getRecordCount(){
        return 0;
    }
    
    /**write last modified date and time 2 lines to the PrintWriter.
     * @param fout The PrintWriter used to write the lines.
     * @return 0 for success.
     */
    public int writeModifiedInfo2(PrintWriter fout)
    {
        int retval = 0;
        ZonedDateTime cal = getLastModifiedTime2();
        // If the time is not valid, nothing is written and 0 is still returned. Otherwise the date
        // and the time go on separate lines, both in UTC.
        if(DateTimes.isValid(cal))
        {
            ZonedDateTime utc_time = DateTimes.toUtc(cal);
            String s = DateTimes.formatDate(utc_time);
            fout.println("     Last Modified Date: " + s);
            s = DateTimes.formatTime(utc_time);
            fout.println("     Last Modified Time: " + s);
        }
        return retval;
    }
    
    /**set a double value. For internal use by derived classes.
     * @param id The <code>Parameter</code> to access.
     * @param dbl The value to assign the parameter.
     * @return 0 for success or no change, other values indicate error.
     */
    protected int setDoubleValue(Parameter<ParameterValue> id, HecDouble dbl)
    {
        int calderr = 0;
        // The comparison and the assignment both happen under the lock, so two concurrent setters
        // cannot both act on the same old value.
        lock.lock();
        try
        {
            ParameterValue pv = id.getValue();
            HecDouble cdbl = pv.getHecDouble();
            // Precision is compared as well as the value. The same number with a different
            // precision therefore counts as a change, is stored, and triggers onItemChanged.
            if(cdbl.precision() == dbl.precision() && cdbl.equals(dbl))
                return 0; // no change
            calderr = id.getValue().setValue(dbl);
            // onItemChanged runs while the lock is held. Because the lock is reentrant, an
            // override may call these setters again on the same thread.
            onItemChanged(id);
        }
        finally
        {
            lock.unlock();
        }
        return calderr;
    }
    
    /**set a string value.
     * @param id The <code>Parameter</code> to set.
     * @param s The value to assign to the parameter.
     * @return 0 for success, -3 if the value is not a valid number.
     */
    protected int setStringValue(Parameter<ParameterValue> id, String s)
    {
        lock.lock();
        try
        {
            try
            {
                // A false result means the value did not change, so 0 is returned and
                // onItemChanged is not called. An unparsable string returns -3, also without the
                // callback.
                if(!id.setValue(s))
                    return 0;
            }
            catch(NumberFormatException ex)
            {
                return -3;
            }
            onItemChanged(id);
        }
        finally
        {
            lock.unlock();
        }
        return 0;
    }
    
    /**Apply a parameter (empty method, override as needed).
     * @param propName The name of the property.
     * @param parmId ID of the parameter.
     * @param source The <code>GageType</code> value of the parameter.
     * @return 0 for success; other values indicate errors.
     */
    public int applyParameter(String propName, String parmId, GageType source){
        return 0;
    }
    
    /**Apply a range of data (empty method, override as needed).
     * @param paramId The parameter ID.
     * @param useId The use ID.
     * @param localRange The <code>DataRange</code> identifying the data subset.
     * @return 0 for success; other values indicate errors.
     */
    public int applyRange(String paramId, String useId, DataType localRange)
    {
        return 0;
    }
        
    /**Apply a data set (empty method, override as needed).
     * @param function The parameter to which the data set should be applied.
     * @param subid The sub ID.
     * @param series_id The data set.
     * @return 0 for success; other values indicate errors.
     */
    public int applyDataSet(String function, String subid, DataType series_id)
    {
        return 0;
    }
    
    /**override this function to do something when a parameter is changed.
     * @param id Parameter that was changed.
     * */
    protected void onItemChanged(Parameter<?> id){
        
    }    
    /**validate a value for a parameter (empty method, override as needed).
     * @param id Parameter to be checked.
     * @param dbl Value to be assigned to parameter.
     * @return 0 for success; other values indicate errors.
     */
    public int checkValue(Parameter<?> id, HecDouble dbl)
    {
        return 0;
    }
    
    /**get a list of the parameters for this component.
     * @return A <code>List</code> containing parameters for this <code>MetComponent</code>.
     * */
    public List<Parameter<?>> getItems()
    {
        return new ArrayList<>();
    }
    
    /**get a list of the input parameters for this component.
     * 
     * @return The inputs to the component (empty base class implementation).
     */
    public List<UncertaintyParameter> getInputs(){
        return new ArrayList<>();
    }

    /**get a list of the output parameters for this component.
     * 
     * @return The outputs of the component (empty base class implementation).
     */
    public List<UncertaintyParameter> getOutputs(){
        return new ArrayList<>();
    }

    /**add a listener for this component.
     * @param listener The listener to add.
     * */
    public void addListener(MetListener listener){
        synchronized(listeners){
            listeners.add(listener);
        }
    }
    /**remove a listener for this component.
     * @param listener The listener to remove.
     * */
    public void removeListener(MetListener listener){
        synchronized(listeners){
            listeners.remove(listener);
        }
    }

    /**
     * @return The listeners registered for this component.
     */
    protected List<MetListener> getListeners()
    {
        return listeners;
    }

    /**
     * @return A copy of the listeners for this component (prevents client from inadvertently
     * changing the list of listeners).
     */
    protected List<MetListener> copyListeners()
    {
        List<MetListener> retval;
        synchronized(listeners)
        {
            retval = new ArrayList<>(listeners);
        }
        return retval;
    }
    
    /**Associate this <code>MetComponent</code> with a <code>ProgressTracker</code>
     * that is advanced on each refresh.
     * 
     * @param project The <code>ProgressTracker</code> to update.
     */
    public void setProject(ProgressTracker project){
        this.project = project;
    }
    
    /**message listeners that the structure of this component has changed.
     * */
    protected void notifyListenersUpdated(){
        List<MetListener> lst;
        synchronized(listeners){
            lst = new ArrayList<>(listeners);
        }
        Iterator<MetListener> it = lst.iterator();
        while (it.hasNext()) {
            MetListener listener = it.next();
            listener.onStructureChanged();
        }
    }
    
    /**advance the project, if any, and ask listeners to refresh.
     * @param on Flag passed on to the listeners.
     * */
    protected void refresh(boolean on){
        // The project is advanced once per call, before any listener is refreshed.
        if(project != null){
            project.incrementPrimary();
        }        
        List<MetListener> lst;
        synchronized(listeners)
        {
            lst = new ArrayList<>(listeners);
        }
        Iterator<MetListener> it = lst.iterator();
        while (it.hasNext()) {
            MetListener listener = it.next();
            listener.onRefresh(on);
        }           
    }
    
    /**Run a quick check to determine if processing is enabled; posts a note
     * the first time it fails.
     * @return 0 to enable processing; -1 to disable.
     * */    
    protected int checkEnabled(){
        // The flags are static on ModelElement and shared by every caller. Note 20325 is posted
        // only once until the failed flag is reset, yet -1 is returned on every call while the
        // check is enabled.
        if(ModelElement.isCheckEnabled()){
            if(!ModelElement.isCheckFailed()){
                ErrorProcessor.notifyError(
                    20325, 
                    null, 
                    ErrorLevel.NOTE, 
                    ErrorDestination.DISPLAYLIST);            
                ModelElement.setCheckFailed(true);
            }
            return -1;
        }
        return 0;
    }
    
    /**perform any processing for a computed time step (empty method, override as needed).
     * @param ts the time step.
     */
    protected void onUpdate(TimeStep ts){
    }
    
}
