package hms.model.data.results;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.stringContainer;

import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.erosion.GrainClassValues;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.ConcentrationStore;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.objective.ObjectiveFunction;
import hms.model.objective.ObjectiveType;
import hms.model.project.AbstractComputeRun;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The summary results of a basin element over a compute: the statistics of the element's outflow,
 * and in subclasses those of its other series, are gathered while the compute runs and listed when
 * it ends. A pass may be unregulated, as a diversion computes the flow it would carry without its
 * structures; its outflow goes to the unregulated statistics.
 */
public abstract class BasinResults {

	/**
	 * The statistics that compare the outflow with the observed flow, by the objective function
	 * that gives each; listed in the objective functions' order.
	 */
	private static final Map<ObjectiveType, SummaryStatistic> COMPARISONS = new EnumMap<>(Map.of(
			ObjectiveType.NASH_SUTCLIFFE, SummaryStatistic.OBSERVED_FLOW_NASH_SUTCLIFFE,
			ObjectiveType.PERCENT_BIAS, SummaryStatistic.OBSERVED_FLOW_PERCENT_BIAS,
			ObjectiveType.RMSE_STANDARD_DEVIATION, SummaryStatistic.OBSERVED_FLOW_RMSE_STDEV,
			ObjectiveType.COEFFICIENT_OF_DETERMINATION, SummaryStatistic.OBSERVED_FLOW_COEFF_DETERMINATION,
			ObjectiveType.MODIFIED_KLING_GUPTA, SummaryStatistic.OBSERVED_FLOW_MODIFIED_KLING_GUPTA,
			ObjectiveType.CORRELATION_COEFFICIENT, SummaryStatistic.OBSERVED_FLOW_CORRELATION_COEFFICIENT,
			ObjectiveType.BIAS_RATIO, SummaryStatistic.OBSERVED_FLOW_BIAS_RATIO,
			ObjectiveType.VARIABILITY_RATIO, SummaryStatistic.OBSERVED_FLOW_VARIABILITY_RATIO));

	/**
	 * The statistics of the sediment load an element passes on, by grain class: the load over the
	 * steps computed and the largest load of a step.
	 */
	private static final Map<GrainSizeGroup, List<SummaryStatistic>> SEDIMENT_LOADS = new EnumMap<>(Map.of(
			GrainSizeGroup.CLAY, List.of(SummaryStatistic.SEDIMENT_LOAD_CLAY, SummaryStatistic.SEDIMENT_LOAD_CLAY_MAXIMUM),
			GrainSizeGroup.SILT, List.of(SummaryStatistic.SEDIMENT_LOAD_SILT, SummaryStatistic.SEDIMENT_LOAD_SILT_MAXIMUM),
			GrainSizeGroup.SAND, List.of(SummaryStatistic.SEDIMENT_LOAD_SAND, SummaryStatistic.SEDIMENT_LOAD_SAND_MAXIMUM),
			GrainSizeGroup.GRAVEL, List.of(SummaryStatistic.SEDIMENT_LOAD_GRAVEL,
					SummaryStatistic.SEDIMENT_LOAD_GRAVEL_MAXIMUM)));

	private final BasinElement element;
	private final LocalDateTime startTime;
	private final int intervalMinutes;
	private boolean active = true;
	private boolean unregulated;
	/**
	 * The outflow at the window's start and at the end of each step, in cubic metres per second,
	 * as the compute runs in SI units.
	 */
	private final FlowStatistics outflow;
	/** The outflow of the unregulated pass, from the window's start. */
	private final FlowStatistics unregulatedOutflow;
	/**
	 * The flow arriving at the element, from the window's start, for an element with elements
	 * upstream.
	 */
	private final FlowStatistics inflow;
	/** The outflow of each step, kept to be compared with the observed flow of the step. */
	private final List<Double> outflowValues = new ArrayList<>();
	/** The inflow of each step, kept to be compared with an observed inflow. */
	private final List<Double> inflowValues = new ArrayList<>();

	/**
	 * @param element the element the results are of
	 * @param startTime the start of the compute
	 * @param intervalMinutes the compute's interval
	 */
	protected BasinResults(BasinElement element, LocalDateTime startTime, int intervalMinutes) {
		this.element = element;
		this.startTime = startTime;
		this.intervalMinutes = intervalMinutes;
		// The flows at the window's start come first, so that the volumes cover the first
		// interval; a step's value is stamped with the step's end.
		this.outflow = new FlowStatistics(startTime, intervalMinutes);
		this.unregulatedOutflow = new FlowStatistics(startTime, intervalMinutes);
		this.inflow = new FlowStatistics(startTime, intervalMinutes);
	}

	/** @return the element the results are of */
	public BasinElement getElement() {
		return element;
	}

	/** @return the element the results are of */
	public BasinElement getBasinElement() {
		return element;
	}

	/** @return the element the results are of */
	public BasinElement getModeledElement() {
		return element;
	}

	/** @return the start of the compute */
	public LocalDateTime getStartTime() {
		return startTime;
	}

	/** @return the compute's interval, in minutes */
	public int getIntervalMinutes() {
		return intervalMinutes;
	}

	/** @return true when the pass being computed is unregulated */
	public boolean isUnregulated() {
		return unregulated;
	}

	/** @param value true when the pass being computed is unregulated */
	public void setUnregulated(boolean value) {
		unregulated = value;
	}

	/** @return true while the results gather values */
	public boolean isActive() {
		return active;
	}

	/**
	 * Starts or stops gathering values; subclasses drop what they gathered when stopped.
	 *
	 * @param value true to gather values
	 */
	public void setActive(boolean value) {
		active = value;
		if (!value) {
			outflow.reset();
			unregulatedOutflow.reset();
			inflow.reset();
			outflowValues.clear();
			inflowValues.clear();
		}
	}

	/**
	 * Takes the element's outflow at the end of a step, as the compute leaves it; the outflow of
	 * an unregulated pass goes to the unregulated statistics. Nothing is taken while inactive.
	 *
	 * @param value the outflow, in cubic metres per second
	 */
	public void addOutflow(double value) {
		if (active) {
			(unregulated ? unregulatedOutflow : outflow).addValue(value);
			if (!unregulated) {
				outflowValues.add(value);
			}
		}
	}

	/**
	 * Takes the element's outflow at the window's start, ahead of that of the first step, so that
	 * the volume covers the first interval; it is not compared with an observed flow, which is
	 * compared from the first step's end. Nothing is taken while inactive.
	 *
	 * @param value the outflow, in cubic metres per second
	 */
	public void addStartOutflow(double value) {
		if (active) {
			(unregulated ? unregulatedOutflow : outflow).addValue(value);
		}
	}

	/**
	 * Takes the flow arriving at the element at the window's start, as
	 * {@link #addStartOutflow(double)} takes the outflow; that of an unregulated pass is not taken.
	 *
	 * @param value the inflow, in cubic metres per second
	 */
	public void addStartInflow(double value) {
		if (active && !unregulated) {
			inflow.addValue(value);
		}
	}

	/**
	 * Takes the flow arriving at the element at the end of a step, as the element sums it; that of
	 * an unregulated pass is not taken. Nothing is taken while inactive.
	 *
	 * @param value the inflow, in cubic metres per second
	 */
	public void addInflow(double value) {
		if (active && !unregulated) {
			inflow.addValue(value);
			inflowValues.add(value);
		}
	}

	/** @param value true to gather values, as {@link #setActive(boolean)} */
	public void onActiveChange(boolean value) {
		setActive(value);
	}

	/** @param value true to gather values, as {@link #setActive(boolean)} */
	public void setRecording(boolean value) {
		setActive(value);
	}

	/**
	 * The statistics gathered: those of the outflow, the unregulated outflow and the inflow, each
	 * once it has a value, then those of the observed flow, in SI units. Subclasses add theirs to
	 * the list.
	 *
	 * @return a new list
	 */
	public List<StatisticValue> getResults() {
		List<StatisticValue> result = new ArrayList<>();
		addFlowStatistics(result, outflow, SummaryStatistic.OUTFLOW_MINIMUM, SummaryStatistic.OUTFLOW_MINIMUM_TIME,
				SummaryStatistic.OUTFLOW_MAXIMUM, SummaryStatistic.OUTFLOW_MAXIMUM_TIME,
				SummaryStatistic.OUTFLOW_VOLUME, SummaryStatistic.OUTFLOW_DEPTH, SummaryStatistic.OUTFLOW_AVERAGE);
		addFlowStatistics(result, unregulatedOutflow, SummaryStatistic.UNREGULATED_OUTFLOW_MINIMUM,
				SummaryStatistic.UNREGULATED_OUTFLOW_MINIMUM_TIME, SummaryStatistic.UNREGULATED_OUTFLOW_MAXIMUM,
				SummaryStatistic.UNREGULATED_OUTFLOW_MAXIMUM_TIME, SummaryStatistic.UNREGULATED_OUTFLOW_VOLUME,
				SummaryStatistic.UNREGULATED_OUTFLOW_DEPTH, SummaryStatistic.UNREGULATED_OUTFLOW_AVERAGE);
		addFlowStatistics(result, inflow, SummaryStatistic.INFLOW_MINIMUM, SummaryStatistic.INFLOW_MINIMUM_TIME,
				SummaryStatistic.INFLOW_MAXIMUM, SummaryStatistic.INFLOW_MAXIMUM_TIME, SummaryStatistic.INFLOW_VOLUME,
				SummaryStatistic.INFLOW_DEPTH, SummaryStatistic.INFLOW_AVERAGE);
		addObservedStatistics(result);
		addSedimentStatistics(result);
		return result;
	}

	/**
	 * Adds the sediment load the element passed on over the steps computed and the largest load of
	 * a step, in tonnes, for each grain class that has statistics of its own and then for all
	 * classes together; none for an element that passed no sediment on.
	 */
	private void addSedimentStatistics(List<StatisticValue> result) {
		ConcentrationStore store = element.getSedimentOutflowStore();
		AbstractComputeRun run = element.getComputeRun();
		if (run == null || store.getCount() == 0) {
			return;
		}
		// The classes' loads and then their total, each summed and its largest step kept.
		double[] totals = new double[store.getCount() + 1];
		double[] maxima = new double[totals.length];
		GrainClassValues grid = null;
		TimeStep step = TimeStep.first(run);
		for (int i = 0; i < run.getStepTotal(); i++, step = step.next()) {
			grid = store.getValues(step);
			double sum = 0.0;
			for (int k = 0; k < grid.size(); k++) {
				sum += grid.get(k);
				tally(totals, maxima, k, grid.get(k));
			}
			tally(totals, maxima, grid.size(), sum);
		}
		for (int k = 0; grid != null && k < totals.length; k++) {
			List<SummaryStatistic> kinds = k < grid.size() ? SEDIMENT_LOADS.get(grid.getProfile().getElement(k).getKind())
					: List.of(SummaryStatistic.SEDIMENT_LOAD_TOTAL, SummaryStatistic.SEDIMENT_LOAD_TOTAL_MAXIMUM);
			if (kinds != null) {
				result.add(new StatisticValue(kinds.get(0), new HecDouble(totals[k]), "TONNES"));
				result.add(new StatisticValue(kinds.get(1), new HecDouble(maxima[k]), "TONNES"));
			}
		}
	}

	/**
	 * Adds a step's load to the sum of its class and keeps the largest.
	 */
	private static void tally(double[] totals, double[] maxima, int index, double load) {
		totals[index] += load;
		maxima[index] = Math.max(maxima[index], load);
	}

	/**
	 * Adds the statistics of the element's observed flow over the steps computed, and those that
	 * compare the outflow with it, when the element has a flow gage with values there. A comparison
	 * the values leave undefined, such as a correlation with a constant flow, is left out.
	 */
	private void addObservedStatistics(List<StatisticValue> result) {
		SeriesRecord gage = element.hasObservedFlow()
				? DataStore.getGageStore().findGage(element.getObservedFlowGage(), GageType.FLOW_GAGE) : null;
		if (gage == null || outflowValues.isEmpty()) {
			return;
		}
		// The gage is read in SI units from the window's start, as the outflow's statistics were
		// taken; the outflow of each step is compared with it from the first step's end.
		double[] observed = observedValues(element.getObservedFlowGage(), GageType.FLOW_GAGE, 2);
		if (observed.length < 2) {
			return;
		}
		double[] simulated = outflowValues.stream().mapToDouble(Double::doubleValue).toArray();
		FlowStatistics observedFlow = new FlowStatistics(startTime, intervalMinutes);
		observedFlow.addValues(observed);
		addFlowStatistics(result, observedFlow, SummaryStatistic.OBSERVED_FLOW_MINIMUM,
				SummaryStatistic.OBSERVED_FLOW_MINIMUM_TIME, SummaryStatistic.OBSERVED_FLOW_MAXIMUM,
				SummaryStatistic.OBSERVED_FLOW_MAXIMUM_TIME, SummaryStatistic.OBSERVED_FLOW_VOLUME,
				SummaryStatistic.OBSERVED_FLOW_DEPTH, SummaryStatistic.OBSERVED_FLOW_AVERAGE);
		addComparisons(result, simulated, Arrays.copyOfRange(observed, 1, observed.length), COMPARISONS);
	}

	/**
	 * Adds the statistics that compare a simulated series with an observed one over the steps
	 * that both hold, by the objective function that gives each; a comparison the values leave
	 * undefined, such as a correlation with a constant series, is left out.
	 *
	 * @param simulated the simulated values, in the units of the observed ones
	 * @param comparisons the statistic of each objective function
	 */
	protected static void addComparisons(List<StatisticValue> result, double[] simulated, double[] observed,
			Map<ObjectiveType, SummaryStatistic> comparisons) {
		int count = Math.min(simulated.length, observed.length);
		if (count < 1) {
			return;
		}
		double[] computed = Arrays.copyOf(simulated, count);
		double[] gaged = Arrays.copyOf(observed, count);
		for (Map.Entry<ObjectiveType, SummaryStatistic> comparison : comparisons.entrySet()) {
			double value = ObjectiveFunction.create(comparison.getKey()).evaluate(computed, gaged).getFirstValue();
			if (Double.isFinite(value) && value != -Float.MAX_VALUE) {
				result.add(new StatisticValue(comparison.getValue(), new HecDouble(value), ""));
			}
		}
	}

	/**
	 * Gives values that the compute took in SI units in their English counterparts, the units in
	 * which {@link #observedValues} reads a gage, so that the two can be compared.
	 *
	 * @param values the values, kept in a list as the compute gave them
	 * @param units the SI units of the values, such as "1000 M3"
	 * @return a new array
	 */
	protected static double[] inEnglishUnits(List<Double> values, String units) {
		double[] result = values.stream().mapToDouble(Double::doubleValue).toArray();
		stringContainer label = new stringContainer();
		label.string = units;
		HecDataConversion.convertUnits(result, result.length, 2, 1, label);
		return result;
	}

	/** @return the inflow of each step taken, in cubic metres per second */
	protected List<Double> getInflowValues() {
		return inflowValues;
	}

	/**
	 * Reads one of the element's observed gages at the start of the compute and at the end of each
	 * step computed, as the trackers of the subclasses, which count their steps from the start,
	 * take a whole record.
	 *
	 * @param unitSystem 1 for English units, 2 for SI
	 * @return the values, none when the gage is not found or no step was computed
	 */
	protected double[] observedValues(String gageName, GageType type, int unitSystem) {
		SeriesRecord gage = DataStore.getGageStore().findGage(gageName, type);
		doubleArrayContainer values = new doubleArrayContainer();
		int count = gage == null || outflowValues.isEmpty() ? 0 : gage.getSource().fetchValues(startTime,
				startTime.plusMinutes((long) outflowValues.size() * intervalMinutes), intervalMinutes, null,
				unitSystem, values);
		return count < 1 ? new double[0] : Arrays.copyOf(values.array, count);
	}

	/**
	 * Adds the statistics of a flow, once it has a value. The depth is the volume spread over the
	 * area draining to the element, and is left out when that area is not known.
	 */
	private void addFlowStatistics(List<StatisticValue> result, FlowStatistics flow, SummaryStatistic minimum,
			SummaryStatistic minimumTime, SummaryStatistic maximum, SummaryStatistic maximumTime,
			SummaryStatistic volume, SummaryStatistic depth, SummaryStatistic average) {
		if (!flow.isComplete()) {
			return;
		}
		result.add(new StatisticValue(minimum, new HecDouble(flow.getMin()), "M3/S"));
		result.add(new StatisticValue(minimumTime, flow.getTimeOfMin(), ""));
		result.add(new StatisticValue(maximum, new HecDouble(flow.getMax()), "M3/S"));
		result.add(new StatisticValue(maximumTime, flow.getTimeOfMax(), ""));
		result.add(new StatisticValue(volume, new HecDouble(flow.getVolume()), "M3"));
		ParameterValue area = element.getDrainageArea();
		if (area != null && area.isSpecified() && area.getSquareKilometers().value() > 0.0) {
			// Cubic metres over square kilometres over 1000 gives millimetres: 50,000 M3 on 2 KM2
			// is 25 MM.
			HecDouble value = new HecDouble(flow.getVolume());
			value.divide(area.getSquareKilometers().value());
			value.divide(1000.0);
			result.add(new StatisticValue(depth, value, "MM"));
		}
		result.add(new StatisticValue(average, new HecDouble(flow.getAverage()), "M3/S"));
	}

	/** @return the statistics gathered, as {@link #getResults()} */
	public List<StatisticValue> buildStatistics() {
		return getResults();
	}

	/** @return the statistics gathered, with those a subclass builds, as {@link #buildStatistics()} */
	public List<StatisticValue> getOutputs() {
		return buildStatistics();
	}
}
