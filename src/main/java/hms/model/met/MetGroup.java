package hms.model.met;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.geo.ModelSettings;
import hms.model.SpatialElement;
import hms.model.ModelException;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.SubbasinCell;
import hms.model.basin.Subbasin;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataRecord;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.project.AbstractComputeRun;
import hms.util.DateFields;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**Superclass for classes that contain groups of similar met data, with
 * registered members and modification tracking.
 * */
public abstract class MetGroup implements MessagePoster, MetMethodBase{
    /**parent model*/
    protected MeteorologicModel model;
    /**last time component was modified*/
    private ZonedDateTime lastModifiedTime;
    /**true if component has been modified.*/
    private boolean modified;
    /**registered members*/
    protected final List<MetGroupMember> members;
    /**the copy of the members that getMembers returns*/
    private List<MetGroupMember> memberCopy = new ArrayList<>();
    /**true while the group is the method its model uses*/
    private boolean active;
    /**unit system of the group's parameters*/
    private int unitSystem;
    /**false while the group holds off telling its listeners of changes, as while it loads*/
    private boolean notifying = true;
    /**time the group last computed its values*/
    private ZonedDateTime generatedTime = DateTimes.minDateTime;
    
    /**Constructor.
     * @param parent The parent model.
     * */
    public MetGroup(MeteorologicModel parent){
        this.model = parent;
        lastModifiedTime = ZonedDateTime.now();
        modified = false;
        members = new ArrayList<>();
        unitSystem = parent == null ? 0 : parent.getUnitSystem();
    }

    /**mark the group as the method its model uses, or as no longer used.
     * @param active True while the model uses the group.
     */
    public void setActive(boolean active){
        this.active = active;
    }

    /**@return True while the model uses the group.
     */
    public boolean isActive(){
        return active;
    }

    /**set the unit system of the group's parameters.
     * @param unitSystem The new unit system.
     */
    public void setUnitSystem(int unitSystem){
        this.unitSystem = unitSystem;
    }

    /**@return The unit system of the group's parameters.
     */
    public int getUnitSystem(){
        return unitSystem;
    }

    /**hold off, or resume, telling listeners of changes.
     * @param notifying False to hold off, true to resume.
     */
    public void setNotifying(boolean notifying){
        this.notifying = notifying;
    }

    /**@return False while the group holds off telling listeners of changes.
     */
    public boolean isNotifying(){
        return notifying;
    }

    /**@return The time the group last computed its values.
     */
    public ZonedDateTime getGeneratedTime(){
        return generatedTime;
    }

    /**record when the group computed its values.
     * @param time The time of the compute.
     */
    protected void setGeneratedTime(ZonedDateTime time){
        generatedTime = time;
    }

    /**@return The last time the group was modified; see getLastModifiedTime.
     */
    public ZonedDateTime getLastModified(){
        return getLastModifiedTime();
    }
    
    /**get the data source associated with whatever this component is.
     * @return The <code>Measure</code> used as a data source.
     * */
    public abstract Measure getDataSource();
    
    /**get all data sources of this group.
     * @return The set of <code>Measure</code>s used by the group.
     * */
    public abstract Set<Measure> latestDataTime();
    
    /**get the model this group is assigned to.
     * @return The parent model of the group.
     */
    public MeteorologicModel getModel(){
        return model;
    }
    
    @Override
    public void postMessage(int msgId, Object[] args, ErrorLevel level, ErrorDestination target)
    {
        getModel().postMessage(msgId, args, level, target);
    }
    
    /**post a collection of strings to the specified <code>ErrorDestination</code>.
     * 
     * @param strings A collection of <code>String</code>s to post.
     * @param target The <code>ErrorDestination</code> where messages should be sent.
     */
    public void postMessages(Collection<String> strings, ErrorDestination target)
    {
        getModel().reportErrors(strings, target);
    }
    
    /**interpolate values for the components of a set of subbasins.
     * @param basins The basins to be interpolated.
     * @param ts The time step to be interpolated.
     * @return 0.
     */
    public int interpolateBasins(List<Subbasin> basins, TimeStep ts){ 
        // The zero-fill setting is read once per call and applies to every subbasin in the list.
        boolean zero_fill = getModel().isMissingDataToDefault();
        for(Subbasin child: basins){
            // Subbasins that are not discretized, or that have no components, are skipped without
            // any report.
            if(!child.isDiscretized())
                continue;
            List<SubbasinCell> comps = child.getDiscretization().getComponents();
            if(comps.isEmpty())
                continue;
            SubbasinCell[] items = new SubbasinCell[comps.size()];
            for(int rr = 0; rr < items.length; ++rr){
                items[rr] = comps.get(rr);
            }
            // The elements keep the order of comps. Entry ii of each field's values therefore
            // belongs to comps.get(ii), and each values array must hold at least comps.size()
            // entries.
            SpatialElement[] bc = Stream.of(items).map(SubbasinCell::getElement).toArray(SpatialElement[]::new);
            MetDataField[] fields = interpolate3(bc, ts);
            // A null or empty result, which is what the base class returns, skips the subbasin
            // without a report.
            if(fields == null|| fields.length == 0){
                continue;
            }
            int icnt = 0;
            for (int ii = 0; ii < comps.size(); ii++) {
                SubbasinCell comp = comps.get(ii);
                boolean has_missing = false;
                for (MetDataField mdf : fields) {
                    final double value = mdf.values[ii];
                    // Invalid values are still passed to the setter. A component is counted once
                    // however many of its fields are missing. For example, 10 components with 3
                    // that have any invalid field give icnt 3 and total 10.
                    if (!StringUtil.isValid(value)) {
                        has_missing = true;
                    }
                    mdf.setter.accept(comp, value);
                }
                // This runs after every field of the component has been set.
                onBasinProcessed(comp);
                if(has_missing){
                    ++icnt;
                }
            }
            // Without zero fill, reportInterpolation throws ModelException, and the remaining
            // subbasins are not processed.
            if(icnt > 0){
                reportInterpolation(
                    child, 
                    ts, 
                    icnt, 
                    comps.size(), 
                    zero_fill);
            }            
        }
        return 0;
    }
    
    /**prepare to interpolate the data and provide means to assign it to the appropriate component.
     * @param basins Elements of the components to be interpolated.
     * @param ts The Time Step to be interpolated.
     * @return An array of <code>MetDataField</code>s.
     */
    protected MetDataField[] interpolate3(SpatialElement[] basins, TimeStep ts){
        return new MetDataField[0];
    }
        
    /**allow classes to handle the <code>SubbasinCell</code> with interpolated 
     * data stored in it.
     * @param comp The component with data in it.
     * */
    protected void onBasinProcessed(SubbasinCell comp){
    }
    
    /**report missing data during interpolation.
     * @param child Subbasin being interpolated.
     * @param ts Time step being interpolated
     * @param icnt Number of components with missing data.
     * @param total Number of components in subbasin.
     * @param zero_fill Flag indicating what to report.
     */
    protected void reportInterpolation(
        Subbasin child, 
        TimeStep ts, 
        int icnt, 
        int total, 
        boolean zero_fill) {
        // getDataSource is called only when something is reported, and it must return non-null
        // here.
        Object[] args = {
            getDataSource().getName(),  
            Integer.toString(icnt),
            Integer.toString(total),
            ts.getTimeString(),
            child.getName()
        };
        // With zero fill the code is 40522 and the run continues as a warning. Without it the code
        // is 40521, an error, and a ModelException is thrown after posting.
        int code = zero_fill? 40522: 40521;
        ErrorLevel level = zero_fill? ErrorLevel.WARNING: ErrorLevel.ERROR;
        postMessage(code, args, level, ErrorDestination.DISPLAYLIST);
        if(level == ErrorLevel.ERROR){
            throw new ModelException();
        }
    }
    
    /**report missing data during interpolation.
     * @param child Subbasin being interpolated.
     * @param ts Time step being interpolated
     * @param zero_fill Flag indicating what to report.
     * */
    protected void reportMissing(
        Subbasin child, 
        TimeStep ts, 
        boolean zero_fill) {
        Object[] args = {
            getDataSource().getName(),  
            ts.getTimeString(),
            child.getName()
        };
        // This uses the same rule with message 40523: a warning with zero fill, otherwise an error
        // followed by a ModelException.
        ErrorLevel level = zero_fill? ErrorLevel.WARNING: ErrorLevel.ERROR;
        postMessage(40523, args, level, ErrorDestination.DISPLAYLIST);
        if(level == ErrorLevel.ERROR){
            throw new ModelException();
        }
    }
    
    /**add a member to the group.
     * @param member The member to add.
     */
    public void addMember(MetGroupMember member){
        synchronized(members){
            members.add(member);
        }
    }
    
    /**remove a member from the group.
     * @param member member to remove.
     * */
    public void removeMember(MetGroupMember member){
        synchronized(members){
            members.remove(member);
        }        
    }
    
    /**get a copy of the members of the group.
     * @return List of members in this group.
     */
    protected List<MetGroupMember> getVisible(){
        ArrayList<MetGroupMember> items;
        synchronized(members){
            items = new ArrayList<>(members);
        }
        return items;
    }
    
    /**take a copy of the members, which getMembers then returns, so that a member may detach
     * while the copy is walked.
     */
    protected void refreshMembers(){
        memberCopy = getVisible();
    }

    /**@return the members as of the last refreshMembers; empty before it is called.
     */
    protected List<MetGroupMember> getMembers(){
        return memberCopy;
    }
    
    /**prepare group for destruction.*/
    public void dispose3(){
        // The model is cleared first. After this, getModel returns null, and touch and
        // notifyDataChanged log the resulting NullPointerException.
        model = null;
        if (members != null && members.size() > 0){
            // Each detach calls removeMember, which changes members, so the loop walks a copy. The
            // monitor is reentrant, so taking it again in getVisible and removeMember does not
            // block.
            synchronized(members){
                List<MetGroupMember> lst = getVisible();
                for(MetGroupMember member: lst){
                    member.detach();
                }
                // Clearing drops any member that detach did not remove.
                members.clear();
            }
        }
    }
    
    /**indicate that something has changed in the group, if it is marked as modified.
     */
    public void touch(){
        // touch does nothing until setHidden(true) has marked the group as modified.
        if(!modified)
            return;
        lastModifiedTime = ZonedDateTime.now();
        List<MetGroupMember> lst;
        synchronized(members){
            lst = new ArrayList<>(members);
        }
        for(MetGroupMember member: lst){
            member.onTimeChanged(lastModifiedTime);
        }
        // A missing model, for example after dispose3, is logged as a warning after the members
        // have already been notified.
        try {
            getModel().componentDataModified();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }
    
    /**notify members that the data has changed, if the group is marked as modified.
     */
    public void notifyDataChanged(){
        // The members are notified without any change to the last modified time.
        if(!modified)
            return;
        List<MetGroupMember> lst;
        synchronized(members){
            lst = new ArrayList<>(members);
        }
        for(MetGroupMember member: lst){
            member.onDataChanged();
        }
        try {
            getModel().componentDataModified();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }
    
    /**determine if a group matches the MetComponents passed in.
     * @param run simulation run.
     * @param comps components to compare.
     * @return true if the two match.
     */
    public abstract boolean matches(AbstractComputeRun run, List<MetComponent> comps);

    /**get the latest data time of the group member(s).
     * @param comps Items that contain the selected data.
     * @return The latest date/time.
     */
    public abstract ZonedDateTime computeTime(List<?> comps);
    
    /**set the last modified time.
     * @param lmt Time that group was last updated.
     */    
    public void setLastModifiedTime(ZonedDateTime lmt){
        lastModifiedTime = lmt;
    }
    
    /**declare group as changed.
     * @param flag True to declare group changed, false to reset.
     */
    public void setHidden(boolean flag) {
        this.modified = flag;
    }
    
    /**get the modified flag.
     * @return True if the group is marked as modified.
     */
    public boolean getItemCount() {
        return this.modified;
    }
    
    /**Write last modified date and time 2 lines to the PrintWriter
     * @param fout PrintWriter to receive output.
     * @return 0 for success.
     */
    public int writeModifiedInfo(PrintWriter fout)
    {
        int retval = 0;
        ZonedDateTime cal = getLastModifiedTime();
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
    
    /**read the last modified date and time from the property lines.
     * @param props items to be processed. Done value is set when an item is processed.
     */
    public void applyProperties(List<ParameterLine> props){
        // Lines already marked done are skipped. Lines with a null or empty key are marked done
        // and ignored. Keys are matched ignoring case. A matching key with an empty value stays
        // undone, so another handler can still take it.
        DateFields satd = DateFields.create();
        for(ParameterLine pl: props){
            if(pl.done)
                continue;
            if(pl.key == null || pl.key.length() < 1){
                pl.done = true;
                continue;
            }
            if(pl.key.compareToIgnoreCase("lastmodifieddate") == 0){
                if(pl.value != null && pl.value.length() > 0){
                    satd.setDate(pl.value);
                    pl.done = true;
                }
            }
            else if(pl.key.compareToIgnoreCase("lastmodifiedtime") == 0){
                if(pl.value != null && pl.value.length() > 0){
                    satd.setTime(pl.value);
                    pl.done = true;
                }
            }          
        }
        // The stored time changes only when both a date and a time were read. A lone date or a
        // lone time leaves it as it was.
        if(satd.isComplete()){
            ZonedDateTime cal = DateTimes.parseZonedDateTime(satd.getDateTimeText());
            this.setLastModifiedTime(cal);
        }
    }

    /**give each station that lacks it the component of this group's measure, before a run.
     * @param stations The stations of the run.
     */
    public void refreshBasins(List<MetStation> stations){
        for(MetStation station: stations){
            if(station.getComponent(getDataSource()) == null){
                station.attach(this);
            }
        }
    }

    /**count, and where the group renames, rename, the references of the group to a data set.
     * @param name The data set.
     * @param path The new name, or empty to count only.
     * @param type The kind of data.
     * @return The number of references.
     */
    public int countRecords(String name, String path, DataType type){
        return applyRange(name, path, type);
    }

    /**apply a data range (empty method, override as needed).
     * @return 0 for success, other values for error.
     */
    public int applyRange(String range, String desc, DataType active) {
        return 0;
    }

    /**apply a data set (empty method, override as needed).
     * @return 0 for success, other values for error
     */
    public int applyDataSet(String series, String desc, DataType active) {
        return 0;
    }

    /**get the latest data time of the collected items.
     * @return Most recent date/time of the items.
     */
    public ZonedDateTime getRecordCount() {
        // This local shadows the field, which is only read, never changed, here. Index 0 is a
        // series record, 1 a data record and 2 a data reference. Other indexes and null records
        // are skipped, and an empty collection returns the minimum date/time.
        ZonedDateTime lastModifiedTime = DateTimes.minDateTime;
        DataChangeSet items = new DataChangeSet();
        collectItems(items);
        for(Iterator it = items.iterator(); it.hasNext(); )
        {
            DataChange item = (DataChange)it.next();
            ZonedDateTime other;
            if (item.getType().getIndex() == 0){
                SeriesRecord rec = item.getSeriesRecord();
                if(rec == null)
                    continue;
                other = rec.getLastModifiedTime();
                if (other.isAfter(lastModifiedTime)){
                    lastModifiedTime = other;
                }
            }
            else if (item.getType().getIndex() == 1){
                DataRecord rec = (DataRecord)item.getRecord();
                if(rec == null)
                    continue;
                other = rec.getLastModifiedTime();
                if (other.isAfter(lastModifiedTime)){
                    lastModifiedTime = other;
                }
            }
            else if (item.getType().getIndex() == 2){
                DataReference dr = item.getDataReference();
                if(dr == null)
                    continue;
                other = dr.getLastModifiedTime();
                if (other.isAfter(lastModifiedTime)){
                    lastModifiedTime = other;
                }
            }
        }
        return lastModifiedTime;
    }
    
    /**@return false in the base class.
     */
    public boolean getItems() {
        return false;
    }

    /**@return false in the base class.
     */
    public boolean getInputs() {
        return false;
    }

    /**@return false in the base class.
     */
    public boolean getOutputs() {
        return false;
    }

    /**@return false in the base class.
     */
    public boolean getListeners() {
        return false;
    }

    /**@return false in the base class.
     */
    public boolean copyListeners() {
        return false;
    }

    /**@return false in the base class.
     */
    public boolean notifyListenersUpdated() {
        return false;
    }

    /**collect items for this element.
     * @param items collection for changes.
     */
    public abstract void collectItems2(DataChangeSet items);

    /**get the parameters of the group.
     * @return The parameters (empty base class implementation).
     * */
    public List<Parameter<?>> getParameters(){
        return new ArrayList<>();
    }

    /**get the sources for the group.
     * @return The list of candidate parameters for the group (empty base class implementation).
     * */
    public List<UncertaintyParameter> getSources(){
        return new ArrayList<>();
    }
    
    /**get the grid info associated with the group.
     * 
     * @return The <code>GridInfo</code> associated with the group (null in the base class).
     */
    public GridInfo getGridInfo(){
        return null;
    }
    
    /**easy access to method.
     * @return Current simulation run, if any, or null.
     * */
    public AbstractComputeRun getProject(){
        return getModel().getProject();
    }

    /**@return Current simulation run, if any, or null; see getProject.
     */
    public AbstractComputeRun getComputeRun(){
        return getProject();
    }
    
    /**collect items used to compute the latest data time.
     * @param items collection for changes.
     */
    public abstract void collectItems(DataChangeSet items);
        
    /**Access the internal list of members in this group.
     * @return The current list of members.
     */
    protected List<MetGroupMember> getMembersRaw(){
        return members;
    }
    
    /**get the last time this component was modified.
     * @return Time of most recent change.
     */
    public ZonedDateTime getLastModifiedTime(){
        return lastModifiedTime;
    }
    
    /**compute the latest of the last modified time, the item times and the
     * time from the given list.
     * @param groups A list of elements passed to <code>computeTime</code>.
     * @return The latest time of a change.
     */
    public ZonedDateTime computeLastModifiedTime(List<?> groups)
    {
        // The result is the latest of the stored time, the item time and computeTime, which must
        // return non-null. For example, stored 10:00, items 11:00 and computeTime 09:00 give
        // 11:00. Ties keep the earlier candidate.
        ZonedDateTime lastModifiedTime = getLastModifiedTime();
        ZonedDateTime itemTime = getRecordCount();
        if(itemTime.isAfter(lastModifiedTime))
        {
            lastModifiedTime = itemTime;
        }
        ZonedDateTime fileTime = computeTime(groups);
        if(fileTime.isAfter(lastModifiedTime))
        {
            lastModifiedTime = fileTime;
        }
        return lastModifiedTime;
    }    
       
    /**validate a value for a parameter (empty method, override as needed).
     * @param id Parameter to be checked.
     * @param dbl Value to be assigned to parameter.
     * @return 0 for success; other values indicate errors.
     */
    public int checkValue(Parameter<?> id, HecDouble dbl){
        return 0;
    }
    
    /**get the current value of a parameter.
     * @param id The <code>Parameter</code> to access.
     * @return A new <code>ParameterValue</code> in the base class.
     */
    public ParameterValue getValue2(Parameter<?> id)
    {
        return new ParameterValue();
    }
    /**allow classes to handle the <code>Parameter</code>s with new values.
     * @param id The parameter with data in it.
     * */
    protected void onItemChanged(Parameter<?> id){
    }
        
    /**
     * Keep the <code>MetStation</code> instances whose element is a subbasin
     * that is not discretized.
     * @param mets list of MetRecord
     * @return the filtered List&lt;MetStation&gt;. It may be empty.
    */
    protected static List<MetStation> filterComponents(
        List<? extends MetRecord> mets){
        List<MetStation> fods = new ArrayList<>();
        for(MetRecord mr: mets){
            // Only MetStation records whose element is a Subbasin that is not discretized are kept,
            // in input order. Everything else is dropped without notice.
            if(mr instanceof hms.model.met.MetStation){
                MetStation fo = (MetStation)mr;
                Object e = fo.getBasin();
                if(e instanceof Subbasin){
                    Subbasin sb = (Subbasin)e;
                    if(!sb.isDiscretized()){
                        fods.add(fo);
                    }
                }
            }
        }
        return fods;
    }
    
    /**Calculate the weighted average of values over basin components.
     * @param comps Basin components.
     * @param vals Values, one per component.
     * @return The average, the number of missing values and the number of components.
     */
    protected static AverageResult weightedAverage(List<SubbasinCell> comps, double[] vals)
    {
        // vals must hold at least comps.size() entries. Invalid values add neither to the sum nor
        // to the weight, and are counted as missing. For example, weights 2 and 1 with values 4
        // and invalid give 8/2 = 4, with 1 missing out of 2.
        double sum = 0.0;
        double weight = 0.0;
        int missing = 0;
        for(int ii = 0; ii < comps.size(); ++ii){
            double v = vals[ii];
            if(StringUtil.isValid(v)){
                sum += v * comps.get(ii).getWeight();
                weight += comps.get(ii).getWeight();
            }
            else{
                ++missing;
            }
        }
        // When the weights of the valid values sum to zero or less, including when all values are
        // missing, the fixed value on this line is returned instead of dividing.
        double total = weight > 0.0? sum/weight: -3.4028234663852886E38;
        return new AverageResult(total, missing, comps.size());
    }
    
    /**get the basin components associated with a <code>MetStation</code> or throw an error.
     * @param mx  The record to get basin components for
     * @param errId The message to post if there are none
     * @return The basin components, or an empty list if the record is not a <code>MetStation</code>.
     */
    protected List<SubbasinCell> getBasinsOrFail(MetRecord mx, int errId) {
        List<SubbasinCell> retval;
        // A record that is not a MetStation yields an empty list without any message. A MetStation
        // with no components posts errId as an error and throws ModelException.
        if(mx instanceof hms.model.met.MetStation){
            MetStation gm = (MetStation)mx;
            retval = gm.getBasinComponents();
            if(retval.isEmpty()){
                Object[] args = new Object[1];
                args[0] = mx.getName();
                postMessage(errId, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException();
            }
        }
        else{
            retval = List.of();
        }
        return retval;
    }
    
    /**Set a <code>double</code> on a <code>Parameter</code>.
     * @param id The parameter to change.
     * @param dbl The new value of the parameter.
     * @return 0 for success or no change; other values indicate errors.
     */
    protected int setDoubleValue(Parameter<ParameterValue> id, HecDouble dbl)
    {
        int calderr = 0;
        ParameterValue pv = id.getValue();
        HecDouble cdbl = pv.getHecDouble();
        // Precision counts as well as the value, so the same number with a new precision is stored
        // and triggers onItemChanged. This runs without taking any lock.
        if(cdbl.precision() == dbl.precision() && cdbl.equals(dbl))
            return 0; // no change
        calderr = id.getValue().setValue(dbl);
        onItemChanged(id);
        return calderr;
    }
    
    /**Set a <code>String</code> on a <code>Parameter</code>.
     * @param id The <code>Parameter</code> to set.
     * @param s The <code>String</code> to assign to the parameter.
     * @return 0 for success, -3 if the value is not a valid number.
     */
    protected int setStringValue(Parameter<?> id, String s)
    {
        try
        {
            // A false result means no change, so 0 is returned with no callback.
            // NumberFormatException returns -3, also without onItemChanged.
            if(!id.setValue(s))
                return 0;
        }
        catch(NumberFormatException ex)
        {
            return -3;
        }
        onItemChanged(id);
        return 0;
    }
    
    /**release any resources maintained by the group.
     * @return True for successful completion; false if errors occurred.
     */
    public abstract boolean dispose();

    /**@return True if the group is finished.
     */
    public abstract boolean isFinished();
    
    /**@return A flag defined by subclasses.
     */
    public abstract boolean getParent();
    
    /**unconditionally update the parent model.
     * */
    protected void updateModel(){
        getModel().finishRun();
    }    
    
    /**return the settings for the current model.
     * 
     * @return The <code>ModelSettings</code> being used to configure the current model.
     */
    public ModelSettings getModelSettings(){
        // Missing data may be ignored exactly when the model fills it with defaults.
        return new ModelSettings(getModel().isMissingDataToDefault());
    }
}
