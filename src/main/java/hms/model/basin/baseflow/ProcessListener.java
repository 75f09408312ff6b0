package hms.model.basin.baseflow;

import java.util.logging.Logger;

/**
 Receives change notifications from a baseflow component.
 */
public class ProcessListener {

private final static Logger logger = Logger.getLogger( ProcessListener.class
	.getName() );


/**
 * Registers itself with the component on construction, so creating a listener is enough to receive
 * notifications.
 */
public ProcessListener( BasinComponent component ) {
	this.component = component;
	this.component.addListener( this );
} // end of ProcessListener

/**
 * Unregisters at most once; later calls find no component and do nothing.
 */
public void detach() {
	if ( component != null ) {
		component.removeListener( this );
		component = null;
	}
}

public void notifyChanged(){
	// default implementation is a no-op.
}

protected BasinComponent component;

}
