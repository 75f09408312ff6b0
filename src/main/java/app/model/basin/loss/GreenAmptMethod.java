/*
 * Models subbasin infiltration loss with the Green and Ampt method. Soil parameters and a scale
 * factor for each are held and edited here. Two stored choices decide which parameters apply. The
 * initial variable picks either the moisture deficit or the initial and saturated water contents.
 * The capillarity method picks either wetting front suction or sorptivity. Text lines reach the
 * method through applyUserInput and applyInput, and validate checks only what the choices need.
 * rebuild turns values times factors into a GreenAmptCalculator kept in state. setReady must come
 * after rebuild, because it seeds that calculator. infiltrate, saveState and restoreState then
 * drive it step by step. Setters guard the choices with stateLock and notify listeners only after
 * the lock is released.
 */
package app.model.basin.loss;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterLimits;
import hms.ParameterKind;
import hms.ParameterValue;
import hms.util.BasinModelReader;
import hms.util.ParameterLine;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.DoubleProperty;
import hms.model.basin.ParameterFactory;
import hms.model.basin.ParameterMap;
import hms.model.basin.PropertyContainer;
import hms.model.basin.Subbasin;
import hms.model.data.DataStore;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * As a LossRateMethod it splits each step's precipitation into infiltration and pervious excess.
 * As an InfiltrationMethod it answers the rate, state and accumulation calls a compute makes per
 * time step.
 */
public class GreenAmptMethod extends LossRateMethod implements InfiltrationMethod {

	private final static Logger LOG = Logger.getLogger(GreenAmptMethod.class.getName());

	/**
	 * These prototypes are shared by every instance. The constructor builds each instance field by
	 * passing the matching prototype to new UncertaintyParameter, then sets the subbasin's
	 * precision on it.
	 */
	private final static UncertaintyParameter moistureDeficitParam;
	private final static UncertaintyParameter initialContentParam;
	private final static UncertaintyParameter saturatedContentParam;
	private final static UncertaintyParameter wettingFrontSuctionParam;
	private final static UncertaintyParameter soilSorptivityParam;
	private final static UncertaintyParameter hydraulicConductivityParam;
	private final static UncertaintyParameter percentImperviousParam;

	/**
	 * Holds the seven prototypes in the order they are added below. findParameter searches this
	 * list by name.
	 */
	private final static List<Parameter<?>> allParams;

	static {
		// Water contents and deficit are dimensionless. Suction, sorptivity and conductivity carry
		// the short-length dimension with millimetre and inch style labels. Percent impervious
		// uses precision 2, while the others use 4.
		moistureDeficitParam = new UncertaintyParameter(GreenAmptParameter.MOISTURE_DEFICIT, new ParameterValue(0.0, 0.6, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
		initialContentParam = new UncertaintyParameter(GreenAmptParameter.INITIAL_CONTENT, new ParameterValue(0.0, 0.5, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
		saturatedContentParam = new UncertaintyParameter(GreenAmptParameter.SATURATED_CONTENT, new ParameterValue(0.001, 0.6, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
		wettingFrontSuctionParam = new UncertaintyParameter(GreenAmptParameter.WETTING_FRONT_SUCTION, new ParameterValue(1.0, 4000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));
		soilSorptivityParam = new UncertaintyParameter(GreenAmptParameter.SOIL_SORPTIVITY, new ParameterValue(1.0e-6, 5000.0, 4, UnitDimension.LENGTH_SHORT, "MM/√HR", "IN/√HR"));
		hydraulicConductivityParam = new UncertaintyParameter(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY, new ParameterValue(0.01, 250.0, 4, UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));
		percentImperviousParam = new UncertaintyParameter(GreenAmptParameter.PERCENT_IMPERVIOUS, new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));

		allParams = new ArrayList<>();
		allParams.add(moistureDeficitParam);
		allParams.add(initialContentParam);
		allParams.add(saturatedContentParam);
		allParams.add(wettingFrontSuctionParam);
		allParams.add(soilSorptivityParam);
		allParams.add(hydraulicConductivityParam);
		allParams.add(percentImperviousParam);
	}

	/**
	 * Selects moisture deficit or water content as the soil's starting condition. It starts as
	 * UNSPECIFIED_VARIABLE, which validate reports as an error and rebuild treats like water
	 * content.
	 */
	private InitialVariable initialVariable;

	private final UncertaintyParameter moistureDeficit;
	private final UncertaintyParameter initialContent;
	private final UncertaintyParameter saturatedContent;

	private final UncertaintyParameter wettingFrontSuction;
	private final UncertaintyParameter hydraulicConductivity;
	private final UncertaintyParameter soilSorptivity;

	/**
	 * Selects suction or sorptivity. It starts as UNDEFINED, which validate reports as a missing
	 * suction and rebuild treats like sorptivity.
	 */
	private CapillarityMethod capillarityMethod;

	@Deprecated
	private final ParameterValue initialLoss;
	/**
	 * Ponding state as read from text by applyInput. setReady converts it with
	 * PondingState.fromValue, but only when ponding is enabled.
	 */
	private int pondingState;
	/**
	 * Snapshot written by saveState and read back by restoreState. restoreState therefore needs a
	 * saveState call first.
	 */
	private PondingState savedPondingState;
	private ParameterValue initialLossState;
	/**
	 * Cumulative infiltration read by applyInput. setReady pushes it into the calculator when
	 * ponding is enabled. release sets it to null.
	 */
	private ParameterValue cumulativeInfiltration;
	private double savedInfiltration;

	/**
	 * Multipliers applied to the matching parameter values in rebuild and getInfiltrationRate.
	 * They are set through the *_SF kinds in applyParameter. A change takes effect in the
	 * calculator only at the next rebuild.
	 */
	protected double hydraulicFactor;
	protected double suctionFactor;
	protected double sorptivityFactor;
	protected double initialContentFactor;
	protected double saturatedFactor;
	protected double moistureDeficitFactor;

	/**
	 * Null until rebuild runs. Every method that reads it (setReady, infiltrate, saveState,
	 * restoreState, writeLossDetails, saveProperties, loadProperties) needs rebuild to have run
	 * first.
	 */
	private GreenAmptCalculator state;

	/** The grid cells of a gridded compute, or null. */
	private List<hms.model.basin.SubbasinCell> gridCells;
	/** The grid of a gridded compute, or null. */
	private hms.model.basin.discretization.Discretization gridSettings;

	/**
	 * A null basin is allowed. It gives precision 2 and unit system 0, so a method can be built
	 * before it belongs to a subbasin.
	 */
	public GreenAmptMethod(Subbasin basin) {
		super(basin);
		int precision = basin == null ? 2 : basin.getPrecision();
		// @formatter:off
		this.initialLoss = new ParameterValue(ParameterKind.INITIAL_LOSS, precision);
		// Starting the initial loss at zero keeps validate from reporting error 40421 for a fresh
		// method.
		this.initialLoss.setValue(0.0, 2);
		
		this.wettingFrontSuction = new UncertaintyParameter(GreenAmptMethod.wettingFrontSuctionParam);
		this.wettingFrontSuction.setPrecision(precision);

		this.soilSorptivity = new UncertaintyParameter(GreenAmptMethod.soilSorptivityParam);
		this.soilSorptivity.setPrecision(precision);

		this.hydraulicConductivity = new UncertaintyParameter(GreenAmptMethod.hydraulicConductivityParam);
		this.hydraulicConductivity.setPrecision(precision);
		// Suction, sorptivity and conductivity are entered, and read from the file, in the model's units.
		for (UncertaintyParameter depth : List.of(wettingFrontSuction, soilSorptivity, hydraulicConductivity))
			depth.getValue().setUnitSystem(basin == null ? 0 : basin.getUnitSystem());

		this.initialContent = new UncertaintyParameter(GreenAmptMethod.initialContentParam);
		this.initialContent.setPrecision(precision);

		this.saturatedContent = new UncertaintyParameter(GreenAmptMethod.saturatedContentParam);
		this.saturatedContent.setPrecision(precision);

		this.moistureDeficit = new UncertaintyParameter(GreenAmptMethod.moistureDeficitParam);
		this.moistureDeficit.setPrecision(precision);

		this.percentImpervious = new UncertaintyParameter(GreenAmptMethod.percentImperviousParam);
		this.percentImpervious.setPrecision(precision);
		this.percentImpervious.setHecDouble(new HecDouble(0.0, -1));
		
		// Both choices start unset, so a new method fails validate with errors 40417 and 40404
		// until input sets them.
		this.initialVariable = InitialVariable.UNSPECIFIED_VARIABLE;
		this.capillarityMethod = CapillarityMethod.UNDEFINED;

		this.initialLossState = new ParameterValue(ParameterKind.INITIAL_LOSS, precision);
		this.cumulativeInfiltration = new ParameterValue(ParameterKind.CUMULATIVE_INFILTRATION, precision);
		
		// A factor of 1.0 leaves each value unchanged in rebuild. For example, a conductivity of
		// 5.0 stays 5.0.
		this.hydraulicFactor = 1.0;
		this.suctionFactor = 1.0;
		this.sorptivityFactor = 1.0;
		this.initialContentFactor = 1.0;
		this.saturatedFactor = 1.0;
		this.moistureDeficitFactor = 1.0;
		// @formatter:on
	}

	/**
	 * Builds new parameter and state holder objects from the source's. The calculator, the ponding
	 * state and the snapshot are not taken over, so the new element needs its own rebuild.
	 */
	public GreenAmptMethod(GreenAmptMethod source, Subbasin basin) {
		super(source, basin);
		// @formatter:off
		this.initialLoss = new ParameterValue(source.initialLoss);

		this.wettingFrontSuction = new UncertaintyParameter(source.getSuctionParam());
		this.soilSorptivity = new UncertaintyParameter(source.getSorptivityParam());
		this.hydraulicConductivity = new UncertaintyParameter(source.getHydraulicConductivityParam());
		this.initialContent = new UncertaintyParameter(source.getInitialContentParam());
		this.saturatedContent = new UncertaintyParameter(source.getSaturatedContentParam());
		this.moistureDeficit = new UncertaintyParameter(source.getMoistureDeficitParam());

		// Each choice is read through the source's getter, under the source's stateLock.
		this.initialVariable = source.getInitialVariable();
		this.capillarityMethod = source.getCapillarityMethod();

		// Each element gets its own state holders, so state read into one leaves the other alone.
		this.initialLossState = new ParameterValue(source.initialLossState);
		this.cumulativeInfiltration = new ParameterValue(source.cumulativeInfiltration);
		
		// Factors are copied as plain values. Unlike copyFrom, this fires no change notification.
		this.hydraulicFactor = source.hydraulicFactor;
		this.suctionFactor = source.suctionFactor;
		this.sorptivityFactor = source.sorptivityFactor;
		this.initialContentFactor = source.initialContentFactor;
		this.saturatedFactor = source.saturatedFactor;
		this.moistureDeficitFactor = source.moistureDeficitFactor;
		// @formatter:on
	}

	/**
	 * Has no work to do. The calculator is built in rebuild instead.
	 */
	@Override
	public void initialize() {
		// nothing to do
	}

	/**
	 * After release, setPrecision still works because of its null checks. applyInput and setReady
	 * would fail on the nulled holders.
	 */
	@Override
	public void release() {
		// clear referenced data
		// @formatter:off
		this.initialLossState = null;
		this.cumulativeInfiltration = null;
		// @formatter:on

		super.release();
	}

	@Override
	public void createAccumulator() {
		// The accumulator is what reportTo writes each step's accumulated infiltration into.
		this.accumulator = new AccumulatorBase(this);
	}

	// @formatter:off
	private UncertaintyParameter getInitialContentParam() { return this.initialContent; }
	private UncertaintyParameter getSaturatedContentParam() { return this.saturatedContent; }
	private UncertaintyParameter getMoistureDeficitParam() { return this.moistureDeficit; }
	private UncertaintyParameter getHydraulicConductivityParam() { return this.hydraulicConductivity; }
	private UncertaintyParameter getSuctionParam() { return this.wettingFrontSuction; }
	private UncertaintyParameter getSorptivityParam() { return this.soilSorptivity; }
	// @formatter:on

	@Deprecated
	public int setInitialLossUnits(String units) {
		boolean notifyChange = false;
		this.stateLock.lock();
		try {
			if (this.initialLoss.toString().compareToIgnoreCase(units) == 0) {
				return 0;
			}
			notifyChange = true;
			// @formatter:off
			int precision = DataStore.getInstance().getDefaultPrecision();
			// The return inside try still runs finally. The lock is released before listeners are
			// called, so a listener that calls back into this method cannot block on stateLock.
			return this.initialLoss.parseValue(units, precision);
			// @formatter:on
		} finally {
			this.stateLock.unlock();
			if (notifyChange) {
				this.notifyInitialLossChanged();
			}
		}
	}

	@Deprecated
	public int setInitialLossValue(HecDouble value) {
		// Same lock and notify pattern as the text setter. Equality with the current HecDouble
		// short-circuits, so setting the same value twice notifies once.
		boolean notifyChange = false;
		this.stateLock.lock();
		try {
			if (this.initialLoss.getHecDouble().equals(value)) {
				return 0;
			}
			notifyChange = true;
			return this.initialLoss.setHecDouble(value);
		} finally {
			this.stateLock.unlock();
			if (notifyChange) {
				this.notifyInitialLossChanged();
			}
		}
	}

	/**
	 * Listeners are told only on a real change. They receive the new value read after the
	 * assignment.
	 */
	public void setInitialVariable(InitialVariable value) {
		boolean notifyChange = false;
		this.stateLock.lock();
		try {
			if (this.initialVariable.equals(value)) {
				return;
			}
			notifyChange = true;
			this.initialVariable = value;
		} finally {
			this.stateLock.unlock();
			if (notifyChange) {
				this.notifyInitialVariable(this.initialVariable);
			}
		}
	}

	/**
	 * The Units and Value setters pass through to the inherited setParameterText and
	 * setParameterValue. The Default setters write the HecDouble straight into the parameter,
	 * without stateLock.
	 */
	public int setInitialContentUnits(String units) {
		return this.setParameterText((Parameter<?>) this.getInitialContentParam(), units);
	}

	public int setInitialContentValue(HecDouble value) {
		return this.setParameterValue(this.getInitialContentParam(), value);
	}

	void setInitialContentDefault(double value) {
		this.getInitialContentParam().setHecDouble(new HecDouble(value, -1));
	}

	public int setSaturatedContentUnits(String units) {
		return this.setParameterText((Parameter<?>) this.getSaturatedContentParam(), units);
	}

	public int setSaturatedContentValue(HecDouble value) {
		return this.setParameterValue(this.getSaturatedContentParam(), value);
	}

	void setSaturatedContentDefault(double value) {
		this.getSaturatedContentParam().setHecDouble(new HecDouble(value, -1));
	}

	public int setMoistureDeficitUnits(String units) {
		return this.setParameterText((Parameter<?>) this.getMoistureDeficitParam(), units);
	}

	public int setMoistureDeficitValue(HecDouble value) {
		return this.setParameterValue(this.getMoistureDeficitParam(), value);
	}

	void setMoistureDeficitDefault(double value) {
		this.getMoistureDeficitParam().setHecDouble(new HecDouble(value, -1));
	}

	public int setSuctionUnits(String units) {
		return this.setParameterText((Parameter<?>) this.getSuctionParam(), units);
	}

	public int setSuctionValue(HecDouble value) {
		return this.setParameterValue(this.getSuctionParam(), value);
	}

	void setSuctionDefault(double value) {
		this.getSuctionParam().setHecDouble(new HecDouble(value, -1));
	}

	/**
	 * Same pattern as setInitialVariable. Setting UNDEFINED again, or the current method, does
	 * nothing.
	 */
	public void setCapillarityMethod(CapillarityMethod value) {
		boolean notifyChange = false;
		this.stateLock.lock();
		try {
			if (this.capillarityMethod.equals(value)) {
				return;
			}
			notifyChange = true;
			this.capillarityMethod = value;
		} finally {
			this.stateLock.unlock();
			if (notifyChange) {
				this.notifyCapillarityMethod(this.capillarityMethod);
			}
		}
	}

	public int setSorptivityUnits(String units) {
		return this.setParameterText((Parameter<?>) this.getSorptivityParam(), units);
	}

	public int setSorptivityValue(HecDouble value) {
		return this.setParameterValue(this.getSorptivityParam(), value);
	}

	public int setHydraulicConductivityUnits(String units) {
		return this.setParameterText((Parameter<?>) this.getHydraulicConductivityParam(), units);
	}

	public int setHydraulicConductivityValue(HecDouble value) {
		return this.setParameterValue(this.getHydraulicConductivityParam(), value);
	}

	void setHydraulicConductivityDefault(double value) {
		this.getHydraulicConductivityParam().setHecDouble(new HecDouble(value, -1));
	}

	/**
	 * Guarded by the object's monitor, which is separate from stateLock. The null checks cover
	 * state holders cleared by release, and the deprecated initial loss.
	 */
	@Override
	public synchronized void setPrecision(int precision) {
		// @formatter:off
		if (this.initialLoss != null) this.initialLoss.setPrecision(precision);
		if (this.initialLossState != null) this.initialLossState.setPrecision(precision);
		if (this.cumulativeInfiltration != null) this.cumulativeInfiltration.setPrecision(precision);

		this.getInitialContentParam().setPrecision(precision);
		this.getSaturatedContentParam().setPrecision(precision);
		this.getMoistureDeficitParam().setPrecision(precision);

		this.getSuctionParam().setPrecision(precision);
		this.getSorptivityParam().setPrecision(precision);
		this.getHydraulicConductivityParam().setPrecision(precision);
		// @formatter:on

		super.setPrecision(precision);
	}

	/**
	 * The factor setters accept any double without a range check. They call notifyChange on every
	 * call, even when the value is unchanged.
	 */
	void setHydraulicFactor(double value) {
		this.hydraulicFactor = value;
		this.notifyChange();
	}

	void setSuctionFactor(double value) {
		this.suctionFactor = value;
		this.notifyChange();
	}

	void setSorptivityFactor(double value) {
		this.sorptivityFactor = value;
		this.notifyChange();
	}

	void setInitialContentFactor(double value) {
		this.initialContentFactor = value;
		this.notifyChange();
	}

	void setSaturatedFactor(double value) {
		this.saturatedFactor = value;
		this.notifyChange();
	}

	void setMoistureDeficitFactor(double value) {
		this.moistureDeficitFactor = value;
		this.notifyChange();
	}

	/**
	 * Reads under stateLock so a reader sees a choice set by another thread's setter.
	 */
	public InitialVariable getInitialVariable() {
		this.stateLock.lock();
		try {
			return this.initialVariable;
		} finally {
			this.stateLock.unlock();
		}
	}

	public CapillarityMethod getCapillarityMethod() {
		this.stateLock.lock();
		try {
			return this.capillarityMethod;
		} finally {
			this.stateLock.unlock();
		}
	}

	@Deprecated
	public ParameterValue getInitialLoss() {
		this.stateLock.lock();
		try {
			// Returns a new ParameterValue built from the field, so callers do not hold the field
			// object itself.
			return new ParameterValue(this.initialLoss);
		} finally {
			this.stateLock.unlock();
		}
	}

	public ParameterValue getInitialContent() {
		this.stateLock.lock();
		try {
			return new ParameterValue(this.getInitialContentParam().getValue());
		} finally {
			this.stateLock.unlock();
		}
	}

	public ParameterValue getSaturatedContent() {
		this.stateLock.lock();
		try {
			return new ParameterValue(this.getSaturatedContentParam().getValue());
		} finally {
			this.stateLock.unlock();
		}
	}

	public ParameterValue getMoistureDeficit() {
		this.stateLock.lock();
		try {
			return new ParameterValue(this.getMoistureDeficitParam().getValue());
		} finally {
			this.stateLock.unlock();
		}
	}

	public ParameterValue getSuction() {
		this.stateLock.lock();
		try {
			return new ParameterValue(this.getSuctionParam().getValue());
		} finally {
			this.stateLock.unlock();
		}
	}

	public ParameterValue getSorptivity() {
		this.stateLock.lock();
		try {
			return new ParameterValue(this.getSorptivityParam().getValue());
		} finally {
			this.stateLock.unlock();
		}
	}

	public ParameterValue getHydraulicConductivity() {
		this.stateLock.lock();
		try {
			return new ParameterValue(this.getHydraulicConductivityParam().getValue());
		} finally {
			this.stateLock.unlock();
		}
	}

	@Override
	public LossMethod getMethodType() {
		return LossMethod.GREEN_AMPT;
	}

	/**
	 * The table and editor choices ask for the loss method under this name.
	 */
	@Override
	public LossMethod getLossMethod() {
		// Delegates to getMethodType, so the two names always agree.
		return getMethodType();
	}

	/**
	 * Only errors add to the returned count, while warnings are reported without counting.
	 * Example: water content as the initial variable, a valid initial 0.30 and a saturated 0.25
	 * gives warning 40415 and adds nothing.
	 */
	@Override
	public int validate() {
		int errors = 0;
		// @formatter:off
		errors += super.validate();
		
		Object[] args = new Object[] { this.getName() };

		// A positive initial loss is an error, since this method works with zero initial loss.
		// writeLossDetails always writes 0.0.
		if (this.initialLoss.isValid() && (this.initialLoss.value() > 0.0)) {
			this.reportMessage(40421, 
					new Object[] { this.initialLoss.toString(), this.getName() }, 
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		}
		
		// Only the parameters of the chosen initial variable are checked. Unspecified is itself an
		// error.
		switch (this.getInitialVariable()) {
		case MOISTURE_DEFICIT:
			ParameterValue moistureDeficit = this.getMoistureDeficitParam().getValue();
			if (moistureDeficit.isValid() == false) {
				this.reportMessage(40402, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors += 1;

			} else if (moistureDeficit.getStatus() != 0) {
				this.reportMessage(40403, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors += 1;
			}
			break;
		case WATER_CONTENT:
			ParameterValue initialWaterContent = this.getInitialContentParam().getValue();
			if (initialWaterContent.isValid() == false) {
				this.reportMessage(40411, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors += 1;

			} else if (initialWaterContent.getStatus() != 0) {
				this.reportMessage(40412, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors += 1;
			}

			ParameterValue saturatedWaterContent = this.getSaturatedContentParam().getValue();
			if (saturatedWaterContent.isValid() == false) {
				this.reportMessage(40413, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors += 1;

			} else if (saturatedWaterContent.getStatus() != 0) {
				this.reportMessage(40414, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors += 1;
				
			} else if (saturatedWaterContent.isAbove(0.5)) {
				this.reportMessage(40416, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			
			// check that saturated content is above initial content
			if (initialWaterContent.isValid() && saturatedWaterContent.isValid()) {
				// The comparison runs only when both contents passed their checks, so an invalid
				// value is not compared after being reported.
				if ((initialWaterContent.getStatus() == 0) && (saturatedWaterContent.getStatus() == 0)) {
					if (initialWaterContent.getNumeric().value() > saturatedWaterContent.getNumeric().value()) {
						this.reportMessage(40415, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
			}
			break;
		case UNSPECIFIED_VARIABLE:
			this.reportMessage(40417, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
			break;
		}
		
		CapillarityMethod capillarityMethod = this.getCapillarityMethod();
		// Only the parameter the capillarity method selects is checked. Suction and sorptivity are
		// never both required.
		switch (capillarityMethod) {
		case SUCTION:
			ParameterValue wettingFrontSuction = this.getSuctionParam().getValue();
			if (wettingFrontSuction.isValid() == false) {
				this.reportMessage(40404, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors += 1;

			} else if (wettingFrontSuction.getStatus() != 0) {
				this.reportMessage(40405, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors += 1;
			}
			break;
		case SORPTIVITY:
			ParameterValue wettingFrontSorptivity = this.getSorptivityParam().getValue();
			if (wettingFrontSorptivity.isValid() == false) {
				this.reportMessage(40418, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors += 1;

			} else if (wettingFrontSorptivity.getStatus() != 0) {
				this.reportMessage(40419, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors += 1;
			}
			break;
		// No capillarity method chosen yet means neither a suction nor a sorptivity was given: an
		// error of the user, reported as a missing suction.
		case UNDEFINED:
			this.reportMessage(40404, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
			break;
		// Reached only by a CapillarityMethod constant that none of the cases above handle.
		default:
			throw new IllegalArgumentException("Unknown Green Ampt parameter option: " + capillarityMethod);
		}
		
		// Conductivity is checked whatever the two choices are, as every rebuild reads it.
		ParameterValue conductivity = this.getHydraulicConductivityParam().getValue();
		if (conductivity.isValid() == false) {
			this.reportMessage(40406, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;

		} else if (conductivity.getStatus() != 0) {
			this.reportMessage(40407, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		}
		// @formatter:on
		return errors;
	}

	@Override
	public synchronized int writeOutput(PrintWriter writer) {
		int status = super.writeOutput(writer);
		if (status != 0) return status;

		InitialVariable variable = this.getInitialVariable();
		if (variable != InitialVariable.UNSPECIFIED_VARIABLE) {
			writer.println("     Initial Variable: " + this.getInitialVariable().toString());
		}

		if (variable.equals(InitialVariable.WATER_CONTENT)) {
			this.getInitialContentParam().printTo(writer);
			this.getSaturatedContentParam().printTo(writer);
		} else if (variable.equals(InitialVariable.MOISTURE_DEFICIT)) {
			this.getMoistureDeficitParam().printTo(writer);
		}

		CapillarityMethod method = this.getCapillarityMethod();
		if (method != CapillarityMethod.UNDEFINED) {
			writer.println("     Capillarity Method: " + this.getCapillarityMethod().toString());
		}

		if (method.equals(CapillarityMethod.SUCTION)) {
			this.getSuctionParam().printTo(writer);
		} else if (method.equals(CapillarityMethod.SORPTIVITY)) {
			this.getSorptivityParam().printTo(writer);
		}

		this.getHydraulicConductivityParam().printTo(writer);
		return status;
	}

	@Override
	public int writeLossDetails(PrintWriter writer) {
		int status = super.writeLossDetails(writer);
		if (status != 0) return status;

		writer.println("    Initial Loss: " + "0.0");
		writer.println("    Cumulative Infiltration: " + this.state.getCumulativeDepth());
		writer.println("    Ponding State: " + this.state.getPondState().getValue());
		writer.println("  End Loss:");
		return 0;
	}

	@Override
	public void saveProperties(PropertyContainer container) {
		// @formatter:off
		ParameterMap defaults = super.getParameterMap();
		container.add(defaults);
		defaults.add(new DoubleProperty("CumulativeInfiltration", this.state.getCumulativeDepth()));
		defaults.add(new DoubleProperty("PondingState", this.state.getPondState().getValue()));
		// @formatter:on
	}

	@Override
	public void loadProperties(PropertyContainer container) {
		// @formatter:off
		ParameterMap defaults = this.findParameterMap(container);
		if (defaults != null) {
			DoubleProperty infiltration = (DoubleProperty) defaults.get("CumulativeInfiltration");
			if (infiltration != null) this.state.setCumulativeDepth(infiltration.getValue());
			
			DoubleProperty pondingState = (DoubleProperty) defaults.get("PondingState");
			if (pondingState != null) this.state.setPondState(PondingState.fromValue((int) pondingState.getValue()));
		}
		// @formatter:on
	}

	@Override
	public boolean applyUserInput(List<ParameterLine> lines) {
		ParameterValue helper = new ParameterValue();
		for (ParameterLine line : lines) {
			if (line.done) continue; // already done
			switch (GreenAmptParameter.fromName(line.key)) {
			case INITIAL_CONTENT:
				this.setInitialContentValue(UncertaintyParameter.parseHecDouble(line.value));
				line.done = true; // parsed
				// @formatter:off
				if (this.getInitialVariable().equals(InitialVariable.UNSPECIFIED_VARIABLE)) {
					this.setInitialVariable(InitialVariable.WATER_CONTENT);
				}
				// @formatter:on
				break;
			case SATURATED_CONTENT:
				this.setSaturatedContentValue(UncertaintyParameter.parseHecDouble(line.value));
				line.done = true; // parsed
				break;
			case MOISTURE_DEFICIT:
				this.setMoistureDeficitValue(UncertaintyParameter.parseHecDouble(line.value));
				line.done = true; // parsed
				// @formatter:off
				if (this.getInitialVariable().equals(InitialVariable.UNSPECIFIED_VARIABLE)) {
					this.setInitialVariable(InitialVariable.MOISTURE_DEFICIT);
				}
				// @formatter:on
				break;
			case HYDRAULIC_CONDUCTIVITY:
				this.setHydraulicConductivityValue(UncertaintyParameter.parseHecDouble(line.value));
				line.done = true; // parsed
				break;
			case WETTING_FRONT_SUCTION:
				this.setSuctionValue(UncertaintyParameter.parseHecDouble(line.value));
				line.done = true; // parsed
				// @formatter:off
				if (this.getCapillarityMethod().equals(CapillarityMethod.UNDEFINED)) {
					this.setCapillarityMethod(CapillarityMethod.SUCTION);
				}
				// @formatter:on
				break;
			case SOIL_SORPTIVITY:
				this.setSorptivityValue(UncertaintyParameter.parseHecDouble(line.value));
				line.done = true; // parsed
				// @formatter:off
				if (this.getCapillarityMethod().equals(CapillarityMethod.UNDEFINED)) {
					this.setCapillarityMethod(CapillarityMethod.SORPTIVITY);
				}
				// @formatter:on
				break;
			case PERCENT_IMPERVIOUS:
				this.setPercentImpervious(UncertaintyParameter.parseHecDouble(line.value));
				line.done = true; // parsed
				break;
			default:
				break;
			}
			// A line consumed by the switch skips the name checks below.
			if (line.done) continue;

			if (line.key.equalsIgnoreCase("InitialVariable")) {
				line.done = true; // parsed
				this.setInitialVariable(InitialVariable.fromNameOrDisplayName(line.value));
				
			} else if (line.key.compareToIgnoreCase("InitialLoss") == 0) {
				line.done = true; // parsed
				// One helper value is reused across lines. InitialLoss is parsed at precision 2
				// and stored through the deprecated setter, which notifies listeners.
				helper.parseValue(line.value, 2);
				this.setInitialLossValue(helper.getHecDouble());
				
			} else if (line.key.equalsIgnoreCase("CapillarityMethod")) {
				line.done = true; // parsed
				this.setCapillarityMethod(CapillarityMethod.fromEnumName(line.value));

			} else if (BasinModelReader.isComponentKeyword(line.key)) {
				// Leaves the loop without marking the line done, so the keyword and the lines
				// after it remain for the next component.
				break; // stop parsing (start of new basin component)
			}
		}

		return false;
	}

	@Override
	public int applyInput(String methodName, List<ParameterLine> lines) {
		this.setLossMethod(LossMethod.fromString(methodName));
		// State lines are read only when the active method is Green and Ampt. Otherwise the lines
		// go to applyDefaultInput.
		if (this.getActiveMethod().equals(this.getMethodType())) {
			// parse real parameters
			for (ParameterLine line : lines) {
				if (line.done) continue;

				if (line.key.compareToIgnoreCase("Loss") == 0) {
					line.done = true;
					continue;
				}

				if (line.key.compareToIgnoreCase("InitialLoss") == 0) {
					line.done = true;
					this.initialLossState.setFromString(line.value, 2);
					continue;
				}

				if (line.key.compareToIgnoreCase("CumulativeInfiltration") == 0) {
					line.done = true;
					this.cumulativeInfiltration.setFromString(line.value, 2);
					continue;
				}

				if (line.key.compareToIgnoreCase("PondingState") == 0) {
					line.done = true;
					this.pondingState = Integer.parseInt(line.value);
					continue;
				}

				// EndLoss ends the state block. Lines after it stay unread here.
				if (line.key.compareToIgnoreCase("EndLoss") == 0) {
					line.done = true;
					break;
				}
			}

			// setReady(true) seeds the calculator from the values just read, so rebuild must
			// already have run.
			this.setReady(true);

		} else {
			this.applyDefaultInput(lines);
		}
		return 0;
	}

	@Override
	public boolean hasDefaults() {
		return false;
	}

	@Override
	public synchronized void copyFrom(LossRateMethod source) {
		if (source.getMethodType().equals(LossMethod.GREEN_AMPT)) {
			GreenAmptMethod method = (GreenAmptMethod) source;
			// @formatter:off
			if (method.getInitialLoss().isValid()) {
				this.setInitialLossValue(method.getInitialLoss().getHecDouble());
			}
			// The choices come along with the values, as the copy a run computes needs them.
			this.setInitialVariable(method.getInitialVariable());
			this.setCapillarityMethod(method.getCapillarityMethod());
			this.setMoistureDeficitValue(method.getMoistureDeficit().getHecDouble());
			this.setHydraulicConductivityValue(method.getHydraulicConductivity().getHecDouble());
			this.setSuctionValue(method.getSuction().getHecDouble());
			this.setSorptivityValue(method.getSorptivity().getHecDouble());
			this.setInitialContentValue(method.getInitialContent().getHecDouble());
			this.setSaturatedContentValue(method.getSaturatedContent().getHecDouble());
			
			// Factors are copied only when they differ, so the factor setters, which always call
			// notifyChange, fire just for real changes.
			if (method.initialContentFactor != this.initialContentFactor) {
				this.setInitialContentFactor(method.initialContentFactor);
			}
			if (method.saturatedFactor != this.saturatedFactor) {
				this.setSaturatedFactor(method.saturatedFactor);
			}
			if (method.moistureDeficitFactor != this.moistureDeficitFactor) {
				this.setMoistureDeficitFactor(method.moistureDeficitFactor);
			}
			
			if (method.hydraulicFactor != this.hydraulicFactor) {
				this.setHydraulicFactor(method.hydraulicFactor);
			}
			if (method.suctionFactor != this.suctionFactor) {
				this.setSuctionFactor(method.suctionFactor);
			}
			if (method.sorptivityFactor != this.sorptivityFactor) {
				this.setSorptivityFactor(method.sorptivityFactor);
			}
			// @formatter:on
			super.copyFrom(source);
		}
	}

	/**
	 * Rebuilds the infiltration state from the current parameters and factors. With water content as the initial
	 * variable, the moisture deficit is taken as (saturated content - initial content), never below zero.
	 */
	@Override
	public void rebuild() {
		// super.rebuild runs first. The moisture deficit comes either from the deficit parameter
		// or from the two water contents, each times its factor.
		super.rebuild();
		// @formatter:off
		double moistureDeficit;
		if (this.getInitialVariable().equals(InitialVariable.MOISTURE_DEFICIT)) {
			// Contents and deficit use getNumeric, while suction, sorptivity and conductivity
			// below use getSiValue, so only the length values are converted to SI. Example:
			// deficit 0.30 times factor 0.9 gives 0.27.
			moistureDeficit = this.getMoistureDeficitParam().getValue().getNumeric().value() * this.moistureDeficitFactor;
		} else {
			double saturatedContent = this.getSaturatedContentParam().getValue().getNumeric().value() * this.saturatedFactor;
			double initialContent = this.getInitialContentParam().getValue().getNumeric().value() * this.initialContentFactor;
			moistureDeficit = saturatedContent - initialContent;
		}
		// Example: saturated 0.40 minus initial 0.45 gives -0.05, which is clamped to 0.0.
		if (moistureDeficit < 0.0) moistureDeficit = 0.0;

		// The capillarity value that is not chosen stays NaN. The calculator is given the method
		// so it knows which of the two to use.
		double suction = Double.NaN;
		double sorptivity = Double.NaN;
		// Any method other than SUCTION, UNDEFINED included, takes the sorptivity branch.
		if (this.getCapillarityMethod() == CapillarityMethod.SUCTION) {
			suction = this.getSuctionParam().getValue().getSiValue().value() * this.suctionFactor;
		} else {
			sorptivity = this.getSorptivityParam().getValue().getSiValue().value() * this.sorptivityFactor;
		}

		// Example: a conductivity of 10.0 in SI with a factor of 0.5 gives 5.0.
		double conductivity = this.getHydraulicConductivityParam().getValue().getSiValue().value() * this.hydraulicFactor;
		
		// The calculator takes the moisture deficit and starts dry, at zero cumulative depth. For
		// example, saturated 0.45 × 1.0 minus initial 0.20 × 1.0 gives a deficit of 0.25. An
		// initial content above the saturated content would give a negative figure, so it is
		// clamped to 0.0 above.
		this.state = GreenAmptCalculator.newBuilder()
				.setMoistureDeficit(moistureDeficit)
				.setHydraulicConductivity(conductivity)
				.setCapillarityMethod(this.getCapillarityMethod())
				.setSuction(suction)
				.setSorptivity(sorptivity)
				.build();
		// @formatter:on
	}

	@Override
	public void parameterToggled(UncertaintyParameter parameter, boolean isEnabled) {
		if (parameter.getParameterType() instanceof GreenAmptParameter p && p == GreenAmptParameter.INITIAL_CONTENT) {
			this.setEnabled(isEnabled);
		}
	}

	@Override
	public void setReady(boolean isReady) {
		if (isReady) {
			if (this.getActiveMethod().equals(this.getMethodType()) == false) {
				// @formatter:off
				Object[] args = new Object[] { this.getActiveMethod().getName(), this.getBasin().getName() };
				this.reportMessage(40417, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				// @formatter:on
				isReady = false; // can't be ready using this method
			}
		}
		// Ready with ponding enabled resumes from the values read by applyInput. Example: a depth
		// of 12.5 with pondingState 1 gives PondingState.fromValue(1). Any other case starts dry
		// with zero depth and PRE_POND.
		if (isReady && this.isPondingEnabled()) {
			this.state.setCumulativeDepth(this.cumulativeInfiltration.getNumeric().value());
			this.state.setPondState(PondingState.fromValue(this.pondingState));
		} else {
			this.state.setCumulativeDepth(0.0);
			this.state.setPondState(PondingState.PRE_POND);
		}
	}

	@Override
	protected void onParameterChanged(Parameter<?> parameter) {
		super.notifyParameterChanged(parameter);
		final List<Object> all;
		synchronized (this.listeners) {
			all = new ArrayList<>(this.listeners);
		}
		// One new value object is built and shared by every listener called in this dispatch.
		ParameterValue value = new ParameterValue(((ParameterValue) parameter.getCurrentValue()));
		GreenAmptParameter t = (GreenAmptParameter) parameter.getParameterType();

		all.stream().filter(InfiltrationAdapter.class::isInstance).map(InfiltrationAdapter.class::cast).forEach(l -> {
			switch (t) {
			case INITIAL_CONTENT:
				l.onBeforeCompute(value);
				break;
			case SATURATED_CONTENT:
				l.onAfterCompute(value);
				break;
			case MOISTURE_DEFICIT:
				l.onTimeStep(value);
				break;
			case HYDRAULIC_CONDUCTIVITY:
				l.onStart(value);
				break;
			case WETTING_FRONT_SUCTION:
				l.onFinish(value);
				break;
			case SOIL_SORPTIVITY:
				l.onReset(value);
				break;
			// @formatter:off
			case PERCENT_IMPERVIOUS: 
				// @formatter:on
				l.onPercentImperviousChanged(value);
				break;
			default:
				break;
			}
		});
	}

	@Override
	protected void onParameterAdded(Parameter<?> p) {
		// nothing
	}

	@Override
	protected void onParameterRemoved(Parameter<?> p) {
		// nothing
	}

	/**
	 * notifyChange runs before listeners are called. The listener list is copied under its monitor
	 * and the calls happen outside it.
	 */
	private void notifyInitialLossChanged() {
		this.notifyChange();
		final List<Object> all;
		synchronized (this.listeners) {
			all = new ArrayList<>(this.listeners);
		}
		ParameterValue value = new ParameterValue(this.initialLoss);
		all.stream().filter(InfiltrationAdapter.class::isInstance).map(InfiltrationAdapter.class::cast).forEach(l -> l.onInitialize(value));
	}

	/**
	 * Sends the new initial variable to each InfiltrationAdapter, using the same
	 * copy-then-dispatch pattern.
	 */
	private void notifyInitialVariable(InitialVariable value) {
		this.notifyChange();
		final List<Object> all;
		synchronized (this.listeners) {
			all = new ArrayList<>(this.listeners);
		}
		all.stream().filter(InfiltrationAdapter.class::isInstance).map(InfiltrationAdapter.class::cast).forEach(l -> l.onInitialVariableChanged(value));
	}

	/**
	 * Sends the new capillarity method to each InfiltrationAdapter in the same way.
	 */
	private void notifyCapillarityMethod(CapillarityMethod value) {
		this.notifyChange();
		final List<Object> all;
		synchronized (this.listeners) {
			all = new ArrayList<>(this.listeners);
		}
		all.stream().filter(InfiltrationAdapter.class::isInstance).map(InfiltrationAdapter.class::cast).forEach(l -> l.onCapillarityMethodChanged(value));
	}
	
	@Override
	public double getSurfaceRate() {
		return 0.0;
	}

	@Override
	public double getPercolationRate() {
		return 0.0;
	}

	@Override
	public double getRunoffRate() {
		return 0.0;
	}

	@Override
	public double getInfiltrationRate() {
		// @formatter:off
		return this.getHydraulicConductivityParam().getValue().getSiValue().value() * this.hydraulicFactor;
		// @formatter:on
	}

	@Override
	public void resetAccumulated() {
		this.accumulated = 0.0;
	}

	/**
	 * Adds the last infiltrated amount to the quantity accumulated for the current time step.
	 */
	@Override
	public void accumulate() {
		this.accumulated += this.infiltrated;
	}

	@Override
	public void reportTo(TimeStep queue) {
		// report infiltration amount to the step
		this.getAccumulator().accumulateExtended(queue, this.accumulated);
	}

	@Override
	public void saveState() {
		this.savedPondingState = this.state.getPondState();
		this.savedInfiltration = this.state.getCumulativeDepth();
	}

	@Override
	public void restoreState() {
		this.state.setPondState(this.savedPondingState);
		this.state.setCumulativeDepth(this.savedInfiltration);
	}

	@Override
	public void finishStep() {
		// nothing to do
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public void onRainfall(double rainfall) {
	}

	@Override
	public int computeRate(double excess, double duration) {
		return 0;
	}

	@Override
	public int infiltrate(LocalDateTime current, double rainfall, double duration) {
		int status = this.state.infiltrate(duration, rainfall);
		double actual = this.state.getCumulativeInfiltration();
		// Holds the infiltration of this step alone, as the calculator starts its cumulative
		// infiltration from zero on each call. accumulate() adds it to the step total.
		this.infiltrated = actual;
		return status;
	}

	@Override
	public int reset(double duration) {
		this.totalRate = 0.0;
		return 0;
	}

	@Override
	public int applyParameter(Parameter<?> parameter, HecDouble value) {
		int result = 0;
		if (parameter.getParameterType() instanceof GreenAmptParameter t) {
			switch (t) {
			case INITIAL_CONTENT:
				this.setInitialContentValue(value);
				result += 1;
				break;
			case SATURATED_CONTENT:
				this.setSaturatedContentValue(value);
				result += 1;
				break;
			case MOISTURE_DEFICIT:
				this.setMoistureDeficitValue(value);
				result += 1;
				break;
			case HYDRAULIC_CONDUCTIVITY:
				this.setHydraulicConductivityValue(value);
				result += 1;
				break;
			case WETTING_FRONT_SUCTION:
				this.setSuctionValue(value);
				result += 1;
				break;
			case SOIL_SORPTIVITY:
				this.setSorptivityValue(value);
				result += 1;
				break;
			// @formatter:off
			case PERCENT_IMPERVIOUS: 
				this.setPercentImpervious(value);
				result += 1;
				break;
			// @formatter:on
			case INITIAL_CONTENT_SF:
				this.setInitialContentFactor(value.value());
				result += 1;
				break;
			case SATURATED_CONTENT_SF:
				this.setSaturatedFactor(value.value());
				result += 1;
				break;
			case MOISTURE_DEFICIT_SF:
				this.setMoistureDeficitFactor(value.value());
				result += 1;
				break;
			case HYDRAULIC_CONDUCTIVITY_SF:
				this.setHydraulicFactor(value.value());
				result += 1;
				break;
			case WETTING_FRONT_SUCTION_SF:
				this.setSuctionFactor(value.value());
				result += 1;
				break;
			case SOIL_SORPTIVITY_SF:
				this.setSorptivityFactor(value.value());
				result += 1;
				break;
			default:
				throw new IllegalArgumentException("parameter type = " + t);
			}
		}
		return result;
	}

	@Override
	public ParameterValue getParameterValue(Parameter<?> parameter) {
		ParameterValue result = new ParameterValue();
		if (parameter.getParameterType() instanceof GreenAmptParameter t) {
			ParameterValue value;
			switch (t) {
			case INITIAL_CONTENT:
				value = this.getInitialContent();
				break;
			case SATURATED_CONTENT:
				value = this.getSaturatedContent();
				break;
			case MOISTURE_DEFICIT:
				value = this.getMoistureDeficit();
				break;
			case HYDRAULIC_CONDUCTIVITY:
				value = this.getHydraulicConductivity();
				break;
			case WETTING_FRONT_SUCTION:
				value = this.getSuction();
				break;
			case SOIL_SORPTIVITY:
				value = this.getSorptivity();
				break;
			// @formatter:off
			case PERCENT_IMPERVIOUS:
				value = this.getPercentImpervious();
				break;
			// @formatter:on
			default:
				throw new IllegalArgumentException("parameter type = " + t);
			}
			result = value;
		}
		return result;
	}

	@Override
	public ParameterOwner findOwner(UncertaintyParameter found) {
		GreenAmptMethod owner = null;
		// Returns null unless both the method's ordinal and the parameter family match.
		if (this.getOrdinal() == found.getOrdinal()) {
			if (found.getParameterType() instanceof GreenAmptParameter) {
				owner = this;
			}
		}
		return owner;
	}

	// ParameterOwner
	@Override
	public void setSampleIndex(int index) {
		super.setSampleIndex(index);
		this.getInitialContentParam().setSampleIndex(index);
		this.getSaturatedContentParam().setSampleIndex(index);
		this.getMoistureDeficitParam().setSampleIndex(index);
		this.getHydraulicConductivityParam().setSampleIndex(index);
		this.getSuctionParam().setSampleIndex(index);
		this.getSorptivityParam().setSampleIndex(index);
	}

	@Override
	public List<UncertaintyParameter> getParameters() {
		List<UncertaintyParameter> result = new ArrayList<>();
		if (this.getInitialVariable().equals(InitialVariable.MOISTURE_DEFICIT)) {
			result.add(this.getMoistureDeficitParam());
		} else if (this.getInitialVariable().equals(InitialVariable.WATER_CONTENT)) {
			result.add(this.getInitialContentParam());
			result.add(this.getSaturatedContentParam());
		}
		result.add(this.getHydraulicConductivityParam());
		if (this.getCapillarityMethod() == CapillarityMethod.SORPTIVITY) {
			result.add(this.getSorptivityParam());
		} else {
			result.add(this.getSuctionParam());
		}
		return result;
	}

	@Override
	public List<UncertaintyParameter> getUserParameters() {
		List<UncertaintyParameter> result = new ArrayList<>();
		if (this.getInitialVariable().equals(InitialVariable.MOISTURE_DEFICIT)) {
			result.add(this.getMoistureDeficitParam());
		} else if (this.getInitialVariable().equals(InitialVariable.WATER_CONTENT)) {
			result.add(this.getInitialContentParam());
			result.add(this.getSaturatedContentParam());
		}
		result.add(this.getHydraulicConductivityParam());
		if (this.getCapillarityMethod() == CapillarityMethod.SORPTIVITY) {
			result.add(this.getSorptivityParam());
		} else {
			result.add(this.getSuctionParam());
		}
		return result;
	}

	@Override
	public List<Parameter<?>> getAllParameters() {
		List<Parameter<?>> result = new ArrayList<>();
		if (this.getInitialVariable().equals(InitialVariable.MOISTURE_DEFICIT)) {
			result.add(this.getMoistureDeficitParam());
		} else if (this.getInitialVariable().equals(InitialVariable.WATER_CONTENT)) {
			result.add(this.getInitialContentParam());
			result.add(this.getSaturatedContentParam());
		}
		result.add(this.getHydraulicConductivityParam());
		if (this.getCapillarityMethod() == CapillarityMethod.SORPTIVITY) {
			result.add(this.getSorptivityParam());
		} else {
			result.add(this.getSuctionParam());
		}
		// @formatter:off
		result.add(this.getCommonParameter());
		// @formatter:on
		return result;
	}

	@Override
	public List<UncertaintyParameter> getSampledParameters() {
		List<UncertaintyParameter> result = new ArrayList<>();
		if (this.getInitialVariable().equals(InitialVariable.MOISTURE_DEFICIT)) {
			result.add(this.getMoistureDeficitParam());
		} else if (this.getInitialVariable().equals(InitialVariable.WATER_CONTENT)) {
			result.add(this.getInitialContentParam());
			result.add(this.getSaturatedContentParam());
		}
		result.add(this.getHydraulicConductivityParam());
		if (this.getCapillarityMethod() == CapillarityMethod.SORPTIVITY) {
			result.add(this.getSorptivityParam());
		} else {
			result.add(this.getSuctionParam());
		}
		return result;
	}

	@Override
	@JsonIgnore
	public List<Parameter<?>> getStateParameters() {
		// Unlike the lists above, a capillarity parameter is added only for an explicit choice, so
		// UNDEFINED adds neither. Conductivity comes last, and the list cannot be changed.
		List<Parameter<?>> result = new ArrayList<>(super.getStateParameters());
		InitialVariable initialVariable = this.getInitialVariable();
		if (initialVariable.equals(InitialVariable.WATER_CONTENT)) {
			result.add(this.getInitialContentParam());
			result.add(this.getSaturatedContentParam());
		} else if (initialVariable.equals(InitialVariable.MOISTURE_DEFICIT)) {
			result.add(this.getMoistureDeficitParam());
		}
		CapillarityMethod capillarityMethod = this.getCapillarityMethod();
		if (capillarityMethod.equals(CapillarityMethod.SUCTION)) {
			result.add(this.getSuctionParam());
		} else if (capillarityMethod.equals(CapillarityMethod.SORPTIVITY)) {
			result.add(this.getSorptivityParam());
		}
		result.add(this.getHydraulicConductivityParam());
		return List.copyOf(result);
	}

	@Override
	public List<UncertaintyParameter> getFactorParameters() {
		List<UncertaintyParameter> result = new ArrayList<>();
		// @formatter:off
		result.add(ParameterFactory.create(GreenAmptParameter.INITIAL_CONTENT_SF));
		result.add(ParameterFactory.create(GreenAmptParameter.SATURATED_CONTENT_SF));
		result.add(ParameterFactory.create(GreenAmptParameter.MOISTURE_DEFICIT_SF));
		result.add(ParameterFactory.create(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY_SF));
		UncertaintyParameter capillarityFactor;
		if (this.getCapillarityMethod() == CapillarityMethod.SORPTIVITY) {
			capillarityFactor = ParameterFactory.create(GreenAmptParameter.SOIL_SORPTIVITY_SF);
		} else {
			capillarityFactor = ParameterFactory.create(GreenAmptParameter.WETTING_FRONT_SUCTION_SF);
		}
		result.add(capillarityFactor);
		// @formatter:on
		return result;
	}

	@Override
	public ParameterLimits createEditor(UncertaintyParameter parameter) {
		// getParameterValue runs first, so the factor kinds throw there before the switch is
		// reached.
		ParameterValue value = this.getParameterValue(parameter);
		ParameterLimits editor = new ParameterLimits(value);
		if (parameter.getParameterType() instanceof GreenAmptParameter t) {
			// @formatter:off
			switch (t) {
			// Both groups step by 0.001 with 3 decimals. Percent impervious and the factor types
			// throw.
			case INITIAL_CONTENT:
			case SATURATED_CONTENT:
			case MOISTURE_DEFICIT:
			case HYDRAULIC_CONDUCTIVITY:
				// Example: a step of 0.001 with 3 decimals moves 0.250 to 0.251.
				editor.setStep(0.001, 3);
				break;
			case WETTING_FRONT_SUCTION:
			case SOIL_SORPTIVITY:
				editor.setStep(0.001, 3);
				break;
			// Reached by percent impervious, whose value lookup succeeded, and by any kind not
			// listed above.
			default:
				throw new IllegalArgumentException("parameter type = " + t);
			}
			// @formatter:on
		}
		return editor;
	}

	/**
	 * Infiltrates the precipitation of the step by the Green and Ampt equations; what does not
	 * infiltrate is the excess.
	 */
	@Override
	protected double computePerviousExcess(TimeStep step, double precip, double hours) {
		// The step's end time is passed, though infiltrate does not use it. Example: a
		// precipitation of 10.0 with 7.0 infiltrated gives an excess of 3.0.
		this.infiltrate(step.getEnd(), precip, hours);
		return precip - this.infiltrated;
	}

	/** @param text the initial water content as text @return 0, or -3 for text that is not a number */
	public int setInitialContent(String text) { return this.setInitialContentUnits(text); }
	/** @param text the saturated water content as text @return 0, or -3 for text that is not a number */
	public int setSaturatedContent(String text) { return this.setSaturatedContentUnits(text); }
	/** @param text the moisture deficit as text @return 0, or -3 for text that is not a number */
	public int setMoistureDeficit(String text) { return this.setMoistureDeficitUnits(text); }
	/** @param text the wetting front suction as text @return 0, or -3 for text that is not a number */
	public int setSuction(String text) { return this.setSuctionUnits(text); }
	/** @param text the sorptivity as text @return 0, or -3 for text that is not a number */
	public int setSorptivity(String text) { return this.setSorptivityUnits(text); }
	/** @param text the hydraulic conductivity as text @return 0, or -3 for text that is not a number */
	public int setHydraulicConductivity(String text) { return this.setHydraulicConductivityUnits(text); }

	/** @param value the initial water content of a grid cell */
	public void setInitialContent(double value) { this.setInitialContentDefault(value); }
	/** @param value the saturated water content of a grid cell */
	public void setSaturatedContent(double value) { this.setSaturatedContentDefault(value); }
	/** @param value the moisture deficit of a grid cell */
	public void setMoistureDeficit(double value) { this.setMoistureDeficitDefault(value); }
	/** @param value the wetting front suction of a grid cell */
	public void setSuction(double value) { this.setSuctionDefault(value); }
	/** @param value the hydraulic conductivity of a grid cell */
	public void setConductivity(double value) { this.setHydraulicConductivityDefault(value); }
	/** @param value the percent impervious of a grid cell */
	public void setImpervious(double value) { this.setPercentImpervious(value); }

	/** @param cells the grid cells the method computes for */
	public void setGridCells(List<hms.model.basin.SubbasinCell> cells) { this.gridCells = cells; }
	/** @param settings the discretization of the grid the method computes on */
	public void setGridSettings(hms.model.basin.discretization.Discretization settings) { this.gridSettings = settings; }

	/**
	 * The name match ignores case. Each match returns a new UncertaintyParameter built from the
	 * prototype at the given precision. A name with no match throws IllegalArgumentException.
	 */
	public static Parameter<?> findParameter(String name, int precision) {
		for (Parameter<?> parameter : allParams) {
			if (parameter.getName().equalsIgnoreCase(name) && (parameter instanceof UncertaintyParameter)) {
				return new UncertaintyParameter((UncertaintyParameter) parameter, precision);
			}
		}
		throw new IllegalArgumentException(name + " is not a valid GreenAmpt parameter");
	}
}
