package hms.model.basin.baseflow;

import hms.ParameterValue;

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
public ProcessListener( Baseflow component ) {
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

/**
 * Called when the initial flow ratio of a layer changed.
 * @param phase the 1-based layer index
 * @param parameterValue the new value
 */
public void onPhaseStart(int phase, ParameterValue parameterValue) { }

/**
 * Called when the initial baseflow of a layer changed.
 * @param phase the 1-based layer index
 * @param parameterValue the new value
 */
public void onPhaseEnd(int phase, ParameterValue parameterValue) { }

/**
 * Called when the number of reservoirs of a layer changed.
 * @param subStep the 1-based layer index
 * @param parameterValue the new value
 */
public void onSubStepStart(int subStep, ParameterValue parameterValue) { }

/**
 * Called when the routing coefficient of a layer changed.
 * @param subStep the 1-based layer index
 * @param parameterValue the new value
 */
public void onSubStepEnd(int subStep, ParameterValue parameterValue) { }

/**
 * Called when all layers were reset.
 */
public void onReset() { }

/**
 * Called when the number of layers changed.
 * @param i the new layer count
 */
public void onIndex(int i) { }

protected Baseflow component;

}
