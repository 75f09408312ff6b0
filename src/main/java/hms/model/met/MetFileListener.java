package hms.model.met;

import java.time.ZonedDateTime;

public class MetFileListener {
  /**
   * Constructor
	 *
	 * @param owner  The precipitation file observed.
   */
	public MetFileListener(MetFile owner) {
		super( );
		this.owner = owner;
		// Registers itself during construction, so the owner can notify it before a subclass
		// constructor has finished.
		this.owner.addListener(this);
		}
        
/**
 * Method to detach this listener from all subjects.
 */
  public void detach(){
    // Stops notifications. MetFile.dispose calls this for every listener still registered.
    owner.removeListener(this);
    }

	/**
	 * Gets the name of the object being observed.
	 *
	 * @return The name of the object being observed.
	 */
	public String getName(){
		return owner.getName();
		}

	/**
	 * Method invoked when the precipitation file data is loaded.
	 *
	 * @param model  The loaded precipitation model.
	 */
	public void onModelLoaded (MeteorologicModel model){
		}
        
	/**
	 * Invoked before the model is released.
	 */
	public void onModelReleasing(){
		}
        
	/**
	 * Invoked after the model is released.
	 */
	public void onModelReleased(){
		}
        
	/**
	 * When time changes
	 *
	 * @param newValue New last modified time
	 */
	public void onTimeChanged(ZonedDateTime newValue){
		}
        
	/**
	 * Reference to the meteorological model file observed by this listener.
	 */
	protected MetFile owner;
}
