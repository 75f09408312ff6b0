/*
 * Routes inflow through a reach with an explicit kinematic wave scheme over a row of points whose
 * flow areas live in ReachParameters. Before each call to route, the caller supplies the
 * interval's start and end values through setFlow and setDepth, and the start time must already be
 * set. route repeats advanceStep until the sub-step end reaches the interval end, then
 * interpolates outflow and volume within the last sub-step. Each sub-step takes its length from
 * computeTimeStep, updates the areas point by point and subtracts channel loss found by
 * iterateOutflow. RouteState carries sub-step time, outflow and volume from one call to the next.
 */
package hms.model.basin.routing;

import hec.heclib.dss.HecDataConversion;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.ReachElement;
import hms.model.basin.channelloss.ChannelLoss;
import hms.model.basin.transform.KinematicParameters;
import hms.model.data.DataPaths;
import hms.model.data.results.StatisticValue;
import hms.model.data.results.SummaryStatistic;

import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

/**
 * Kinematic wave routing of flow through a reach.
 */
public class KinematicWaveReach implements ReachRouting
{
	/**
	 * Supplies segment length, alpha, exponent and the area array; advanceStep writes updated
	 * areas back here, so it must be set before route.
	 */
	private ReachParameters parameters;
	/**
	 * Null when built through the public constructor; then stage, derived flow, observer
	 * hydrographs and the balance report are all skipped.
	 */
	private final KinematicWaveRouting basin;
	private LocalDateTime startTime;
	private ChannelLoss storageRelation;
	private RoutingObserver observer = null;
	private final RouteState state;
	private int stepMinute;
	private double stepStartSeconds;
	private double flowStart;
	private double endSeconds;
	private double flowEnd;
	private double depthStart;
	private double depthEnd;
	private double outflow;

	public KinematicWaveReach(KinematicParameters parameters)
	{
		basin = null;
		state = new RouteState();
	}

	protected KinematicWaveReach(KinematicWaveRouting basin)
	{
		this.basin = basin;
		state = new RouteState();
	}

	/**
	 * Only the times are cleared; the last sub-step's outflow and volume stay and become the next
	 * start values.
	 */
	protected void reset()
	{
		state.startTime = 0.0;
		state.endTime = 0.0;
	}

	/**
	 * Perform routing of this value.
	 *
	 * @param u current time
	 */
	@Override
	public void route(TimeStep u)
	{
		RoutingObserver observer = getObserver();
		if (observer != null)
		{
			observer.startStep();
		}

		stepMinute = u.getIntervalMinutes();
		
		// Elapsed seconds from the start time to this interval's end; for example, start 00:00
		// with u at 01:00 and a 60-minute interval gives 3600 here and 0 for stepStartSeconds.
		double seconds = getStartTime().until(u.getTime(), ChronoUnit.SECONDS);
		endSeconds = seconds;
		stepStartSeconds = seconds - u.getIntervalMinutes() * 60;

		// computeTimeStep never returns more than the remaining time, so the sub-steps land on the
		// interval end, and the 0.0001 s tolerance stops a near-zero extra step caused by
		// rounding.
		while (state.endTime + 0.0001 < seconds)
		{
			advanceStep(seconds, state);
		}

		double frac = (seconds - state.startTime) / (state.endTime - state.startTime);
		// This local shadows the field; the stage and derived-flow lines below use it.
		double outflow = frac * (state.endOutflow - state.startOutflow) + state.startOutflow;

		setOutflow(outflow);

		ChannelLoss storage = getStorageRelation();
		if (storage != null)
		{
			// Volume is interpolated the same way; the endpoint volumes are summed losses from
			// advanceStep.
			double storageValue = frac * (state.endVolume - state.startVolume) + state.startVolume;
			storage.setAmount(u, storageValue);
		}

		if (basin != null)
		{
			ChannelRouting relation = resolveRelation();
			final ParameterValue parameterValue = basin.getStageParameter();
			if (parameterValue.isActive())
			{
				// Stage is the parameter's base value plus the depth that the basin relation gives
				// for the outflow.
				final double stage = parameterValue.getQuantity().value() + relation.getDepth(outflow);
				basin.getStageSeries().setEndValue(u, stage);
			}

			if (basin.getDerivedSeries() != null)
			{
				final double ff = relation.getDepth(outflow);
				// The derived series gets the flow recomputed from that depth rather than the
				// routed outflow itself.
				final double q = relation.computeFromDepth(ff);
				basin.getDerivedSeries().setEndValue(u, q);
			}
		}
	}

	@Override
	public double getOutflow()
	{
		return outflow;
	}

	private void setOutflow(double outflow)
	{
		this.outflow = outflow;
	}

	private void advanceStep(double seconds, RouteState routeState)
	{
		ReachParameters params = getParameters();
		// flow areas at the points along the reach
		double[] tau = params.getAreas();

		// Index 0 is the upstream boundary and the last index is the outlet, whose flow becomes
		// the step result.
		int jmx = tau.length;

		double dx = params.getSegmentLength(); //input and constant during a simulation
		double alp = params.getAlpha(); //input and constant during a simulation
		double m = params.getExponent(); //input and constant during a simulation

		// Used to invert Q = alpha * A^m into A = (Q/alpha)^(1/m).
		double alp_m = 1.0/m; //constant 1/m
		double m_m = m-1.0; //constant m-1

		// The previous end becomes this sub-step's start so that route can interpolate across it.
		routeState.startTime = routeState.endTime;
		routeState.startOutflow = routeState.endOutflow;
		routeState.startVolume = routeState.endVolume;

		//current time step start time
		double timesec = routeState.startTime;

		//perturbation time step
		double md_timstp = computeTimeStep(timesec, seconds);

		double md_halfcupidx = dx /md_timstp;

		double md_halftupcudx = md_timstp /dx;

		// area at the upstream point before this step
		double tau_jm1stp = tau[0];

		// Flow at each point for this sub-step, passed to the observer.
		double[] qStep = new double[jmx];

		timesec += md_timstp;
		routeState.endTime = timesec;
		// *** interpolate inflows
		double obstau = interpolateFlow(timesec);
		double obsdep = interpolateDepth(timesec);

		// Second input value times the sub-step length, added to area at each point.
		double obsvol = obsdep * md_timstp;

		// upstream boundary area from the inflow
		tau[0] = Math.pow((obstau/alp),alp_m);

		// Stays 0.0 when there is only one point, because the loop below does not run.
		double outflowValue = 0.0;
		double timttl = 0.0;

		qStep[0] = obstau;
		//do mass balance to find other flow rates				
		for (int j = 1; j<jmx; j++)
		{
			int jm1 = j-1;
			double qmid;
			// Both branches give a Courant number, celerity times dt/dx: a finite difference of Q
			// over obsvol, or the derivative alpha*m*A^(m-1) when obsvol is not positive; for
			// example, alpha 1, m 2, A 3 and dt/dx 0.1 give 0.6.
			if(obsvol > 0.0)
			{
				qmid = alp*(Math.pow((obsvol+tau_jm1stp),m)-Math.pow(tau_jm1stp,m))/(obsvol*md_halfcupidx);
			}
			else
			{
				qmid = alp*m*Math.pow(tau_jm1stp, m_m)*md_halftupcudx;
			}

			double qprevious = alp*Math.pow(tau_jm1stp, m);
			double tauUpstream = tau[j-1];
			double qUpstream = alp*Math.pow(tauUpstream, m);
			double tauCurrent = tau[j];
			double qCurrent = alp*Math.pow(tauCurrent, m);

			double qEstimate;
			// Below a Courant number of 1, the area at j is updated from the flux difference;
			// otherwise flow comes from the already updated upstream point plus the change in
			// upstream area.
			if (qmid < 1.0)
			{
				double tauEstimate = tauCurrent + obsvol - (qCurrent - qprevious) * md_halftupcudx;
				// Clamping keeps pow from returning NaN on a negative base with a fractional
				// exponent.
				if (tauEstimate < 0.0)
				{
					tauEstimate = 0.0;
				}
				qEstimate = alp*Math.pow(tauEstimate, m);
			}
			else
			{
				qEstimate = qUpstream + (obsvol - (tauUpstream - tau_jm1stp)) * md_halfcupidx;
			}

			// Loss is the mean of the iterated losses for the old and updated upstream flows,
			// scaled by the Courant number, and uses loss group j-1.
			double loss = 0.5 * (iterateOutflow(jm1,qprevious,md_timstp) + iterateOutflow(jm1,qUpstream,md_timstp)) * qmid;

			outflowValue = qEstimate - loss;
			if (outflowValue < 0.0)
			{
				outflowValue = 0.0;
			}
			qStep[j] = outflowValue;

			double newtau = Math.pow(outflowValue / alp, alp_m);
			// Saves the old area at j before overwriting it, because the next point needs that
			// pre-step value.
			tau_jm1stp = tau[j];
			tau[j] = newtau;

			// The summed losses over all points become the sub-step's end volume.
			timttl += loss;
		}

		getParameters().setAreas(tau);

		routeState.endOutflow = outflowValue;
		routeState.endVolume = timttl;
		if (basin != null)
		{
			RoutingObserver observer = basin.getRoutingObserver();
			if (observer != null)
			{
				// give calculated hydrograph to observer
				observer.addHydrograph(md_timstp, qStep);
			}
		}
	}

	private ChannelRouting resolveRelation()
	{
		if(basin != null)
		{
			return basin.getSamplingMethod();
		}
		return null;
	}

	private int getStepMinute()
	{
		return stepMinute;
	}

	@Override
	public void setFlow(double start, double end)
	{
		flowStart = start;
		flowEnd = end;
	}

	@Override
	public void setDepth(double start, double end)
	{
		depthStart = start;
		depthEnd = end;
	}

	@Override
	public double getDepthEnd()
	{
		return depthEnd;
	}

	private double interpolateFlow(double timesec)
	{
		double result;
		// At or before the interval start, the start flow is used, and at or after the end, the
		// end flow; between them, the fraction comes from timesec modulo the step length. A
		// 60-minute step at 5400 s gives 1800/3600 = 0.5, so this needs interval boundaries on
		// multiples of the step length.
		if (timesec < stepStartSeconds || Math.abs(stepStartSeconds - timesec) < 0.0001)
		{
			result = flowStart;
		}
		else if (timesec > endSeconds || Math.abs(endSeconds - timesec) < 0.0001)
		{
			result = flowEnd;
		}
		else
		{
			double diff = 60 * getStepMinute();
			double frac = (timesec % diff) / diff;
			result = frac * (flowEnd - flowStart) + flowStart;
		}

		return result;
	}

	/**
	 * Same selection and interpolation as interpolateFlow, applied to the depth pair.
	 */
	private double interpolateDepth(double timesec)
	{
		double result;
		if (timesec < stepStartSeconds || Math.abs(stepStartSeconds - timesec) < 0.0001)
		{
			result = depthStart;
		}
		else if (timesec > endSeconds || Math.abs(endSeconds - timesec) < 0.0001)
		{
			result = depthEnd;
		}
		else
		{
			double diff = 60 * getStepMinute();
			double frac = (timesec % diff) / diff;
			result = frac * (depthEnd - depthStart) + depthStart;
		}

		return result;
	}

	/**
	 * Computes a stable time step from the wave celerity.
	 *
	 * @param start beginning time in seconds
	 * @param end   ending time in seconds
	 * @return time step in seconds
	 */
	private double computeTimeStep(double start, double end) 
	{
		// The step never exceeds the time left to the interval end.
		double mintim = end - start;
		double timeStep = mintim;

		ReachParameters n1 = getParameters();

		double dx = n1.getSegmentLength();
		double s0 = n1.getAlpha();
		double m = n1.getExponent();
		double oneOverM = 1.0 / m;

		// largest area along the reach
		double y = 0.0;
		double ktime = timeStep;
		boolean flg = false;

		double obsdt = interpolateFlow(start);

		double[] dt = n1.getAreas();

		// Sets the upstream area from the current inflow in the array returned by getAreas before
		// the interior maximum is taken.
		dt[0] = Math.pow(obsdt/s0,oneOverM);

		// The maximum covers interior points only; y stays 0.0 when all are zero.
		for (int j = 1; j<dt.length; j++)
		{
			y = Math.max(y, dt[j]);
		}

		double obsystar = s0*Math.pow(y,m);

		// *** COMPUTE TIME STEP
		do
		{
			ktime = Math.min(ktime,mintim);
			obsystar = Math.max(obsystar,interpolateFlow(start+ktime));
			// Simplifies to s0*m*(y + depth*ktime)^(m-1), the celerity at the largest area plus
			// the added term.
			double cp = s0*m*Math.pow(Math.pow(s0*Math.pow((y+interpolateDepth(start+ktime)*ktime),m)/s0,oneOverM),(m-1.0));
			if(cp==0.0)
			{
				flg = true;
			}
			else
			{
				//calculate time step based on cp
				double limit = dx/cp;   //dx and dt must be in SAME UNITS
				if((ktime < mintim)&&(Math.abs(ktime-limit)>5.0))
				{
					if(limit > mintim)
					{
						ktime = 0.5 * (mintim-ktime) + ktime;
					}
					else if(ktime < limit)
					{
						ktime = 0.5 * (limit-ktime) + ktime;
					}
					else
					{
						ktime = 0.5 * (ktime-limit) + limit;
					}
				}
				else if(ktime > limit)
				{
					ktime = limit;
				}
				else
				{
					timeStep = Math.min(limit,mintim);
					flg = true;
				}
			}
		} while (!flg);//keep computing until flg=true
		return timeStep;
	}

	protected void reportBalance()
	{
		// accumulate inflow total
		if (basin != null)
		{
			ReachElement s = basin.getReachElement();

			VolumeBalance balance = getParameters().getVolumeBalance();

			// Inflow and outflow volumes are parsed from the element's statistic strings.
			for (StatisticValue stat : s.getStatistics())
			{
				if (stat.getType().equals(SummaryStatistic.INFLOW_VOLUME))
				{
					double value = Double.parseDouble(stat.getValueString());
					balance.setInflowVolume(value);
				}
				else if (stat.getType().equals(SummaryStatistic.OUTFLOW_VOLUME))
				{
					double value = Double.parseDouble(stat.getValueString());
					balance.setOutflowVolume(value);
				}
			}
			balance.setFinalStorage(getParameters().getStorageVolume());

			// check at this point to see if unit system is metric and convert if not
			String units = "cu m";
			// Unit system 2 keeps cubic metres; any other value converts all four volumes in place
			// through a one-element array and labels them cu ft.
			if (s.getUnitSystem() != 2)
			{
				units = "cu ft";
				double[] cms = new double[1];

				cms[0] = balance.getInitialStorage();
				HecDataConversion.convertDoubleUnits(cms, 1, 120, 220);
				balance.setInitialStorage(cms[0]);

				cms[0] = balance.getFinalStorage();
				HecDataConversion.convertDoubleUnits(cms, 1, 120, 220);
				balance.setFinalStorage(cms[0]);

				cms[0] = balance.getInflowVolume();
				HecDataConversion.convertDoubleUnits(cms, 1, 120, 220);
				balance.setInflowVolume(cms[0]);

				cms[0] = balance.getOutflowVolume();
				HecDataConversion.convertDoubleUnits(cms, 1, 120, 220);
				balance.setOutflowVolume(cms[0]);
			}

			Object[] o = new Object[7];
			o[0] = s.getName();
			o[1] = units;
			NumberFormat nf = DataPaths.getNumberFormat();
			nf.setMaximumFractionDigits(4);
			o[2] = nf.format(balance.getInflowVolume());
			o[3] = nf.format(balance.getInitialStorage());
			o[4] = nf.format(balance.getOutflowVolume());
			o[5] = nf.format(balance.getFinalStorage());
			// The residual is a percentage of inflow plus initial storage; for example, 100 in, 0
			// initial, 90 out and 5 final give 5.00%, which is reported as a note rather than a
			// warning.
			double sum = balance.getInflowVolume() + balance.getInitialStorage();
			double percentDiff = 0.0;
			// A sum of zero or less leaves the difference at 0.
			if (sum > 0.0)
			{
				percentDiff = (sum - (balance.getOutflowVolume() + balance.getFinalStorage())) / sum * 100.0;
			}
			nf.setMaximumFractionDigits(2);
			o[6] = nf.format(percentDiff);

			if (Math.abs(percentDiff) > 5.0)
			{
				ErrorProcessor.notifyError(40755, o, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			else
			{
				ErrorProcessor.notifyError(40755, o, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			}
		}
	}

	public void setParameters(ReachParameters parameters)
	{
		this.parameters = parameters;
	}

	public ReachParameters getParameters()
	{
		return parameters;
	}

	public void setStorageRelation(ChannelLoss storageRelation)
	{
		this.storageRelation = storageRelation;
	}

	public ChannelLoss getStorageRelation()
	{
		return storageRelation;
	}

	/**
	 * computes the average channel loss during the time period based on the outflow reduced by that loss.
	 * @return  average loss for time period in consistent units.
	 */
	private double iterateOutflow(int groupIndex, double qsj, double deltat)
	{
		// Fixed-point loop that halves the gap between the first loss and the loss at the reduced
		// outflow, stopping when outflow changes by 0.0001 or less or after 20 passes; without a
		// ChannelLoss the loss is 0.
		ChannelLoss storage = getStorageRelation();
		double averageLoss;
		if(storage != null)
		{
			double loss = storage.computeLossForPeriod(groupIndex, deltat, qsj);
			double outflow = Math.max(0.0, qsj-loss);
			double prevoutflow;
			int iterations = 0;
			do
			{
				iterations++;
				prevoutflow = outflow;
				averageLoss = 0.5 * (loss + storage.computeLossForPeriod(groupIndex, deltat, outflow));
				outflow = Math.max(0.0, qsj-averageLoss);
			} while (Math.abs(outflow-prevoutflow) > 0.0001 && (iterations < 20));
			return averageLoss;
		}
		averageLoss = 0.0;
		return averageLoss;
	}

	private LocalDateTime getStartTime()
	{
		return startTime;
	}

	@Override
	public void setStartTime(LocalDateTime startTime)
	{
		this.startTime = startTime;
	}

	protected RoutingObserver getObserver()
	{
		return observer;
	}

	protected void setObserver(RoutingObserver observer)
	{
		this.observer = observer;
	}
}
