/*
 * Runs a depth-area analysis over a basin and meteorologic model. For each analysis point it takes
 * the elements upstream of that point and computes precipitation for their subbasins. It then
 * computes the basin, repeating while the basin model asks for another pass, and writes the
 * point's results to the analysis DSS store. doCompute drives the run: it logs the start, resets
 * state, loops over the points, flushes output and reports elapsed time, and its finally block
 * releases the run and closes the DSS file. currentName and currentElement are shared across the
 * point loop and read by getSpecificationNote and parseTime.
 */
package hms.model.analysis;

import hec.heclib.dss.HecDSSFileAccess;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.ParameterValue;
import hms.SimulationMessageProcessor;
import hms.model.ModelException;
import hms.model.Project;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinFilter;
import hms.model.basin.BasinModel;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.met.MeteorologicModel;
import hms.model.met.depthArea.HypotheticalStorm;
import hms.model.met.depthArea.PatternRequirement;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.met.depthArea.PrecipitationMethod;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ComputeMode;
import hms.model.project.ComputeSpecification;
import hms.model.project.ElementType;
import hms.model.project.ProgressTracker;
import hms.model.project.RunVariant;
import hms.model.project.TimeWindow;
import hms.results.DssDataStore;
import hms.util.DateTimes;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

public class BasinAnalysisRun extends AbstractComputeRun {

	/**
	 * The analysis being computed. It is also handed to the superclass and supplies the points,
	 * tally, DSS store and run time.
	 */
	private final DepthAreaAnalysis context;
	/**
	 * Starts as the analysis identifier and is then replaced by each point's output name;
	 * getSpecificationNote returns it.
	 */
	private String currentName;
	/**
	 * The point under analysis, set only inside the point loop of doCompute and cleared
	 * afterwards; parseTime reads its name.
	 */
	private AnalysisPoint currentElement;


	public BasinAnalysisRun(Project project, DepthAreaAnalysis analysis, boolean siliently) {
		super(project, analysis, siliently);
		context = analysis;
		registerMessages();
	}


	private DepthAreaAnalysis getAnalysis() {
		return context;
	}


	private String getAnalysisName() {
		return getAnalysis().getName();
	}


	@Override
	public String getRunName() {
		return getAnalysis().getName();
	}


	@Override
	public void prepare(boolean force) {
		DataStore.getInstance().prepare(context, force);
	}


	@Override
	protected void execute() {
		// The secondary threshold equals the number of points, so the one incrementSecondary per
		// point in doCompute fills it exactly.
		ProgressTracker tally = getComputeKind();
		tally.setSource(this);
		tally.setSecondaryThreshold(getAnalysis().getPoints().size());
		applyToModels(tally);
	}


	private void showAnalyzingPoint(String name) {
		getComputeKind().setDescription(Messages.getString("AN_Analyzing_Point_L") + " \"" + name + "\"");
	}


	private void showStatus(String message) {
		getComputeKind().setName(message);
	}


	/**
	 * Sizes primary progress for one point. Each model's change count is taken after that model's
	 * window is set to the specification's time window, and the counts are summed: 3 met changes
	 * plus 5 basin changes gives a threshold of 8.
	 */
	private void processBasins(List<BasinElement> elements) {
		TimeWindow timeWindow = getSpecification().getTimeWindow();
		LocalDateTime startTime = timeWindow.getStart();
		LocalDateTime endTime = timeWindow.getEnd();
		setMetWindow(startTime, endTime);
		int units = getMet().countChanges(elements);

		setWindow(startTime, endTime);
		units += getBasin().countChanges(elements);
		ProgressTracker tally = getComputeKind();
		tally.setThreshold(units);
		tally.setSourceTime(startTime);
	}


	@Override
	public ProgressTracker getComputeKind() {
		return getAnalysis().getTally();
	}


	@Override
	protected boolean doCompute() {
		// The writer may be null, which the finally block checks before closing.
		PrintWriter writer = openOutputWriter();
		SimulationMessageProcessor messages = getMessageLog();
		messages.setLogWriter(writer);
		// Points DataPaths at the analysis DSS file; the finally block disables DataPaths and
		// closes that file.
		DataPaths.setCurrentFile(context.getDssFilename());
		try {
			LocalDateTime startTime;
			LocalDateTime endTime;

			startTime = LocalDateTime.now();
			ErrorProcessor.notifyError(15401, new Object[] { getAnalysisName(), DateTimes.formatDateAndLocalHourMinuteSecond(startTime) }, ErrorLevel.NOTE,
					ErrorDestination.DISPLAYLIST);
			resetState();
			// The step count is reset to 1 before execute; analyzeElement resets it again for each
			// point.
			setStepCount(1);
			checkTimeWindow();
			setCurrentName(getAnalysis().buildIdentifier());
			execute();

			ProgressTracker tally = getComputeKind();
			tally.finishSecondary();
			List<AnalysisPoint> points = getAnalysis().getPoints();
			// A null or empty point list skips the loop, but results are still flushed and the run
			// is reported as successful.
			if (points != null && !points.isEmpty()) {
				for (AnalysisPoint point : points) {
					currentElement = point;
					analyzeElement(point);
					tally.incrementSecondary();
				}
			}
			currentElement = null;

			getAnalysis().notifyOutputChanged(getLastTime());
			writeResults();
			showStatus(Messages.getString("AN_AnalyzingDone_L"));
			tally.setSecondaryFinished(true);
			endTime = LocalDateTime.now();
			ErrorProcessor.notifyError(15402, new Object[] { getAnalysisName(), DateTimes.formatDateAndLocalHourMinuteSecond(endTime) }, ErrorLevel.NOTE,
					ErrorDestination.DISPLAYLIST);
			// For a 125 second run, minutes is 2 and seconds is 5, which posts "02" and "05". Runs
			// of 100 minutes or more print more than two minute digits.
			long duration = startTime.until(endTime, ChronoUnit.SECONDS);
			int minutes = (int) duration / 60;
			long seconds = duration - minutes * 60;
			String mm = String.format("%02d", minutes);
			String ss = String.format("%02d", seconds);
			postMessage(15312, new Object[] { mm, ss }, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			computeWith(true);
			return true;
		} catch (ModelException ex) {
			getComputeKind().setPrimaryFinished(false);
			LocalDateTime endTime;
			endTime = LocalDateTime.now();
			ErrorProcessor.notifyError(15403, new Object[] { getAnalysisName(), DateTimes.formatDateAndLocalHourMinuteSecond(endTime) }, ErrorLevel.WARNING,
					ErrorDestination.DISPLAYLIST);
			computeWith(false);
			if (DataStore.isDebug()) {
				ex.printStackTrace();
			}
			return false;
		} catch (Throwable ex) {
			getComputeKind().setPrimaryFinished(false);
			LocalDateTime endTime;

			// For OutOfMemoryError only message 100 is posted, not the 15403 end-time warning.
			if (ex instanceof OutOfMemoryError) {
				postMessage(100, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			} else {
				endTime = LocalDateTime.now();
				ErrorProcessor.notifyError(15403, new Object[] { getAnalysisName(), DateTimes.formatDateAndLocalHourMinuteSecond(endTime) }, ErrorLevel.WARNING,
						ErrorDestination.DISPLAYLIST);
			}
			computeWith(false);
			if (DataStore.isDebug()) {
				ex.printStackTrace();
			}
			return false;
		} finally {
			disposeRun();
			messages.setLogWriter(null);
			if (writer != null) {
				writer.close();
			}
			DataPaths.setEnabled(false);
			HecDSSFileAccess.close(context.getDssFilename(), false);
		}
	}


	@Override
	public String getSpecificationNote() {
		return currentName;
	}


	private void setCurrentName(String currentName) {
		this.currentName = currentName;
	}


	/**
	 * Works on a copy of the point, which receives the upstream elements and is written and
	 * released at the end.
	 */
	private void analyzeElement(AnalysisPoint point) {
		AnalysisPoint input = new AnalysisPoint(point);
		showAnalyzingPoint(input.getName());

		BasinModel basin = getBasin();
		// The point's name must match a basin element; its upstream elements become the run's
		// subbasins and the set used for every later step.
		BasinElement element = basin.getElement(input.getName());
		List<BasinElement> selected = basin.getUpstreamElements(element);
		input.setElements(selected);
		setSubbasins(selected);

		ParameterValue drainArea = element.getDrainageArea();
		// The drainage area must be defined and greater than zero; otherwise control falls through
		// to error 15404 and a ModelException.
		if (drainArea.isDefined() && !(drainArea.getQuantity().value() <= 0)) {

			ErrorProcessor.notifyError(15407, new Object[] { element.getName() }, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

			MeteorologicModel met = getMet();
			PrecipitationMethod methodImpl = met.getPrecipitationMethod();
			// Only a hypothetical storm using the precipitation-frequency grid pattern gets a
			// computation point, built at the point's location.
			if (methodImpl instanceof HypotheticalStorm) {
				var storm = (HypotheticalStorm) methodImpl;
				var method = storm.getPrecipMethod();
				if (method.equals(PatternRequirement.PRECIP_FREQ_GRID)) {
					storm.setComputationPoint(new BasinElement(getAnalysis().getBasinModel(), input.getLocation()));
				}
			}
			ParameterValue area = new ParameterValue(drainArea);

			ZonedDateTime timestamp = context.getRunTime();
			// The variant stamps output with the analysis run time and uses the point's output
			// name as the DSS F part.
			RunVariant variant = new RunVariant();
			variant.setDataVariantName("");
			variant.setDataVariantName("");
			variant.setExecutionDateTime(timestamp);
			variant.setOutputFPart(input.getOutputName());
			setCurrentName(input.getOutputName());
			// Order matters here: the run is prepared, element reference times are read from the
			// store, and progress is sized before any compute.
			prepareRun();
			updateResults(input, selected);
			processBasins(selected);

			// If the method does not accept the area, only warning 15406 is posted and the compute
			// still goes ahead.
			if (methodImpl.accepts(area)) {

				Object[] parameters = new Object[3];
				parameters[0] = input.getName();
				ParameterValue method = new ParameterValue(area);
				method.setUnits(2);

				// A met unit system of 2 reports the converted area with "sq.km."; any other value
				// uses the English value with "sq.mi.".
				if (met.getUnitSystem() == 2) {
					parameters[1] = method.getMetricValue().toString();
					parameters[2] = "sq.km.";
				} else {
					parameters[1] = method.getEnglishValue().toString();
					parameters[2] = "sq.mi.";
				}

				postMessage(15405, parameters, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			} else {
				postMessage(15406, new Object[] { input.getName() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}

			showStatus(Messages.getString("AN_Analyzing_Precip_L"));
			analyzePrecip(variant);

			// Saved so that each extra pass restarts the primary count from the same value instead
			// of accumulating.
			final int previous = getComputeKind().getPrimaryCount();
			setStepCount(1);
			// repeat the basin compute while the basin model asks for another pass
			while (true) {
				// Only the second pass of a basin with reservoirs is labelled as the unregulated
				// compute.
				if (getStepCount() == 2 && basin.hasReservoirs()) {
					showStatus(Messages.getString("AN_Analyzing_Unregulated_L"));
				} else {
					showStatus(Messages.getString("AN_Analyzing_Basin_L"));
				}
				TimeWindow timeWindow = getSpecification().getTimeWindow();
				LocalDateTime startTime = timeWindow.getStart();
				LocalDateTime endTime = timeWindow.getEnd();
				// Each pass reinitializes the basin, resets its window and prepares it, then
				// applyLimits performs the compute.
				basin.initializeRun(selected, isSkipRun(), startTime, false, variant);
				setWindow(startTime, endTime);
				basin.prepareCompute(selected);
				applyLimits(variant);
				if (basin.needsAnotherPass(selected)) {
					incrementStepCount();
					getComputeKind().setPrimaryCount(previous);
				} else {
					break;
				}
			} // while
			saveElement(input);
			input.release();
			return;
		}
		ErrorProcessor.notifyError(15404, new Object[] { element.getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		throw new ModelException(ErrorProcessor.getMessage(15404, new Object[] { element.getName() }));
	}


	/**
	 * Fails with 15251 when a snow method is set, the temperature method is invalid and the
	 * subbasins use snow. Precipitation is computed when the method type is not skippable, the met
	 * model requires it, or the subbasins use it. If there are subbasins, NONE_PRECIP fails with
	 * 15252; with no subbasins only note 15253 is posted.
	 */
	private void analyzePrecip(RunVariant variant) {
		MeteorologicModel met = getMet();
		ComputeSpecification run = getSpecification();
		List<BasinElement> subtype = BasinFilter.filter(getSubbasins(), ElementType.SUBBASIN);
		if (met.getSnowMethod().equals(SnowMethod.NONE) || met.getTemperatureMethod().isValid() || !BasinFilter.usesSnow(subtype)) {
			if (!met.getPrecipMethodType().isSkippable() || met.isPrecipRequired() || BasinFilter.usesPrecipitation(subtype)) {
				if (subtype.size() > 0) {
					if (met.getPrecipMethodType().equals(PrecipMethodType.NONE_PRECIP)) {
						postMessage(15252, new Object[] { getBasin().name(), met.name() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						throw new ModelException(SimulationMessageProcessor.getMessage(15252, new Object[] { getBasin().name(), met.name() }));
					}
					TimeWindow window = run.getTimeWindow();
					setMetWindow(window.getStart(), window.getEnd());
					met.compute(subtype, isSkipRun(), variant);
				} else {
					if (!met.getPrecipMethodType().equals(PrecipMethodType.NONE_PRECIP)) {
						postMessage(15253, new Object[] { met.name(), getBasin().name() }, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
					}
				}
			}
		} else {
			postMessage(15251, new Object[] { met.name(), getBasin().name() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException(SimulationMessageProcessor.getMessage(15251, new Object[] { met.name(), getBasin().name() }));
		}
	}


	/**
	 * In THRESHOLD mode each enabled limit takes the run's single threshold value. A disabled
	 * limit, or any other mode, sets the lowest float value, which every result exceeds. A
	 * negative return from the basin compute aborts the point with a ModelException.
	 */
	private void applyLimits(RunVariant variant) {
		BasinModel basin = getBasin();
		ComputeSpecification run = getSpecification();
		if (run.getComputeMode().equals(ComputeMode.THRESHOLD)) {

			if (run.isPrimaryLimitEnabled()) {
				basin.setPrimaryLimit((float) run.getThreshold().value());
			} else {
				basin.setPrimaryLimit(-Float.MAX_VALUE);
			}

			if (run.isSecondaryLimitEnabled()) {
				basin.setSecondaryLimit((float) run.getThreshold().value());
			} else {
				basin.setSecondaryLimit(-Float.MAX_VALUE);
			}

		} else {
			basin.setPrimaryLimit(-Float.MAX_VALUE);
			basin.setSecondaryLimit(-Float.MAX_VALUE);
		}

		List<BasinElement> subbasins = getSubbasins();
		basin.updateLimits(subbasins);

		if (basin.compute(subbasins, isSkipRun(), variant) < 0) {
			throw new ModelException();
		}
	}


	/**
	 * The analysis's DSS store serves both roles: reference times are read from it, and point
	 * results are written and flushed to it.
	 */
	protected DssDataStore getStore2() {
		return getAnalysis().getDssStore();
	}


	private void saveElement(AnalysisPoint input) {
		DssDataStore output = getStore2();
		output.write(input, getLastTime());
	}


	@Override
	public void writeResults() {
		DssDataStore output = getStore2();
		output.flush();
	}


	/**
	 * Each selected element's reference time is looked up by the pair of point name and element
	 * name.
	 */
	protected void updateResults(AnalysisPoint input, List<BasinElement> selected) {
		String pointName = input.getName();
		DssDataStore reader = getStore2();
		for (BasinElement element : selected) {
			element.setReferenceTime(reader.getTime(pointName, element.getName()));
		}
	}


	@Override
	public ZonedDateTime parseTime(String dateTimeString) {
		return getStore2().getTime(currentElement.getName(), dateTimeString);
	}

}
