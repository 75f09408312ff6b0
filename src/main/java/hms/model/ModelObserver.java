package hms.model;

import java.time.ZonedDateTime;
import java.util.logging.Logger;

/**
 * Used by objects like components who want to "observe" any events sent via the model itself
 * Usage: define override methods representing what events you want to handle.  Objects that
 * extend this <b>MUST</b> detach() from the ModelBase object to prevent memory leaks.
 *
 */
public class ModelObserver
{
    private static final Logger logger = Logger.getLogger( ModelObserver.class.getName() );

    /**
     * The model holds this observer in its list until detach() is called, which keeps both
     * reachable.
     */
    protected ModelBase model;
   
    /**
     * Registration happens before any subclass constructor body runs. Callbacks can therefore
     * reach a subclass whose fields are not yet set. A null model never registers.
     */
    public ModelObserver( ModelBase model )
    {
        this.model = model;
        if ( this.model != null )
        {
            this.model.registerObserver( this );
        }
    }

    /**
     * The following method must be invoked by any Object that derives from ModelObserver and implements
     * the ModelObserver's event methods. It must ALWAYS be called before the derived Object
     * is destroyed for removing itself from the list of observers.
    */
    public void detach() {
        // Calling detach() again does nothing. Afterwards getModelName returns "" and getModel
        // returns null.
        if ( model != null ) {
            model.unregisterObserver( this );
            model = null;
        }
    }
    
    public String getModelName(){
        if ( model == null ) {
            return "";
        }
        return model.name();
    }
    
    protected ModelBase getModel(){
        return model;
    }

    /**
     * Called when the name of the model that this observer is observing has changed.
     * @param name the new name of the model
     */
    public void onNameChanged( String name ){}
    
    /**
     * Called when the description of the model that this observer is observing has changed.
     * @param description the new description of the model
     */
    public void onDescriptionChanged( String description ){}
    
    /**
     * Called when an attribute of the model that this observer is observing has been modified (lastModified).
     * @param lastModified ZonedDateTime indicating when the change occurred
     */
    public void onModelModified( ZonedDateTime lastModified ){}
    
    /**
     * Called when component data of the model has been modified.
     * @param lastModified ZonedDateTime indicating when the change occurred
     */
    public void onComponentDataModified( ZonedDateTime lastModified ){}
    
    /**
     * Called when dependent data of the model has been modified.
     * @param lastModified ZonedDateTime indicating when the change occurred
     */
    public void onDependentDataModified( ZonedDateTime lastModified ){}
    
    /**
     * Deprecated event callback.
     */
    @Deprecated(since = "4.2")
    public void onDeprecatedEvent() {}

}
