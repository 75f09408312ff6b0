package hms.model.basin.baseflow;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 Basin control definition for the SMA Groundwater Transform
 */

@Deprecated
abstract public class TransformComponent implements ParameterOwner
{
/**
 Reference to the subbasin that this component controls
 */

private Subbasin subbasin = null;

/** Reference to the transform instance */
private SmaGroundwaterTransform transform = null;

/**
 Index within a control array, where available
 */

private int index = -1;


/**
 Default constructor
 */

protected TransformComponent() {}

/**
 Clear state on reset.
 */

public void clear( ) {
	// Only the references are dropped; the array index is kept.
	subbasin = null;
	transform = null;
}

/**
 Set the index for this component within an array
 @param val the array index
 */

public void setLayerIndex( int val ) {
	index = val;
}

/**
 Set the owning subbasin.
 @param value The subbasin.
 */

public void setSubbasin( Subbasin value ) {
	subbasin = value;
}

/**
 Set the parent transform instance
 @param value The transform instance
 */

public void setOwner( SmaGroundwaterTransform value ) {
	transform = value;
}

/**
 Get the transform type
 @return The transform type
 */

public LayerType getType() {
	// The base type is always UNSPECIFIED; subclasses override this to name their own type.
	return LayerType.UNSPECIFIED;
}

/**
 Sets the current time step index
 @param val Time step index
 */

abstract public void setStepIndex( int val );

/**
 Returns the number of transformation reservoirs
 @return The reservoir count
 */

abstract public int getCount();

/**
 Reset the transform state
 */

abstract public void reset();

/**
 Enables/disables this process
 @param state Flag
 */

abstract public void setEnabled( boolean state );

/**
 Computes the transform output for a given time step
 @param seepage The input seepage
 @param inflow Pointer for inflow array
 @param stepIndex Current time step
 */

abstract protected void route( double seepage, double[] inflow, int stepIndex );

/**
 Copies state from a similar component
 @param source The source component 
 */

public void copyFrom( TransformComponent source ) {
	// Copies only the array index. The owning subbasin and transform stay as they were on this
	// object.
	index = source.index;
}

/**
 Writes the block params
 @param out The output stream
 */
abstract public void writeDetails( PrintWriter out );

/**
 Returns the active parameters for this block
 @return The parameter list
 */

@JsonIgnore
public List<UncertaintyParameter> getParameters() {
	// Immutable empty list by default, so callers must not add to it.
	return List.of();
}

/**
 Reads the time series params for the block
 @param lines The parameter lines
 @param version Version to read
 */

abstract public void readRecords( List<ParameterLine> lines, int version );

/**
 Writes the block record
 @param out The output stream
 @return The number of records written
 */

abstract public int writeBlock( PrintWriter out );

/**
 Parses the parameters read from the file
 @param parms The parameter lines
 @return The parse status
*/

abstract public int parseRecords( List<ParameterLine> parms );

/**
 Checks the parameters, reporting each fault
 @return The number of faults found
 */

abstract public int validate();

/**
 Sizes the compute state from the parameters
 */

abstract public void allocate();

/**
 Sets the starting state of a compute
 @param warmState true to start from the state saved by the last run
 */

abstract public void initialize( boolean warmState );

/**
 Sizes the compute state; the starting state follows from initialize(boolean)
 */

public void initialize() {
	allocate();
}

/**
 Gets the containing SMA transform
 @return The transform
 */

protected SmaGroundwaterTransform getParent() {
	return transform;
}

/**
 Gets the component index
 @return The index
 */

protected int getLayerIndex() {
	return index;
}
/**
 Gets the subbasin
 @return The subbasin
 */

protected Subbasin getSubbasin() {
	return subbasin;
}





/**
 * Writes and notifies only when the value or its precision differs, so a precision-only change
 * still counts. Returns the result of set, or 0 when nothing changed.
 */
protected int updateParameter( Parameter<ParameterValue> param, HecDouble value ) {
	int retcd = 0;
	HecDouble currentVal = param.get().toHecDouble();

	if ( currentVal.precision() != value.precision() || !currentVal.equals( value ) ) {
		retcd = param.get().setValue( value );
		notifyParameterChanged( param );
	}

	return retcd;
}

/**
 * Raise an event for this parameter that its value changed.
 *
 * @param param the Parameter
 */
abstract protected void notifyParameterChanged( Parameter<?> param );


/**
 * Each default returns a new mutable empty list, so callers may add to the result without
 * affecting this object.
 */
public List<UncertaintyParameter> getInputs() {
	return new ArrayList<>();
}

public List<UncertaintyParameter> getOutputs() {
	return new ArrayList<>();
}

public List<Parameter<?>> getStates() {
	return new ArrayList<>();
}

/**
 * @return the parameters a user edits; the base has none
 */
public List<UncertaintyParameter> getEditableParameters() {
	return new ArrayList<>();
}

/**
 * @return every parameter of the component, whichever is in use; the base has none
 */
public List<UncertaintyParameter> getFixedParameters() {
	return new ArrayList<>();
}

/**
 * @return the parameters in use; the base has none
 */
public List<UncertaintyParameter> getEnabledParameters() {
	return new ArrayList<>();
}

/**
 * @return the parameters in use, of any kind; the base has none
 */
public List<Parameter<?>> getAllParameters() {
	return new ArrayList<>();
}

/**
 * The base holds no parameter, so it owns none.
 */
public ParameterOwner findOwner( UncertaintyParameter param ) {
	return null;
}

public List<UncertaintyParameter> getSecondaryParameters() {
	return new ArrayList<>();
}

/**
 * Input is ignored and 0 is always returned.
 */
public int setParameterValue( Parameter<?> param, HecDouble value ) {
	return 0;
}

/**
 * A new default ParameterValue on every call, not a stored one.
 */
public ParameterValue getParameterValue( Parameter<?> param ) {
	return new ParameterValue();
}


}
