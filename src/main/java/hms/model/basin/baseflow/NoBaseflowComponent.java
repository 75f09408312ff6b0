package hms.model.basin.baseflow;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.model.basin.PropertyContainer;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoBaseflowComponent extends Baseflow {

public NoBaseflowComponent(Subbasin subbasin) {
	super(subbasin);
}

public NoBaseflowComponent(NoBaseflowComponent source, Subbasin subbasin) {
	super(subbasin);
}

@Override
public BaseflowMethod getMethod() 
{
	return BaseflowMethod.BASEFLOW_NONE;
}

@Override
public void initialize() {
	super.initialize();
}

/**
 Sets the window of the baseflow series and of the loss output that each step passes on, so that
 a forecast's leg after the forecast time reads the loss output on that leg's own window. The loss
 output is read back in the step that writes it and is never saved, so the values of an earlier
 window are dropped rather than written.
 @param start the start of the window
 @param end the end of the window
 @param tsLength the interval, in minutes
 */
@Override
public void setTimeWindow(LocalDateTime start, LocalDateTime end, int tsLength) {
	super.setTimeWindow(start, end, tsLength);
	getPrimarySeries().clearValues();
	getPrimarySeries().setTimeWindow(start, end, tsLength);
}


@Override
public void updateBaseflow(boolean resetting) {
	// Warns only while resetting, and only when the loaded block named a different, known method.
	// currentMethod comes from loadRecords.
	if (resetting && !getCurrentMethod().equals(getMethod())
		&& !getCurrentMethod().equals(BaseflowMethod.UNSPECIFIED_BASEFLOW)) {

		Object[] args = new Object[]{getCurrentMethod().getDisplayName(),
				getSubbasin().getName()};
		postMessage(40002, args, ErrorLevel.WARNING,
				ErrorDestination.DISPLAYLIST);
	}
}


@Override
public double computeBaseflow(TimeStep ts) {
	return 0;
}

@Override
public void routeBaseflow(TimeStep ts) {
	// current value in the primary series is transferred directly to the
	// secondary series
	var input = getPrimarySeries().getEndValue(ts);
	// Baseflow is always zero, and the loss output passes unchanged into the transform input for
	// the same step.
	getTimeSeries().setEndValue(ts, 0.);
	getSecondarySeries().setEndValue(ts, input);
} // end of routeBaseflow

/**
Empty method (no baseflow computed)
*/

@Override
public void copyStateFrom(Baseflow source) {
	// nothing to do
}

/**
 Prints object information to the program o/p stream.
 @param out Output stream
 @return 0
 */

@Override
public int printSummary( PrintWriter out ) {

	super.printSummary(out);
	out.println( "  End Baseflow" );

	return 0;
}

@Override
public void saveProperties(PropertyContainer properties) {}

@Override
public void loadProperties(PropertyContainer properties) {}

@Override
public void applyRecords(List<ParameterLine> lines) {

}

@Override
public int loadRecords(String blockName, List<ParameterLine> lines) {
	// Suspended is true only when the block itself named None.
	setCurrentMethod(BaseflowMethod.fromInternalName(blockName));
	setSuspended(getCurrentMethod().equals(getMethod()));

	// read to the end record, ignoring contents
	for ( ParameterLine pl : lines ){
		if ( pl.done ) {
			continue;
		}
		if ( pl.key.compareToIgnoreCase( "EndBaseflow" ) == 0 ) {
			pl.done = true;
			break;
		}
	}
	
	return 0;
}

@Override
protected void notifyParameterChanged(Parameter<?> param) {
	// Sends the change to the subbasin and then to the listeners.
	super.onParameterChanged(param);
}

@Override
public int getVersion() {
	return 0;
}

@Override
public List<UncertaintyParameter> getParameters() {
	return new ArrayList<>();
}

@Override
public List<UncertaintyParameter> getRequiredParameters() {
	return new ArrayList<>();
}

@Override
public List<Parameter<?>> getParameterDefinitions() {
	return new ArrayList<>();
}

@Override
public List<UncertaintyParameter> getInputParameters() {
	return new ArrayList<>();
}

public List<UncertaintyParameter> getLinkedParameters() {
	// Immutable empty list, unlike the mutable lists the other getters return.
	return Collections.<UncertaintyParameter>emptyList();
}

@Override
public void setScaledValue(HecDouble value) {
	// not implemented
}

@Override
public ParameterOwner findOwner( UncertaintyParameter param ) {
	return null;
}

@Override
public ParameterValue getValue( Parameter<?> param ) {
	return new ParameterValue();
}

@Override
public int applyValue( Parameter<?> param, HecDouble value ) {
	return 0;
}

}
