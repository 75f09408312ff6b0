package hms.model.met;

import java.time.ZonedDateTime;

/**Class to track changes to a <code>MetComponent</code> or one of its derivatives.
 * */
public class MetListener {
    protected MetComponent component;
    /**Constructor.
     * @param component The component to be tracked.
     * */
    public MetListener(MetComponent component){
        // The listener registers itself in its constructor, so component must be non-null, and the
        // listener receives events as soon as it exists.
        this.component = component;
        this.component.addListener(this);
    }
    /**call this before deleting the object to remove it from the list of listeners.*/
    public void detach(){
        // Removal happens before the field is cleared. A second detach hits the null component,
        // and the caught exception makes that second call a no-op.
        try{
            component.removeListener(this);
            component = null;
        }
        catch(NullPointerException ex){}
    }
    
    /**return the <code>MetComponent</code> this listener is tracking.
     * @return The <code>MetComponent</code> being tracked by this listener.
     * */
    public MetComponent getComponent(){
        return component;
    }
      
    /**handle a name change event.
     * @param new_name New name of the component.
     * */
    public void onNameChanged(String new_name){
    }
    /**handle a time change event.
     * @param now The (most recent) time the component was modified.
     * */
    public void onTimeChanged(ZonedDateTime now){
    }
    /**handle a data change event. This notifies listeners that a
     * component has changed without changing its name.
     * */
    public void onDataChanged(){
    }
    /**handle changes to the structure of the component.
     * */
    public void onStructureChanged(){
    }
    
    /**handle request(s) to refresh.
     * @param on Flag passed by the component.
     * */
    public void onRefresh(boolean on){
    }
}
