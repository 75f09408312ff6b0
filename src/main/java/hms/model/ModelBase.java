/*
 * Keeps a model element's name, description, last-modified time and save flags, and notifies
 * registered observers of changes. Setters compare the new value with the old through DataPaths
 * equality and, if it differs, call a notify method. That method first runs modelModified, which
 * stamps the current time and tells every observer, and then sends the specific name or
 * description event. The observer list is shared across threads, so every add, remove and read
 * locks the list, and each notification loop works on a copy taken under that lock. When
 * acceptModelModified is false, modelModified, componentDataModified and dependentDataModified
 * return without changing anything.
 */
package hms.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hms.ErrorProcessor;
import hms.model.data.DataPaths;
import hms.util.DateTimes;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class that provides some common functionality for model elements.
 * 
 *
 */
public abstract class ModelBase {

    private static final Logger logger = Logger.getLogger( ModelBase.class.getName() );

    protected String name;

    protected String description;

    private ZonedDateTime lastModified;

    /**
     * Gates the three modification events; name and description events are still sent while it is
     * false.
     */
    private boolean acceptModelModified;

    protected String savedModelVersion
                             = "";
    protected String savedFilepathSeparator
                             = "";
    
    /**
     * Indicates if this model can be saved/persisted.
     */
    protected boolean savePermitted = true;
    
    /**
     * Each access locks on this list itself; callers iterate over copies so observers can register
     * or unregister during a callback.
     */
    protected final List<ModelObserver> observers;

    public ModelBase( final String name ){

        this.name        = name;
        this.description = "";
        savedFilepathSeparator = System.getProperty("file.separator");
        this.lastModified = ZonedDateTime.now();
        this.acceptModelModified = true;
        this.observers = new ArrayList<>();
    }

    /**
     * Takes the source's name, description and time but starts with an empty observer list and
     * with modification events enabled.
     */
    public ModelBase( final ModelBase source ){

        name            = source.name;
        description     = source.description;
        lastModified    = source.lastModified;
        this.acceptModelModified = true;
        this.observers = new ArrayList<>();
    }

    /**
     * Detaches all observers and clears the observer list.
     */
    public void releaseReferences(){
        
        if ( observers != null && observers.size() > 0 ){
            // Iterates over a copy because detach may unregister the observer from this same list.
            for (ModelObserver obs : getObserversCopy()) {
                obs.detach();
            }
            synchronized(observers){
                observers.clear();
            }
        }
    }
    
    protected List<ModelObserver> getObserversCopy(){
        synchronized(observers){
            return new ArrayList<>(observers);
        }
    }

    @Override
    public int hashCode(){
        // Depends on the name alone, so two elements with equal names land in the same bucket.
        return this.name == null ? 0 : this.name.hashCode();
    }

    public void setSavePermitted(final boolean permitted){
        this.savePermitted = permitted;
        // The message is issued on every call that passes false, even if saving was already off.
        if ( !this.savePermitted ){
            ErrorProcessor.issueProjectSaveMessage();
        }
    }

    public boolean savePermitted(){
        return savePermitted;
    }
    
    public void setName(final String name ) {
        
        // If either name is null the comparison is skipped, so the assignment and notification
        // always run.
        if ( this.name != null && name != null && DataPaths.getInstance().equals(this.name, name)) return;

        this.name = name;
        notifyNameChange();
    }

    public void setDescription(final String description ) {
        
        if ( this.description != null && description != null && DataPaths.getInstance().equals(this.description, description)) return;

        this.description = description;
        notifyDescriptionChange();
    }

    public void setUnitSystem( final String unitSystem) {
        // Matches substrings: "English Units" gives 1 and "Metric (SI)" gives 2; a string with no
        // match changes nothing, and a null argument throws on toLowerCase.
        String _unitSystem = unitSystem.toLowerCase();
        if ( _unitSystem.indexOf("english") > -1)
            setUnitSystem( 1 );
        else if ( _unitSystem.indexOf("si") > -1 || _unitSystem.indexOf("metric") > -1)
            setUnitSystem( 2 );
    }

    public void setUnitSystem( final int unitSystem ) {}

    public void setDefaultDssFileName( final String fName){}

    public void setSavedModelVersion(String version) {    
        this.savedModelVersion = version;
    }
    
    public void setSavedFilepathSeparator(String fileSeparator) {    
        this.savedFilepathSeparator = fileSeparator;
    }    
    
    /**
     * Sets the last modified time without notifying observers.
     * @param lastModified last modified date time associated with the model
     */
    public void loadModelModified(final ZonedDateTime lastModified){
        this.lastModified = lastModified;
    }
    
    public void modelModified(){
        
        if( !this.acceptModelModified) return;
        
        // The new time is stored before any observer is called, so observers that read
        // getLastModifiedTime see it.
        this.lastModified = ZonedDateTime.now();
        for (ModelObserver obs : getObserversCopy()) {
            obs.onModelModified(lastModified);
        }
    }
    /**
     * Informs all observers that component data of this model has been modified.
     */
    public void componentDataModified() {
        if( !this.acceptModelModified) return;
        
        // One timestamp is taken and the same value is passed to every observer.
        final ZonedDateTime time = ZonedDateTime.now();
        for (ModelObserver mo : getObserversCopy()) {
            mo.onComponentDataModified(time);
        }
    }
    
    public void dependentDataModified() {
        if( !this.acceptModelModified) return;
        
        final ZonedDateTime time = ZonedDateTime.now();
        for (ModelObserver mo : getObserversCopy()) {
            mo.onDependentDataModified(time);
        }
    }

    /**
     * Sets whether modification events are accepted and passed on to observers.
     * @param acceptModelModified true to accept modification events
     */
    public void setAcceptModelModified(final boolean acceptModelModified) {
        this.acceptModelModified = acceptModelModified;
    }
    
    public ZonedDateTime getLastModifiedTime() {
        return lastModified;
    }
    
    public abstract ZonedDateTime getLastComponentModifiedTime();
    
    public abstract ZonedDateTime getLastDependentModifiedTime();

    /**
     * Retrieves latest modified ZonedDateTime.  This can be the model modified, component data modified, or the dependent data modified.
     * @return latest ZonedDateTime.
     */
    @JsonIgnore
    public ZonedDateTime getMinimumLastModifiedTime() {

        // Returns the latest of the three times despite the method's name; a later time replaces
        // the current one only if strictly after, so on a tie the model time wins. Example: model
        // 10:00, dependent 11:00, component 09:00 returns 11:00.
        ZonedDateTime last = getLastModifiedTime();
        ZonedDateTime dependentDateTime = getLastDependentModifiedTime();
        if (dependentDateTime.isAfter(last)) {
            last = dependentDateTime;
        }
        ZonedDateTime componentDateTime = getLastComponentModifiedTime();
        if( componentDateTime.isAfter(last) ) {
                last = componentDateTime;
        }
        
        return last;
    }
    
    @JsonGetter("name")
    public String name(){
        return name;
    }

    public String description(){
        return description;
    }

    public int numberComputeItems() {
        return 0;
    }

    public String savedModelVersion() {
        return savedModelVersion;
    }
    
    public String savedFilepathSeparator() {
        return savedFilepathSeparator;
    }    

    public int saveValues( final PrintWriter out ) {
        final ZonedDateTime lastMod = getLastModifiedTime();
        // Nothing is written when the time fails DateTimes.isValid; otherwise the time is
        // converted to UTC and written as separate date and time lines. The return value is 0
        // either way.
        if ( DateTimes.isValid( lastMod ) ) {
            final ZonedDateTime temp = DateTimes.toUtc( lastMod );
            out.println( "     Last Modified Date: " + DateTimes.formatDate( temp ) );
            out.println( "     Last Modified Time: " + DateTimes.formatTime( temp ) );
        }
        return 0;
    }

    @Override
    public boolean equals( final Object o ){

        if( o == null ) return false;

        try{

            // A non-ModelBase argument throws here and is handled by the catch below.
            ModelBase model = (ModelBase) o;

            // A null name on either side makes the objects unequal; otherwise names are compared
            // through DataPaths before the exact runtime classes are compared.
            if( this.name == null || model.name() == null) return false;
            if( ! DataPaths.getInstance().equals( this.name, model.name()) ) return false;
            if( ! getClass().equals( model.getClass() ) ) return false;

            return true;

        } catch( ClassCastException e ){
            logger.log(Level.WARNING, e , e::getMessage);
            // Falls back to identity comparison for objects of other types, after logging a
            // warning.
            return super.equals( o );
        }
    }

    /**
     * Adds a ModelObserver to the observers list
     * @param mo ModelObserver to register
     */
    public void registerObserver( ModelObserver mo ) {
        synchronized(this.observers){
            this.observers.add( mo );
        }
    }
    
    /**
     * Removes a ModelObserver from the observers list
     * @param mo ModelObserver to detach
     */
    public void unregisterObserver(  ModelObserver mo ) {
        synchronized(this.observers){
            this.observers.remove( mo );
        }
    }

    public void beginElementCompute( String elementName ) {}
    public void endElementCompute( String elementName ) {}

    protected void notifyNameChange(){
        
        modelModified();
        final List<ModelObserver> mos;
        // The copy is taken after modelModified, so an observer that registers during
        // onModelModified still gets the name event.
        synchronized(observers){
            mos = new ArrayList<>(observers);
        }
        for (ModelObserver mo : mos) {
            // Passes the new name, which is already stored in the field.
            mo.onNameChanged(name);
        }
    }

    protected void notifyDescriptionChange(){
        
        modelModified();
        final List<ModelObserver> mos;
        synchronized(observers){
            mos = new ArrayList<>(observers);
        }
        for (ModelObserver mo : mos) {
            mo.onDescriptionChanged(description);
        }
    }
}
