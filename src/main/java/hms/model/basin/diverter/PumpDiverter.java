package hms.model.basin.diverter;

import hec.heclib.dss.DssDataType;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.basin.hydraulics.RatingCurve;
import hms.model.basin.RootSolver;
import hms.model.basin.hydraulics.HeadDischargePump;
import hms.model.basin.hydraulics.Pump;
import hms.model.basin.hydraulics.PumpType;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.DataUnits;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.RatingTable;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.grid.DataType;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/** <em>PumpDiverter</em> is a representation of a pump diverter.
 *   The <em>PumpDiverter</em> class represents a series of pumps that can be implemented to
 *   divert water from a diversion.
 */
public class PumpDiverter extends FlowDiversionMethod
{
	/** The diverter rating table's name. */
	private String diverterRatingTableName;

	/** The tailwater rating table's name. */
	private String tailwaterRatingTableName;

	/** Reference to the diverter rating table. */
	private DiverterTableListener diverterTableRef;

	/** Reference to the tailwater rating table. */
	private DiverterTableListener tailwaterTableRef;

	/** The diverter rating table data. */
	private RatingCurve diverterRating = null;	//stage-outflow rating curve

	/** The tailwater rating table data. */
	private RatingCurve tailwaterRating = null;	//tailwater-stage

    /** The pump. */
	Pump pump = null;
	/**
	 * Set at the start of each routeFlowState. It is used for the pump stage time and for the
	 * timestamp in error messages.
	 */
	LocalDateTime currentTime; 

	/** Output series for tailwater and channel stage */
	protected ManagedTimeSeries tailwaterStageSeries;
	protected ManagedTimeSeries channelStageSeries;

	/** Constructor.
		@param e element
	 */
	public PumpDiverter(Diversion e)
	{
		super(e);
		diverterRatingTableName = "";
		tailwaterRatingTableName = "";
	}

	public PumpDiverter(PumpDiverter proto, Diversion div)
	{
		super(proto, div);
		// The name is copied even if the table cannot be found. validate reports that case later.
		diverterRatingTableName = proto.diverterRatingTableName;
		diverterTableRef = null;
		if (diverterRatingTableName != null && diverterRatingTableName.length() > 0)
		{
			// Reuses the prototype's listener table if it has one, and otherwise looks the table
			// up in the data store. The new listener is registered on this object.
			RatingTable ttable = proto.loadDiverterTable(true);
			if (ttable != null)
				diverterTableRef = new DiverterTableListener(this, ttable);
		}
		tailwaterTableRef = null;
		// A null tailwater name on the prototype becomes "", so later length checks do not need a
		// null check.
		if (proto.tailwaterRatingTableName != null)
		{
			tailwaterRatingTableName = proto.tailwaterRatingTableName;
			if (tailwaterRatingTableName != null && tailwaterRatingTableName.length() > 0)
			{
				RatingTable ttable = proto.loadTailwaterTable(true);
				if (ttable != null)
					tailwaterTableRef = new DiverterTableListener(this, ttable);
			}
		}
		else
		{
			tailwaterRatingTableName = "";
		}

		// The pump is rebuilt by type and then given the prototype's values. A type that
		// createPump cannot build leaves the pump null.
		if (proto.notifyDemand() != null)
		{
			createPump(proto.notifyDemand().getType());
			if (pump != null)
				pump.copyFrom(proto.notifyDemand());
		}
	}

	/** Loads the ratingtable reference */
	private RatingTable loadDiverterTable(boolean forceLoad)
	{
		RatingTable ttable = null;
		// A missing listener shows up as a NullPointerException. Only then, and only with
		// forceLoad, is the data store consulted. If the listener exists but holds no data, null
		// is returned without a lookup.
		try { ttable = (RatingTable) diverterTableRef.getSource(); }
		catch (NullPointerException npe)
		{
			if (forceLoad)
				ttable = DataStore.getTable(diverterRatingTableName, DataType.STAGE_FLOW_TABLE);
		}
		return ttable;
	}

	/** Loads the tailwater table reference */
	private RatingTable loadTailwaterTable(boolean forceLoad)
	{
		RatingTable ttable = null;
		try { ttable = (RatingTable) tailwaterTableRef.getSource(); }
		catch (NullPointerException npe)
		{
			if (forceLoad)
				ttable = DataStore.getTable(tailwaterRatingTableName, DataType.STAGE_FLOW_TABLE);
		}
		return ttable;
	}

	/* Release all references to clean up memory. */
	@Override
	public void dispose()
	{
		// Listeners are disposed before the references are dropped, and the superclass is cleaned
		// up last.
		if (diverterTableRef != null)
		{
			diverterTableRef.dispose();
			diverterTableRef = null;
		}
		if (tailwaterTableRef != null)
		{
			tailwaterTableRef.dispose();
			tailwaterTableRef = null;
		}
		tailwaterStageSeries = null;
		channelStageSeries = null;
		if (pump != null)
		{
			pump.dispose();
			pump = null;
		}
		if (diverterRating != null)
		{
			diverterRating.dispose();
			diverterRating = null;
		}
		if (tailwaterRating != null)
		{
			tailwaterRating.dispose();
			tailwaterRating = null;
		}
		super.dispose();
	}

	/** Return the output timeseries for channel stage. */
	private ManagedTimeSeries getChannelStageSeries()
	{
		if (channelStageSeries == null)
		{
			// Built lazily, so the getter is the only access path. dispose nulls the field and the
			// next call rebuilds it.
			double factor = DataUnits.conversionFactor(100, 200);
			channelStageSeries = new ManagedTimeSeries(
					DssDataType.INST_VAL, 2, new DataUnits("M", "FT", factor));
			channelStageSeries.setSpec(SeriesType.CHANNEL_STAGE);
		}
		return channelStageSeries;
	}

	/** Return the output timeseries for tailwater stage. */
	private ManagedTimeSeries getTailwaterStageSeries()
	{
		if (tailwaterStageSeries == null)
		{
			double factor = DataUnits.conversionFactor(100, 200);
			tailwaterStageSeries = new ManagedTimeSeries(
					DssDataType.INST_VAL, 2, new DataUnits("M", "FT", factor));
			tailwaterStageSeries.setSpec(SeriesType.TAILWATER_STAGE);
		}
		return tailwaterStageSeries;
	}

	/** Validates the property settings.
	@return Returns 0 if everything verifies, the number of problems if not.
	 */
	@Override
	public int validate()
	{
		int numberProblems = super.validate();
		Diversion diversion = getBasin();
		Object[] ids = new Object[1];
		ids[0] = diversion.getName();

		// A diverter rating table is required. A missing name or an unresolvable table each count
		// as one problem. Otherwise the table's own problem count is added.
		if ( getDiverterRatingTableName() == null ||
			 getDiverterRatingTableName().length() == 0 )
		{
			postError(
				42870,
				ids,
				ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			numberProblems++;
		}
		else
		{
			RatingTable rt = loadDiverterTable( true );
			if ( rt == null )
			{
				Object[] ids2 = new Object[2];
				ids2[0] = getDiverterRatingTableName();
				ids2[1] = diversion.getName();
				postError(
					42871,
					ids2,
					ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
				numberProblems++;
			}
			else
				numberProblems += rt.validate();
		}
		// The tailwater table is optional. It is checked only when a name is set.
		if ( getTailwaterRatingTableName() != null &&
			 getTailwaterRatingTableName().length() != 0 )
		{
			RatingTable rt = loadTailwaterTable( true );
			if ( rt == null )
			{
				Object[] ids2 = new Object[2];
				ids2[0] = getTailwaterRatingTableName();
				ids2[1] = diversion.getName();
				postError(
					42877,
					ids2,
					ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
				numberProblems++;
			}
			else
				numberProblems += rt.validate();
		}
		// A pump is required.
		if ( notifyDemand() == null )
		{
			postError(
				42876,
				ids,
				ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			numberProblems++;
		}
		else
		{
			numberProblems += notifyDemand().validate();
		}
		return numberProblems;
	}

	/** Copy the limits and parameters form another PumpDiverter
	 * @param d diversion method*/
	@Override
	public synchronized void copyLimits(FlowDiversionMethod d)
	{
		super.copyLimits(d);
		if (d instanceof PumpDiverter)
		{
			PumpDiverter e = (PumpDiverter)d;
			setDiverterRatingTable(e.getDiverterRatingTableName());
			setTailwaterRatingTable(e.getTailwaterRatingTableName());
			// A source without a pump is copied as UNDEFINED_PUMP. createPump then disposes the
			// current pump and leaves it null.
			if (e.notifyDemand() != null)
			{
				createPump(e.notifyDemand().getType());
				if (pump != null)
					pump.copyFrom(e.notifyDemand());
			}
			else
				createPump(PumpType.UNDEFINED_PUMP);
		}
	}

	/** Sets the precision for numerical output. */
	@Override
	public synchronized void setPrecision(int precision)
	{
		super.setPrecision(precision);
		if (pump != null)
			pump.setPrecision(precision);
	}

	/** route the flow for a specific timestep.
	 * @param rtu The time step being processed.
	 */
	@Override
	public void routeFlowState(TimeStep rtu)
	{
		Diversion diverter = getBasin();
		currentTime = rtu.getTime();
		/*Function for the solver*/
		SedimentLoadSum sum = new SedimentLoadSum(this);

		/*Create the solver*/
		RootSolver s = new RootSolver();

		//check for rating table.
		double lowerBound = 0.0;	//stage.
		double upperBound = 0.0;
		double flow = 0.0;

		// The stage at zero flow is the lower bracket for the solver. -Float.MAX_VALUE is the
		// rating curve's marker for an undefined result.
		lowerBound = diverterRating.getStage(0.0, false);
		if (lowerBound == -Float.MAX_VALUE)
			throw new ModelException("Undefined stage from rating table");

		// Missing inflow becomes zero with a warning when the run allows missing data, and is
		// otherwise a fatal error. The inflow must then lie within the rating table's flow range,
		// or the step fails.
		flow = getParams().getInflow(rtu);
		if (flow == -Float.MAX_VALUE)
        {
            if (getBasin().getRunOptions().isMissingAllowed())
            {
                Object[] idArgs = new Object[2];
                idArgs[0] = getBasin().getName();
                idArgs[1] = DateTimes.formatDateAndLocalHourMinute(currentTime);
                ErrorProcessor.notifyError(
                        42879,
                        idArgs,
                        ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
                flow = 0.0;
            }
            else
            {
                Object[] idArgs = new Object[2];
                idArgs[0] = getBasin().getName();
                idArgs[1] = DateTimes.formatDateAndLocalHourMinute(currentTime);
                ErrorProcessor.notifyError(
                        42878,
                        idArgs,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                throw new ModelException(ErrorProcessor.getMessage(42878, idArgs));
            }
        }

		/*Test bounds of flow*/
		if (flow < diverterRating.getMinFlow(2))
		{
			Object[] idArgs = new Object[3];
			NumberFormat df2 = DataPaths.getNumberFormat();
			df2.setMaximumFractionDigits(4);
			idArgs[0] = df2.format(flow);
			idArgs[1] = diverterRatingTableName;
			idArgs[2] = diverter.getName();
			ErrorProcessor.notifyError(42872, idArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException(ErrorProcessor.getMessage(42872, idArgs));
		}

		if (flow > diverterRating.getMaxFlow(2))
		{
			Object[] idArgs = new Object[3];
			NumberFormat df2 = DataPaths.getNumberFormat();
			df2.setMaximumFractionDigits(4);
			idArgs[0] = df2.format(flow);
			idArgs[1] = diverterRatingTableName;
			idArgs[2] = diverter.getName();
			ErrorProcessor.notifyError(42873, idArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException(ErrorProcessor.getMessage(42873, idArgs));
		}

		/*get upperBound from stage-flow rating table*/
		upperBound = diverterRating.getStage(flow, false);
		// The stage at the full inflow is the upper bracket, so the root is searched between the
		// zero-flow stage and this stage with a tolerance of 1e-5.
		if (upperBound == -Float.MAX_VALUE)
			throw new ModelException("Undefined stage from rating table");

		/*Solve for the channel stage*/
		try
		{
			upperBound = s.solve(sum, flow, upperBound, lowerBound, 1.0e-5);
		}
		catch (IllegalStateException e)
		{
			// A solver failure is turned into the undefined marker so the finally block reports it
			// as a ModelException.
			upperBound = -Float.MAX_VALUE;
		}
		finally
		{
			// The solved stage must lie within the rating table's stage range before it is written
			// as channel stage.
			if (upperBound == -Float.MAX_VALUE)
				throw new ModelException("Undefined stage from solver");
			//check the stage against the rating limits
			if (upperBound < diverterRating.getMinStage(2))
			{
				Object[] idArgs = new Object[3];
				NumberFormat df2 = DataPaths.getNumberFormat();
				df2.setMaximumFractionDigits(4);
				idArgs[0] = df2.format(flow);
				idArgs[1] = diverterRatingTableName;
				idArgs[2] = diverter.getName();
				ErrorProcessor.notifyError(42874, idArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException(ErrorProcessor.getMessage(42874, idArgs));
			}

			if (upperBound > diverterRating.getMaxStage(2))
			{
				Object[] idArgs = new Object[3];
				NumberFormat df2 = DataPaths.getNumberFormat();
				df2.setMaximumFractionDigits(4);
				idArgs[0] = df2.format(flow);
				idArgs[1] = diverterRatingTableName;
				idArgs[2] = diverter.getName();
				ErrorProcessor.notifyError(42875, idArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException(ErrorProcessor.getMessage(42875, idArgs));
			}

			//Set the channel stage to root of solver function.
			getChannelStageSeries().setEndValue(rtu, upperBound);
		}

		/*get the pump discharge for the stage*/
		pump.setStage(upperBound, currentTime);
		// setStage must come before the discharge lookup, and completeStep after it, because the
		// pump works per step.
		double flowRate = pumpDischarge(upperBound);
		pump.completeStep();

		/*write output*/
		applyDiversion(flow, flowRate);

		/*Set the tailwater stage to the new elevation*/
		if (tailwaterRating != null)
		{
			// The tailwater stage is read from the tailwater rating using the volume held after
			// applyDiversion. It is written only when a tailwater rating exists.
			double vol = getVolume();
			double tw = tailwaterRating.getStage(vol, false);
			getTailwaterStageSeries().setEndValue(rtu, tw);
		}

		/* Yield to other threads. */
		Thread.yield();
	}

	/** get the pump discharge for a stage
	 * @param stage stage
	 * @return flow
	 */
	protected double pumpDischarge(double stage)
	{
		return pump.getDischarge(stage);
	}

	/** get the diverter discharge for a stage
	 * @param stage stage
	 * @return flow
	 */
	protected double diverterDischarge(double stage)
	{
		return diverterRating.getFlow(stage, true);
	}

	@Override
	public DiversionType getMethodType()
	{
		return DiversionType.PUMP;
	}

	@Override
	public void onPropertyChanged(String parameter, String newValue)
	{
		super.onPropertyChanged(parameter, newValue);
		String bName = getBasin().getBasinName();
		// Both series get pathname parts even when no tailwater rating is in use.
		getTailwaterStageSeries().setPathnameParts(parameter, bName, DataPaths.tailwaterStagePart(), newValue);
		getChannelStageSeries().setPathnameParts(parameter, bName, DataPaths.channelStagePart(), newValue);
	}

	@Override
	public void onTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int intervalMinutes)
	{
		super.onTimeWindow(startTime, endTime, intervalMinutes);
		getTailwaterStageSeries().setTimeWindow(startTime, endTime, intervalMinutes);
		getChannelStageSeries().setTimeWindow(startTime, endTime, intervalMinutes);
	}

	/** Returns the output time series, including channel stage and,
	 *  if a tailwater rating is used, tailwater stage.
	 */
	@Override
	public List<HmsTimeSeries> getTimeSeries()
	{
		List<HmsTimeSeries> ts = super.getTimeSeries();
		HmsTimeSeries s = getChannelStageSeries().getWindowedSeries();
		if (s!=null)
		{
			s.setDescriptor(SeriesDescriptor.of(SeriesType.CHANNEL_STAGE));
			ts.add(s);
		}
		// The tailwater series is reported only when a tailwater rating exists.
		if (tailwaterRating != null)
		{
			s = getTailwaterStageSeries().getWindowedSeries();
			if (s!=null)
			{
				s.setDescriptor(SeriesDescriptor.of(SeriesType.TAILWATER_STAGE));
				ts.add(s);
			}
		}
		return ts;
	}

	/** Register the dss group and path that is required for this diversion
	  * element. */
	@Override
	public void onRunEvent(DataChangeSet e)
	{
		super.onRunEvent(e);
		// Registers each named table as a dependency of the run. The table object is attached only
		// if a listener already holds it, and no data store lookup is forced.
		if (this.diverterRatingTableName != null && diverterRatingTableName.length() > 0)
		{
			DataChange dssEvent;
			try
			{
				RatingTable ttable = loadDiverterTable(false);
				if (ttable != null)
					dssEvent = new DataChange(e, diverterRatingTableName, DataType.STAGE_FLOW_TABLE, ttable);
				else
					dssEvent = new DataChange(e, diverterRatingTableName, DataType.STAGE_FLOW_TABLE);
			}
			catch (NullPointerException npe)
			{ dssEvent = new DataChange(e, diverterRatingTableName, DataType.STAGE_FLOW_TABLE); }
			e.addChange(dssEvent);
		}
		if (this.tailwaterRatingTableName != null && tailwaterRatingTableName.length() > 0)
		{
			DataChange dssEvent;
			try
			{
				RatingTable ttable = loadTailwaterTable(false);
				if (ttable != null)
					dssEvent = new DataChange(e, tailwaterRatingTableName, DataType.STAGE_FLOW_TABLE, ttable);
				else
					dssEvent = new DataChange(e, tailwaterRatingTableName, DataType.STAGE_FLOW_TABLE);
			}
			catch (NullPointerException npe)
			{ dssEvent = new DataChange(e, tailwaterRatingTableName, DataType.STAGE_FLOW_TABLE); }

			e.addChange(dssEvent);
		}
		if (pump != null)
			pump.onRunEvent(e);
	}

		/** sets the method's values. */
	@Override
	public void reset()
	{
		super.reset();
		Diversion diver = getBasin();
		// Assumes a pump already exists, because it is dereferenced below without a check.
		getChannelStageSeries().setOutputUnitSystem(diver.getUnitSystem());
		getChannelStageSeries().setInterval2(getProject().getSettings().getInterval());
		getTailwaterStageSeries().setOutputUnitSystem(diver.getUnitSystem());
		getTailwaterStageSeries().setInterval2(getProject().getSettings().getInterval());
		// The diverter curve object is kept across resets and only its table is reloaded.
		if (diverterRating == null)
			diverterRating = new RatingCurve(diver);
		diverterRating.setTable(loadDiverterTable(true));
		// A tailwater curve is created when a name is set and disposed when the name has been
		// cleared.
		if (tailwaterRating == null)
		{
			if ((tailwaterRatingTableName != null && tailwaterRatingTableName.length() > 0))
			{
				tailwaterRating = new RatingCurve(diver);
				tailwaterRating.setTable(loadTailwaterTable(true));
			}
		}
		else
		{
			if (tailwaterRatingTableName == null || tailwaterRatingTableName.length() == 0)
			{
				tailwaterRating.dispose();
				tailwaterRating = null;
			}
			else
			{
				tailwaterRating.setTable(loadTailwaterTable(true));
			}
		}
		// A tailwater stage of -Float.MAX_VALUE tells the pump that there is no tailwater.
		if (tailwaterRating != null)
		{
			pump.setTailwaterRating(tailwaterRating);
			pump.setTailwaterStage(0.0);
		}
		else
		{
			pump.setTailwaterRating((RatingCurve)null);
			pump.setTailwaterStage(-Float.MAX_VALUE);
		}
		pump.reset();
	}

	/** Route the flow.
	 * @param rtu the time step
	 * @param updateState whether to update the state
	 */
	@Override
	public void routeFlow(TimeStep rtu, boolean updateState)
	{
		if (updateState)
		{
			// On a method mismatch, a warning is posted and the pump still routes, but without
			// updating state.
			if (getMethod() != getMethodType())
			{
				Object[] ids = new Object[2];
				ids[0] = getMethod().getDisplayName();
				ids[1] = getBasin().getName();
				postError(
					42878,
					ids,
					ErrorLevel.WARNING,
					ErrorDestination.DISPLAYLIST);
				updateState = false;
			}
		}
		pump.routeFlow(rtu, updateState);

		/*Compute the actual flow rate after applying discharge limits*/
		double req = getParams().getStartInflow(rtu);
		// Despite the variable name, this value is the stage looked up from the start-of-step
		// inflow, and it is passed to the pump as its stage.
		double maxFlowRate = diverterRating.getStage(req, false);
		if (maxFlowRate != -Float.MAX_VALUE)
			pump.setStage(maxFlowRate, rtu.getStartTime());
		else
			throw new ModelException("Undefined stage from rating table");

		pump.completeStep();
	}

	/**
	 * Applies and entire table to the diversion
	 * @param oldPath	name of table
	 * @param newPath	path name of new table to replace old table
	 * @param type		table type
	 * @return number of items changed
	 */
	@Override
	public int applyTable(String oldPath, String newPath, DataType type)
	{
		int nchanged = super.applyTable(oldPath, newPath, type);
		if (type.equals(DataType.STAGE_FLOW_TABLE))
		{
			// The diverter and tailwater names may both match the same path, in which case two
			// changes are counted.
			if (DataPaths.getNameComparator().equals(oldPath, getDiverterRatingTableName()))
			{
				setDiverterRatingTable(newPath);
				++nchanged;
			}
			if (DataPaths.getNameComparator().equals(oldPath, getTailwaterRatingTableName()))
			{
				setTailwaterRatingTable(newPath);
				++nchanged;
			}
		}
		return nchanged;
	}

	/**
	 * Removes an entire table from the diversion
	 * @param path name of table
	 * @param type table type
	 * @return number of items changed
	 */
	@Override
	public int applyTable(String path, DataType type)
	{
		int nchanged = super.applyTable(path, type);
		if (type.equals(DataType.STAGE_FLOW_TABLE))
		{
			// Removal clears the name to "", which validate then reports for the diverter table.
			if (DataPaths.getNameComparator().equals(path, getDiverterRatingTableName()))
			{
				setDiverterRatingTable("");
				++nchanged;
			}
			if (DataPaths.getNameComparator().equals(path, getTailwaterRatingTableName()))
			{
				setTailwaterRatingTable("");
				++nchanged;
			}
		}
		return nchanged;
	}

	/** Sets the method from its name. If it is this method, the pump properties
	 * are read and the end line is marked as done; otherwise the properties are
	 * read as for the other method.
	 *
	 * @param method The diverter being used.
	 * @param lines The parameter lines.
	 */
	@Override
	public int readProperties(String method, List<ParameterLine> lines)
	{
		setMethod(DiversionType.fromName(method));
		int nchanged = 0;
		if (getMethod().equals(getMethodType()))
		{
			// Pump properties are applied only if a pump already exists, and their change count is
			// returned.
			if (pump != null)
				nchanged = pump.applyProperties(lines);
            for (ParameterLine line : lines) if (!line.done) {
                if ((line.key.equalsIgnoreCase("EndFlowDiverter")) ||
                        (line.key.equalsIgnoreCase("EndDiverter"))) {
                    line.done = true;
                    break;
                }
            }
			setEnded(true);
		}
		else
		{
			// method has changed
			readEndProperties(lines);
		}

		return nchanged;
	}

	/** Prints the description of the flow method.
	 *
	 * @param pw print stream.
	 * @return the value returned by the pump's description
	 */
	@Override
	public int printDescription(PrintWriter pw)
	{
		super.printDescription(pw);
		int n = 0;
		if (pump != null)
			n = pump.printDescription(pw);
		pw.println("  End Flow Diverter:");
		return n;
	}

	/** Prints the summary of the flow method.
	 *
	 * @param pw print stream.
	 */
	@Override
	public synchronized void printSummary(PrintWriter pw)
	{
		super.printSummary(pw);
		pw.println("     Diverter Rating Table Name: " + diverterRatingTableName);
		pw.println("     Tailwater Rating Table Name: " + tailwaterRatingTableName);
		if (pump != null)
			pump.printSummary(pw);
		pw.println("     End Flow Diverter:");
	}


	/** Reads properties from a list of parameter lines, and sets the diverter parameters. */
	@Override
	public void readProperties(List<ParameterLine> lines)
	{
		super.readProperties(lines);
		int numParams = lines.size();
		for (int i = 0; i < numParams; ++i)
		{
			ParameterLine line = lines.get(i);
			if (!line.done)
			{
				if (line.key.compareToIgnoreCase("Pump") == 0)
				{
					// An unknown pump type yields null, and the lines of its block are then not
					// collected here.
					Pump apump = createPump(PumpType.fromName(line.value));
					line.done = true;
					if (apump != null)
					{
						List<ParameterLine> params = new ArrayList<>();
						params.add(line);
						// Collects lines up to and including "EndPump". Without that line, every
						// remaining line goes to the pump reader. The outer loop still visits
						// those lines and handles any the pump reader left unconsumed.
						for (int j = i + 1; j < numParams; ++j)
						{
							line = lines.get(j);
							params.add(line);
							if (line.key.equalsIgnoreCase("EndPump"))
							{
								line.done = true;
								break;
							}
						}
						apump.readProperties(params);
					}
				}
				else if (line.key.equalsIgnoreCase("DiverterRatingTableName"))
				{
					line.done = true;
					setDiverterRatingTable(line.value);
				}
				else if (line.key.equalsIgnoreCase("TailwaterRatingTableName"))
				{
					line.done = true;
					setTailwaterRatingTable(line.value);
				}
				else if ((line.key.equalsIgnoreCase("EndFlowDiverter")) ||
						 (line.key.equalsIgnoreCase("EndDiverter")))
				{
					line.done = true;
					// Reading stops at the first end key, and later lines are left untouched.
					break;
				}
			}
		}
	}


	/** Returns handle to pump data */
	public Pump notifyDemand()
	{
		// Returns the pump under the lock. It is null when no pump has been created.
		lock.lock();
		try
		{
			return pump;
		}
		finally
		{
			lock.unlock();
		}
	}

	/** Returns pump type */
	public PumpType notifyVolume()
	{
		lock.lock();
		try
		{
			return (pump == null) ? PumpType.UNDEFINED_PUMP : pump.getType();
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Creates a pump object of the specified type, replacing any pump of another type.
	 * @param t type
	 * @return reference to new pump object
	 */
	public Pump createPump(PumpType t)
	{
		boolean changed = false;
		Pump ret = null;
		lock.lock();
		try
		{
			// Asking for the current type returns the existing pump without any notification.
			if (pump != null)
			{
				if (pump.getType().equals(t))
					return pump;
				else
				{
					pump.dispose();
					pump = null;
					changed = true;
				}
			}
			// Only HEAD_DISCHARGE_PUMP is constructed. Any other type leaves the pump null,
			// returns null, and still notifies listeners if a pump was discarded.
			if (t.equals(PumpType.HEAD_DISCHARGE_PUMP))
				pump = new HeadDischargePump(getBasin());
			if (pump == null)
				return null;
			pump.setCount(1);
			ret = pump;
			changed = true;
			return ret;
		} finally
		{
			lock.unlock();
			// Listeners are notified after the lock is released.
			if (changed)
				notifyPumpChanged(ret);
		}
	}

	/** Sets the diverter rating table name.
	@param dr diverter rating table name.
	 */
	public int setDiverterRatingTable(String dr)
	{
		boolean changed = false;
		lock.lock();
		try
		{
			// A name equal under the name comparator is a no-op. A null on either side always
			// resets the table.
			if ( diverterRatingTableName != null &&
				 dr != null &&
				 DataPaths.getNameComparator().compare(diverterRatingTableName, dr) == 0 )
				return 0;
			diverterRatingTableName = dr;
			if (diverterRating != null)
			{
				diverterRating.dispose();
				diverterRating = null;
			}
			if (diverterTableRef != null)
			{
				diverterTableRef.dispose();
				diverterTableRef = null;
			}
			// The listener is created only when the data store finds the table. reset and validate
			// reload it later.
			if (diverterRatingTableName != null && diverterRatingTableName.length() > 0)
			{
				RatingTable ttable = DataStore.getTable(diverterRatingTableName, DataType.STAGE_FLOW_TABLE);
				if (ttable != null)
					diverterTableRef = new DiverterTableListener(this, ttable);
			}
			changed = true;
		}
		finally
		{
			lock.unlock();
			// Notification happens outside the lock. The method always returns 0.
			if (changed)
				notifyDiverterChanged();
		}
		return 0;
	}

	/** Returns the diverter rating table name.
	 @return the diverter rating table name.
	 */
	public String getDiverterRatingTableName()
	{
		lock.lock();
		try
		{
			return diverterRatingTableName;
		} finally
		{
			lock.unlock();
		}
	}

	/** Sets the tailwater rating table name.
	@param tr tailwater rating table name.
	 */
	public int setTailwaterRatingTable(String tr)
	{
		boolean changed = false;
		lock.lock();
		try
		{
			// Same rules as setDiverterRatingTable: an equal name is a no-op, the cached curve and
			// listener are dropped, and listeners are notified after unlocking.
			if ( tailwaterRatingTableName != null &&
				 tr != null &&
				 DataPaths.getNameComparator().compare(tailwaterRatingTableName, tr) == 0 )
				return 0;
			this.tailwaterRatingTableName = tr;
			if (tailwaterRating != null)
			{
				tailwaterRating.dispose();
				tailwaterRating = null;
			}
			if (tailwaterTableRef != null)
			{
				tailwaterTableRef.dispose();
				tailwaterTableRef = null;
			}
			if (tailwaterRatingTableName != null && tailwaterRatingTableName.length() > 0)
			{
				RatingTable ttable = DataStore.getTable(tailwaterRatingTableName, DataType.STAGE_FLOW_TABLE);
				if (ttable != null)
					tailwaterTableRef = new DiverterTableListener(this, ttable);
			}
			changed = true;
		}
		finally
		{
			lock.unlock();
			if (changed)
				notifyTailwaterChanged();
		}
		return 0;
	}

	/** Returns the tailwater rating table name.
	 @return the tailwater rating table name.
	 */
	public String getTailwaterRatingTableName()
	{
		lock.lock();
		try
		{
			return tailwaterRatingTableName;
		} finally
		{
			lock.unlock();
		}
	}

	@Override
	protected void onChanged(Parameter<?> key)
	{
		super.notifyChange(key);
	}

	/** Notifies any listeners that the pump has changed */
	private void notifyPumpChanged(Pump obj)
	{
		notifyListeners();
		// SedimentTable listeners also receive the new pump, which may be null.
		getListeners().stream().filter(e -> e instanceof SedimentTable).map(e -> (SedimentTable)e).forEach(e->e.setUnits(obj));
	}

	/** Notifies any listeners that the diverter rating table has changed */
	private void notifyDiverterChanged()
	{
		notifyListeners();
		getListeners().stream().filter(e -> e instanceof SedimentTable).map(e -> (SedimentTable)e).forEach(e->e.setTitle(diverterRatingTableName));
	}

	/** Notifies any listeners that the tailwater rating table has changed */
	private void notifyTailwaterChanged()
	{
		notifyListeners();
		getListeners().stream().filter(e -> e instanceof SedimentTable).map(e -> (SedimentTable)e).forEach(e->e.setName(tailwaterRatingTableName));
	}
}
