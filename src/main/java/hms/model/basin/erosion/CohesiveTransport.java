/*
 * Holds the four cohesive-sediment parameters (shear threshold, mass-erosion threshold, erosion
 * rate, mass-erosion rate) and turns them into an erosion amount for a reach. Data comes in
 * through readLines or the setters, is checked by validate, and is then used by isErodible and
 * computeErosion. Each of these compares the bed shear stress from bedShearStress with the shear
 * threshold that validate cached, so validate must succeed before erosion is computed. Each setter
 * that changes a value marks the object modified and sends a copy of the new value to every
 * registered CohesiveTransportListener.
 */
package hms.model.basin.erosion;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.basin.routing.ElementProperties;
import hms.model.data.DataStore;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Cohesive Transport (Krone-Parthenaides).
 *
 */
@SuppressWarnings("serial")
public class CohesiveTransport extends TransportBase {

	/**
	 * All four parameters are kept in SI units for computation (Pa for thresholds, kg/m2/hr for
	 * rates), accepted in the range 0 to 1000, and shown in the active unit system.
	 */
	private final ParameterValue shearThreshold;
	private final ParameterValue massErosionThreshold;
	private final ParameterValue erosionRate;
	private final ParameterValue massErosionRate;

	/**
	 * Passed to the bed shear stress equation; it is false after the first constructor and copied
	 * unchanged by the copy constructor.
	 */
	private final boolean enabledFlag;

	/**
	 * Set only by validate, when the shear threshold is present and in range; before that it holds
	 * the default 0.0, so every stress would count as erodible.
	 */
	private double cachedShearThreshold;

	/**
	 * The index i selects the unit system in which the four parameters are displayed and entered.
	 */
	public CohesiveTransport(ElementSedimentSettings parent, int i) {
		// cohesive parameters
		super(parent);
		shearThreshold = new ParameterValue(CohesiveErosionParameter.SHEAR_THRESHOLD, 0.0, 1000.0, 3, UnitDimension.OTHER_DIMENSION, "PA", "LB/FT2");
		massErosionThreshold = new ParameterValue(CohesiveErosionParameter.MASS_EROSION_THRESHOLD, 0.0, 1000.0, 3, UnitDimension.OTHER_DIMENSION, "PA", "LB/FT2");
		erosionRate = new ParameterValue(CohesiveErosionParameter.EROSION_RATE, 0.0, 1000.0, 3, UnitDimension.OTHER_DIMENSION, "KG/M2/HR", "LB/FT2/HR");
		massErosionRate = new ParameterValue(CohesiveErosionParameter.MASS_EROSION_RATE, 0.0, 1000.0, 3, UnitDimension.OTHER_DIMENSION, "KG/M2/HR", "LB/FT2/HR");

		shearThreshold.setUnitSystem(i);
		massErosionThreshold.setUnitSystem(i);
		erosionRate.setUnitSystem(i);
		massErosionRate.setUnitSystem(i);

		enabledFlag = false;
	}

	/**
	 * Copy constructor.
	 * 
	 */
	public CohesiveTransport(CohesiveTransport source, ElementSedimentSettings parent) {
		super(parent);
		// Each parameter is copied, so edits to the copy do not reach the source; the cached
		// threshold is not copied and comes from the copy's own validate call.
		shearThreshold = new ParameterValue(source.shearThreshold);
		massErosionThreshold = new ParameterValue(source.massErosionThreshold);
		erosionRate = new ParameterValue(source.erosionRate);
		massErosionRate = new ParameterValue(source.massErosionRate);
		enabledFlag = source.enabledFlag;
	}

	/** Returns the sediment transport method. */
	@Override
	public SedimentTransportMethod getType() {
		return SedimentTransportMethod.KRONE_PARTHENAIDES;
	}

	/** Sets the unit system index. */
	@Override
	public void setIndex(int i) {
		shearThreshold.setUnitSystem(i);
		massErosionThreshold.setUnitSystem(i);
		erosionRate.setUnitSystem(i);
		massErosionRate.setUnitSystem(i);
		// Listeners hear only a general change here, because no single parameter value changed.
		notifyAllListeners();
	}

	/** Validates this transport object. */
	@Override
	public int validate(MessagePoster mp) {
		int count = 0;
		// The single argument slot stays null, so the posted messages carry no element name.
		Object[] args = new Object[1];

		// A missing value and an out-of-range value are reported by separate messages, and each
		// parameter adds at most one error.
		if (!shearThreshold.hasValue()) {
			mp.postMessage(43700, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		} else if (shearThreshold.checkRange() != 0) {
			mp.postMessage(43701, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		} else {
			// The threshold is cached here so that isErodible and computeErosion do not convert
			// units on every time step.
			cachedShearThreshold = shearThreshold.getSiValue().value();
		}

		if (!massErosionThreshold.hasValue()) {
			mp.postMessage(43702, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		} else if (massErosionThreshold.checkRange() != 0) {
			mp.postMessage(43703, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}

		if (!erosionRate.hasValue()) {
			mp.postMessage(43704, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		} else if (erosionRate.checkRange() != 0) {
			mp.postMessage(43705, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}

		if (!massErosionRate.hasValue()) {
			mp.postMessage(43706, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		} else if (massErosionRate.checkRange() != 0) {
			mp.postMessage(43707, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}

		// A transport with no component type is rejected, even when all four parameters are valid.
		if (getComponent().getComponentType().equals(ComponentType.UNSPECIFIED)) {
			mp.postMessage(43708, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}

		return count;
	}

	private double getCachedShearThreshold() {
		return cachedShearThreshold;
	}

	@Override
	boolean isErodible(ReachSedimentSettings basinSettings) {
		// A stress equal to the threshold counts as erodible, the same boundary that
		// computeErosion uses for mass erosion.
		return bedShearStress(basinSettings) >= getCachedShearThreshold();
	}

	/**
	 * Computes the erosion of cohesive sediment.
	 * 
	 * @param element       Element for which the erosion is computed.
	 * @param eroded        Erosion value scaled or extended by this computation.
	 * @param deltaT        Time step.
	 */
	@Override
	public double computeErosion(ReachSedimentSettings basinSettings, GrainSizeClass element, double eroded, double deltaT) {
		double bedShearStress = bedShearStress(basinSettings);
		double depth = element.getDepth();
		double erosion;
		// Below the cached threshold the incoming amount is scaled by the shear-erosion factor; at
		// or above it, mass erosion is added to the incoming amount. For example, with a threshold
		// of 2.0 Pa and a stress of 1.5 Pa, the result is shearErosion times eroded.
		if (bedShearStress < getCachedShearThreshold()) {
			erosion = computeShearErosion(basinSettings, depth, bedShearStress, deltaT) * eroded;
		} else {
			erosion = eroded + computeMassErosion(basinSettings, depth, bedShearStress, deltaT);
		}

		return erosion;
	}

	/**
	 * Computes the erosion below the shear threshold (Krone).
	 */
	public double computeShearErosion(ReachSedimentSettings basinSettings, double tDepth, double sh, double deltaT) {
		// Rock size and the width at this depth are passed to the shear-erosion equation. The
		// threshold is read live from the parameter rather than from the cache.
		double i = basinSettings.getProperties().getRockSize();
		double wd = basinSettings.getWidth(tDepth);
		return SedimentEquations.Erosion.shearErosion(sh, shearThreshold.getSiValue().value(), i, wd, deltaT);
	}

	/**
	 * Computes the mass erosion (Partheniades). The time step is passed on in hours.
	 */
	public double computeMassErosion(ReachSedimentSettings basinSettings, double tDepth, double sh, double deltaT) {
		double i = basinSettings.getProperties().getErodibleArea();
		// The rate parameters are per hour, so the time step is divided by 3600; a 900-second step
		// is passed as 0.25.
		return SedimentEquations.Erosion.massErosion(sh, shearThreshold.getSiValue().value(), massErosionThreshold.getSiValue().value(),
				erosionRate.getSiValue().value(), massErosionRate.getSiValue().value(), i, deltaT / 3600.0);
	}

	/**
	 * Computes the bed shear stress for the given settings and a water density of 1000.
	 */
	public double bedShearStress(ReachSedimentSettings basinSettings) {
		ElementProperties props = basinSettings.getProperties();
		// Uses the reach's capacity exponent, rock size and specific gravity, with the depth from
		// the base class and a water density of 1000.
		return SedimentEquations.Hydraulics.bedShearStress(props.getCapacityExponent(), props.getRockSize(), props.getRockSpecificGravity(),
				getDepth(basinSettings), 1000.0, enabledFlag);
	}

	@Override
	public void print(PrintWriter pw) {
		pw.println("     Cohesive Transport Potential: " + getType());
		// Values are printed with two decimals, and the closing line marks the end of this block
		// for a reader.
		pw.println("     Cohesive Shear Threshold: " + shearThreshold.format(2));
		pw.println("     Cohesive Mass Erosion Threshold: " + massErosionThreshold.format(2));
		pw.println("     Cohesive Erosion Rate: " + erosionRate.format(2));
		pw.println("     Cohesive Mass Erosion Rate: " + massErosionRate.format(2));
		pw.println("     " + "End Cohesive Transport:");
	}

	@Override
	public void readLines(List<ParameterLine> lines) {

		// One scratch value parses every line, and its result is copied into the matching
		// parameter by the setter.
		ParameterValue pw = new ParameterValue();

		int numberLines = lines.size();
		for (int i = 0; i < numberLines; i++) {

			ParameterLine line = lines.get(i);
			// Lines already consumed by another reader are skipped, and lines matched here are
			// marked done, so each line is handled once. Keys not listed below are left for other
			// readers.
			if (line.done) {
				continue;
			}

			if (line.key.equalsIgnoreCase("CohesiveShearThreshold")) {
				pw.setValue(line.value, 2);
				this.setShearThreshold(pw.getValue());
				line.done = true;
			} else if (line.key.equalsIgnoreCase("CohesiveMassErosionThreshold")) {
				pw.setValue(line.value, 2);
				this.setMassErosionThreshold(pw.getValue());
				line.done = true;
			} else if (line.key.equalsIgnoreCase("CohesiveErosionRate")) {
				line.done = true;
				pw.setValue(line.value, 2);
				this.setErosionRate(pw.getValue());
			} else if (line.key.equalsIgnoreCase("CohesiveMassErosionRate")) {
				line.done = true;
				pw.setValue(line.value, 2);
				this.setMassErosionRate(pw.getValue());
			} else if (line.key.equalsIgnoreCase("EndCohesiveTransport")) {
				line.done = true;
				break;
			}
		}

		// The setters above mark the object modified, so this reset leaves freshly loaded values
		// unmodified.
		setModified(false);
	}

	public synchronized ParameterValue getShearThreshold() {
		// A copy is returned, so callers cannot change the stored parameter without going through
		// a setter.
		return new ParameterValue(shearThreshold);
	}

	public synchronized int setShearThreshold(String s) {
		// Text that matches the current value, ignoring case, returns 0 with no change and no
		// notification.
		if (shearThreshold.toString().compareToIgnoreCase(s) == 0) {
			return 0;
		}
		@SuppressWarnings("unused")
		int retval = 0;
		// Text is interpreted in the application's current unit system, not in the unit system
		// given to the constructor.
		int unitIndex = DataStore.getInstance().getUnitSystem();
		retval = shearThreshold.setValue(s, unitIndex);
		notifyShearThresholdChanged();
		return retval;
	}

	public synchronized int setShearThreshold(HecDouble value) {
		// A value equal to the current one returns 0 and fires nothing; otherwise the setValue
		// result is returned after listeners are told.
		if (shearThreshold.getValue().equals(value)) {
			return 0;
		}
		@SuppressWarnings("unused")
		int retval = 0;
		retval = shearThreshold.setValue(value);
		notifyShearThresholdChanged();
		return retval;
	}

	public synchronized ParameterValue getMassErosionThreshold() {
		return new ParameterValue(massErosionThreshold);
	}

	public synchronized int setMassErosionThreshold(String s) {
		if (massErosionThreshold.toString().compareToIgnoreCase(s) == 0) {
			return 0;
		}
		@SuppressWarnings("unused")
		int retval = 0;
		int unitIndex = DataStore.getInstance().getUnitSystem();
		retval = massErosionThreshold.setValue(s, unitIndex);
		notifyMassErosionThresholdChanged();
		return retval;
	}

	public synchronized int setMassErosionThreshold(HecDouble value) {
		if (massErosionThreshold.getValue().equals(value)) {
			return 0;
		}
		@SuppressWarnings("unused")
		int retval = 0;
		retval = massErosionThreshold.setValue(value);
		notifyMassErosionThresholdChanged();
		return retval;
	}

	public synchronized ParameterValue getErosionRate() {
		return new ParameterValue(erosionRate);
	}

	public synchronized int setErosionRate(String s) {
		if (erosionRate.toString().compareToIgnoreCase(s) == 0) {
			return 0;
		}
		@SuppressWarnings("unused")
		int retval = 0;
		int unitIndex = DataStore.getInstance().getUnitSystem();
		retval = erosionRate.setValue(s, unitIndex);
		notifyErosionRateChanged();
		return retval;
	}

	public synchronized int setErosionRate(HecDouble value) {
		if (erosionRate.getValue().equals(value)) {
			return 0;
		}
		@SuppressWarnings("unused")
		int retval = 0;
		retval = erosionRate.setValue(value);
		notifyErosionRateChanged();
		return retval;
	}

	public synchronized ParameterValue getMassErosionRate() {
		return new ParameterValue(massErosionRate);
	}

	public synchronized int setMassErosionRate(String s) {
		if (massErosionRate.toString().compareToIgnoreCase(s) == 0) {
			return 0;
		}
		@SuppressWarnings("unused")
		int retval = 0;
		int unitIndex = DataStore.getInstance().getUnitSystem();
		retval = massErosionRate.setValue(s, unitIndex);
		notifyMassErosionRateChanged();
		return retval;
	}

	public synchronized int setMassErosionRate(HecDouble value) {
		if (massErosionRate.getValue().equals(value)) {
			return 0;
		}
		@SuppressWarnings("unused")
		int retval = 0;
		retval = massErosionRate.setValue(value);
		notifyMassErosionRateChanged();
		return retval;
	}

	private void notifyShearThresholdChanged() {
		setModified(true);
		List<TransportListener> listeners = getListeners();

		// A single copy is made and shared by all listeners, so a listener that edits it affects
		// the others but not this object.
		ParameterValue param = new ParameterValue(shearThreshold);
		// Only listeners that are CohesiveTransportListener instances are called; other transport
		// listeners are ignored.
		listeners.stream().filter(CohesiveTransportListener.class::isInstance).map(CohesiveTransportListener.class::cast)
				.forEach(listener -> listener.onShearThresholdChanged(param));
	}

	private void notifyMassErosionThresholdChanged() {
		setModified(true);
		List<TransportListener> listeners = getListeners();

		ParameterValue param = new ParameterValue(massErosionThreshold);
		listeners.stream().filter(CohesiveTransportListener.class::isInstance).map(CohesiveTransportListener.class::cast)
				.forEach(listener -> listener.onMassErosionThresholdChanged(param));
	}

	private void notifyErosionRateChanged() {
		setModified(true);
		List<TransportListener> listeners = getListeners();

		ParameterValue param = new ParameterValue(erosionRate);
		listeners.stream().filter(CohesiveTransportListener.class::isInstance).map(CohesiveTransportListener.class::cast)
				.forEach(listener -> listener.onErosionRateChanged(param));
	}

	private void notifyMassErosionRateChanged() {
		setModified(true);
		List<TransportListener> listeners = getListeners();

		ParameterValue param = new ParameterValue(massErosionRate);
		listeners.stream().filter(CohesiveTransportListener.class::isInstance).map(CohesiveTransportListener.class::cast)
				.forEach(listener -> listener.onMassErosionRateChanged(param));
	}

	private void notifyAllListeners() {
		setModified(true);
		// Called after a unit-system change, so listeners can redisplay all four parameters in the
		// new units.
		getListeners().stream().filter(CohesiveTransportListener.class::isInstance).map(CohesiveTransportListener.class::cast)
				.forEach(CohesiveTransportListener::onTransportChanged);
	}

}
