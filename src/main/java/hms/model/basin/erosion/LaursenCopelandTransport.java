package hms.model.basin.erosion;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.model.basin.routing.ElementProperties;
import hms.util.ParameterLine;

import java.util.List;

/**
 * Laursen-Copeland sediment transport.
 *
 */
@SuppressWarnings("serial")
public class LaursenCopelandTransport extends TransportBase {

	/**
	 * Constructor.
	 */
	public LaursenCopelandTransport(ElementSedimentSettings parent) {
		super(parent);
	}

	/** Returns the sediment transport method. */
	@Override
	public SedimentTransportMethod getType() {
		return SedimentTransportMethod.LAURSEN_COPELAND;
	}

	/**
	 * Validates the data associated with this transport. Laursen/Copeland transport includes no parameters; only the component type is checked.
	 */
	@Override
	public int validate(MessagePoster mp) {
		int errorCount = 0;
		// No message argument is filled.
		Object[] args = new Object[0];

		if (getComponent().getComponentType().equals(ComponentType.UNSPECIFIED)) {
			mp.postMessage(43720, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}

		return errorCount;
	}

	/**
	 * This transport has no unit-bearing parameters.
	 */
	@Override
	public void setIndex(int unitIndex) {
		// nothing to do
	}

	/**
	 * Computes the erosion due to transport.
	 * 
	 * @param basinSettings The settings for the basin.
	 * @param element       Element for which the erosion is computed.
	 * @param eroded        Not used by this method.
	 * @param deltaT        Time step of simulation.
	 */
	@Override
	public double computeErosion(ReachSedimentSettings basinSettings, GrainSizeClass element, double eroded, double deltaT) {
		double depth = element.getDepth();
		// Uses the grain size at the 84 percent level.
		double d84 = element.getGrainSize(84.0);

		// parameters for the watershed element

		ElementProperties props = basinSettings.getProperties();

		double coefficient = props.getCapacityCoefficient();
		double exponent = props.getCapacityExponent();
		double rockSize = props.getRockSize();
		double rockSizeSpecificGravity = props.getRockSpecificGravity();

		// The equation takes the step in days. Its result is then scaled by deltaT / 86400, so a
		// 3600 s step multiplies it by 1/24.
		double deltaTDays = basinSettings.getTimeStepDays();
		double widthDepth = basinSettings.getWidth(depth);

		// Put new transfer value in appropriate units
		return SedimentEquations.Erosion.laursenCopelandTransport(depth, d84, coefficient, exponent, rockSize, rockSizeSpecificGravity,
				widthDepth, deltaTDays, 1000.0, 0.0, false) * (deltaT / 86400.0);
	}

	/**
	 * Consumes no lines, not even an end marker, so all lines stay available to other readers.
	 */
	@Override
	public void readLines(List<ParameterLine> lines) {
	}

}
