package hms.model.sampling;

import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.ModelOption;
import hms.model.Parameter;
import hms.model.Project;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxy;
import hms.model.basin.baseflow.LinearReservoirParameter;
import hms.model.basin.baseflow.RecessionParameter;
import hms.model.basin.reach.ReachParameter;
import hms.model.basin.reach.ReachParameterFactory;
import hms.model.basin.snow.SnowStateVariable;
import hms.model.basin.storage.ElementParameter;
import hms.model.basin.storage.ElementParameterFactory;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.project.AbstractComputeRun;
import hms.model.project.SimulationRun;
import hms.util.ParameterLine;
import hms.util.HecTimeConverter;

import java.io.PrintWriter;
import java.util.List;

/**
 * This sampling method takes values from the time series results of
 * another simulation run.
 */
public class TimeSeriesMethod extends SamplingMethod {

	/**
	 * Constructs a new time series method.
	 * 
	 * @param owner The AnalysisVariable that owns this sampling method.
	 */
	public TimeSeriesMethod(AnalysisVariable owner) {
		super(owner);

	}

	/**
	 * Returns the type of this sampling method (TIME_SERIES).
	 * 
	 * @return SamplingMethodType.TIME_SERIES.
	 */
	@Override
	public SamplingMethodType getType() {
		return SamplingMethodType.TIME_SERIES;
	}

	/**
	 * Returns the next sampled value for an index. Since this is not a
	 * container for a random variable, it will return the current value
	 * associated with the parameter.
	 * 
	 * @param idx The index to sample.
	 * @param r   The current compute run that needs a value.
	 * 
	 * @return The sampled value associated with the index.
	 */
	@Override
	public String sampleValue(int idx, AbstractComputeRun r) {
		// Returns the source run's value at this run's start time for the same element and
		// parameter. idx appears only in the error message.
		AnalysisVariable av = getContext();
		Parameter<?> p = av.getParameter();

		String name = av.getTargetName();
		BasinElement be = av.findBasinElement(name);

		// Get a series descriptor for the time series we're sampling from.
		SeriesDescriptor sd = be.getSeriesDescriptor(p);

		// Fetch the series from the source run.
		HmsTimeSeries data = DataStore.getRunManager().getElement(getRunOptions().getSimulationRunName(),
				be.getName(), true).getSeries(sd);

		// Apply a hydrologic band transformation if needed.
		if (p.getBand() > 0) {
			// Only snow state variables are stored per band. Other banded parameters keep the
			// unbanded series.
			data = applyBand(data, p);
		}
		
		// Get the start time of the simulation.
		HecTime now = HecTimeConverter.localToHecTime(r.getStartTime());

		// Attempt to get a value at the start time from the source, and
		// return if successful.
		HecDouble value = new HecDouble();

		// Any exception while reading is treated as an undefined value and reported below instead
		// of propagating.
		try {
			data.valueAt(now, value);
			if (value.isDefined()) {
				// Percent and ratio parameters are converted from the raw stored amount before
				// returning.
				applyInitialCondition(value, p, be);

				// Return the value.
				return value.toString();
			}
		} catch (Exception ex) {
			value.setUndefined();
		}

		if (!value.isDefined()) {

			Object[] args = { p.getLabel(false), name, now.date(), idx };

			ErrorProcessor.notifyError(100155, 
					args,
					ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}

		// An empty string signals failure, and the error has already been reported.
		return ""; //$NON-NLS-1$
	}

	/**
	 * Applies a band transformation to a time series path.
	 * 
	 * @param data The non-projected time series data.
	 * @param p The correctly banded parameter object.
	 * 
	 * @return The projected time series.
	 */
	private HmsTimeSeries applyBand(HmsTimeSeries data, Parameter<?> p) {
		// Snow state series are stored per band.
		DSSPathname path = new DSSPathname(data.getPathname());
		if (p.getKind() instanceof SnowStateVariable) {
			int band = p.getBand();
			// For example, a B part "SUB-A" with band 2 becomes "SUB-A-Band 2".
			String ssB = path.bPart() + "-Band " + band; 
			path.setBPart(ssB);
			// A new series carries the banded path, and the input series keeps its own path.
			HmsTimeSeries bandData = new HmsTimeSeries(data, false);
			bandData.setPathname(path.toString());
			return bandData;
		}
		return data;
	}

	/**
	 * Applies an initial condition conversion to a given sampled value.
	 * 
	 * @param value The raw value of the time series.
	 * @param p The parameter being set.
	 * @param element The element to which the parameter being sampled belongs.
	 */
	private void applyInitialCondition(HecDouble value, Parameter<?> p, BasinElement element) {
		// Storage amounts become a percent of the storage capacity.
		if (p.getKind() == ElementParameter.INITIAL_STORAGE_PERCENT) {
			Parameter<?> capacity = ElementParameterFactory.create(ElementParameter.STORAGE_CAPACITY.getKey(), element.getMethod());
			ParameterValue pv = element.getParameterValue(capacity);
			if (pv.value() > 0.) {
				// This is the percent of capacity, capped at 100. 30 of 120 gives 25, and 150 of
				// 100 gives 100.
				value.set( Math.min( (value.value() / pv.value()), 1d ) * 100.);
			} else {
				// No capacity so no water.
				value.set(0.);
			}
		} else if (p.getKind() == ReachParameter.INITIAL_STORAGE_PERCENT) {
			Parameter<?> capacity = ReachParameterFactory.create(ReachParameter.STORAGE_CAPACITY.getKey(), element.getMethod());
			ParameterValue pv = element.getParameterValue(capacity);
			if (pv.value() > 0.) {
				value.set( Math.min( (value.value() / pv.value()), 1d ) * 100.);
			} else {
				// No capacity so no water.
				value.set(0.);
			}
		}
		else if (p.getKind() instanceof LinearReservoirParameter) {
			LinearReservoirParameter gw = (LinearReservoirParameter) p.getKind();
			// Other groundwater parameters pass through unchanged.
			if (gw == LinearReservoirParameter.GW1_INITIAL_FLOW_RATIO || 
					gw == LinearReservoirParameter.GW2_INITIAL_FLOW_RATIO ||
					gw == LinearReservoirParameter.GW3_INITIAL_FLOW_RATIO) {
				
				// Divide the flow by the element's area to get a flow per area.
				double dTemp = element.getArea().value();
				// This is the flow per unit area, so 5 over 20 gives 0.25. With zero or
				// negative area the raw flow is kept.
				if (dTemp > 0.)
					value.set(value.value() / dTemp);
			}
		} else if (p.getKind() instanceof RecessionParameter) {
			RecessionParameter rec = (RecessionParameter) p.getKind();
			if (rec == RecessionParameter.INITIAL_FLOW_RATIO) {
				
				// Divide the flow by the element's area to get a flow per area.
				double dTemp = element.getArea().value();
				// Same rule as the groundwater ratios: a non-positive area keeps the raw flow.
				if (dTemp > 0.)
					value.set(value.value() / dTemp);
			}
		}
	}
	
	/**
	 * Parses records from the global editor for the time series method.
	 * 
	 * @param cache The list of parameter lines.
	 */
	@Override
	public void parseRecords(List<ParameterLine> cache) {
		// Iterate and parse any known keywords.
		for (ParameterLine line : cache) {
			if (line.done)
				continue;

			// Only the end marker is consumed. This method has no keywords of its own, so other
			// lines stay unmarked.
			if (line.key.equalsIgnoreCase("EndSamplingMethod")) { //$NON-NLS-1$
				line.done = true;
				break;
			}
		}		
	}
	
	/**
	 * Writes the sampling method configuration to a stream in a standard form 
	 * for program saving.
	 * 
	 * @param out The stream to write to.
	 */
	@Override
	public void write(PrintWriter out) {
		out.println();
		out.println("     Sampling Method: " + getType()); //$NON-NLS-1$
		out.println("     End Sampling Method:"); //$NON-NLS-1$
	}

	/**
	 * This method keeps no state that depends on the count.
	 */
	@Override
	public void setCount(int cnt) {
		
	}

	/**
	 * Validates the sampling method's configuration.  In this implementation,
	 * it checks to see that:
	 * <ol>
	 * <li>The unit type of the analysis variable is derived.</li>
	 * <li>A source run is specified and has data.</li>
	 * <li>The element and parameter exist in the source run's basin model.</li>
	 * </ol>
	 * 
	 * @return Count of errors.
	 */
	@Override
	public int validate() {
		int errors = 0;

		// Handle the lightweight checks first
		ModelOption unit = getContext().getUnitType();
		// A unit-type error does not stop the source-run checks, so all problems are reported in
		// one pass.
		if (!unit.isDerived()) {
			ErrorProcessor.notifyError(100151, 
					new Object[] {unit.getDisplayName(true), getRunOptions().getName()},
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		// Now check the source run.
		String runName = getRunOptions().getSimulationRunName();
		if (runName == null || runName.isBlank()) {
			ErrorProcessor.notifyError(100150, 
					new Object[] { getRunOptions().getName() },
					ErrorLevel.ERROR, 
					ErrorDestination.DISPLAYLIST);
			errors++;
		} else {
			if (DataStore.getProject().getRunManager().getRun(runName) == null) {
				ErrorProcessor.notifyError(100152, 
						new Object[] {runName},
						ErrorLevel.ERROR, 
						ErrorDestination.DISPLAYLIST);
				errors++;
			} else {
				// Before checking the element, load the basin model of the run.
				Project project = DataStore.getProject();
	
				SimulationRun run = project.getRunManager().getRun(runName);
	
				// When the run is not in the run manager, the element checks are skipped and no
				// error is added.
				if (run != null) {
					// Get the name for this basin and use it in setup.
					String bn = run.getBasinName();
	
					BasinProxy proxy = project.getBasinProxy(bn);
					// The basin model is loaded through the proxy and released at the end of this
					// block. Code placed between must not return early, or the release is skipped.
					BasinModel bm = proxy.acquire();
	
					AnalysisVariable av = getContext();
					String name = av.getTargetName();
	
					BasinElement element = bm.getElement(name);
					if (element == null) {
						ErrorProcessor.notifyError(100153, 
								new Object[] { name, bn }, 
								ErrorLevel.ERROR,
								ErrorDestination.DISPLAYLIST);
						errors++;
					} else {
						Parameter<?> match = av.getParameter();
						boolean isParamAvail = false;
						
						for (Parameter<?> elemParam : element.getParameters()) {
							// Kind is compared by identity and the band must match too, so the
							// same parameter on another band counts as unavailable.
							if (elemParam.getKind() == match.getKind() && 
									elemParam.getBand() == match.getBand()) {
								isParamAvail = true;
								break;
							}
						}
						
						if (!isParamAvail) {
							ErrorProcessor.notifyError(100154, 
									new Object[] { match.getLabel(true), name, bn }, 
									ErrorLevel.ERROR,
									ErrorDestination.DISPLAYLIST);
							errors++;
						}
					}
	
					// Force release on data model.
					proxy.release();
				}
			}
		}
		
		return errors;
	}
}
