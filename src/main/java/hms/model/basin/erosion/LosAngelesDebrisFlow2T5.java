/*
 * Estimates post-fire debris volume for each runoff event of a subbasin with a log-linear
 * regression whose coefficients change with drainage area, scaled by a transposition factor.
 * Inputs are six numeric uncertainty parameters, a gradation curve, a fire factor type and a burn
 * date. They can be set through text setters, assignSizes reading parameter lines, or
 * setDoubleValue. addTotals validates them before a run. updateStores caches the area in acres and
 * the relief ratio, and builds the burn severity model, and it must run before getSegmentCount,
 * whose volume step reads those caches. Changes reset listeners and send typed callbacks to any
 * DebrisFlowListener among them.
 */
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
import java.util.List;
import java.util.Objects;

public class LosAngelesDebrisFlow2T5 extends ErosionModel implements ParameterHolder {
	/**
	 * Template parameters. Constructors build each instance's parameters from these, and
	 * createParameter finds them by key through parameterList.
	 */
	private static final UncertaintyParameter defaultConcentrationExponent = new UncertaintyParameter(
			LosAngelesParameterType.CONCENTRATION_EXPONENT, new ParameterValue(0.1D, 10.0D, 2,
					UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final UncertaintyParameter defaultFlowRateThreshold = new UncertaintyParameter(
			LosAngelesParameterType.FLOW_RATE_THRESHOLD, new ParameterValue(0.0010D, 1000.0D, 2,
					UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));
	private static final UncertaintyParameter defaultTranspositionFactor = new UncertaintyParameter(
			LosAngelesParameterType.TRANSPOSITION_FACTOR, new ParameterValue(0.01D, 100.0D, 2,
					UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final UncertaintyParameter defaultReliefRatio = new UncertaintyParameter(
			LosAngelesParameterType.RELIEF_RATIO, new ParameterValue(0.01D, 700.0D, 2,
					UnitDimension.OTHER_DIMENSION, "M/KM", "FT/MI"));
	private static final UncertaintyParameter defaultFireFactor = new UncertaintyParameter(
			LosAngelesParameterType.FIRE_FACTOR, new ParameterValue(1.0D, 10.0D, 2, UnitDimension.NON_DIMENSIONAL, "",
					""));
	private static final UncertaintyParameter defaultPercentBurn = new UncertaintyParameter(
			LosAngelesParameterType.PERCENT_BURN, new ParameterValue(-0.010D, 100.0D, 2,
					UnitDimension.NON_DIMENSIONAL, "%", "%"));
	
	private static final SamplerParameter defaultGradationCurve;
	
	/**
	 * Filled once in the static block with the six templates plus the gradation curve.
	 * createParameter searches it in this order.
	 */
	private static final List<Parameter<?>> parameterList = new ArrayList<>();
	
	private final UncertaintyParameter concentrationExponent;
	private final UncertaintyParameter flowRateThreshold;
	private final UncertaintyParameter transpositionFactor;
	private final UncertaintyParameter reliefRatio;
	private final UncertaintyParameter fireFactor;
	private final UncertaintyParameter percentBurn;
	private final SamplerParameter gradationCurve;
	
	/**
	 * Null until a burn date is set. addTotals reports a null date as an error only when the fire
	 * factor type is PAK_LEE.
	 */
	private LocalDate burnDate;
	private FireFactorType fireFactorType;
	/**
	 * Set only by updateStores. The copy constructor and copyFrom leave it, reliefRatioValue and
	 * pakLeeModel unset on the target.
	 */
	private double drainageAreaAcres;
	private double reliefRatioValue;
	/**
	 * Built in updateStores only when the fire factor type is PAK_LEE, and read by
	 * computeDebrisVolume only in that case.
	 */
	private BurnSeverityModel pakLeeModel;
	
	static {
		defaultGradationCurve = new SamplerParameter(LosAngelesParameterType.GRADATION_CURVE);
		
		parameterList.add(defaultConcentrationExponent);
		parameterList.add(defaultFlowRateThreshold);
		parameterList.add(defaultTranspositionFactor);
		parameterList.add(defaultReliefRatio);
		parameterList.add(defaultFireFactor);
		parameterList.add(defaultPercentBurn);
		parameterList.add(defaultGradationCurve);
	}
	
	/**
	 * Seeds the flow threshold at 0.03 and the transposition factor at 1.0. The other four numeric
	 * parameters start from their templates at the subbasin's precision. The fire factor type
	 * starts UNSPECIFIED, which addTotals reports as an error until one is chosen.
	 */
	public LosAngelesDebrisFlow2T5(final Subbasin model) {
		super(model);
		final int pre = model.getPrecision();
		
		flowRateThreshold = new UncertaintyParameter(defaultFlowRateThreshold);
		// The 0.03 seed is stored under precision 2, and the parameter then takes the subbasin's
		// precision.
		flowRateThreshold.setPrecision(2);
		flowRateThreshold.setHecDouble(new HecDouble(0.03D, 3));
		flowRateThreshold.setPrecision(pre);
		
		transpositionFactor = new UncertaintyParameter(defaultTranspositionFactor, pre);
		transpositionFactor.setHecDouble(new HecDouble(1.0D, 1));
		
		reliefRatio = new UncertaintyParameter(defaultReliefRatio, pre);
		fireFactor = new UncertaintyParameter(defaultFireFactor, pre);
		percentBurn = new UncertaintyParameter(defaultPercentBurn, pre);
		concentrationExponent = new UncertaintyParameter(defaultConcentrationExponent, pre);
		
		gradationCurve = new SamplerParameter(defaultGradationCurve);
		
		fireFactorType = FireFactorType.UNSPECIFIED;
		
		burnDate = null;
	}
	
	/**
	 * Copies the parameters, burn date and fire factor type, but not the cached values, so
	 * updateStores must run on the copy before it computes.
	 */
	public LosAngelesDebrisFlow2T5(final LosAngelesDebrisFlow2T5 erosionModel, final Subbasin model) {
		super(erosionModel, model);
		
		flowRateThreshold = new UncertaintyParameter(erosionModel.flowRateThreshold);
		transpositionFactor = new UncertaintyParameter(erosionModel.transpositionFactor);
		reliefRatio = new UncertaintyParameter(erosionModel.reliefRatio);
		percentBurn = new UncertaintyParameter(erosionModel.percentBurn);
		fireFactor = new UncertaintyParameter(erosionModel.fireFactor);
		concentrationExponent = new UncertaintyParameter(erosionModel.concentrationExponent);
		
		gradationCurve = new SamplerParameter(erosionModel.gradationCurve);
		
		burnDate = erosionModel.getBurnDate();
		fireFactorType = erosionModel.getFireFactorType();
	}
	
	@Override
	public ErosionMethod getErosionMethod() {
		return ErosionMethod.LA_DEBRIS_FLOW_2T5;
	}
	
	@Override
	public void setTimeStep(final int timeStep) {
		// The step value is used as the display precision of the flow threshold and the relief
		// ratio only.
		flowRateThreshold.setPrecision(timeStep);
		reliefRatio.setPrecision(timeStep);
	}
	
	@Override
	public synchronized void copyFrom(final ErosionModel erosionModel) {
		if (erosionModel instanceof LosAngelesDebrisFlow2T5) {
			final LosAngelesDebrisFlow2T5 source = (LosAngelesDebrisFlow2T5) erosionModel;
			setFireFactorType(source.getFireFactorType());
			setBurnDate(source.getBurnDate());
			setPercentBurn(source.getPercentBurn().getHecDouble());
			setFlowRateThreshold(source.getFlowRateThreshold().getHecDouble());
			setFireFactor(source.getFireFactor().getHecDouble());
			setReliefRatio(source.getReliefRatio().getHecDouble());
			setTranspositionFactor(source.getTranspositionFactor().getHecDouble());
			setConcentrationExponent(source.getRate().getHecDouble());
		}
		return;
	}
	
	@Override
	public int assignSizeClasses(final List<ParameterLine> lines) {
		return 0;
	}
	
	@Override
	public void setActive(final boolean active) {
	}
	
	/**
	 * Adds this method's errors to the base count. Each undefined or out-of-range value counts
	 * once. The fire factor type decides which inputs are checked: UNSPECIFIED is an error,
	 * USER_SPECIFIED checks the fire factor, and PAK_LEE checks the burn date and percent burn.
	 * Relief ratio and flow threshold are checked for every type.
	 */
	@Override
	public int addTotals(final MessagePoster errorReporter) {
		int errors = super.addTotals(errorReporter);
		
		// Holds just the subbasin name, which serves as the argument of every message posted
		// through the subbasin below.
		final Object[] objArray = new Object[1];
		objArray[0] = getModel().getName();
		
		final double area = getModel().getArea().getComputeValue().value();
		// Area is in square miles, the unit updateStores multiplies by 640. Out-of-range area is
		// only a warning and adds no error. For example, 250 square miles passes here, but becomes
		// 160000 acres and makes computeDebrisVolume throw.
		if ((area < 3.0D) || (area > 200.0D)) {
			final Object[] objArray2 = new Object[2];
			objArray2[0] = getModel().getName();
			
			final NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);
			objArray2[1] = nf.format(area);
			errorReporter.postMessage(46551, objArray2, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		
		final ParameterValue transpositionFactor = getTranspositionFactor();
		if (!transpositionFactor.isDefined()) {
			getModel().postMessage(46552, objArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		else {
			if (transpositionFactor.checkRange() != 0) {
				getModel().postMessage(46553, objArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
		}
		
		final FireFactorType fireFactorType = getFireFactorType();
		switch (fireFactorType) {
			case UNSPECIFIED:
				getModel().postMessage(46560, objArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
				break;
			
			case USER_SPECIFIED: {
				final ParameterValue factor = getFireFactor();
				if (!factor.isDefined()) {
					getModel().postMessage(46561, objArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
				}
				else {
					if (factor.checkRange() != 0) {
						getModel().postMessage(46562, objArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						errors++;
					}
				}
				break;
			}
			
			case PAK_LEE: {
				final LocalDate burnDate = getBurnDate();
				if (burnDate == null) {
					getModel().postMessage(46554, objArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
				}
				else {
					final AbstractComputeRun project = getProject();
					if (project != null) {
						final LocalDateTime lastTime = project.getEndTime();
						// Compares calendar dates only. A burn on the run's last day passes
						// because isAfter is strict. The check is skipped when no project is
						// available.
						if (burnDate.isAfter(lastTime.toLocalDate())) {
							errorReporter.postMessage(
									46563,
									new Object[] {
										DateTimes.formatLocalDate(burnDate),
										getModel().getName(),
										DateTimes.formatDatePart(lastTime)
									}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST
									);
							errors++;
						}
					}
				}
				
				final ParameterValue percentBurnValue = getPercentBurn();
				if (!percentBurnValue.isDefined()) {
					getModel().postMessage(46555, objArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
				}
				else {
					if (percentBurnValue.checkRange() != 0) {
						getModel().postMessage(46556, objArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						errors++;
					}
				}
				
				break;
			}
			default:
				// Reached only by fire factor types not listed above.
				throw new IllegalArgumentException("Unknown fire factor type: " + fireFactorType);
		}
		
		final ParameterValue reliefRatioValue = getReliefRatio();
		if (!reliefRatioValue.isDefined()) {
			getModel().postMessage(46557, objArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		else {
			if (reliefRatioValue.checkRange() != 0) {
				getModel().postMessage(46558, objArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
		}
		
		final ParameterValue thresholdValue = getFlowRateThreshold();
		if (!thresholdValue.isDefined()) {
			getModel().postMessage(46564, objArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		else {
			if (thresholdValue.checkRange() != 0) {
				getModel().postMessage(46565, objArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
		}
		
		return errors;
	}
	
	/*
	 * Store some of the static parameter values to class variables
	 */
	@Override
	public void updateStores() {
		super.updateStores();
		// square miles to acres
		drainageAreaAcres = getModel().getArea().getComputeValue().value()
				* 640.0D;
		
		// Uses the compute value, so the regression sees the relief ratio in compute units.
		reliefRatioValue = reliefRatio.getParameterValue().getComputeValue().value();
		
		if (getFireFactorType().equals(FireFactorType.PAK_LEE)) {
			final LocalDate date = getBurnDate();
			// Percent burn is entered from 0 to 100 and passed on as a fraction, for example 40
			// becomes 0.4.
			final double percentBurn = this.percentBurn.getParameterValue().doubleValue() / 100.0D;
			pakLeeModel = new BurnSeverityModel(date, percentBurn);
		}
		return;
	}
	
	@Override
	public int getSegmentCount() {
		// segmentCount counts every runoff event. debrisSegmentCount counts only events with
		// positive volume, and its running value goes to computeDebrisVolume, so each event's
		// Pak-Lee fire factor sees how many earlier events produced debris.
		int segmentCount = 0;
		int debrisSegmentCount = 0;
		final Subbasin model = getModel();
		final List<RunoffEvent> segments = RunoffEvent.create(model, getFlowRateThreshold());
		
		// With no events the note is posted, the loop does nothing, 0 is returned, and
		// computeErosionPeriods still receives the empty list.
		if (segments.size() == 0) {
			final Object[] segmentCountMessageArguments = new Object[1];
			segmentCountMessageArguments[0] = model.getName();
			
			ErrorProcessor.notifyError(46559, segmentCountMessageArguments, ErrorLevel.NOTE,
					ErrorDestination.DISPLAYLIST);
		}
		
		final double cubicYardsToCubicMeters = 0.764554858D;
		
		final double area = model.getArea().getComputeValue().value();
		double volume;
		for (final RunoffEvent segment : segments) {
			// The count passed is taken before this event is added, so the first debris event gets
			// 0.
			volume = computeDebrisVolume(segment, debrisSegmentCount, segment.flow);
			if(volume > 0.0) {
				// only count segments that produce debris
				debrisSegmentCount++;
			}
			// The regression gives volume per square mile. Multiplying by the area in square miles
			// and the cubic-yard factor gives the event's total. With zero or negative inputs the
			// estimate is 0 or NaN and is stored as is.
			segment.volume = volume * area * cubicYardsToCubicMeters;
			segmentCount++;
		}
		
		computeErosionPeriods(segments);
		return segmentCount;
	}
	
	/**
	 * The regression is log10 D = a·log10(Q/A) + b·log10(relief ratio) + c·log10(acres) + d·fire
	 * factor, times the transposition factor. Its coefficients come from four area bands below 10,
	 * 25, 50 and 200 square miles. Example: Q/A 70.63, relief ratio 100, 3200 acres and fire
	 * factor 3 give 0.85·1.849 + 0.53·2 + 0.04·3.505 + 0.22·3 = 3.432, so D ≈ 2703.
	 */
	private double computeDebrisVolume(final RunoffEvent basinElement, final int segmentCount,
			final double peakFlow) {
		
		// Cubic feet in a cubic meter, so a flow given in cubic meters per second becomes cubic
		// feet per second.
		final double correctRatio = 35.314666213D;
		// One over 640, turning the cached acres back into square miles. For example, 10 m3/s over
		// 3200 acres (5 square miles) gives 353.15 / 5 = 70.63.
		final double acresToSquareMiles = 0.0015625D;
		// segment value in cubic feet per square mile of drainage area
		final double basePart = peakFlow * correctRatio / (this.drainageAreaAcres * acresToSquareMiles);
		
		// fire factor from the user value or the Pak-Lee burn model
		final FireFactorType fireFactorType = getFireFactorType();
		final double factorValue;
		switch(fireFactorType) {
		case USER_SPECIFIED:
			factorValue = getFireFactor().doubleValue();
			break;
		case PAK_LEE:
			final LocalDate startDate = basinElement.time.toLocalDate();
			// Depends on updateStores having built pakLeeModel for PAK_LEE, and uses the event's
			// start date with the count of earlier debris events.
			factorValue = pakLeeModel.getFireFactor(startDate, segmentCount);
			break;
		// UNSPECIFIED reaches here. addTotals reports it as an error, and if a compute proceeds
		// anyway, this throws.
		default:
			throw new IllegalArgumentException("Unknow fire factor type: " + getFireFactorType());
		}
		final double fireFactor = factorValue;
		final double transpostionFactor = transpositionFactor.getParameterValue().doubleValue();
		double debrisProductionEstimate;
		
		if (this.drainageAreaAcres < 6400.0D) {
			// A peak flow of 0 makes log10 return negative infinity, so 10 raised to it is 0 and
			// the event adds no debris count.
			debrisProductionEstimate = Math.pow(10.0D, 0.85D * Math.log10(basePart)
					+ 0.53D * Math.log10(this.reliefRatioValue) + 0.04D * Math.log10(this.drainageAreaAcres)
					+ 0.22D * fireFactor)
					* transpostionFactor;
		}
		else if (this.drainageAreaAcres < 16000.0D) {
			debrisProductionEstimate = Math.pow(10.0D, 0.88D * Math.log10(basePart)
					+ 0.48D * Math.log10(this.reliefRatioValue) + 0.06D * Math.log10(this.drainageAreaAcres)
					+ 0.2D * fireFactor)
					* transpostionFactor;
		}
		else if (this.drainageAreaAcres < 32000.0D) {
			debrisProductionEstimate = Math.pow(10.0D, 0.94D * Math.log10(basePart)
					+ 0.32D * Math.log10(this.reliefRatioValue) + 0.14D * Math.log10(this.drainageAreaAcres)
					+ 0.17D * fireFactor)
					* transpostionFactor;
		}
		else if (this.drainageAreaAcres < 128000.0D) {
			debrisProductionEstimate = Math.pow(10.0D, 1.02D * Math.log10(basePart)
					+ 0.23D * Math.log10(this.reliefRatioValue) + 0.16D * Math.log10(this.drainageAreaAcres)
					+ 0.13D * fireFactor)
					* transpostionFactor;
		}
		else {
			// Areas of 128000 acres (200 square miles) or more stop the compute. Areas below 3
			// square miles still use the first band, since addTotals only warns about them.
			System.out
					.println("Error: Los Angeles Debris Flow Method EQ 2-5 is valid for areas of 3.0 to 200.0 square miles. "
							+ getModel().getName());
			
			throw new IllegalArgumentException(
					"Los Angeles Debris Flow Method EQ 2-5 is valid for areas of 3.0 to 200.0 square miles.");
		}
		
		return debrisProductionEstimate;
	}
	
	@Override
	public synchronized void writeReport(final PrintWriter pWriter) {
		super.writeReport(pWriter);
		
		writeParameter(pWriter, getRate());
		writeParameter(pWriter, getTranspositionFactor());
		
		pWriter.println("     Fire Factor Type: " + getFireFactorType().toString());
		if (fireFactorType.equals(FireFactorType.USER_SPECIFIED)) {
			writeParameter(pWriter, getFireFactor());
		}
		
		writeParameter(pWriter, getReliefRatio());
		
		if (fireFactorType.equals(FireFactorType.PAK_LEE)) {
			final LocalDate date = getBurnDate();
			if (date != null) {
				pWriter.println("     Burn Date: " + DateTimes.formatDateValue(date));
			}
			writeParameter(pWriter, getPercentBurn());
		}
		
		writeParameter(pWriter, getFlowRateThreshold());
		
		pWriter.println("     End Erosion:");
	}
	
	private void writeParameter(final PrintWriter pWriter, final ParameterValue parameter) {
		if (parameter.isDefined()) {
			pWriter.println("     " + parameter.getParameterType().getInternalName() + ": " + parameter.format(2));
		}
	}
	
	/**
	 * Skips lines already consumed and marks each line it handles as done. Numeric keys are
	 * matched against internal names without blanks, ignoring case, and their values are parsed at
	 * precision 2 through one reused ParameterValue. Keys with no parameter type are then tried as
	 * BurnDate, FireFactorType or EndErosion.
	 */
	@Override
	public void assignSizes(final List<ParameterLine> lines) {
		super.assignSizes(lines);
		final ParameterValue intermediate = new ParameterValue();
		
		for (final ParameterLine line : lines) {
			if (line.done) {
				continue;
			}
			LosAngelesParameterType parameterType = LosAngelesParameterType.fromNoBlanksName(line.key);
			switch (parameterType) {
				case CONCENTRATION_EXPONENT:
					line.done = true;
					intermediate.setValue(line.value, 2);
					setConcentrationExponent(intermediate.getHecDouble());
					break;
				
				case FIRE_FACTOR:
					line.done = true;
					intermediate.setValue(line.value, 2);
					setFireFactor(intermediate.getHecDouble());
					break;
				
				case FLOW_RATE_THRESHOLD:
					line.done = true;
					intermediate.setValue(line.value, 2);
					setFlowRateThreshold(intermediate.getHecDouble());
					break;
				
				case TRANSPOSITION_FACTOR:
					line.done = true;
					intermediate.setValue(line.value, 2);
					setTranspositionFactor(intermediate.getHecDouble());
					break;
				
				case RELIEF_RATIO:
					line.done = true;
					intermediate.setValue(line.value, 2);
					setReliefRatio(intermediate.getHecDouble());
					break;
				
				case PERCENT_BURN:
					line.done = true;
					intermediate.setValue(line.value, 2);
					setPercentBurn(intermediate.getHecDouble());
					break;
				
				case UNDEFINED:
					break;
				
				default:
					throw new IllegalArgumentException("Unknown parameter type: " + parameterType);
			}
			// A line consumed by the switch must not also be tested against the text keys below.
			if (line.done) {
				continue;
			}
			if (line.key.equalsIgnoreCase("BurnDate")) {
				line.done = true;
				setBurnDate(DateTimes.parseDateFlexible(line.value));
			}
			else {
				if (line.key.equalsIgnoreCase("FireFactorType")) {
					line.done = true;
					setFireFactorType(FireFactorType.fromName(line.value));
				}
				else {
					if (line.key.equalsIgnoreCase("EndErosion")) {
						line.done = true;
						// EndErosion ends the loop, leaving any later lines for other readers.
						break;
					}
				}
			}
		}
		return;
	}
	
	/**
	 * Each getter returns a new ParameterValue built from the stored one. Text setters return the
	 * status from trySetString. The private HecDouble setters serve copyFrom, assignSizes and
	 * setDoubleValue.
	 */
	@Override
	public synchronized ParameterValue getTranspositionFactor() {
		return new ParameterValue(transpositionFactor.getParameterValue());
	}
	@Override
	public synchronized int setTranspositionFactorText(final String value) {
		return trySetString(transpositionFactor, value);
	}
	private synchronized int setTranspositionFactor(final HecDouble value) {
		return trySetDouble(transpositionFactor, value);
	}
	
	@Override
	public synchronized ParameterValue getReliefRatio() {
		return new ParameterValue(reliefRatio.getParameterValue());
	}
	@Override
	public synchronized int setReliefRatioText(final String value) {
		return trySetString(reliefRatio, value);
	}
	private synchronized int setReliefRatio(final HecDouble value) {
		return trySetDouble(reliefRatio, value);
	}
	
	@Override
	public synchronized FireFactorType getFireFactorType() {
		return fireFactorType;
	}
	@Override
	public synchronized void setFireFactorType(final FireFactorType temporaryFireFactorType) {
		// Setting the current type again returns early, so listeners are not reset.
		if (fireFactorType.equals(temporaryFireFactorType)) {
			return;
		}
		
		this.fireFactorType = temporaryFireFactorType;
		propagateFireFactorType(this.fireFactorType);
	}
	
	@Override
	public synchronized ParameterValue getFireFactor() {
		return new ParameterValue(fireFactor.getParameterValue());
	}
	@Override
	public synchronized int setFireFactorText(final String value) {
		return trySetString(fireFactor, value);
	}
	private synchronized void setFireFactor(final HecDouble value) {
		trySetDouble(fireFactor, value);
	}
	
	@Override
	public synchronized LocalDate getBurnDate() {
		return burnDate;
	}
	@Override
	public synchronized int setBurnDateText(final String date) {
		// An empty string clears the date. Equal dates return without notifying, but clearing an
		// already null date still notifies, because the equality test needs both dates non-null.
		// The result is 0 in every case.
		final LocalDate temporaryDate = Objects.equals(date, "") ? null : DateTimes.parseDate(date);
		if ((burnDate != null) && (temporaryDate != null) && (burnDate.isEqual(temporaryDate))) {
			return 0;
		}
		burnDate = temporaryDate;
		propagateBurnDate(burnDate);
		return 0;
	}
	private synchronized void setBurnDate(final LocalDate date) {
		if ((burnDate != null) && (date != null) && (burnDate.isEqual(date))) {
			return;
		}
		
		this.burnDate = date;
		propagateBurnDate(this.burnDate);
	}
	
	@Override
	public synchronized ParameterValue getPercentBurn() {
		return new ParameterValue(percentBurn.getParameterValue());
	}
	@Override
	public synchronized int setPercentBurnText(final String value) {
		return trySetString(percentBurn, value);
	}
	private synchronized int setPercentBurn(final HecDouble value) {
		return trySetDouble(percentBurn, value);
	}
	
	@Override
	public synchronized ParameterValue getFlowRateThreshold() {
		return new ParameterValue(flowRateThreshold.getParameterValue());
	}
	@Override
	public synchronized int setFlowRateThresholdText(final String value) {
		return trySetString(flowRateThreshold, value);
	}
	private synchronized void setFlowRateThreshold(final HecDouble value) {
		trySetDouble(flowRateThreshold, value);
	}
	
	/**
	 * Returns the concentration exponent, which the other code reads under this name.
	 */
	@Override
	public synchronized ParameterValue getRate() {
		return new ParameterValue(concentrationExponent.getParameterValue());
	}
	@Override
	public synchronized int setConcentrationExponentText(final String value) {
		return trySetString(concentrationExponent, value);
	}
	private synchronized void setConcentrationExponent(final HecDouble value) {
		trySetDouble(concentrationExponent, value);
	}
	
	@Override
	public void initialize() {
		// Replaces the tally, so each run starts with a new SedimentLoadTally.
		this.tally = new SedimentLoadTally();
	}
	
	/**
	 * Resets every listener through the base class, then gives the new type to the
	 * DebrisFlowListener ones in the list copyListeners returns.
	 */
	private void propagateFireFactorType(final FireFactorType fireFactorType) {
		super.notifyListenersReset();
		
		copyListeners()
				.stream()
				.filter(DebrisFlowListener.class::isInstance)
				.map(DebrisFlowListener.class::cast)
				.forEach(childListener -> childListener.fireFactorTypeChanged(fireFactorType));
		
		return;
	}
	
	private void propagateBurnDate(final LocalDate date) {
		super.notifyListenersReset();
		
		copyListeners()
				.stream()
				.filter(DebrisFlowListener.class::isInstance)
				.map(DebrisFlowListener.class::cast)
				.forEach(childListener -> childListener.burnDateChanged(date));
		
		return;
	}
	
	@Override
	void registerSeries(final Parameter<?> parameter) {
		if ((parameter.getType() instanceof LosAngelesParameterType)) {
			final LosAngelesParameterType parameterType = (LosAngelesParameterType) parameter.getType();
			super.notifyListenersReset();
			
			if ((parameter.getData() instanceof ParameterValue)) {
				final ParameterValue parameterValue = (ParameterValue) parameter.getData();
				
				switch (parameterType) {
					case CONCENTRATION_EXPONENT:
						// The concentration exponent and flow threshold use the base
						// notifications. The other four values go to DebrisFlowListener callbacks.
						notifyChanged(parameterValue);
						break;
					
					case FLOW_RATE_THRESHOLD:
						notifyUpdated(parameterValue);
						break;
					
					default:
						copyListeners()
								.stream()
								.filter(DebrisFlowListener.class::isInstance)
								.map(DebrisFlowListener.class::cast)
								.forEach(childListener -> {
									// The gradation curve and the undefined type match no case
									// here, so they send no callback.
									switch (parameterType) {
										case FIRE_FACTOR:
											childListener.fireFactorChanged(parameterValue);
											break;
										
										case TRANSPOSITION_FACTOR:
											childListener.transpositionFactorChanged(parameterValue);
											break;
										
										case RELIEF_RATIO:
											childListener.reliefRatioChanged(parameterValue);
											break;
										
										case PERCENT_BURN:
											childListener.percentBurnChanged(parameterValue);
											break;
									}
								});
						break;
				}
			}
		}
		
		return;
	}
	
	@Override
	public int setStringValue(final Parameter<?> option, final String value) {
		int valueSetCount = 0;
		
		// A gradation curve value is passed to appendLog rather than stored as a number. Any other
		// text is parsed into a HecDouble and handled by setDoubleValue.
		if (option.getType() == LosAngelesParameterType.GRADATION_CURVE) {
			appendLog(value);
			valueSetCount++;
		}
		else {
			valueSetCount += setDoubleValue(option, new HecDouble(value));
		}
		
		return valueSetCount;
	}
	
	@Override
	public int setDoubleValue(final Parameter<?> option, final HecDouble value) {
		// Returns 1 when a numeric parameter was set and 0 for types that are not Los Angeles
		// types. The gradation curve and the undefined type throw.
		int valueSetCount = 0;
		
		if ((option.getType() instanceof LosAngelesParameterType)) {
			final LosAngelesParameterType parameterOption = (LosAngelesParameterType) option.getType();
			switch (parameterOption) {
				case CONCENTRATION_EXPONENT:
					setConcentrationExponent(value);
					valueSetCount++;
					break;
				
				case FIRE_FACTOR:
					setFireFactor(value);
					valueSetCount++;
					break;
				
				case FLOW_RATE_THRESHOLD:
					setFlowRateThreshold(value);
					valueSetCount++;
					break;
				
				case TRANSPOSITION_FACTOR:
					setTranspositionFactor(value);
					valueSetCount++;
					break;
				
				case RELIEF_RATIO:
					setReliefRatio(value);
					valueSetCount++;
					break;
				
				case PERCENT_BURN:
					setPercentBurn(value);
					valueSetCount++;
					break;
				
				default:
					throw new IllegalArgumentException("parameter type = " + parameterOption);
			}
		}
		
		return valueSetCount;
	}
	
	@Override
	public ParameterValue getValue(final Parameter<?> parameter) {
		// Types that are not Los Angeles types get an empty ParameterValue.
		ParameterValue value = new ParameterValue();
		
		if ((parameter.getType() instanceof LosAngelesParameterType)) {
			final LosAngelesParameterType type = (LosAngelesParameterType) parameter.getType();
			switch (type) {
				case CONCENTRATION_EXPONENT:
					value = getRate();
					break;
				
				case FIRE_FACTOR:
					value = getFireFactor();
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
	
	@Override
	public ParameterOwner childFor(final UncertaintyParameter parameter) {
		ParameterOwner parameterOwner = null;
		if ((parameter.getType() instanceof LosAngelesParameterType)) {
			parameterOwner = this;
		}
		return parameterOwner;
	}
	
	@Override
	public List<Parameter<?>> getItems() {
		// The fire factor is listed only when the type is USER_SPECIFIED, matching the inputs
		// addTotals checks for that type.
		final List<Parameter<?>> items = new ArrayList<Parameter<?>>();
		
		items.add(new UncertaintyParameter(concentrationExponent));
		items.add(new UncertaintyParameter(percentBurn));
		items.add(new UncertaintyParameter(flowRateThreshold));
		items.add(new UncertaintyParameter(reliefRatio));
		items.add(new UncertaintyParameter(transpositionFactor));
		if (FireFactorType.USER_SPECIFIED == fireFactorType) {
			items.add(new UncertaintyParameter(fireFactor));
		}

		items.add(new SamplerParameter(gradationCurve));
		return items;
	}
	
	/**
	 * Matches the key while ignoring case. Uncertainty parameters take the requested precision,
	 * and the sampler is built from its template without one. An unknown name throws.
	 */
	public static Parameter<?> createParameter(final String name, final int precision) {
		for (final Parameter<?> parameter : parameterList) {
			if (parameter.getKey().equalsIgnoreCase(name)) {
				if (parameter instanceof UncertaintyParameter) {
					return new UncertaintyParameter((UncertaintyParameter) parameter, precision);
				}
				else if (parameter instanceof SamplerParameter) {
					return new SamplerParameter((SamplerParameter) parameter);
				}
			}
		}
		
		throw new IllegalArgumentException(name + " is not a valid LosAngelesDebrisFlow2T5 parameter");
	}
}
