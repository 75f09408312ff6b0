package hms.model.basin.baseflow;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;

import hms.ParameterKind;
import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.TriState;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.DoubleProperty;
import hms.model.basin.ParameterFactory;
import hms.model.basin.ParameterMap;
import hms.model.basin.PropertyContainer;
import hms.model.basin.Subbasin;
import hms.model.data.SeriesDescriptor;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The Class RecessionBaseflow.
 *
 * Baseflow decays exponentially by the recession factor, which is applied per day and
 * converted to the run time step.  Once the flow falls below a threshold, given either
 * as a flow or as a ratio to the peak flow, the recession curve takes over.
 */
public class RecessionBaseflow extends Baseflow
{
    
    /** The Constant log. */
    private static final Logger log = Logger.getLogger(RecessionBaseflow.class.getName());
    
    //the type of this class
    /** The Constant componentType. */
    private static final BaseflowMethod componentType = BaseflowMethod.RECESSION;

    /** The Constant recessionFactorSpec. */
    private static final UncertaintyParameter recessionFactorSpec = new UncertaintyParameter(
            RecessionParameter.RECESSION_FACTOR,
            new ParameterValue(0.01, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
    
    /** The Constant initialBaseflowSpec. */
    private static final UncertaintyParameter initialBaseflowSpec = new UncertaintyParameter(
            RecessionParameter.INITIAL_BASEFLOW,
            new ParameterValue(0.0, 100000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));
    
    /** The Constant initialFlowRatioSpec. */
    private static final UncertaintyParameter initialFlowRatioSpec = new UncertaintyParameter(
            RecessionParameter.INITIAL_FLOW_RATIO,
             new ParameterValue(0.0, 500.0, 4, UnitDimension.VOLUME_PER_AREA, "M3/S /KM2", "CFS/MI2"));
    
    /** The Constant thresholdFlowSpec. */
    private static final UncertaintyParameter thresholdFlowSpec = new UncertaintyParameter(
            RecessionParameter.THRESHOLD_FLOW,
            new ParameterValue(0.0, 100000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

    /** The Constant thresholdFlowToPeakRatioSpec. */
    private static final UncertaintyParameter thresholdFlowToPeakRatioSpec = new UncertaintyParameter(
            RecessionParameter.THRESHOLD_FLOW_TO_PEAK_RATIO,
            new ParameterValue(0.0, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
    
    /** The Constant parameters. */
    private static final List<Parameter<?>> parameters = new ArrayList<Parameter<?>>();
    
    
    /**
     * The list of parameters used by recession baseflow.
     */
    static
    {
        // This order is the search order in createParameter.
        parameters.add(recessionFactorSpec);
        parameters.add(initialBaseflowSpec);
        parameters.add(initialFlowRatioSpec);
        parameters.add(thresholdFlowSpec);
        parameters.add(thresholdFlowToPeakRatioSpec);
    }
    
    /** The recession factor used to decay baseflow. */
    protected UncertaintyParameter recessionFactor;
    /** The initial baseflow specification. */
    protected UncertaintyParameter initialBaseflow;
    /** The initial flow ratio. */
    protected UncertaintyParameter initialFlowRatio;
    /** The threshold flow specification. */
    private final UncertaintyParameter thresholdFlow;
    /** The threshold flow to peak ratio specification. */
    private final UncertaintyParameter thresholdFlowToPeakRatio;
 
    /** The mode for initial baseflow. */
    protected TriState baseflowMode;
    
    /** The mode for the peak value computation. */
    protected TriState peakMode;
    
    //values that are set up by initialize()
    //they will be reused in routeBaseflow
    /** The time step decay. */
    protected double timestepDecay; //will never be changed once initialize is done
    /** The threshold specified in initialize, ignoring any records. */
    protected double threshold; //may change due to initialize since it is set from parms
    /** The threshold ratio set in initialize. */
    private double thresholdRatio;
    
    //values that will be set by updateBaseflow
    /** The current baseflow. */
    protected double baseflow; 					//the current baseflow
    
    /** The current peak flow. */
    protected double peakFlow; 					//the peak flow needed for thresholds
    
    //the values read from records
    /** The initial baseflow value read in. */
    protected ParameterValue initialBaseflowValue;
    
    /** The peak flow value read in. */
    protected ParameterValue peakFlowValue;
    
    /*Two factors defined in parameterized data*/
    /** The threshold scale factor. */
    private double thresholdScale; 
    
    /** The recession scale factor. */
    private double recessionScale; 

    
    /**
     * Instantiates a new recession baseflow.
     *
     * @param area the subbasin this recession baseflow will be a part of
     */
    public RecessionBaseflow(Subbasin area)
    {
        super(area);
        
        int precision = area.getPrecision();
        recessionFactor = new UncertaintyParameter(recessionFactorSpec, precision);
        initialBaseflow = new UncertaintyParameter(initialBaseflowSpec, precision);
        initialFlowRatio = new UncertaintyParameter(initialFlowRatioSpec, precision);
        thresholdFlow = new UncertaintyParameter(thresholdFlowSpec, precision);
        thresholdFlowToPeakRatio = new UncertaintyParameter(thresholdFlowToPeakRatioSpec, precision);
        // Flows are entered, and read from the file, in the model's units.
        for (UncertaintyParameter flow : List.of(initialBaseflow, initialFlowRatio, thresholdFlow))
            flow.getValue().setUnitSystem(area.getUnitSystem());
        
        // A new component starts with the initial value given as a flow and the threshold given as
        // a ratio to peak.
        baseflowMode = TriState.NO;
        peakMode = TriState.YES;
        
        // Held until updateBaseflow or loadProperties sets a starting flow.
        baseflow = -Float.MAX_VALUE;

        //set up the initial baseflow with a default and appropriate precision
        initialBaseflowValue = new ParameterValue(ParameterKind.DEFAULT_INITIAL_BASEFLOW, precision);
        peakFlowValue = new ParameterValue(ParameterKind.DEFAULT_PEAK_FLOW, precision);

        thresholdScale = 1.0;
        recessionScale = 1.0;

    }
    
    /**
     * Instantiates a new recession baseflow.
     */
    public RecessionBaseflow(RecessionBaseflow baseflow, Subbasin area)
    {
        // Copies parameters, modes and the saved flow. The scale factors restart at 1.0, and
        // timestepDecay, threshold and thresholdRatio are left for initialize to recompute.
        super(area);
        //parameters are copied as-is. these may be uncertainty parameters
        recessionFactor = new UncertaintyParameter(baseflow.getRecessionFactor());
        initialBaseflow = new UncertaintyParameter(baseflow.getInitialBaseflow());
        initialFlowRatio = new UncertaintyParameter(baseflow.getInitialFlowRatio());
        thresholdFlow = new UncertaintyParameter(baseflow.getThresholdFlow());
        thresholdFlowToPeakRatio = new UncertaintyParameter(baseflow.getThresholdFlowToPeakRatio());
        
        //these parameters are copied as-is 
        baseflowMode = baseflow.getBaseflowMode();
        peakMode = baseflow.getPeakMode(); 			
        
        //copied for the saved state
        this.baseflow = baseflow.baseflow;       
        
        initialBaseflowValue = new ParameterValue(baseflow.initialBaseflowValue);
        peakFlowValue = new ParameterValue(baseflow.peakFlowValue);
        thresholdScale = 1.0;
        recessionScale = 1.0;
    }
    
    /**
     * Gets the initial baseflow rate.
     *
     * @return the initial baseflow rate
     */
    protected UncertaintyParameter getInitialBaseflow()
    {
        return initialBaseflow;
    }

    /**
     * Gets the initial flow to drainage area ratio.
     *
     * @return the initial flow to drainage area ratio
     */
    protected UncertaintyParameter getInitialFlowRatio()
    {
        return initialFlowRatio;
    }

    /**
     * Gets the recession factor.
     *
     * @return the recession factor
     */
    public UncertaintyParameter getRecessionFactor()
    {
        return recessionFactor;
    }

    /**
     * Gets the threshold flow rate.
     *
     * @return the threshold flow rate
     */
    public UncertaintyParameter getThresholdFlow()
    {
        return thresholdFlow;
    }

    /**
     * Gets the threshold flow to peak flow ratio.
     *
     * @return the threshold flow to peak flow ratio
     */
    protected UncertaintyParameter getThresholdFlowToPeakRatio()
    {
        return thresholdFlowToPeakRatio;
    }
    
    /**
     * Sets the recession factor.
     *
     * @param recessionFactor the recession factor
     *
     * @return 1 if successful
     */
    public int setRecessionFactor(String recessionFactor)
    {
        return setParameter(getRecessionFactor(), recessionFactor);
    }
    
    /**
     * Sets the recession factor.
     *
     * @param recessionFactor the recession factor
     *
     * @return 1 if successful
     */
    public int setRecessionFactor(HecDouble recessionFactor)
    {
        return setParameter(getRecessionFactor(), recessionFactor);
    }

    /**
     * Sets the initial baseflow rate.
     *
     * @param initialFlow the initial baseflow rate
     *
     * @return 1 if successful
     */
    public int setInitialBaseflow(String initialFlow)
    {
        // Setting the initial flow also switches to flow mode. Whichever of setInitialBaseflow and
        // setInitialFlowRatio ran last decides which value the run uses.
        int result = setParameter(getInitialBaseflow(), initialFlow);
        setBaseflowMode(TriState.NO);
        return result;
    }

    /**
     * Sets the initial baseflow rate.
     *
     * @param initialFlow the initial baseflow rate
     *
     * @return 1 if successful
     */
    public int setInitialBaseflow(HecDouble initialFlow)
    {
        int result = setParameter(getInitialBaseflow(), initialFlow);
        setBaseflowMode(TriState.NO);
        return result;
    }

    /**
     * Sets the initial flow ratio.
     *
     * @param initialFlowRatio the initial flow ratio
     *
     * @return 1 if successful
     */
    public int setInitialFlowRatio(String initialFlowRatio)
    {
        int result = setParameter(getInitialFlowRatio(), initialFlowRatio);
        setBaseflowMode(TriState.YES);
        return result;
    }

    /**
     * Sets the initial flow ratio.
     *
     * @param initialFlowRatio the initial flow ratio
     *
     * @return 1 if successful
     */
    public int setInitialFlowRatio(HecDouble initialFlowRatio)
    {
        int result = setParameter(getInitialFlowRatio(), initialFlowRatio);
        setBaseflowMode(TriState.YES);
        return result;
    }

    /**
     * Sets the threshold flow.
     *
     * @param thresholdFlow the threshold flow
     *
     * @return 1 if successful
     */
    public int setThresholdFlow(String thresholdFlow)
    {
        // Likewise, the later of the two threshold setters chooses the threshold mode.
        int result = setParameter(getThresholdFlow(), thresholdFlow);
        setPeakMode(TriState.NO);
        return result;
    }

    /**
     * Sets the threshold flow.
     *
     * @param thresholdFlow the threshold flow
     *
     * @return 1 if successful
     */
    public int setThresholdFlow(HecDouble thresholdFlow)
    {
        int result = setParameter(getThresholdFlow(), thresholdFlow);
        setPeakMode(TriState.NO);
        return result;
    }

    /**
     * Sets the threshold flow to peak flow ratio.
     *
     * @param ratio the threshold flow ratio
     *
     * @return 1 if successful
     */
    public int setThresholdFlowToPeakRatio(String ratio)
    {
        int result = setParameter(getThresholdFlowToPeakRatio(), ratio);
        setPeakMode(TriState.YES);
        return result;
    }

    /**
     * Sets the threshold flow to peak flow ratio.
     *
     * @param ratio the threshold flow ratio
     *
     * @return 1 if successful
     */
    public int setThresholdFlowToPeakRatio(HecDouble ratio)
    {
        int result = setParameter(getThresholdFlowToPeakRatio(), ratio);
        setPeakMode(TriState.YES);
        return result;
    }
    
    
    /**
     * Sets the threshold ratio scale factor.
     *
     * @param thresholdScale the threshold scale
     */
    private void setThresholdScale(double thresholdScale)
    {
    	this.thresholdScale = thresholdScale;
        notifyChanged();
    }
    
    /**
     * Sets the recession factor scale factor.
     *
     * @param recessionScale the recession scale
     */
    private void setRecessionScale(double recessionScale)
    {
    	this.recessionScale = recessionScale;
        notifyChanged();
    }
    
    /**
     * Sets whether the initial baseflow is given as a flow or as a flow/area ratio.
     *
     * @param mode the mode to use
     */
    public void setBaseflowMode(TriState mode)
    {
    	// Listeners are told only on a real change, and only after the lock is released. The early
    	// return inside try still unlocks, with notify left false.
    	boolean notify = false;
        stateLock.lock();
        try
        { 
        	if (this.baseflowMode == mode)
        		return;
        	
        	notify = true;
        	this.baseflowMode = mode;
        }
        finally
        {
        	stateLock.unlock();
        	
        	//send unlocked
        	if (notify)
        		notifyBaseflowListeners();
        }
    }
    

    /**
     * Sets whether the threshold is a flow or a ratio to the peak flow.
     *
     * @param mode the peak mode to use
     */
    public void setPeakMode(TriState mode)
    {
    	boolean notify = false;
    	stateLock.lock();
        try
        { 
        	if (this.peakMode == mode)
        		return;
        	    	
        	notify = true;
        	this.peakMode = mode;
        }
        finally
        {
        	stateLock.unlock();
        	
        	//send unlocked
        	if (notify)
        		    		notifyPeakListeners();
        }
    }



    /**
     * @see hms.model.basin.baseflow.Baseflow#setTimeStep(int)
     */
    @Override
    public synchronized void setTimeStep(int precision)
    {
        // The argument is applied as the precision of every parameter and of the initial baseflow
        // record value.
        getRecessionFactor().setPrecision(precision);
        getInitialBaseflow().setPrecision(precision);
        getInitialFlowRatio().setPrecision(precision);
        getThresholdFlow().setPrecision(precision);
        getThresholdFlowToPeakRatio().setPrecision(precision);

        initialBaseflowValue.setPrecision(precision);
        
        super.setTimeStep(precision);
    }

    /**
     * Gets the recession factor value.
     *
     * @return the recession factor value
     */
    public ParameterValue getRecessionFactorValue()
    {
        stateLock.lock();
        try
        {
            return new ParameterValue(getRecessionFactor().getValue());
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Gets the initial baseflow value.
     *
     * @return the initial baseflow value
     */
    public ParameterValue getInitialBaseflowValue()
    {
        stateLock.lock();
        try
        {
            return new ParameterValue(getInitialBaseflow().getValue());
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Gets the initial flow rate to drainage area ratio.
     *
     * @return the initial flow rate to drainage area ratio
     */
    public ParameterValue getInitialFlowRatioValue()
    {
        stateLock.lock();
        try
        {
            return new ParameterValue(getInitialFlowRatio().getValue());
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Gets the threshold flow value.
     *
     * @return the threshold flow value
     */
    public ParameterValue getThresholdFlowValue()
    {
        stateLock.lock();
        try
        {
            return new ParameterValue(getThresholdFlow().getValue());
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Gets the threshold flow to peak ratio value.
     *
     * @return the threshold flow to peak ratio value
     */
    public ParameterValue getThresholdFlowToPeakRatioValue()
    {
        stateLock.lock();
        try
        {
            return new ParameterValue(getThresholdFlowToPeakRatio().getValue());
        }
        finally
        {
            stateLock.unlock();
        }
    }
    
    /**
     * Gets the peak mode.
     *
     * @return the peak mode
     */
    public TriState getPeakMode()
    {
    	stateLock.lock();
        try
        { 
           return peakMode;
        }
        finally
        {
           stateLock.unlock();
        }
    }
    
    /**
     * Gets the baseflow mode.
     *
     * @return the baseflow mode
     */
    public TriState getBaseflowMode()
    {
    	stateLock.lock();
        try
        { 
           return baseflowMode;
        }
        finally
        {
           stateLock.unlock();
        }
    }

    @Override
	public BaseflowMethod getComponentType()
    {
        return RecessionBaseflow.componentType;
    }

    @Override
	public int getParameterCount()
    {
        // Each check reports at most one error: an invalid value first, otherwise a nonzero
        // status. Only the parameter of the active mode is checked.
        int numErrors = 0;

        Object[] args = new Object[1];

        args[0] = subbasin.getName();
 
        ParameterValue result = getRecessionFactor().getValue();
       
        //all domain violations where set to error level
        if (!result.isValid())
        {
            report(41460, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors++;
        }
        else if (result.getStatus() != 0)
        {
            report(41461, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors++;
        }

        ParameterValue initialFlow = getInitialBaseflow().getValue();
        ParameterValue initialFlowRatio = getInitialFlowRatio().getValue();

        ParameterValue thresholdFlowtoPeakFlowT = getThresholdFlowToPeakRatio().getValue();
        ParameterValue thresholdFlowt = getThresholdFlow().getValue();
        
        // An UNSET baseflow mode is an error; for the peak mode, any value other than YES or NO is
        // an error.
        if(getBaseflowMode().matches(TriState.YES))
        {
            if (!initialFlowRatio.isValid())
            {
                report(41462, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                numErrors++;
            }
            else if (initialFlowRatio.getStatus() != 0)
            {
                report(41463, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                numErrors++;
            }
        }
        else if(getBaseflowMode().matches(TriState.NO))
        {
            if (!initialFlow.isValid())
            {
                report(41464, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                numErrors++;
            }
            else if (initialFlow.getStatus() != 0)
            {
                report(41465, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                numErrors++;
            }
        }
        else if(getBaseflowMode().matches(TriState.UNSET))
        {
        	//the baseflow mode was never set
            report(41466, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors++;
        }
        
        if(getPeakMode().matches(TriState.YES))
        {
            if (!thresholdFlowtoPeakFlowT.isValid())
            {
                report(41467, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                numErrors++;
            }
            else if (thresholdFlowtoPeakFlowT.getStatus() != 0)
            {
                report(41468, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                numErrors++;
            }
        }
        else if(getPeakMode().matches(TriState.NO))
        {
            if (!thresholdFlowt.isValid())
            {
                report(41469, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                numErrors++;
            }
            else if (thresholdFlowt.getStatus() != 0)
            {
                report(41470, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                numErrors++;
            }
        }
        else
        {
            //the peak mode was never set
            report(41471, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors++;
        }
        
        return numErrors;
    }

    @Override
	public void initialize()
    {
    	//this method sets up the time step decay used in routeBaseflow
    	//and the threshold values

    	super.initialize();

    	int timeStepMinutes = getRun().getInterval();

        //get the recession factor that was reported in the UI
        //or as a parameter value
        ParameterValue recessionFactor = getRecessionFactor().getValue();
        if(recessionFactor.isValid())
        {
        	double dFactor =  recessionFactor.doubleValue();
        	// A scaled factor above 1 would make flow grow, so the scale is cut until the product
        	// is exactly 1.0. For example, factor 0.8 with scale 1.5 becomes scale 1.25. The
        	// reduced scale stays in recessionScale after the run.
        	if ((dFactor * recessionScale)> 1.0)
        		this.recessionScale = 1.0/dFactor;
          	
		    //the recession factor is a daily value
		    timestepDecay = Math.pow(dFactor * this.recessionScale, timeStepMinutes / 1440.0 );
        }
        else
		{
		    // An invalid factor means no decay at all, and any scale factor is dropped.
		    timestepDecay = 1.0;
		    recessionScale = 1.0;
		}

        if(getPeakMode().matches(TriState.YES))
        {
	        double dRatio = getThresholdFlowToPeakRatio().getValue().doubleValue();
	        // Same clamp as the recession factor: the scaled ratio never exceeds 1.0, and the
	        // reduced scale is kept.
	        if ((dRatio * thresholdScale) > 1.0)
	            thresholdScale = 1.0/dRatio;
	          	
	        thresholdRatio = dRatio * thresholdScale; 
	        // A ratio of 0 fails the positive test in routeBaseflow, so it falls back to this 0.0
	        // flow threshold.
	        threshold = 0.0;
        }
        else if(getPeakMode().matches(TriState.NO))
        {
            // A negative ratio steers routeBaseflow to the fixed flow threshold branch.
            thresholdRatio = -1.0;
            thresholdScale = 1.0;

        	ParameterValue thresh= getThresholdFlow().getValue();
            if (thresh.isValid())
            {
            	threshold = thresh.getSiValue().value();
            }
            else
            {
            	// With a threshold of 0.0 the floor would only engage if storage fell below zero.
            	threshold = 0.0;
            }
        }
        else
        {
        	//this should have already been flagged up in validate
        	//so this is just double-checking
        	thresholdRatio = -1.0;
        	thresholdScale = 1.0;
        	threshold = 0.0;
        }

    }

    @Override
	public void onParameterToggled(UncertaintyParameter p, boolean isUncertain)
	{
		// Only the initial flow parameters affect the dirty state. Toggling one to uncertain sets
		// it, and toggling it back clears it.
		if (p.getParameterType() instanceof RecessionParameter key)
		{
			switch (key)
			{
				//initial baseflow and initial ratio affect our dirty state
				case INITIAL_BASEFLOW:
				case INITIAL_FLOW_RATIO:
					setDirty(isUncertain);
					break;
				//these parameters don't matter
				default:
					break;
			}
		}
	}

    @Override
	public  void updateBaseflow(boolean usePreviousRun)
    {
    	// State from a previous run fits only if this same method saved it. Otherwise a warning is
    	// given and the initial parameters are used instead.
    	if (usePreviousRun && (!getCurrentMethod().equals(getComponentType())))
    	{
    		Object[] args  = new Object[2];
			args[0] = getCurrentMethod().getName();
			args[1] = getModel().getName();
			report(41473,args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			usePreviousRun = false;
		}
    	
        if (usePreviousRun && hasRecords()) //restore baseflow parameters from records if there are any
        {
            // These values were read by loadRecords; the initial flow parameters are not
            // consulted.
            baseflow = initialBaseflowValue.getHecDouble().value();
            peakFlow = peakFlowValue.getHecDouble().value();
        }
        else
        {
            if(getBaseflowMode().matches(TriState.YES)) //initial is a flow ratio
            {
                // Ratio times subbasin area; for example, 0.5 per unit of area over 200 units of
                // area gives 100.
                baseflow = getInitialFlowRatio().getValue().getSiValue().value() * subbasin.getArea().getSiValue().value();
            }
            else if(getBaseflowMode().matches(TriState.NO)) //initial is just a flow
            {
                baseflow = getInitialBaseflow().getValue().getSiValue().value();
            }
            else
            {
                // An UNSET mode starts from zero flow; validate reports that case as an error.
                baseflow = 0.0;
            }
            
            // The run starts with its peak equal to the initial flow.
            peakFlow = baseflow; /*store in base flows*/
        }
    }

	/** {@inheritDoc} */
	@Override
	public double computeBaseflow(TimeStep t) {
		// Returns the same value for any step; routeBaseflow is what advances it.
		return baseflow;
	}



	@Override
	public void routeBaseflow(TimeStep timeStep)
	{
    	//get the current locals
        double inputFlow = getInflowSeries().getEndValue(timeStep);
        double currentStorage = getStorageSeries().getStartValue(timeStep);

        double newPeakFlow = this.peakFlow;
        // baseflow and peakFlow carry over between calls, so updateBaseflow must have set them
        // before the first step. timestepDecay, threshold and thresholdRatio come from initialize.
        double newBaseflow = baseflow*timestepDecay;
        double newThreshold = this.threshold;         
        double newStorage = newBaseflow + inputFlow;

        // Ratio mode: the threshold moves with the running peak of storage. initialize leaves a
        // positive thresholdRatio only for a ratio above zero.
        if (this.thresholdRatio > 0.0)
        {
        	// Zero or negative inflow restarts the peak from this step's storage, so the threshold
        	// then follows the new event.
        	if (inputFlow <=0.0)
        		newPeakFlow = 0.0;
        	newPeakFlow = Math.max(newPeakFlow,newStorage);
        	newThreshold = this.thresholdRatio * newPeakFlow;
        }
        else 
        {
        	if(newStorage > this.threshold)
        		newThreshold = this.threshold;
        }

        // Once the decayed storage drops below the threshold, it is held up to a floor b rather
        // than left at newStorage. The baseflow absorbs the difference, so baseflow plus inflow
        // still equals storage.
        if(newStorage < newThreshold)
        {
            double b;
            double a = newThreshold;

            // Storage already at or below the threshold at this step simply recedes by one step's
            // decay.
            if (currentStorage <= newThreshold)
            {
            	b = currentStorage * this.timestepDecay;
            }
            else
            {
            	// C is the fraction of the step, found by linear interpolation from currentStorage
            	// to newStorage, at which storage reaches the threshold a. The floor b is then the
            	// threshold decayed over the rest of the step. Example: currentStorage 10,
            	// newStorage 4 and a 6 give C = 4/6 ≈ 0.667. With timestepDecay 0.99562 that makes
            	// b = 6 * 0.99562^0.333 ≈ 5.991.
            	double C;
            	// Here currentStorage > a > newStorage, so the gap is always positive. A gap
            	// within 0.0001 is treated as C = 1, which makes b equal the threshold instead of
            	// dividing by a near-zero value.
            	if (currentStorage - newStorage > 0.0001)
            		C = (currentStorage - (a))/(currentStorage - newStorage);
            	else
            		C = 1.0;
            	double CAlpha = Math.pow(this.timestepDecay,1.0 - C);

            	b = a*CAlpha; 
            }

            // The floor only ever raises storage; when newStorage is at or above b it is kept as
            // computed.
            if(newStorage < b)
            {
                newStorage = b;
                // Keeps newStorage = newBaseflow + inputFlow true after storage is raised to the
                // floor.
                newBaseflow = b - inputFlow;
            }
        }

        getFlowSeries().setEndValue(timeStep, newBaseflow);
        getStorageSeries().setEndValue(timeStep, newStorage);

        // Saved for the next step; these and the two series writes are the only results of
        // routing.
        this.baseflow = newBaseflow;
        this.peakFlow = newPeakFlow;
    }
  

    @Override
	public synchronized void copyStateFrom(Baseflow source)
    {
        // Only another recession component supplies state; other types are ignored.
        if(source.getComponentType().equals(BaseflowMethod.RECESSION))
        {
            RecessionBaseflow parameters = (RecessionBaseflow)source;

            // Copying through the setters also copies the source's modes and sends the usual
            // change notices.
            if(parameters.getPeakMode().matches(TriState.YES))
            {
            	this.setThresholdFlowToPeakRatio(parameters.getThresholdFlowToPeakRatioValue().getHecDoubleCopy());
            }
            else
            {
            	this.setThresholdFlow(parameters.getThresholdFlowValue().getHecDoubleCopy());
            }

            if(parameters.getBaseflowMode().matches(TriState.YES))
            {
            	this.setInitialFlowRatio(parameters.getInitialFlowRatioValue().getHecDoubleCopy());
            }
            else
            {
            	this.setInitialBaseflow(parameters.getInitialBaseflowValue().getHecDoubleCopy());
            }

            this.setRecessionFactor(parameters.getRecessionFactorValue().getHecDoubleCopy());

            // Scales are set only when they differ, so no notice is sent for an unchanged value.
            if (parameters.thresholdScale != this.thresholdScale)
                this.setThresholdScale(parameters.thresholdScale);

            if (parameters.recessionScale != this.recessionScale)
                this.setRecessionScale(parameters.recessionScale);

        }
    }

    @Override
	public synchronized void writeState(PrintWriter stream)
    {
        super.writeState(stream);
        
        // The recession factor is always written. For each mode pair only the active parameter is
        // written, and an UNSET mode writes neither.
        getRecessionFactor().printTo(stream);

        //Initial baseflow or flow to area ratio
        if(baseflowMode.matches(TriState.YES))
        {
            getInitialFlowRatio().printTo(stream);
        }
        else if(baseflowMode.matches(TriState.NO))
        {
            getInitialBaseflow().printTo(stream);
        }

        //Direct termination threshold value or ratio
        if(peakMode.matches(TriState.YES))
        {
        	getThresholdFlowToPeakRatio().printTo(stream);
        }
        else if(peakMode.matches(TriState.NO))
        {
            getThresholdFlow().printTo(stream);
        }
    }

    @Override
	public int printSummary(PrintWriter stream)
    {
        super.printSummary(stream);

        // Prints the current flow, which after routing is the last routed value rather than the
        // starting one.
        stream.println("    " + "Initial Baseflow: " + this.baseflow);
        stream.println("    " + "PeakFlow: " + this.peakFlow);
        stream.println("  End Baseflow:");

        return 0;
    }

   
    @Override
	public void saveProperties(PropertyContainer pc)
    {
        ParameterMap map = super.getProperties();
        
        pc.setProperties(map);
        
        // The current flow and peak are saved under these names, which loadProperties reads back.
        DoubleProperty bf  = new DoubleProperty("InitialBaseflow", this.baseflow);
        map.add(bf);
        
        DoubleProperty pf  = new DoubleProperty("PeakFlow", this.peakFlow);
        map.add(pf);
        
    }

    @Override
	public void loadProperties(PropertyContainer pc)
    {
      ParameterMap map = findProperties(pc);
       
      // A missing map or a missing entry leaves baseflow and peakFlow unchanged.
      if(map != null)
      {
        DoubleProperty dv = (DoubleProperty)map.get("InitialBaseflow");
        if(dv != null)
        {
        	this.baseflow = dv.getValue();
        }
        dv = (DoubleProperty)map.get("PeakFlow");
        if(dv != null)
        {
        	this.peakFlow = dv.getValue();
        }       
      }
    }
    
    @Override
    public void applyRecords(List<ParameterLine> lines)
    {
        //handles the tags defined for the run time records
    	//for the indvidual parameters

        for (ParameterLine current : lines)
        {
            // Lines already consumed elsewhere are skipped; lines that match no tag are left not
            // done.
            if(current.done)
            {
                //do nothing
                continue;
            }

            RecessionParameter key = RecessionParameter.fromName(current.key);
        	switch(key)
            {
            // Each setter also sets its mode, so when a flow tag and a ratio tag both appear, the
            // one later in the list wins.
            case INITIAL_BASEFLOW:
                setInitialBaseflow(UncertaintyParameter.parseHecDouble(current.value));
                current.done = true;
                break;
            case INITIAL_FLOW_RATIO:
                setInitialFlowRatio(UncertaintyParameter.parseHecDouble(current.value));
                current.done = true;
                break;
            case THRESHOLD_FLOW:
                setThresholdFlow(UncertaintyParameter.parseHecDouble(current.value));
                current.done = true;
                break;
            case THRESHOLD_FLOW_TO_PEAK_RATIO:
                setThresholdFlowToPeakRatio(UncertaintyParameter.parseHecDouble(current.value));
                current.done = true;
                break;
            case RECESSION_FACTOR:
                setRecessionFactor(UncertaintyParameter.parseHecDouble(current.value));
                current.done = true;
                break;
            default:
                break;
            }

        	//already handled by the parameter names above
        	if (current.done)
        		continue;

        	//older tag names

            if(current.key.compareToIgnoreCase("InitialFlow") == 0)
            {
                // Older tags map to the same setters: InitialFlow to the flow, FlowToPeakRatio to
                // the ratio threshold, and Flow/AreaRatio to the flow ratio. end is only consumed.
                current.done = true;
                setInitialBaseflow(UncertaintyParameter.parseHecDouble(current.value));
            }
            else if(current.key.compareToIgnoreCase("FlowToPeakRatio") == 0)
            {
                current.done = true;
                setThresholdFlowToPeakRatio(UncertaintyParameter.parseHecDouble(current.value));
            }
            else if(current.key.compareToIgnoreCase("Flow/AreaRatio") == 0)
            {
                current.done = true;
                setInitialFlowRatio(UncertaintyParameter.parseHecDouble(current.value));
            }
            else if(current.key.compareToIgnoreCase("end") == 0)
            {
                current.done = true;
            }           
        }
    }

    @Override
	public int loadRecords(String methodName, List<ParameterLine> lines)
    {
        int sts = 0;

        this.setMethod(BaseflowMethod.fromName(methodName));

        if (this.getCurrentMethod().equals(this.getComponentType()))
        {
            //read state records
            for (ParameterLine current : lines)
            {
                if(current.done)
                {
                    //do nothing
                    continue;
                }
                else if(current.key.compareToIgnoreCase("InitialBaseflow") == 0)
                {
                	// Stored at precision 2, and used only when updateBaseflow is asked to use the
                	// previous run.
                	initialBaseflowValue.setFromString(current.value, 2);
                    current.done  = true;
                }
                else if(current.key.compareToIgnoreCase("PeakFlow") == 0)
                {
                	peakFlowValue.setFromString(current.value, 2);
                    current.done = true;
                }    	
                else if (current.key.equalsIgnoreCase("EndBaseflow"))
                {
                    current.done = true;
                    // Reading stops at EndBaseflow. Lines after it are left for other readers, and
                    // unrecognised lines before it stay not done.
                    break;
                }
            }
            
            this.setLoaded(true);
        }
        else
        {
            //just scroll to the end of this section without messing with state
            for (ParameterLine current : lines)
            {
                if(current.done)
                {
                    continue;
                }
                else if (current.key.equalsIgnoreCase("EndBaseflow"))
                {
                    current.done = true;
                    break;
                }
                else
                {
                	// For a different method every line up to EndBaseflow is consumed and the
                	// state values are left untouched. setLoaded(false) then marks that none of it
                	// applies.
                	current.done = true;
                }
            }
            this.setLoaded(false);
        }

        return sts;
    }
    
    
    //Parameterized methods so we don't have to write code for both
    @Override
	protected void notifyParameterChanged(Parameter<?> parameter)
    {
    	super.onParameterChanged(parameter);
    	
    	//copy the list to avoid a concurrentmodificationException
    	List<Object> temp;
    	// The listener list is copied under its lock so the callbacks run without holding it.
    	synchronized(listeners)
    	{
    		temp = new ArrayList<>(listeners);
    	}
    	
          	
    	// One copy of the value is shared by all listeners. The cast assumes the key is a
    	// RecessionParameter; any other key throws ClassCastException here.
    	ParameterValue pv =  new ParameterValue((ParameterValue)parameter.getCurrentValue());
       	RecessionParameter key = (RecessionParameter)parameter.getParameterType();
		
		//now do the notifies without the lock
    	temp.stream()
    		.filter(l -> l instanceof BaseflowAdapter)
    		.map(l-> (BaseflowAdapter)l)
    		.forEach(l ->
    		{
    			// Each parameter maps to one fixed adapter callback, so listeners tell the
    			// parameters apart by which callback fires.
    			switch (key)
    			{
    				case INITIAL_BASEFLOW:
    					l.onRemove(pv);
    					break;
    				case INITIAL_FLOW_RATIO:
    					l.onUpdate(pv);
    					break;
    				case THRESHOLD_FLOW:
    					l.onRefresh(pv);
    					break;
    				case THRESHOLD_FLOW_TO_PEAK_RATIO:
    					l.onInsert(pv);
    					break;
    				case RECESSION_FACTOR:
    					l.onSelect(pv);
    					break;
    				//nothing to do if we get an invalid parameter type
    				default:
    					break;
    			}
    		}
    	);
	}

	/**
	 * Notify peak listeners.
	 */
	private void notifyPeakListeners()
    { 
		//something about mode changed
		super.notifyChanged();
    	//copy the list to avoid a concurrentmodificationException
    	List<Object> temp;
    	synchronized(listeners)
    	{
    		temp = new ArrayList<>(listeners);
    	}
		//now do the notifies without the lock
    	temp.stream()
    		.filter(l -> l instanceof BaseflowAdapter)
    		.map(l-> (BaseflowAdapter)l)
    		.forEach(l -> l.onStart());
    }

    /**
	 * Notify baseflow listeners.
	 */
	private void notifyBaseflowListeners()
    { 
		//something about mode changed
		super.notifyChanged();
    	//copy the list to avoid a concurrentmodificationException
    	List<Object> temp;
    	synchronized(listeners)
    	{
    		temp = new ArrayList<>(listeners);
    	}
		//now do the notifies without the lock
    	temp.stream()
    		.filter(l -> l instanceof BaseflowAdapter)
    		.map(l-> (BaseflowAdapter)l)
    		.forEach(l -> l.onStop());
    }

	@Override
	public void setScaledValue(HecDouble d)
	{
		//baseflow is stored as a flow/area ratio
		if (usesFlowRatio())
		{
			//convert the flow to a flow/area ratio
			HecDouble temp = new HecDouble();
			// Flow divided by area; for example, 100 over an area of 200 stores a ratio of 0.5.
			temp.set(d.value()/getModel().getArea().doubleValue());
			setInitialFlowRatio(temp);
		}
		else
		{
			//units are volume/time, store directly
			setInitialBaseflow(d);
		}
	}
	
	@Override
	public int applyValue(Parameter<?> parameter, HecDouble v) 
	{
		int count = 0;
    	
    	//process the parameter
		if (parameter.getParameterType() instanceof RecessionParameter key)
		{
			switch(key)
			{
				case INITIAL_BASEFLOW:
					setInitialBaseflow(v);
					count++;
					break;
				case INITIAL_FLOW_RATIO:
					//stored as a ratio, or converted to a flow
					if (getBaseflowMode().matches(TriState.YES))
					{
						setInitialFlowRatio(v);
					}
					else
					{
						// In flow mode a ratio is converted to a flow before storing. For example,
						// 0.5 times an area of 200 stores 100 at precision 2, and the mode stays
						// flow.
						HecDouble temp = new HecDouble();
						double area = subbasin.getArea().doubleValue();
						temp.set(v.value()*area,2);
						setInitialBaseflow(temp);
					}
					count++;
					break;
				case THRESHOLD_FLOW:
					setThresholdFlow(v);
					count++;
					break;
				case THRESHOLD_FLOW_TO_PEAK_RATIO:
					setThresholdFlowToPeakRatio(v);
					count++;
					break;
				case RECESSION_FACTOR:
					setRecessionFactor(v);
					count++;
					break;
				case RECESSION_FACTOR_SF:
					// The scale factors go to their own fields rather than to stored parameters;
					// initialize applies them.
					setRecessionScale(v.value());
					count++;
					break;
				case THRESHOLD_FLOW_TO_PEAK_RATIO_SF:
					setThresholdScale(v.value());
					count++;
					break;
				default:
					// Keys outside this switch are rejected. A key that is not a
					// RecessionParameter returns a count of 0.
					throw new IllegalArgumentException("parameter type = " + key);
			}
		}
		return count;
	}

	@Override
	public ParameterValue getValue(Parameter<?> parameter) 
	{
		ParameterValue pv = new ParameterValue();
		
		//process the parameter
		if (parameter.getParameterType() instanceof RecessionParameter key)
		{
			switch(key)
			{
				case INITIAL_BASEFLOW:
					pv = getInitialBaseflowValue();
					break;
				case INITIAL_FLOW_RATIO:
					//return the parameter in its original units
					if (getBaseflowMode().matches(TriState.YES))
					{
						pv =  getInitialFlowRatioValue();
					}
					else
					{
						// In flow mode the ratio is derived as initial flow over subbasin area;
						// for example, 100 / 200 = 0.5.
						pv = getInitialFlowRatioValue();
						double ratio;
						ratio = getInitialBaseflowValue().doubleValue()/this.subbasin.getArea().doubleValue();
						pv.setDouble(ratio,2);
					}
					break;
				case THRESHOLD_FLOW:
					pv = getThresholdFlowValue();
					break;
				case THRESHOLD_FLOW_TO_PEAK_RATIO:
					pv = getThresholdFlowToPeakRatioValue();
					break;
				case RECESSION_FACTOR:
					pv = getRecessionFactorValue();
					break;
				default:
					throw new IllegalArgumentException("parameter type = " + key);
			}
		}
		return pv;
	}

	@Override
	public ParameterOwner findOwner(UncertaintyParameter uparam)
	{
		// Null means this component does not own the parameter.
		RecessionBaseflow owner = null;
		
		if (uparam.getParameterType() instanceof RecessionParameter)
		{
			owner = this;
		}
		return owner;
	}
	
	@Override
	public List<UncertaintyParameter> getParameters()
	{
		List<UncertaintyParameter> p = new ArrayList<>();
		if (getComponentType().equals(componentType))
		{
			//ratio or non ratio?
			if (getBaseflowMode().matches(TriState.YES ))
			{
				p.add(getInitialFlowRatio());
			}
			else if (getBaseflowMode().matches(TriState.NO ))
			{
				p.add(getInitialBaseflow());
			}
			
			//peak mode?
			if (getPeakMode().matches(TriState.YES ))
				p.add(getThresholdFlowToPeakRatio());
			else if (getPeakMode().matches(TriState.NO ))
				p.add(getThresholdFlow());
			
			//always the recession factor
			p.add(getRecessionFactor());
		}
		return p;
	}
	
	@Override
	public List<UncertaintyParameter> getRequiredParameters()
	{
		List<UncertaintyParameter> p = new ArrayList<>();
		if (getComponentType().equals(componentType))
		{
			//ratio or non ratio, both the same
			p.add(getInitialFlowRatio());
			
			//peak mode?
			if (getPeakMode().matches(TriState.YES ))
				p.add(getThresholdFlowToPeakRatio());
			else if (getPeakMode().matches(TriState.NO ))
				p.add(getThresholdFlow());
			
			//always the recession factor
			p.add(getRecessionFactor());
		}
		return p;
	}
	
	@Override
	public List<Parameter<?>> getParameterDefinitions()
	{
		List<Parameter<?>> p = new ArrayList<>();
		if (getComponentType().equals(componentType))
		{
			//ratio or non ratio?
			if (getBaseflowMode().matches(TriState.YES ))
			{
				p.add(getInitialFlowRatio());
			}
			else if (getBaseflowMode().matches(TriState.NO ))
			{
				p.add(getInitialBaseflow());
			}
			
			//peak mode?
			if (getPeakMode().matches(TriState.YES ))
				p.add(getThresholdFlowToPeakRatio());
			else if (getPeakMode().matches(TriState.NO ))
				p.add(getThresholdFlow());
			
			//always the recession factor
			p.add(getRecessionFactor());
		}
		return p;
	}

	@Override
	public List<UncertaintyParameter> getInputParameters()
	{
		List<UncertaintyParameter> p = new ArrayList<>();
		if (getComponentType().equals(componentType))
		{
			//ratio or non ratio?
			if (getBaseflowMode().matches(TriState.YES ))
			{
				p.add(getInitialFlowRatio());
			}
			else if (getBaseflowMode().matches(TriState.NO ))
			{
				p.add(getInitialBaseflow());
			}
			
			//peak mode?
			if (getPeakMode().matches(TriState.YES ))
				p.add(getThresholdFlowToPeakRatio());
			else if (getPeakMode().matches(TriState.NO ))
				p.add(getThresholdFlow());
			
			//always the recession factor
			p.add(getRecessionFactor());
		}
		return p;
	}
	
	@Override
	@JsonIgnore
	public List<Parameter<?>> getAllParameters()
	{
		List<Parameter<?>> values = new ArrayList<>();
		values.add(getRecessionFactor());
		if (getBaseflowMode().matches(TriState.YES ))
		{
			values.add(getInitialFlowRatio());
		}
		else if (getBaseflowMode().matches(TriState.NO ))
		{
			values.add(getInitialBaseflow());
		}
			
		//peak mode?
		if (getPeakMode().matches(TriState.YES ))
		{
			values.add(getThresholdFlowToPeakRatio());
		}
		else if (getPeakMode().matches(TriState.NO ))
		{
			values.add(getThresholdFlow());
		}
		
		// The returned list cannot be modified.
		return List.copyOf(values);
	}
	
	/**
	 * Creates a parameter.
	 *
	 * @param name the name
	 * @param precision the precision
	 * @return the parameter
	 */
	public static Parameter<?> createParameter(String name, int precision)
	{
		Parameter<?> result;
		// Names are matched case-insensitively against the static specs, and each call returns a
		// new parameter at the given precision.
		for (Parameter<?> current : parameters)
		{
			if (current.getName().equalsIgnoreCase(name))
			{
				if (current instanceof UncertaintyParameter)
				{
					UncertaintyParameter parm = (UncertaintyParameter)current;
					result = new UncertaintyParameter(parm, precision);
					return result;
				}
			}
		}
		throw new IllegalArgumentException(name + " is not a valid Recession parameter");
	}

	/**
	 * Tests of baseflow is based on flow ratio.
	 *
	 * @return true, if successful
	 */
	public boolean usesFlowRatio()
	{
		return this.getBaseflowMode().matches(TriState.YES);
	}
	
	@Override
	public int getVersion()
	{
		return 0;
	}

	public List<UncertaintyParameter> getSecondaryParameters() 
	{
		List<UncertaintyParameter> p = new ArrayList<>();
		// The scale factors are offered separately; setValue routes them to the scale fields
		// rather than to stored parameters.
		p.add(ParameterFactory.create(RecessionParameter.RECESSION_FACTOR_SF));
		p.add(ParameterFactory.create(RecessionParameter.THRESHOLD_FLOW_TO_PEAK_RATIO_SF));
		return p;
	}
	
	@Override
	public SeriesDescriptor getDescriptor(Parameter<?> p)
	{
		
		if (p.getParameterType() instanceof RecessionParameter key)
		{
			switch(key)
			{
				case INITIAL_BASEFLOW:
				case INITIAL_FLOW_RATIO:
					// Both initial flow parameters are tied to the flow series; every other key
					// throws.
					return getFlowSeries().getSeries().getDescriptor();
				
				default:
					break;
			}
		}
		throw new IllegalArgumentException("Unknown parameter: " + p);
	}
}
