package hms.model.basin.erosion;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.SamplerParameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.model.project.AbstractComputeRun;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A model of debris flow generation computed from the runoff depth, the relief
 * ratio, the subbasin area and a fire factor.
 * 
 */
public class LosAngelesDebrisFlow extends ErosionModel implements ParameterHolder {

	/**
	 * The default value of the concentration exponent.
	 */
	private static final UncertaintyParameter defaultConcentrationExponent = new UncertaintyParameter(
			DebrisFlowParameterType.CONCENTRATION_EXPONENT, new ParameterValue(
					0.1, 10., 2, UnitDimension.NON_DIMENSIONAL, "", ""));

	/**
	 * The default threshold rate to include in debris flow computations.
	 */
	private static final UncertaintyParameter defaultFlowRateThreshold = new UncertaintyParameter(
			DebrisFlowParameterType.FLOW_RATE_THRESHOLD, new ParameterValue(
					.001, 1000., 2, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

	/**
	 * The default value of the transposition factor.
	 */
	private static final UncertaintyParameter defaultTranspositionFactor = new UncertaintyParameter(
			DebrisFlowParameterType.TRANSPOSITION_FACTOR, new ParameterValue(
					.01, 100., 2, UnitDimension.NON_DIMENSIONAL, "", ""));

	/**
	 * The default relief ratio (in M/KM or FT/MI).
	 */
	private static final UncertaintyParameter defaultReliefRatio = new UncertaintyParameter(
			DebrisFlowParameterType.RELIEF_RATIO, new ParameterValue(.01, 700.,
					2, UnitDimension.OTHER_DIMENSION, "M/KM", "FT/MI"));

	/**
	 * The default fire factor.
	 */
	private static final UncertaintyParameter defaultFireFactor = new UncertaintyParameter(
			DebrisFlowParameterType.FIRE_FACTOR, new ParameterValue(1., 10., 2,
					UnitDimension.NON_DIMENSIONAL, "", ""));

	/**
	 * The default percent burn.
	 */
	private static final UncertaintyParameter defaultPercentBurn = new UncertaintyParameter(
			DebrisFlowParameterType.PERCENT_BURN, new ParameterValue(-.01, 100., 2,
					UnitDimension.NON_DIMENSIONAL, "%", "%"));

	/**
	 * The default gradation curve used to define the partitioning of the eroded
	 * sediment into various volume classes.
	 */
	private static final SamplerParameter defaultGradationCurve = new SamplerParameter(
			DebrisFlowParameterType.GRADATION_CURVE);

	/**
	 * the list of the parameters common to this model
	 */
	private final static List<Parameter<?>> parameterTemplates = new ArrayList<>();
	static {
		// This order is the order in which createParameter searches.
		parameterTemplates.add(defaultConcentrationExponent);
		parameterTemplates.add(defaultFlowRateThreshold);
		parameterTemplates.add(defaultTranspositionFactor);
		parameterTemplates.add(defaultReliefRatio);
		parameterTemplates.add(defaultFireFactor);
		parameterTemplates.add(defaultPercentBurn);
		parameterTemplates.add(defaultGradationCurve);
	}

	/**
	 * The exponent value used to compute the concentration (C) equation that
	 * determines the amount of debris flow generated.
	 */
	private final UncertaintyParameter concentrationExponent;

	/**
	 * The threshold value of the flow rate at which to include the hydrograph
	 * in the debris flow calculations. The default is 0.03 M3/S.
	 */
	private final UncertaintyParameter flowRateThreshold;

	/**
	 * The value used in the sediment transposition equation that computes the
	 * debris flow value. The default is 1.0.
	 */
	private final UncertaintyParameter transpositionFactor;

	/**
	 * The relief ratio in M/KM or FT/MI of the subbasin.
	 */
	private final UncertaintyParameter reliefRatio;

	/**
	 * The value used in the runoff volume equation to compute the amount of
	 * debris flow generated when the fire factor is user specified.
	 */
	private final UncertaintyParameter fireFactor;

	/**
	 * The value used in the Pak-Lee method for determining the fire factor.
	 * Defined as the percent of the basin area that was burned.
	 */
	private final UncertaintyParameter percentBurn;

	/**
	 * The gradation curve used to partition the sediment mass into small,
	 * medium, and large particles.
	 */
	private final SamplerParameter gradationCurve;

	/**
	 * The modeler's choice for computing the fire factor. The default value is <i>Unspecified</i>.
	 */
	private FireFactorType fireFactorType;

	/**
	 * The date the subbasin was burned. May be null.
	 */
	private LocalDate burnDate;

	/**
	 * The area of the subbasin in acres.
	 */
	private double areaAcres;

	/**
	 * The relief ratio value used in the volume computation.
	 */
	private double reliefRatioValue;

	/**
	 * A model of the burn severity on a per time step basis.
	 */
	private BurnSeverityModel burnModel;

	/**
	 * 
	 * Creates a debris flow model for a subbasin.
	 * 
	 * @param model
	 *            the subbasin that provides the debris flow model with the
	 *            hydrographs used to generate the sediment load time series.
	 */
	public LosAngelesDebrisFlow(Subbasin model) {
		super(model);

		int precision = model.getPrecision();

		// Only the flow rate threshold and the transposition factor get starting values that
		// differ from their templates. The threshold value is set at precision 2, and the subbasin
		// precision is applied afterward.
		this.flowRateThreshold = new UncertaintyParameter(defaultFlowRateThreshold);
		this.flowRateThreshold.setPrecision(2);
		this.flowRateThreshold.setHecDouble(new HecDouble(0.03, 3));
		this.flowRateThreshold.setPrecision(precision);

		this.transpositionFactor = new UncertaintyParameter(defaultTranspositionFactor, precision);
	    this.transpositionFactor.setHecDouble(new HecDouble(1.0, 1));

		this.reliefRatio = new UncertaintyParameter(defaultReliefRatio,	precision);
		this.fireFactor = new UncertaintyParameter(defaultFireFactor, precision);
		this.percentBurn = new UncertaintyParameter(defaultPercentBurn,	precision);
		this.concentrationExponent = new UncertaintyParameter(defaultConcentrationExponent, precision);
		this.gradationCurve = new SamplerParameter(defaultGradationCurve);
		
		// Starting as UNSPECIFIED means addTotals reports an error until a type is chosen.
		this.fireFactorType = FireFactorType.UNSPECIFIED;
		this.burnDate = null;
		
		// The burn model is created in updateStores.
	}

	/**
	 * 
	 * Copy constructor.
	 * 
	 * @param rhs
	 *            the model to clone.
	 * @param model
	 *            the subbasin that provides the debris flow model with the
	 *            hydrographs used to generate the sediment load time series.
	 */
	public LosAngelesDebrisFlow(LosAngelesDebrisFlow rhs, Subbasin model) {
		// burnModel, areaAcres and reliefRatioValue are not carried over, so updateStores must run
		// on the copy before it computes.
		super(rhs, model);

		this.flowRateThreshold = new UncertaintyParameter(
				rhs.flowRateThreshold);
		this.transpositionFactor = new UncertaintyParameter(
				rhs.transpositionFactor);
		this.reliefRatio = new UncertaintyParameter(rhs.reliefRatio);
		this.percentBurn = new UncertaintyParameter(rhs.percentBurn);
		this.fireFactor = new UncertaintyParameter(rhs.fireFactor);
		this.concentrationExponent = new UncertaintyParameter(rhs.concentrationExponent);
		this.gradationCurve = new SamplerParameter(rhs.gradationCurve);

		this.burnDate = rhs.getBurnDate();
		this.fireFactorType = rhs.getFireFactorType();
	}

	/* (non-Javadoc)
	 * @see hms.model.basin.erosion.ErosionModel#getErosionMethod()
	 */
	@Override
	public ErosionMethod getErosionMethod() {
		return ErosionMethod.LA_DEBRIS_FLOW;
	}

	/* (non-Javadoc)
	 * @see hms.model.basin.erosion.ErosionModel#setTimeStep(int)
	 */
	@Override
	public void setTimeStep(int timeStep) {
		flowRateThreshold.setPrecision(timeStep);
		reliefRatio.setPrecision(timeStep);
	}

	/* (non-Javadoc)
	 * @see hms.model.basin.erosion.ErosionModel#copyFrom(hms.model.basin.erosion.ErosionModel)
	 */
	@Override
	synchronized public void copyFrom(ErosionModel source) {
		// A source of any other model type is ignored.
		if (source instanceof LosAngelesDebrisFlow) {
			final LosAngelesDebrisFlow that = (LosAngelesDebrisFlow) source;
			setFireFactorType(that.getFireFactorType());
			setBurnDateValue(that.getBurnDate());
			setPercentBurnValue(that.getPercentBurn().toHecDouble());
			setFlowRateThresholdValue(that.getFlowRateThreshold().toHecDouble());
			// isDebrisFlowMethod supplies the fire factor and getRate the concentration exponent.
			setFireFactorValue(that.isDebrisFlowMethod().toHecDouble());
			setReliefRatioValue(that.getReliefRatio().toHecDouble());
			setTranspositionFactorValue(that.getTranspositionFactor().toHecDouble());
			setConcentrationExponentValue(that.getRate().toHecDouble());
		}
	}

	/* (non-Javadoc)
	 * @see hms.model.basin.erosion.ErosionModel#assignSizeClasses(java.util.List)
	 */
	@Override
	public int assignSizeClasses(List<ParameterLine> lines) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see hms.model.basin.erosion.ErosionModel#setActive(boolean)
	 */
	@Override
	public void setActive(boolean guiMode) {
	}

	/* (non-Javadoc)
	 * @see hms.model.basin.erosion.ErosionModel#addTotals(hms.MessagePoster)
	 */
	@Override
	public int addTotals(MessagePoster messagePoster) {

		int errorCount = super.addTotals(messagePoster);

		Object[] arguments = new Object[1];
		arguments[0] = getModel().getName();

		double areaSquareMile = getModel().getArea().getHecDouble().value();
		// An area outside 0.1–3.0 square miles only posts a warning to messagePoster and does not
		// add to errorCount.
		if (areaSquareMile < 0.1 || areaSquareMile > 3.0) {
			Object[] argument = new Object[2];
			argument[0] = getModel().getName();
			NumberFormat format = NumberFormat.getInstance();
			format.setMaximumFractionDigits(2);
			argument[1] = format.format(areaSquareMile);
			messagePoster.postMessage(46550,
					argument, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}

		ParameterValue value = getTranspositionFactor();
		// Each parameter check has the same shape: a missing value posts one code, and a value
		// that fails validate posts the next.
		if (!value.isValid()) {
			getModel()
					.postMessage(46552,
							arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		} else if (value.validate() != 0) {

			getModel()
					.postMessage(46553,
							arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}


		// The fire factor type decides which inputs are checked. UNSPECIFIED is itself an error,
		// USER_SPECIFIED checks the fire factor, and PAK_LEE checks the burn date and percent
		// burn.
		final FireFactorType fireFactorType = getFireFactorType();
		switch (fireFactorType) {

		case UNSPECIFIED:
			getModel().postMessage(46560,
					arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
			break;

		case USER_SPECIFIED:

			ParameterValue userFactor = isDebrisFlowMethod();
			if (!userFactor.isValid()) {
				getModel().postMessage(46561,
						arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			} else if (userFactor.validate() != 0) {
				getModel().postMessage(46562,
						arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			break;

		case PAK_LEE:

			final LocalDate date = getBurnDate();
			if (date == null) {
				getModel().postMessage(46554, arguments,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}

			else {
				AbstractComputeRun abstractComputeRun = getProject();

				// With no compute run there is no end time, and the burn date check is skipped.
				if (abstractComputeRun != null) {

					LocalDateTime localDateTime = abstractComputeRun.getEndTime();
					// The burn date is compared at the start of its day. A burn on the run's last
					// day passes even if the run ends at 06:00, while a burn on the following day
					// is an error.
					LocalDateTime localDate = date.atStartOfDay();
					if (localDate.isAfter(localDateTime)) {
						Object[] objects = new Object[3];
						objects[0] = DateTimes.formatLocalDate(date);
						objects[1] = getModel().getName();
						objects[2] = DateTimes.formatDatePart(localDateTime);
						messagePoster.postMessage(
								46563,
								objects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						++errorCount;
					}
				}
			}

			// Percent burn is validated only under PAK_LEE.
			value = getPercentBurn();
			if (!value.isValid()) {
				getModel().postMessage(46555,
						arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			} else if (value.validate() != 0) {
				getModel().postMessage(46556,
						arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			break;

		default:
			throw new IllegalArgumentException("Unknown fire factor type: " + fireFactorType);
		}

		value = getReliefRatio();
		if (!value.isValid()) {
			getModel().postMessage(46557, arguments,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		} else if (value.validate() != 0) {
			getModel().postMessage(46558, arguments,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}

		value = getFlowRateThreshold();
		if (!value.isValid()) {
			getModel()
					.postMessage(46564,
							arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		} else if (value.validate() != 0) {
			getModel()
					.postMessage(46565,
							arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}

		return errorCount;
	}

	/* (non-Javadoc)
	 * @see hms.model.basin.erosion.ErosionModel#updateStores()
	 */
	@Override
	public void updateStores() {
		super.updateStores();
		
		final double acresPerSquareMile = 640;
		// The area is multiplied by 640, so it is read in square miles; 0.5 sq mi gives 320 acres.
		// computeVolume reads these cached values, so changes to area or relief ratio take effect
		// only after the next call here.
		areaAcres = getModel().getArea().getHecDouble().value() * 640.0;
		reliefRatioValue = reliefRatio.getValue().getHecDouble().value();

		if (getFireFactorType().equals(FireFactorType.PAK_LEE)) {
			LocalDate date = getBurnDate();
			// Percent burn becomes a fraction, so 45 gives 0.45. The burn date may still be null
			// here, and addTotals reports that as an error.
			double percentBurnFraction = percentBurn.getValue().getDouble() / 100.;
			burnModel = new BurnSeverityModel(date, percentBurnFraction);
		}
	}

	/* (non-Javadoc)
	 * @see hms.model.basin.erosion.ErosionModel#getSegmentCount()
	 */
	@Override
	public int getSegmentCount() {
		int volumeCount = 0;

		Subbasin subbasin = getModel();
		List<RunoffEvent> flowRateLines = RunoffEvent
				.create(subbasin, getFlowRateThreshold());
		// An empty list only posts a note; the loop and computeErosionPeriods still run on it.
		if (flowRateLines.size() == 0) {
			Object[] arguments = new Object[1];
			arguments[0] = subbasin.getName();
			ErrorProcessor.notifyError(46559,
					arguments, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		}
		// cubic yards to cubic meters
		final double cubicMetersPerCubicYard = 0.764554858;
		final double area = subbasin.getArea().getHecDouble().value();
		int priorEndTimeStep = 0;
		for (Iterator<RunoffEvent> i = flowRateLines.iterator(); i.hasNext();) {
			RunoffEvent line = i.next();
			double volume = computeVolume(line, priorEndTimeStep);
			// Only lines with positive volume advance the step counter; a zero or NaN volume does
			// not.
			if (volume > 0) {
				++priorEndTimeStep;
				++volumeCount;
			}
			// The volume is scaled by the subbasin area and by cubic metres per cubic yard. A
			// volume of 2540 with an area of 1 gives about 1942.
			line.volume = volume * area * 0.764554858;
		}
		computeErosionPeriods(flowRateLines);

		return volumeCount;
	}

	/**
	 * This method computes the debris volume for a flow rate line. The
	 * computation is dependent on the fire factor type.
	 */
	private double computeVolume(RunoffEvent line, int timeStep) {

		// NaN is replaced on every path that returns.
		double volume = Double.NaN;

		final double mmPerInch = 25.4;
		// depth in inches
		double depthInches = line.depth / 25.4;

		double fireFactor;

		// UNSPECIFIED has no formula and throws, which addTotals reports as an error.
		switch (getFireFactorType()) {
		case UNSPECIFIED:
			throw new IllegalArgumentException("Unknown fire factor type: " + getFireFactorType());

		case USER_SPECIFIED:
			ParameterValue value = isDebrisFlowMethod();
			fireFactor = value.getDouble();
			break;

		case PAK_LEE:
			// burnModel is built only in updateStores and only when the type is PAK_LEE.
			// updateStores must therefore run after the type is set to PAK_LEE and before any
			// volume is computed. The timeStep passed here is the count of earlier lines with
			// positive volume, not a clock step.
			fireFactor = burnModel.getFireFactor(line.time.toLocalDate(), timeStep);
			break;

		default:
			throw new IllegalArgumentException("Unknown fire factor type: " + getFireFactorType());
		}

		// Volume = 10^(0.65·log10(100·D) + 0.62·log10(R) + 0.18·log10(A) + 0.12·F) times the
		// transposition factor. D is depth in inches, R the relief ratio, A the area in acres and
		// F the fire factor. Example: D = 1 in, R = 100, A = 640 acres and F = 3 give 1.3 + 1.24 +
		// 0.505 + 0.36 = 3.405, so the volume is 10^3.405 ≈ 2540 times the factor.
		final double pc = 0.65 * Math.log10(100 * depthInches);
		// A zero depth, relief ratio or area makes its log10 minus infinity, so with the other
		// terms finite the volume comes out 0. A negative one gives NaN.
		final double pr = 0.62 * Math.log10(reliefRatioValue);
		final double pa = 0.18 * Math.log10(areaAcres);
		final double pf = 0.12 * fireFactor;

		volume = Math.pow(10, pc + pr + pa + pf) * transpositionFactor.getValue().getDouble();

		return volume;
	}

	/* (non-Javadoc)
	 * @see hms.model.basin.erosion.ErosionModel#writeReport(java.io.PrintWriter)
	 */
	@Override
	synchronized public void writeReport(PrintWriter printWriter) {
		super.writeReport(printWriter);

		writeParameter(printWriter, getRate());
		writeParameter(printWriter, getTranspositionFactor());

		printWriter.println("     Fire Factor Type: " + getFireFactorType().toString());
		if (fireFactorType.equals(FireFactorType.USER_SPECIFIED)) {
			writeParameter(printWriter, isDebrisFlowMethod());
		}
		writeParameter(printWriter, getReliefRatio());
		if (fireFactorType.equals(FireFactorType.PAK_LEE)) {
			LocalDate date = getBurnDate();
			if (date != null) {
				printWriter.println("     Burn Date: " + DateTimes.formatDateValue(date));
			}
			writeParameter(printWriter, getPercentBurn());
		}
		writeParameter(printWriter, getFlowRateThreshold());
		printWriter.println("     End Erosion:");
	}

	/**
	 * A convenience method for writing debris flow parameters to the report.
	 * 
	 * @param printWriter
	 *            the writer
	 * @param parmValue
	 *            the parameter value to write
	 */
	private void writeParameter(PrintWriter printWriter, ParameterValue parmValue) {
		if (parmValue.isValid()) {
			printWriter.println("     " + parmValue.getOption().getInternalName() + ": " + parmValue.format(2));
		}
	}

	@Override
	public void assignSizes(List<ParameterLine> lines) {
		super.assignSizes(lines);

		// One ParameterValue is reused for every parse.
		final ParameterValue value = new ParameterValue();
		for (Iterator<ParameterLine> i = lines.iterator(); i.hasNext();) {
			ParameterLine line = i.next();
			// Lines already marked done by another reader are skipped.
			if (line.done) {
				continue;
			}

			// Keys known to DebrisFlowParameterType set numeric values parsed at 2 decimals.
			// UNDEFINED keys fall through to the string keys below.
			DebrisFlowParameterType type = DebrisFlowParameterType.fromString(line.key);
			switch (type) {

			case CONCENTRATION_EXPONENT:
				line.done = true;
				value.parse(line.value, 2);
				setConcentrationExponentValue(value.toHecDouble());
				break;

			case FIRE_FACTOR:
				line.done = true;
				value.parse(line.value, 2);
				setFireFactorValue(value.toHecDouble());
				break;


			case FLOW_RATE_THRESHOLD:
				line.done = true;
				value.parse(line.value, 2);
				setFlowRateThresholdValue(value.toHecDouble());
				break;

			case TRANSPOSITION_FACTOR:
				line.done = true;
				value.parse(line.value, 2);
				setTranspositionFactorValue(value.toHecDouble());
				break;


			case RELIEF_RATIO:
				line.done = true;
				value.parse(line.value, 2);
				setReliefRatioValue(value.toHecDouble());
				break;


			case PERCENT_BURN:
				line.done = true;
				value.parse(line.value, 2);
				setPercentBurnValue(value.toHecDouble());
				break;

			// Lines with other keys are checked below.
			case UNDEFINED:
				break;

			default:
				throw new IllegalArgumentException("Unknown parameter type: " + type);
			}

			if (line.done) {
				continue;
			}

			if (line.key.equalsIgnoreCase("BurnDate")) {
				line.done = true;
				setBurnDateValue(DateTimes.parseDateFlexible(line.value));
				continue;
			}

			if (line.key.equalsIgnoreCase("FireFactorType")) {
				line.done = true;
				setFireFactorType(FireFactorType.fromString(line.value));
				continue;
			}

			// EndErosion ends this block, and later lines are left unmarked for other readers.
			if (line.key.equalsIgnoreCase("EndErosion")) {
				line.done = true;
				break;
			}
		}
	}

 /**
 * Gets the value of the factor used in the runoff volume equation to
 * compute the amount of debris flow generated.
 * 
 * @return the factor used in the runoff volume equation to compute the
 *         amount of debris flow generated.
 */
	@Override
	synchronized public ParameterValue getTranspositionFactor() {
		return new ParameterValue(transpositionFactor.getValue());
	}

  /**
   * Tries to set the transposition factor.
   *
   * @param value the new transposition factor
   * @return the result of setting the value
   */
  @Override
  synchronized public int setTranspositionFactor(String value) {
    return trySetString(transpositionFactor, value);
  }

  synchronized private int setTranspositionFactorValue(HecDouble hecDouble) {
    return trySetDouble(transpositionFactor, hecDouble);
  }

    /**
      * Sets the method used to compute the fire factor.
      * 
      * @param method one of the following: 
      * {@linkplain FireFactorType#UNSPECIFIED},
      * {@linkplain FireFactorType#PAK_LEE}, or 
      * {@linkplain FireFactorType#USER_SPECIFIED}.
      */
	@Override
	synchronized public void setFireFactorType(FireFactorType method) {

		// An unchanged type returns early, so listeners are notified only on a real change.
		if (fireFactorType.equals(method)) {
			return;
		}
		
		fireFactorType = method; 
		
		// Switching to PAK_LEE clears the user fire factor, and switching to USER_SPECIFIED clears
		// the burn date and percent burn. Switching to UNSPECIFIED clears nothing.
		if (fireFactorType == FireFactorType.PAK_LEE) {
			setFireFactor("");
		}
		if (fireFactorType == FireFactorType.USER_SPECIFIED) {
			setBurnDate("");
			setPercentBurn("");
		}
		// Listeners hear the new type after the dependent values are cleared.
		notifyFireFactorType(fireFactorType);
	}

  /**
   * Gets the value of the fire factor which is used in the runoff volume 
   * equation to compute the amount of debris flow generated.
   * <p>
   * This value is used only when the fire factor type is
   * {@linkplain FireFactorType#USER_SPECIFIED}. Also see
   * {@linkplain #getFireFactorType()}, and {@linkplain #getPercentBurn()}.
   * @return the fire factor
   */
  @Override
  synchronized public ParameterValue isDebrisFlowMethod() {
    // Returns the fire factor value, as a new instance on each call.
    return new ParameterValue(fireFactor.getValue());
  }

  @Override
  synchronized public int setFireFactor(String fireFactor) {
    return trySetString(this.fireFactor, fireFactor);
  }

  /**
   * Tries to set the value of the fire factor which is used in the runoff
   * volume equation to compute the amount of debris flow generated.
   *
   * @param hecDouble the new fire factor.
   * @return the result of setting the value
   */
  synchronized private int setFireFactorValue(HecDouble hecDouble) {
    return trySetDouble(this.fireFactor, hecDouble);
  }

  /**
   * Gets the method used to compute the fire factor.
   * @return one of the following:
   *         {@linkplain FireFactorType#UNSPECIFIED},
   *         {@linkplain FireFactorType#PAK_LEE}, or
   *         {@linkplain FireFactorType#USER_SPECIFIED}.
   *         The default is <i>Unspecified</i>.
   */
  @Override
  synchronized public FireFactorType getFireFactorType() {
    return fireFactorType;
  }

  /**
   * Gets the date the subbasin was burned.
   * <p>
   * The burn date is used when the fire factor type is
   * {@linkplain FireFactorType#PAK_LEE}. See
   * {@linkplain #getFireFactorType()}, and {@linkplain #getPercentBurn()}.
   * @return the date, or <code>null</code>.
   */
  @Override
  synchronized public  LocalDate getBurnDate() {
    return burnDate;
  }

  /**
   * Sets the date the subbasin was burned.
   * <p>This date is used in conjunction with the percent burn value to estimate the
   * amount of debris flow generated using the Pak-Lee method.
   * @param value the burn date. Pass the empty string to set the value to <code>null</code>.
   * @return <code>0</code>
   */
  @Override
  synchronized public int setBurnDate(String value) {
    // The empty string means no date.
    LocalDate localDate = Objects.equals(value, "") ? null : DateTimes.parseDate(value);
    // Listeners are notified whenever the old or new date is null, even when both are, or when the
    // dates differ. Equal non-null dates leave everything unchanged.
    if (this.burnDate == null || localDate == null || !this.burnDate.isEqual(localDate)) {
      this.burnDate = localDate;
      notifyBurnDate(burnDate);
    }
    return 0;
  }

  /**
   * Sets the date the subbasin was burned.
   * @param value the new date, or <code>null</code>
   */
  synchronized private void setBurnDateValue(LocalDate value) {
    // This follows the same change rule as setBurnDate, but takes an already parsed date.
    if (this.burnDate == null || value == null || !this.burnDate.isEqual(value)) {
      this.burnDate = value;
      notifyBurnDate(burnDate);
    }
  }

  /**
   * Gets the percent of the subbasin burned.
   * <p> This parameter is used when the fire factor type is
   * {@linkplain FireFactorType#PAK_LEE}. See
   * {@linkplain #getFireFactorType()} and {@linkplain #getBurnDate()}.
   * @return the percentage of the subbasin burned
   */
  @Override
  synchronized public ParameterValue getPercentBurn() {
    return new ParameterValue(percentBurn.getValue());
  }

  @Override
  synchronized public int setPercentBurn(String newValue) {
    return trySetString(this.percentBurn, newValue);
  }

/**
 * Tries to set the percent of the subbasin burned.
 * <p>
 * @param hecDouble the new percent
 * @return the result of setting the value
 */
  synchronized private int setPercentBurnValue(HecDouble hecDouble) {
    return trySetDouble(this.percentBurn, hecDouble);
  }

  /**
   * Gets the value of the relief ratio used in the runoff volume equation
   * to compute the amount of debris flow generated.
   * @return the relief ratio
   */
  @Override
  synchronized public ParameterValue getReliefRatio() {
    return new ParameterValue(reliefRatio.getValue());
  }

  /**
   * Tries to set the relief ratio used in the runoff volume equation to
   * compute the amount of debris flow generated.
   *
   * @param value the new relief ratio
   * @return 0 if successful
   */
  @Override
  synchronized public int setReliefRatio(String value) {
    return trySetString(this.reliefRatio, value);
  }

  synchronized private int setReliefRatioValue(HecDouble hecDouble) {
    return trySetDouble(this.reliefRatio, hecDouble);
  }

  /**
   * Gets the threshold flow rate at which to include the hydrograph in the
   * debris flow calculations.
   * @return The value of the parameter.
   */
  @Override
  synchronized public ParameterValue getFlowRateThreshold() {
    return new ParameterValue(flowRateThreshold.getValue());
  }

  @Override
  synchronized public int setFlowRateThreshold(String value) {
    return trySetString(this.flowRateThreshold, value);
  }

  synchronized private int setFlowRateThresholdValue(HecDouble hecDouble) {
    return trySetDouble(this.flowRateThreshold, hecDouble);
  }

  /**
   * Gets the value of the concentration exponent.
   * @return The value of the concentration exponent.
   */
  @Override
  synchronized public ParameterValue getRate() {
    return new ParameterValue(concentrationExponent.getValue());
  }

  @Override
  synchronized public int setConcentrationExponent(String value) {
    return trySetString(this.concentrationExponent, value);
  }

  synchronized private void setConcentrationExponentValue(HecDouble hecDouble) {

    trySetDouble(this.concentrationExponent, hecDouble);
  }

	/* (non-Javadoc)
	 * @see hms.model.basin.erosion.ErosionModel#initialize()
	 */
	@Override
	public void initialize() {
		tally = new SedimentLoadTally();
	}

	/**
	 * Notifies the debris flow listeners, if any, of the fire factor type.
	 * 
	 * @param method
	 *            the fire factor type.
	 */
	private void notifyFireFactorType(FireFactorType method) {

		// Listeners are reset before the copy is taken, and only DebrisFlowListener instances
		// receive the event.
		notifyListenersReset();

		List<DebrisFlowListener> listeners = copyListeners().stream()
				.filter(DebrisFlowListener.class::isInstance)
				.map(DebrisFlowListener.class::cast).collect(Collectors.toList());
		listeners.forEach(l -> l.fireFactorTypeChanged(method));
	}

	/**
	 * Notifies the debris flow listeners, if any, of the burn date.
	 * 
	 * @param date
	 *            the burn date.
	 */
	private void notifyBurnDate(LocalDate date) {

		notifyListenersReset();

		List<DebrisFlowListener> listeners = copyListeners().stream()
				.filter(DebrisFlowListener.class::isInstance)
				.map(DebrisFlowListener.class::cast).collect(Collectors.toList());
		listeners.forEach(l -> l.burnDateChanged(date));

	}

	/**
	 * Applies a debris flow parameter value, either to this model or to the
	 * debris flow listeners.
	 * 
	 * @param parameter
	 *            the debris flow parameter
	 */
	@Override
	void registerSeries(Parameter<?> parameter) {
		// Only debris-flow types apply here. Data that is not a ParameterValue is ignored once the
		// listeners have been reset.
		if (!(parameter.getType() instanceof DebrisFlowParameterType)) {
			return;
		}

		final DebrisFlowParameterType type = (DebrisFlowParameterType) parameter
				.getType();

		super.notifyListenersReset();
		if (!(parameter.getData() instanceof ParameterValue)) {
			return;
		}
		final ParameterValue parameterValue = (ParameterValue) parameter
				.getData();

		// The concentration exponent and flow rate threshold are stored in this model. Fire
		// factor, transposition factor, relief ratio and percent burn only go to listeners and are
		// not stored here.
		switch (type) {

		case CONCENTRATION_EXPONENT:
			setConcentrationExponentValue(parameterValue.getHecDouble());
			break;

		case FLOW_RATE_THRESHOLD:
			setFlowRateThresholdValue(parameterValue.getHecDouble());
			break;

		default:
			List<DebrisFlowListener> l = copyListeners().stream()
					.filter(DebrisFlowListener.class::isInstance)
					.map(DebrisFlowListener.class::cast)
					.collect(Collectors.toList());
			l.forEach(listener -> {
				switch (type) {
				case FIRE_FACTOR:
					listener.fireFactorChanged(parameterValue);
					break;

				case TRANSPOSITION_FACTOR:
					listener.transpositionFactorChanged(parameterValue);
					break;

				case RELIEF_RATIO:
					listener.reliefRatioChanged(parameterValue);
					break;

				case PERCENT_BURN:
					listener.percentBurnChanged(parameterValue);
					break;

				default:
					break;
				}

			});
		}
	}

	/**
	 * Sets the value of the specified debris-flow parameter.
	 * 
	 * @param parameter
	 *            the debris-flow parameter. Must not be <code>null</code>.
	 * @param value
	 *            the new parameter value. Must not be <code>null</code>.
	 * @return the number of changes made
	 */
	@Override
	public int setDoubleValue(Parameter<?> parameter, String value) {
		int changeCount = 0;

		// The gradation curve takes the raw string, and every other type is parsed into a
		// HecDouble first.
		if (parameter.getType() == DebrisFlowParameterType.GRADATION_CURVE) {
			appendLog(value);
			changeCount++;
		} 
		else {
			changeCount += setDoubleValue(parameter, new HecDouble(value));
		}

		return changeCount;
	}

	/**
	 * Sets the value of the specified debris-flow parameter.
	 * 
	 * @param parameter
	 *            the debris-flow parameter. Must not be <code>null</code>.
	 * @param value
	 *            the new parameter value. Must not be <code>null</code>.
	 * @return the number of changes made
	 */
	@Override
	public int setDoubleValue(Parameter<?> parameter, HecDouble value) {
		int changeCount = 0;

		// Types outside DebrisFlowParameterType are ignored and report 0 changes. The gradation
		// curve has no case here and reaches the default branch.
		if (parameter.getType() instanceof DebrisFlowParameterType) {
			final DebrisFlowParameterType type = (DebrisFlowParameterType) parameter
					.getType();
			switch (type) {
			case CONCENTRATION_EXPONENT:
				setConcentrationExponentValue(value);
				changeCount++;
				break;

			case FIRE_FACTOR:

				setFireFactorValue(value);
				changeCount++;
				break;

			case FLOW_RATE_THRESHOLD:

				setFlowRateThresholdValue(value);
				changeCount++;
				break;

			case TRANSPOSITION_FACTOR:

				setTranspositionFactorValue(value);
				changeCount++;
				break;
				
			case RELIEF_RATIO:

				setReliefRatioValue(value);
				changeCount++;
				break;

			case PERCENT_BURN:

				setPercentBurnValue(value);
				changeCount++;
				break;
				
			default:

				throw new IllegalArgumentException("parameter type = " + type);
			}
		}

		return changeCount;
	}

	/**
	 * Gets the value of the debris-flow parameter specified.
	 * 
	 * @param parameter
	 *            the debris-flow parameter. Must not be <code>null</code>.
	 * @return the value of the debris-flow parameter specified
	 */
	@Override
	public ParameterValue getValue(Parameter<?> parameter) {

		ParameterValue value = new ParameterValue();

		// For types outside DebrisFlowParameterType an empty ParameterValue is returned.
		if (parameter.getType() instanceof DebrisFlowParameterType) {
			final DebrisFlowParameterType type = (DebrisFlowParameterType) parameter
					.getType();
			switch (type) {
			case CONCENTRATION_EXPONENT:
				value = getRate();
				break;
			case FIRE_FACTOR:
				value = isDebrisFlowMethod();
				break;
			case FLOW_RATE_THRESHOLD:
				value = getFlowRateThreshold();
				break;
			case TRANSPOSITION_FACTOR:
				value = getTranspositionFactor();
				break;
			case RELIEF_RATIO:
				value = getReliefRatio();
				break;
			case PERCENT_BURN:
				value = getPercentBurn();
				break;
			default:
				throw new IllegalArgumentException("parameter type = " + type);
			}
		}

		return value;
	}

	/**
	 * Gets the child that owns the specified parameter. This model owns the
	 * debris-flow parameters.
	 * 
	 * @param parameter
	 *            the parameter. Must not be <code>null</code>.
	 * @return this model, or <code>null</code>.
	 */
	@Override
	public ParameterOwner childFor(UncertaintyParameter parameter) {
		ParameterOwner result = null;
		// A null result tells the caller that this model does not own the parameter.
		if (parameter.getType() instanceof DebrisFlowParameterType) {
			result = this;
		}
		return result;
	}

	/**
	 * 
	 * Gets a list of the debris-flow parameters.
	 * @return a list of the debris-flow parameters.
	 */
	@Override
	public List<Parameter<?>> getItems() {
		List<Parameter<?>> items = new ArrayList<>();

		items.add(new UncertaintyParameter(concentrationExponent));
		items.add(new UncertaintyParameter(percentBurn));
		items.add(new UncertaintyParameter(flowRateThreshold));
		items.add(new UncertaintyParameter(reliefRatio));
		items.add(new UncertaintyParameter(transpositionFactor));

		// The fire factor is listed only for USER_SPECIFIED, the one type where computeVolume
		// reads it. Each call returns new parameter instances.
		if (FireFactorType.USER_SPECIFIED == fireFactorType) {
			items.add(new UncertaintyParameter(fireFactor));
		}

		items.add(new SamplerParameter(gradationCurve));
		return items;
	}

	/**
	 * Creates a debris-flow parameter of the specified type.
	 * 
	 * @param parameterType
	 *            the parameter type. Must not be <code>null</code>.
	 * @param precision
	 *            the precision of the parameter values
	 * @return A parameter of the specified type.
	 * @throws IllegalArgumentException
	 *             if there is no debris-flow parameter with the specified name.
	 */
	public static Parameter<?> createParameter(String parameterType, int precision) {

		// Names match ignoring case, and the first matching template wins. Uncertainty parameters
		// take the given precision, and the sampler does not.
		for (Iterator<Parameter<?>> i = parameterTemplates.iterator(); i.hasNext();) {
			Parameter<?> template = (Parameter<?>) i.next();
			if (template.getName().equalsIgnoreCase(parameterType)) {

				if (template instanceof UncertaintyParameter) {
					return new UncertaintyParameter((UncertaintyParameter) template, precision);
				} else {
					if (template instanceof SamplerParameter) {
						return new SamplerParameter((SamplerParameter) template);
					}
				}
			}
		}

		throw new IllegalArgumentException(parameterType + " is not a valid LosAngelesDebrisFlow parameter");
	}

}
