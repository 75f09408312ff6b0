/*
 * Models a basin element that splits arriving flow into a pass-through outflow and a diverted
 * flow, which it sends over one DiversionLink to a DivertTarget, and can also split sediment.
 * Three strategy objects do the work. A FlowDiversionMethod computes each step's pass-through rate
 * and diverted amount, and an AreaDiversionMethod supplies the area. A SedimentDiversionMethod,
 * which updateSedimentState creates when sediment is enabled and disposes when it is not, splits
 * sediment between stores. During a compute, initializeCompute builds the results and series,
 * computeStep routes one step under computeSemaphore and caches the diverted amount for getFlowTo,
 * computePeriod writes end values and results under periodSemaphore, and finishCompute flushes the
 * series. Method and link changes reach element listeners through copies of the listener list.
 */
package hms.model.basin;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.diverter.AreaDiversionMethod;
import hms.model.basin.diverter.AreaType;
import hms.model.basin.diverter.EndAreaDiverter;
import hms.model.basin.diverter.EndFlowDiverter;
import hms.model.basin.diverter.FlowGageDiverter;
import hms.model.basin.diverter.InflowDiverter;
import hms.model.basin.diverter.SedimentMethod;
import hms.model.basin.diverter.SedimentDiversionMethod;
import hms.model.basin.diverter.SedimentDiverter;
import hms.model.basin.diverter.SpecifiedLoadSedimentMethod;
import hms.model.basin.diverter.ZeroSedimentMethod;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.diverter.FlowDiversionMethod;
import hms.model.data.DataChangeSet;
import hms.model.data.DataPaths;
import hms.model.data.DataUnits;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.grid.DataType;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.results.DiversionFlowResults;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ElementType;
import hms.model.ElementListener;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.ParameterValue;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Diversion extends hms.model.basin.BasinElement {

    private static final Logger LOGGER = Logger.getLogger(Diversion.class.getName());
    /**
     * The single outgoing diversion connection, or null when unconnected; addDiversionLink refuses
     * a second link while this one is set, so a new target needs a disconnect first.
     */
    private DiversionLink link;
    
    /**
     * Diverted flow series, created lazily by getDivertedFlowSeries; outside an unregulated pass
     * it is also the series getOutflowSeries returns.
     */
    private ManagedTimeSeries divertedFlow;
    /**
     * Companion series that getOutflowSeries returns instead of divertedFlow when the pass is
     * unregulated and the element has unregulated flow.
     */
    private ManagedTimeSeries unregulatedDivertedFlow;
    /**
     * Strategy objects owned by this element; each is disposed before it is replaced or dropped.
     * Flow and area start as EndFlowDiverter and EndAreaDiverter, sediment starts null.
     */
    private FlowDiversionMethod flowMethod;
    private AreaDiversionMethod areaMethod;
    private SedimentDiversionMethod sedimentMethod;
    /**
     * Sediment stores, each created on first use by its getter from the element's sediment spec;
     * divertedSediment and sedimentOutflow can still be null when computeDivertedPeriod runs,
     * which it checks.
     */
    private hms.model.basin.erosion.ConcentrationStore divertedSediment;
    private hms.model.basin.erosion.ConcentrationStore sedimentInflow;
    private hms.model.basin.erosion.ConcentrationStore sedimentOutflow;
    private hms.model.basin.erosion.ConcentrationStore sedimentStorage;
    /**
     * Diverted amount from the latest computeStep; getFlowTo hands it to the divert-to routing
     * element for that step.
     */
    private double lastDivertedFlow;
    /**
     * Set by finishCompute through markComputed and cleared by resetPeriod through
     * clearPeriodComputed.
     */
    private boolean periodComputed;

    public Diversion(BasinModel basinContext) {
        super(basinContext);
        // A new diversion has end-value flow and area diverters, no link and no sediment method;
        // sediment is filled in later by updateSedimentState or selectSedimentMethod.
        flowMethod = new EndFlowDiverter(this);
        areaMethod = new EndAreaDiverter(this);
        link = null;
        sedimentMethod = null;
        divertedSediment = null;
    }

    /** 
     * Copy constructor.
     */
    public Diversion(BasinModel baseModel, Diversion diversion) {
        super(baseModel, diversion);
        // The link is not copied, so the copy starts unconnected and is joined through
        // connectDivertTo.
        link = null;
        flowMethod = FlowDiversionMethod.copy(diversion.flowMethod, this);
        areaMethod = AreaDiversionMethod.copyDiverter(diversion.areaMethod, this);
        sedimentMethod = null;
        divertedSediment = null;
        // isSedimentEnabled is read after super(...) has run; the sediment method is copied only
        // when it reports true, otherwise the copy keeps a null method.
        if (this.isSedimentEnabled()) {
            copySedimentMethod(diversion.sedimentMethod);
        }
    }

    @Override
    public void dispose() {
        // The link is removed before the methods are released, and each field is set to null, so a
        // second dispose skips that part.
        if (link != null) {
            link.remove();
            link = null;
        }

        if (flowMethod != null) {
            flowMethod.dispose();
            flowMethod = null;
        }

        if (areaMethod != null) {
            areaMethod.dispose();
            areaMethod = null;
        }

        if (sedimentMethod != null) {
            sedimentMethod.dispose();
            sedimentMethod = null;
        }

        divertedSediment = null;
        super.dispose();
    }

    @Override
    protected void updateSedimentState() {
        // Keeps the sediment method in step with the sediment flag: enabling installs a ZERO
        // method when none exists, disabling disposes and drops whatever is there.
        if (this.isSedimentEnabled()) {
            ensureSedimentMethod();
        } else {
            clearSedimentMethod();
        }
    }

    private SedimentDiversionMethod ensureSedimentMethod() {
        // An existing method of any type is kept. Only a missing one is replaced by a ZERO method,
        // and that path also notifies listeners through createSedimentMethod.
        if (sedimentMethod == null) {
            selectSedimentMethod(SedimentMethod.ZERO);
        }
        return sedimentMethod;
    }

    private void clearSedimentMethod() {
        // Leaves the field null whether or not a method was present.
        if (sedimentMethod != null) {
            sedimentMethod.dispose();
        }
        sedimentMethod = null;
    }

    /**
     * Factory method for constructing the sediment methods.
     *
     * @param methodType
     * @return
     */
    private synchronized SedimentDiversionMethod createSedimentMethod(SedimentMethod methodType) {
        SedimentDiversionMethod oldMethod;

        // Asking for the type already held returns the current method with its settings, and no
        // listener is told.
        if (sedimentMethod != null && sedimentMethod.getType().equals(methodType)) {
            return sedimentMethod;
        } else {
            oldMethod = sedimentMethod;
        }

        // EFFICIENCY maps to SedimentDiverter and SPECIFIED_LOAD to SpecifiedLoadSedimentMethod;
        // every other type, ZERO included, falls to ZeroSedimentMethod.
        if (methodType.equals(SedimentMethod.EFFICIENCY)) {
            sedimentMethod = new SedimentDiverter(this);
        } else if (methodType.equals(SedimentMethod.SPECIFIED_LOAD)) {
            sedimentMethod = new SpecifiedLoadSedimentMethod(this);
        } else {
            sedimentMethod = new ZeroSedimentMethod(this);
        }

        // The new method copies from the old one while the old one is still live; only then is the
        // old one disposed.
        if (oldMethod != null) {
            sedimentMethod.copyFrom(oldMethod);
            oldMethod.dispose();
            oldMethod = null;
        }

        // Listeners are told after the field holds the new method, since
        // notifySedimentMethodChanged reads sedimentMethod.getType().
        notifySedimentMethodChanged();

        return sedimentMethod;
    }

    /**
     * Method for copying sediment method using a second sediment method.
     *
     * @param method
     * @return
     */
    private synchronized SedimentDiversionMethod copySedimentMethod(SedimentDiversionMethod method) {

        // Unlike createSedimentMethod, the current method is disposed first and nothing is copied
        // from it, and no listener is told; the new method comes from the given one through a copy
        // constructor.
        if (sedimentMethod != null) {
            sedimentMethod.dispose();
            sedimentMethod = null;
        }
        // A null source leaves the field null, and so does a type outside the three handled here.
        if (method != null) {
            SedimentMethod methodType = method.getType();
            if (methodType.equals(SedimentMethod.EFFICIENCY)) {
                sedimentMethod = new SedimentDiverter((SedimentDiverter) method, this);
            } else if (methodType.equals(SedimentMethod.SPECIFIED_LOAD)) {
                sedimentMethod = new SpecifiedLoadSedimentMethod((SpecifiedLoadSedimentMethod) method, this);
            } else if (methodType.equals(SedimentMethod.ZERO)) {
                sedimentMethod = new ZeroSedimentMethod(method, this);
            }
            else {
                sedimentMethod = null;
            }
        }
        return sedimentMethod;
    }

    public synchronized SedimentDiversionMethod getSedimentMethod() {
        // Installs a ZERO method when the field is null, even with sediment disabled, so callers
        // never receive null from this getter.
        if (sedimentMethod == null) {
            sedimentMethod = ensureSedimentMethod();
        }
        return sedimentMethod;
    }

    /**
     * Factory method for constructing the sediment methods.
     *
     * @param methodType
     * @return
     */
    public synchronized SedimentDiversionMethod selectSedimentMethod(SedimentMethod methodType) {
        // The return value is the field, which createSedimentMethod has just replaced or left as
        // it was when the type already matched.
        createSedimentMethod(methodType);
        return sedimentMethod;
    }

    public synchronized FlowDiversionMethod getFlowMethod() {
        return flowMethod;
    }

    public synchronized DiversionType getFlowType() {

        // UNSPECIFIED stands for a missing flow method, as after dispose or after assignFrom
        // copied from a diversion that had none.
        if (flowMethod != null) {
            return flowMethod.getType();
        }

        return DiversionType.UNSPECIFIED;
    }

    public synchronized AreaDiversionMethod getAreaMethod() {
        return areaMethod;
    }

    public synchronized AreaType getAreaType() {
        if (areaMethod != null) {
            return areaMethod.getType();
        }
        return AreaType.UNSPECIFIED;
    }

    @Override
    public void setName(String newName) {

        // A rename to a name that the model's name comparator treats as equal to the current one
        // returns early without calling the base class; a null on either side always goes through.
        if (getName() != null && newName != null) {
            if (DataPaths.nameComparator().compare(getName(), newName) == 0) {
                return;
            }
        }
        super.setName(newName);
    }

    /**
     * Creates a new diversion method and assigns it. If the diversion method
     * does not change, no action is taken.
     *
     * @param methodType
     */
    public synchronized FlowDiversionMethod selectFlowMethod(DiversionType methodType) {

        // Asking for the type already held keeps the method and its settings and sends no
        // notification.
        if (flowMethod != null && flowMethod.getType().equals(methodType)) {
            return flowMethod;
        }

        // The old method is disposed before FlowDiversionMethod.create builds the new one, so no
        // settings carry over, unlike the sediment switch in createSedimentMethod, which copies.
        if (flowMethod != null) {
            flowMethod.dispose();
            flowMethod = null;
        }

        flowMethod = FlowDiversionMethod.create(methodType, this);

        // The notice goes out after the field holds the new method, since notifyFlowTypeChanged
        // reads flowMethod.getType().
        notifyFlowTypeChanged();
        return flowMethod;
    }

    /**
     *
     * Set the area diversion method.
     *
     * @param methodType
     */
    public synchronized AreaDiversionMethod selectAreaMethod(AreaType methodType) {

        // Same rule as selectFlowMethod: an unchanged type keeps the current method and its
        // settings.
        if (areaMethod != null && areaMethod.getType().equals(methodType)) {
            return areaMethod;
        }

        if (areaMethod != null) {
            areaMethod.dispose();
            areaMethod = null;
        }

        areaMethod = AreaDiversionMethod.createDiverter(methodType, this);

        // notifyAreaTypeChanged calls updateArea before telling listeners, so the element's area
        // follows the new method.
        notifyAreaTypeChanged();
        return areaMethod;
    }

    @Override
    public synchronized void setPrecision(int precision) {

        // Flow and area methods are used without a null check here, so both are expected to be
        // set; the sediment method is optional and is skipped when null.
        flowMethod.setPrecision(precision);
        areaMethod.setPrecision(precision);

        super.setPrecision(precision);

        if (sedimentMethod != null) {
            sedimentMethod.setPrecision(precision);
        }
    }

    @Override
    public void setPathnameParts(String startTime, String endTime) {

        super.setPathnameParts(startTime, endTime);
        // The diverted series pathname is built from the given start and end parts, the element's
        // DSS name and the diverted-flow parameter name.
        String hyetAlign = this.getDssName();
        getDivertedFlowSeries().setPathname(startTime,
                hyetAlign,
                DataPaths.divertedFlowName(), endTime);
        getDivertedFlowSeries().setSeriesContext(getSeriesContext());
        
        // The unregulated series gets its pathname, two decimal places and series context only
        // when the element carries unregulated flow.
        if(hasUnregulatedFlow()) {
            getUnregulatedDivertedFlowSeries().setPathname(startTime,
                hyetAlign,
                DataPaths.unregulatedDivertedFlowName(), endTime);
        getUnregulatedDivertedFlowSeries().setDecimalPlaces(2);
        getUnregulatedDivertedFlowSeries().setSeriesContext(getSeriesContext());
        }
        
        // The flow method sets the pathnames of its own series from the same start and end parts.
        flowMethod.setPathnameParts(startTime, endTime);

        // The sediment pathname and spec are set only with sediment enabled; the spec comes from
        // getComputeRun(), so this needs a compute run.
        if (isSedimentEnabled()) {
            getDivertedSedimentFlow().setPathname(
                    startTime,
                    this.getDssName(),
                    DataPaths.divertedSedimentName(),
                    endTime);
            getDivertedSedimentFlow().setSpec(getComputeRun().getSpecification().getSeriesSpec());
        }
    }

    @Override
    public void setTimeWindow(
            LocalDateTime startDate,
            LocalDateTime endDate, int timeStepSeconds) {

        super.setTimeWindow(startDate, endDate, timeStepSeconds);

        // Each series the compute writes gets the same window and step length as the element.
        getDivertedFlowSeries().setTimeWindow(startDate, endDate, timeStepSeconds);

        if(hasUnregulatedFlow()) {
            getUnregulatedDivertedFlowSeries().setTimeWindow(startDate, endDate, timeStepSeconds);
        }
        
        // The flow method is told of the window through onTimeWindow so its own series match.
        flowMethod.onTimeWindow(startDate, endDate, timeStepSeconds);

        if (isSedimentEnabled()) {
            // The field is read directly, not through its lazy getter, so with sediment enabled
            // the store is expected to exist already, as after initializeSediment or
            // getDivertedSedimentFlow.
            divertedSediment.setTimeWindow(startDate, endDate, timeStepSeconds);
        }
    }

    @Override
    public List<HmsTimeSeries> getResultSeries() {

        List<HmsTimeSeries> series = super.getResultSeries();
        // Combined inflow series are reported only when the diversion has inflow links; a null
        // windowed series is skipped rather than added.
        if (!getInflowLinks().isEmpty()) {
            HmsTimeSeries combinedInflow = getCombinedInflowSeries().getWindowedSeries();
            	if (combinedInflow != null ) {
                    combinedInflow.setDescriptor(SeriesDescriptor.of(SeriesType.COMBINED_INFLOW));
                    series.add(combinedInflow);
		    }

	        if (hasUnregulatedFlow()) {

                    HmsTimeSeries combineUnregulatedInflow = getCombinedUnregulatedInflowSeries().getWindowedSeries();
            	    if(combineUnregulatedInflow != null) {
               		 combineUnregulatedInflow.setDescriptor(SeriesDescriptor.of(SeriesType.COMBINED_UNREGULATED_INFLOW));
                		 series.add(combineUnregulatedInflow);
                }        
            }
        }

        // The diverted flow follows the inflows, and the series the flow method contributes come
        // last.
        HmsTimeSeries flow = getDivertedFlowSeries().getWindowedSeries();
        if (flow != null) {
            flow.setDescriptor(SeriesDescriptor.of(SeriesType.DIVERTED_FLOW));
            series.add(flow);
        }

        series.addAll(flowMethod.getTimeSeries());

        return series;
    }

    @Override
    public List<SeriesDescriptor> getResultDescriptors() {

        List<SeriesDescriptor> descriptors = super.getResultDescriptors();

        // Unlike getResultSeries, the combined inflow descriptor is listed whether or not there
        // are inflow links.
        descriptors.add(SeriesDescriptor.of(SeriesType.COMBINED_INFLOW));

        if(hasUnregulatedFlow()) {
        	descriptors.add(SeriesDescriptor.of(SeriesType.COMBINED_UNREGULATED_INFLOW));
        }

        descriptors.add(SeriesDescriptor.of(SeriesType.DIVERTED_FLOW));

        // The flow method's tables are appended after the element's own descriptors.
        descriptors.addAll(flowMethod.getTables());
        return descriptors;
    }

    @Override
    public List<HmsTimeSeries> getSedimentResultSeries() {

        List<HmsTimeSeries> series = super.getSedimentResultSeries();

        // Four stores are added in order: inflow, diverted, outflow, storage; each getter creates
        // its store if it is missing.
        if (isSedimentEnabled()) {
            series.addAll(getSedimentInflow().getSeriesList());
            series.addAll(getDivertedSedimentFlow().getSeriesList());
            series.addAll(getSedimentOutflow().getSeriesList());
            series.addAll(getSedimentStorage().getSeriesList());
        }

        return series;
    }

    @Override
    public RegulationType getRegulationType() {
        // A NONE flow method diverts nothing, so the base rule decides; any other type,
        // UNSPECIFIED included when the method is null, makes the element regulated.
        if (this.getFlowType().equals(DiversionType.NONE)) {
            return super.getRegulationType();
        }
        return RegulationType.REGULATED;
    }

    /**
     * Pass a change event on to the flow and sediment methods.
     *
     * @param e
     */
    @Override
    public void handleChange(DataChangeSet e) {

        // stateLock keeps the base update and the two method updates together, so another holder
        // of the lock never sees the change applied to only part of the element.
        stateLock.lock();
        try {
            super.handleChange(e);
            if (this.flowMethod != null) {
                this.flowMethod.onRunEvent(e);
            }
            if (this.sedimentMethod != null) {
                this.sedimentMethod.applyData(e);
            }
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public ElementType getElementType() {
        return ElementType.DIVERSION;
    }

    /**
     * Return the divert to structure.
     */
    public DivertTarget getDivertTo() {
        // Returns the target object of the link; getDiversionTarget goes one step further to its
        // element.
        if (link != null) {
            return link.getTarget();
        } else {
            return null;
        }
    }

    /**
     * @return the element that receives the diverted flow, or null when unconnected
     */
    public BasinElement getDiversionTarget() {
        // Checks both for a missing link and for a link without a target before asking the target
        // for its element.
        return link == null || link.getTarget() == null ? null : link.getTarget().getElement();
    }

    /**
     * @return the element that receives the diverted flow, or null when unconnected
     */
    public BasinElement getDivertToElement() {
        return getDiversionTarget();
    }

    /**
     * Returns the target's routing element, the element resetCompute clears when this diversion is
     * reset.
     */
    public BasinElement getDivertToRoutingElement() {
        if (link != null) {
            return link.getTarget().getRoutingElement();
        } else {
            return null;
        }
    }

    @Override
    void resetCompute() {
        super.resetCompute();
        // Resetting the diversion also resets the receiving routing element once it has started
        // computing, since that element's compute state was built from flow this diversion sent.
        BasinElement routingElement = getDivertToRoutingElement();
        if (routingElement != null && routingElement.isComputeStarted()) {
            routingElement.clearComputeState();
             // The receiving element's results are tagged with the current pass, regulated or
             // unregulated, before its reset.
             routingElement.getResults().setUnregulated(isUnregulatedPass());
            routingElement.resetCompute();
        }
    }

    public hms.model.basin.erosion.ConcentrationStore getDivertedSedimentFlow() {
        // Built on first use from the element's sediment spec, with the DIVERTED_SEDIMENT
        // descriptor and period-cumulative data.
        if (divertedSediment == null) {
            divertedSediment = new hms.model.basin.erosion.ConcentrationStore(
                    this.getSedimentSpec(),
                    SeriesDescriptor.of(SeriesType.DIVERTED_SEDIMENT),
                    DssDataType.PER_CUM);
        }
        return divertedSediment;
    }

    public hms.model.basin.erosion.ConcentrationStore getSedimentInflow() {
        if (sedimentInflow == null) {
            // The inflow store shares the SEDIMENT_LOAD type with the outflow store and is told
            // apart by its "Inflow" label.
            sedimentInflow = new hms.model.basin.erosion.ConcentrationStore(
                    this.getSedimentSpec(),
                    SeriesDescriptor.of(SeriesType.SEDIMENT_LOAD, "Inflow"),
                    DssDataType.PER_CUM);
        }
        return sedimentInflow;
    }

    public hms.model.basin.erosion.ConcentrationStore getSedimentOutflow() {
        if (sedimentOutflow == null) {
            sedimentOutflow = new hms.model.basin.erosion.ConcentrationStore(
                    this.getSedimentSpec(),
                    SeriesDescriptor.of(SeriesType.SEDIMENT_LOAD),
                    DssDataType.PER_CUM);
        }
        return sedimentOutflow;
    }

    /**
     * The store is created lazily, with the sediment volume held at the end of each step.
     */
    public hms.model.basin.erosion.ConcentrationStore getSedimentStorage() {
        if (sedimentStorage == null) {
            // Unlike the three loading stores, storage uses instantaneous values, because it holds
            // a state at each time rather than an amount over a step.
            sedimentStorage = new hms.model.basin.erosion.ConcentrationStore(
                    this.getSedimentSpec(),
                    SeriesDescriptor.of(SeriesType.SEDIMENT_VOLUME),
                    DssDataType.INST_VAL);
        }
        return sedimentStorage;
    }

    /**
     * @return the sediment settings of the model, which hold its soil profile
     */
    public BasinSedimentSettings getSedimentModel() {
        // Read from the basin model each call, so it follows any change to the model's sediment
        // settings.
        return getBasinModel().getSedimentBasin();
    }

    /**
     * @return the sink that keeps sediment leaving the network here: none, as a diversion passes
     *     all its sediment on through its outflow and diverted stores
     */
    public hms.model.basin.erosion.SedimentSink getSedimentSink() {
        return null;
    }

    /**
     * @return the sink that keeps sediment leaving the network here: none for a diversion
     */
    public hms.model.basin.erosion.SedimentSink getBasinSink() {
        return getSedimentSink();
    }

    /**
     * @return the store of sediment deposited in the element: none, as a diversion holds none
     */
    public hms.model.basin.erosion.SedimentStore getSedimentStore() {
        return null;
    }

    /**
     * @return the concentration of the sediment arriving at the diversion
     */
    public hms.model.basin.erosion.ConcentrationStore getConcentrationSeries() {
        return getSedimentInflow();
    }

    /**
     * @return the sediment setting of the diversion: its sediment method
     */
    public SedimentDiversionMethod getSedimentSetting() {
        return getSedimentMethod();
    }

    /**
     * @return the flow method of the diversion
     */
    public FlowDiversionMethod getDiversionMethod() {
        return getFlowMethod();
    }

    /**
     * @return the element that receives the diverted flow, or null when unconnected
     */
    public BasinElement getConnectedElement() {
        return getDivertToElement();
    }

    /**
     * @return the drainage area of the diversion, which an area diverter's area may not exceed
     */
    public ParameterValue getBasinArea() {
        return getDrainageArea();
    }

    /**
     * @return the model, which holds the options of the run such as missing flow to zero
     */
    public BasinModel getRunOptions() {
        return getBasinModel();
    }

    /**
     * Tells the listeners that a parameter of the diversion's method changed.
     */
    public void parameterChanged(Parameter<?> parameter) {
        // The parameter is not inspected; any change only marks the element modified.
        setModified();
    }

    /**
     * Clears the compute flags after the sediment inputs changed, so the next pass computes the
     * diversion afresh.
     */
    public void reset() {
        clearComputeState();
    }

    /**
     * Associate this with a target to divert to.
     *
     * @param divertTo
     * @param checkDraw
     * @return 0 on success, -1 on error
     */
    public int connectDivertTo(DivertTarget divertTo, boolean checkDraw) {

        // With checkDraw set, the target may refuse this diversion; error 40361 is posted with
        // both names and nothing is connected.
        if (checkDraw) {
            if (!divertTo.acceptsDiversion(this)) {
                Object[] args = new Object[2];
                args[0] = getName();
                args[1] = divertTo.getName();
                ErrorProcessor.notifyError(40361, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
        }

        if (link == null) {
            // the new link attaches itself to this element
            new DiversionLink(this, divertTo);
            // The DiversionLink constructor has already set the link field through addDiversionLink, so
            // linkChanged receives the new link.
            linkChanged(link);
        } else {
            // Connecting again to the current target returns 0 without change; a different target
            // is refused with error 40362 while a link exists, so resetDivertTo or
            // disconnectDivertTo must run first.
            if (!link.getTarget().equals(divertTo)) {
                Object[] args = new Object[2];
                args[0] = getName();
                args[1] = divertTo.getName();
                ErrorProcessor.notifyError(40362, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
        }

        return 0;
    }

    public DiversionLink getLink() {
        return link;
    }

    /**
     * Remove a link from this divert.
     *
     * @param link
     *
     * @return
     */
    @Override
    public int removeLink(Link link) {
        int status = 0;

        // Only the diversion link is handled here; any other link, null included, goes to the base
        // class. Unlike disconnectDivertTo, no target refresh or linkChanged follows.
        if (link != null && link.equals(this.link)) {
            this.link.remove();
            this.link = null;
            
        } else {
            status = super.removeLink(link);
        }
        return status;
    }

    /**
     * Clear the divertTo value for this element
     */
    public int resetDivertTo() {
        // The link is detached rather than removed, the target's inflow list is assigned back to
        // itself, and linkChanged receives null; with no link this returns -1.
        if (link != null) {
            DivertTarget divertTo = link.getTarget();
            link.detach();
            link = null;
            divertTo.setInflowLinks(divertTo.getInflowLinks());
            linkChanged(link);
            return 0;
        }
        return -1;
    }

    /**
     * Remove a divert to connection.
     *
     * @param divertTo
     * @return
     */
    @Override
    public int disconnectDivertTo(DivertTarget divertTo) {
        // Only the current target is disconnected here; any other target is left for the base
        // class to handle.
        if (link != null && divertTo.equals(link.getTarget())) {
            link.remove();
            link = null;
            divertTo.setInflowLinks(divertTo.getInflowLinks());
            linkChanged(link);
            return 0;
        }
        return super.disconnectDivertTo(divertTo);
    }

    /**
     * Disconnect this diversion from a connection.
     *
     * @param connection
     * @return
     */
    @Override
    public int disconnect(DiversionLink connection) {
        int status = 0;
        Link link = getLink();

        // A matching connection is removed and the element marked modified, without linkChanged or
        // a target refresh; any other connection posts error 40008 with the target's name and
        // returns -1.
        if (connection != null && connection.equals(link)) {
            link.remove();
            this.link = null;
            setModified();
        } else {
            Object[] args = new Object[2];
            args[0] = getName();
            args[1] = connection.getTarget().getName();
            ErrorProcessor.notifyError(40008, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            status = -1;
        }

        return status;
    }

    /**
     *
     * @param link
     * @return 0 on success, -1 if a link is already attached
     */
    public int addDiversionLink(DiversionLink link) {

        // One link at a time: a second link posts error 40362 and is not stored, so the first
        // stays in place.
        if (this.link != null) {
            Object[] args = new Object[2];
            args[0] = getName();
            args[1] = link.getTarget().getName();
            ErrorProcessor.notifyError(40362, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        } else {
            this.link = link;
        }
        return 0;
    }

    /**
     * Return the time series of outflow from a diversion.
     *
     * @return
     */
    public ManagedTimeSeries getOutflowSeries() {
        // Despite its name, this returns a diverted-flow series; the pass-through outflow lives in
        // getPassThroughFlowSeries. The unregulated copy is chosen only when the pass is
        // unregulated and the element has unregulated flow.
        if (this.isUnregulatedPass() && this.hasUnregulatedFlow()) {
            return getUnregulatedDivertedFlowSeries();
        }
        return getDivertedFlowSeries();
    }

    public ManagedTimeSeries getDivertedFlowSeries() {
        if (divertedFlow == null) {

            // Instantaneous values at two decimal places, held in M3/S with the CFS factor that
            // DataUnits supplies.
            double factor = DataUnits.conversionFactor(120, 220);
            divertedFlow = new ManagedTimeSeries(
                    DssDataType.INST_VAL,
                    2,
                    new DataUnits("M3/S", "CFS", factor));

            divertedFlow.setSeriesType(SeriesType.DIVERTED_FLOW);
        }

        return divertedFlow;
    }

    public ManagedTimeSeries getUnregulatedDivertedFlowSeries() {
        if (unregulatedDivertedFlow == null) {

            // Built the same way as the regulated series, differing only in its series type.
            double factor = DataUnits.conversionFactor(120, 220);
            unregulatedDivertedFlow = new ManagedTimeSeries(
                    DssDataType.INST_VAL,
                    2,
                    new DataUnits("M3/S", "CFS", factor));

            unregulatedDivertedFlow.setSeriesType(SeriesType.UNREGULATED_DIVERTED_FLOW);
        }

        return unregulatedDivertedFlow;
    }

    /**
     * Validate this element before computing.
     *
     * @return 0 if no errors.
     */
    @Override
    public int validateElement() {

        // The result is the sum of the error counts of the base element, the flow method and the
        // area method; both methods are called without a null check.
        int result = super.validateElement()
                + getFlowMethod().validate()
                + getAreaMethod().validate();

        // With sediment enabled, the sediment method's count is added too, and the total is kept
        // in errorCount for later checks.
        if (isSedimentEnabled()) {
            if (getSedimentMethod() == null) {
                Object[] args = new Object[1];
                args[0] = getName();
                postMessage(40372, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                result += 1;
            } else {
                result += getSedimentMethod().computeCount(this);
            }

        }
        errorCount = result;
        return result;
    }

    /**
     * Set up the time series for computing.
     */
    @Override
    public void initializeCompute() {
        AbstractComputeRun computeRun = getComputeRun();
        // Results are created before super.initializeCompute runs, from the run's start time and
        // interval.
        results = new DiversionFlowResults(this,
                computeRun.getStartTime(),
                computeRun.getInterval());

        super.initializeCompute();

        // The diverted series takes the element's context and the run's series spec before the
        // flow method is reset.
        getDivertedFlowSeries().setSeriesContext(this.getSeriesContext());
        getDivertedFlowSeries().setSpec(getComputeRun().getSpecification().getSeriesSpec());
        // Like the outflow, the diverted flow is written in the model's units.
        getDivertedFlowSeries().setOutputUnitSystem(getUnitSystem());

        // The flow method is reset on every compute, after the diverted series has its context and
        // spec.
        getFlowMethod().reset();

        // The unregulated series is set up the same way, but only when the element has unregulated
        // flow.
        if(hasUnregulatedFlow()) {
            getUnregulatedDivertedFlowSeries().setSeriesContext(this.getSeriesContext());
            getUnregulatedDivertedFlowSeries().setSpec(getComputeRun().getSpecification().getSeriesSpec());
            getUnregulatedDivertedFlowSeries().setOutputUnitSystem(getUnitSystem());
        }
    }

    /**
     * The base compute makes the results afresh for each compute; a diversion's keep its
     * diverted flow beside the outflow.
     */
    @Override
    protected hms.model.data.results.BasinResults createResults(LocalDateTime start, int stepMinutes) {
        return new DiversionFlowResults(this, start, stepMinutes);
    }

    /**
     * Reset the flow method to no diversion.
     */
    @Override
    void resetFlowMethod() {

        super.resetFlowMethod();

        // A NONE method only takes the initial flow. Any other method is replaced by a new NONE
        // method, which then needs its pathnames set and a reset before it can compute; the run's
        // specification key and note serve as the start and end parts.
        if (this.getFlowType().equals(DiversionType.NONE)) {
            getFlowMethod().setFlowRate(this.getInitialFlow());
        } else {
            FlowDiversionMethod noFlowMethod = selectFlowMethod(DiversionType.NONE);
            noFlowMethod.setFlowRate(this.getInitialFlow());

            setPathnameParts(getComputeRun().getSpecificationKey(), getComputeRun().getSpecificationNote());
            noFlowMethod.reset();
        }
    }

    @Override
    protected void finishCompute() {

        // The diverted flow's statistics are reported in the units its series holds. The sediment
        // state is updated only when sediment is enabled.
        getOutflowSeries().flush();
        ((DiversionFlowResults) getResults()).setFlowType(getDivertedFlowSeries().getUnitSystem());
        // The diverted and pass-through series are flushed and the method's counts reported before
        // the base finish; the computed flag, BASIN_COMPUTED status and markComputed come last.
        getPassThroughFlowSeries().flush();
        flowMethod.reportCounts();

        super.finishCompute();

        // The sediment method updates its state only when sediment is enabled, and after the base
        // finish.
        if (isSedimentEnabled()) {
            sedimentMethod.updateState();
        }
        setComputedFlag(true);
        setComputeStatus(ComputeStatus.BASIN_COMPUTED);
        markComputed();
    }

    @Override
    public int computeStep(TimeStep time, boolean stateCheck) {

        int status = 0;

        // computeSemaphore serialises step computation. Once acquired, the finally block releases
        // it on every exit, including the early returns.
        boolean acquired = false;
        try {
            computeSemaphore.acquire();
            acquired = true;
            
            // A step already computed returns 0 at once, so repeated pulls by downstream elements
            // in one step do no extra work.
            if (isStepComputed()) {
                return status;
            }
            // Runs of more than one step compute iteratively and tag the results with the current
            // pass; a single-step run turns iteration off.
            if (getComputeRun().getStepCount() > 1) {
                getComputeOptions().setIterative(true);
                getResults().setUnregulated(isUnregulatedPass());
            }
            else
                getComputeOptions().setIterative(false);

            // A negative base status ends the step before the flow method routes anything.
            status = super.computeStep(time, stateCheck);
            if (status < 0) {
                return status;
            }

            // The step is prepared and the state advanced before the check; an invalid state posts
            // warning 40373 once and the routing below runs with stateCheck off.
            prepareStep(time);

            super.advanceState();

            if (stateCheck && !isStateValid()) {
                Object[] args = new Object[1];
                args[0] = getName();
                postMessage(40373, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                stateCheck = false;
            }

            // The flow method is routed for the step; q is then read as the pass-through rate and
            // getVolume as the diverted amount.
            flowMethod.routeFlow(time, stateCheck);
            flowMethod.routeInflow(time);
            double q = flowMethod.getFlowRate();

            double divertedFlow = flowMethod.getVolume();
            // Only the compute's start takes the step's flows; a later step's start is the end
            // that the period before wrote.
            if (takesComputeStart(time)) {
                getPassThroughFlowSeries().setStartValue(time, q);
                getOutflowSeries().setStartValue(time, divertedFlow);
            }
            // The diverted amount is cached and the outflow set before the step is marked
            // computed, so a later getFlowTo in the same step reads both values.
            setDivertedFlowValue(divertedFlow);
            setOutflow(q);
            setStepComputed(true);
            // The statistics take the step's flows once, when its period is computed.
            if(stepListener != null)
            stepListener.stepDone(time);
            return status;
        } catch (InterruptedException ex) {
            // An interrupted wait logs a warning and falls through to return -1.
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
        } finally {
            if (acquired) {
                computeSemaphore.release();
            }
        }
        return -1;
    }

    @Override
    public double getFlowTo(
            BasinElement routingElement,
            TimeStep timeStep, boolean checkAlias) {

        // -Float.MAX_VALUE is returned for a routing element that is neither downstream nor the
        // divert-to element.
        double flow = -Float.MAX_VALUE;

        // The step is computed on demand, so a receiving element can pull flow before this
        // element's own turn; checkAlias is passed on as the state-check flag.
        if (!isStepComputed()) {
            computeStep(timeStep, checkAlias);
        }

        // The downstream element gets the base outflow and the divert-to element the cached
        // diverted amount; if a step's method gives a diverted amount of 10, the divert-to element
        // reads 10.
        if (getDownstreamRoutingElement().equals(routingElement)) {
            flow = super.getFlowTo(routingElement, timeStep, checkAlias);
        } else if (getDivertToRoutingElement().equals(routingElement)) {
            flow = lastDivertedFlow;
        }
        return flow;
    }

    /**
     * Store the flow diverted in the current step.
     *
     * @param flow
     */
    private void setDivertedFlowValue(double flow) {
        lastDivertedFlow = flow;
    }

    @Override
    public void endStep(TimeStep timeStep) {
        // Only the flow method is advanced at the end of a step; the element's own state is
        // unchanged here.
        this.getFlowMethod().onStep(timeStep);
    }

    protected void clearPeriodComputed() {
        periodComputed = false;
    }

    /**
     * Mark the current period as computed.
     */
    private void markComputed() {
        periodComputed = true;
    }

    @Override
    protected void resetPeriod() {
        super.resetPeriod();
        clearPeriodComputed();
    }

    @Override
    public ComputeStatus computePeriod(TimeStep time) {
        boolean acquired = false;
        try {
            periodSemaphore.acquire();
            acquired = true;
            // A period already computed, with or without change, returns its stored status, so
            // extra calls within one period do no work.
            ComputeStatus status = getPeriodStatus();

			if(status == ComputeStatus.COMPUTED_NO_CHANGE || status == ComputeStatus.PERIOD_COMPUTED)
				return status;
			
            // preparePeriod runs before the flow period; the sediment period follows only with
            // sediment enabled and when the flow period did not fail.
            super.preparePeriod(time);
            
			status = computeFlowPeriod(time);
            if (this.isSedimentEnabled() && ComputeStatus.FAILED != status ) {
                status = computeDiversion(time);
            }
            return status;
        } catch (InterruptedException ex) {
            // An interrupted wait logs a warning and reports FAILED.
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }

        finally {
            if (acquired) {
                periodSemaphore.release();
            }
        }
        return ComputeStatus.FAILED;
    }

    @Override
    ComputeStatus computeFlowPeriod(TimeStep time) {

        // The step's computeStep, which preparePeriod ran or a downstream element pulled, routed
        // the flow once already; routing again would count a maximum volume twice.
        double diverted = flowMethod.getVolume();
        double outflow = flowMethod.getFlowRate();

        // The step's values become the period's end values: the diverted amount in the outflow
        // series and the pass-through rate in the pass-through series.
        getOutflowSeries().setEndValue(time, diverted);
        getPassThroughFlowSeries().setEndValue(time, outflow);
        try {
            DiversionFlowResults flowResults = (DiversionFlowResults) getResults();
            // The first period hands the flows at the window's start before its own, so that the
            // volumes cover the first interval.
            if (time.getStart().equals(flowResults.getStartTime())) {
                // At the results' start time the start values go in first, so the first period
                // adds two diverted values and every later period adds one.
                flowResults.addFlow(getOutflowSeries().getStartValue(time), isUnregulatedPass());
                flowResults.setUnregulated(isUnregulatedPass());
                flowResults.addStartOutflow(getPassThroughFlowSeries().getStartValue(time));
            }
            flowResults.addFlow(diverted, isUnregulatedPass());
            flowResults.addOutflow(outflow, isUnregulatedPass());
        } catch (NullPointerException ex) {
            // A null results object or series value is logged, and the period is still marked
            // computed below.
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
        
        if(stepListener != null)
        stepListener.periodDone(time);
        // Storing PERIOD_COMPUTED makes computePeriod return early for the rest of this period.
        ComputeStatus status =  ComputeStatus.PERIOD_COMPUTED;
        setPeriodStatus(status);
        return status;
    }

    @Override
    public double getStartFlowTo(DivertTarget divertTo, TimeStep timeStep) {
        double flow = -Float.MAX_VALUE;

        if (divertTo != null) {
            // The downstream target reads the pass-through series and the divert-to target reads
            // getOutflowSeries, that is the diverted flow; any other target, null included, gets
            // -Float.MAX_VALUE.
            if (divertTo.equals(getDownstreamTarget())) {
                flow = getPassThroughFlowSeries().getStartValue(timeStep);
            } else if (divertTo.equals(getDivertTo())) {
                flow = getOutflowSeries().getStartValue(timeStep);
            }
        }
        return flow;
    }

    @Override
    public double getEndFlowTo(DivertTarget divertTo, TimeStep timeStep) {
        double flow = -Float.MAX_VALUE;

        if (divertTo != null) {
            // Same routing as getStartFlowTo, but reading each series' end value for the step.
            if (divertTo.equals(getDownstreamTarget())) {
                flow = getPassThroughFlowSeries().getEndValue(timeStep);
            } else if (divertTo.equals(getDivertTo())) {
                flow = getOutflowSeries().getEndValue(timeStep);
            }
        }
        return flow;
    }

    public HecDouble getAreaHecDouble() {
        // Wraps the area method's area in a new HecDouble on each call; the area method is
        // expected to be set.
        return new HecDouble(areaMethod.getArea());
    }

    /**
     * Prepares the diversion's sediment stores for the run's window.
     */
    @Override
    protected void initializeSediment() {
        super.initializeSediment();
        AbstractComputeRun run = getComputeRun();
        // The inflow, outflow and diverted stores get the run's start, end and interval; each
        // getter creates its store if it is missing.
        for (hms.model.basin.erosion.ConcentrationStore store : List.of(getSedimentInflow(), getSedimentOutflow(), getDivertedSedimentFlow())) {
            store.setTimeWindow(run.getStartTime(), run.getEndTime(), run.getInterval());
        }
    }

    /**
     * The sediment method splits the step's arriving sediment between the diversion and the main
     * outlet; the main outlet's share goes on downstream.
     */
    @Override
    protected void computeSedimentStep(TimeStep time, hms.model.basin.erosion.GrainClassValues inflow, hms.model.basin.erosion.GrainClassValues outflow) {
        // The arriving sediment is stored first, the sediment method is ensured, and then the
        // period is split.
        getSedimentInflow().setValues(time, inflow);
        getSedimentMethod();
        computeDiversion(time);
        hms.model.basin.erosion.GrainClassValues released = getSedimentOutflow().getValues(time);
        // When the method left no outflow values for this step, the inflow passes on downstream
        // unchanged.
        outflow.copyFrom(released != null ? released : inflow);
    }

    /**
     * Perform the sediment computations of the diversion for a period.
     *
     * @param time
     */
    public ComputeStatus computeDiversion(TimeStep time) {
        // Guarded like computePeriod, so the split runs once per period even when both
        // computePeriod and computeSedimentStep reach it.
        ComputeStatus status = getSedimentPeriodStatus();
        if (ComputeStatus.COMPUTED_NO_CHANGE== status || ComputeStatus.PERIOD_COMPUTED == status)
            return status;
        super.prepareSedimentPeriod(time);
        status = this.computeDivertedPeriod(time);
        return status;
    }

    /**
     * @return the sediment leaving through the main outlet, or null before the sediment method
     *         made it
     */
    private hms.model.basin.erosion.ConcentrationStore getPrimaryLoading() {
        return sedimentOutflow;
    }

    /**
     * @return the sediment leaving through the diversion, or null before the sediment method made
     *         it
     */
    private hms.model.basin.erosion.ConcentrationStore getSecondaryLoading() {
        return divertedSediment;
    }

    /**
     * Writes the step's sediment leaving through the main outlet, once the method computed it.
     */
    private void computePrimaryLoading(TimeStep timeStep) {
        sedimentOutflow.finalizeInterval(timeStep.getIntervalMinutes());
    }

    /**
     * Writes the step's sediment leaving through the diversion, once the method computed it.
     */
    private void computeSecondaryLoading(TimeStep timeStep) {
        divertedSediment.finalizeInterval(timeStep.getIntervalMinutes());
    }

    /**
     * Do any diverted loading computations.
     *
     * @param timeStep
     */
    private ComputeStatus computeDivertedPeriod(TimeStep timeStep) {

        // applyUnits runs first, then each loading store that exists is finalised over the step's
        // interval in minutes; a store not yet created is skipped.
        sedimentMethod.applyUnits(timeStep);
        if (getPrimaryLoading() != null) {
            computePrimaryLoading(timeStep);
        }
        if (getSecondaryLoading() != null) {
            computeSecondaryLoading(timeStep);
        }
        ComputeStatus status = ComputeStatus.PERIOD_COMPUTED;
        setSedimentPeriodStatus(status);
        return status;
    }

    /**
     * If the element is a diversion, copy its methods to this element.
     *
     * @param element
     * @return
     */
    @Override
    public synchronized int assignFrom(BasinElement element) {

        // A source of any other element type is ignored, and 0 is returned in every case.
        if (element.getElementType().equals(ElementType.DIVERSION)) {

            super.assignFrom(element);

            Diversion diversion = (Diversion) element;

            if (diversion.flowMethod != null) {
                // selectFlowMethod makes the type match first, then copyFrom reads the source's
                // settings; a source without a flow method leaves this element without one.
                this.selectFlowMethod(diversion.getFlowType());
                if (flowMethod != null) {
                    flowMethod.copyFrom(diversion.flowMethod);
                }
            } else if (flowMethod != null) {
                flowMethod.dispose();
                flowMethod = null;
            }

            if (diversion.areaMethod != null) {
                // The area method follows the same rule as the flow method.
                this.selectAreaMethod(diversion.getAreaType());
                if (areaMethod != null) {
                    areaMethod.copyFrom(diversion.areaMethod);
                }
            } else if (areaMethod != null) {
                areaMethod.dispose();
                areaMethod = null;
            }

            if (diversion.sedimentMethod != null) {
                // createSedimentMethod may copy from this element's old method, and copyFrom then
                // reads from the source, so the source's settings are applied last.
                this.createSedimentMethod(diversion.getSedimentMethod().getType());
                if (sedimentMethod != null) {
                    sedimentMethod.copyFrom(diversion.sedimentMethod);
                }
            } else if (sedimentMethod != null) {
                sedimentMethod.dispose();
                sedimentMethod = null;
            }
        }
        return 0;
    }

    @Override
    public void writeSummary(PrintWriter writer) {

        super.writeSummary(writer);

        // The summary lists the target name, the flow and area methods, and the sediment method
        // only when it is present and sediment is enabled.
        if (link != null) {
            writer.println("     Divert To: " + link.getTargetName());
        }

        flowMethod.writeSummary(writer);

        areaMethod.writeSummary(writer);

        if (sedimentMethod != null && this.isSedimentEnabled()) {
            sedimentMethod.writeSummary(writer);
        }
    }

    /**
     * Parse lines of a parameter file.
     *
     * @param section
     */
    public void readDiversionProperties(List<ParameterLine> section) {

        // pdt is reused to parse each numeric value to two places.
        ParameterValue pdt = new ParameterValue();

        // INFLOW_DIVERSION is the default, replaced when a FlowDiverter or Diverter key names
        // another type.
        selectFlowMethod(DiversionType.INFLOW_DIVERSION);

        int max = section.size();

        for (int n = 0; n < max; ++n) {
            ParameterLine p = section.get(n);
            if (!p.done) {
                // A line is marked done when it is used. The method's readProperties receives the
                // whole section and can mark later lines done, and this loop then skips those
                // lines.
                if (p.key.equalsIgnoreCase("FlowDiverter") || p.key.equalsIgnoreCase("Diverter")) {
                    selectFlowMethod(DiversionType.fromName(p.value));
                    p.done = true;
                    flowMethod.readProperties(section);
                } else if (p.key.equalsIgnoreCase("AreaDiverter")) {
                    selectAreaMethod(AreaType.fromName(p.value));
                    p.done = true;
                    areaMethod.readProperties(section);
                } else if (p.key.equalsIgnoreCase("MaximumDiversionVolume")) {
                    p.done = true;
                    pdt.parse(p.value, 2);
                    flowMethod.setMaxVolume(pdt.getValue());
                } else if (p.key.equalsIgnoreCase("MaximumDiversionFlow")) {
                    p.done = true;
                    pdt.parse(p.value, 2);
                    flowMethod.setMaxFlow(pdt.getValue());
                } else if (p.key.equalsIgnoreCase("InflowDiversionTableName")) {
                    p.done = true;
                    try {
                        ((InflowDiverter) flowMethod).setTableName(p.value);
                    } catch (ClassCastException exException) {
                        LOGGER.log(Level.WARNING, exException, exException::getMessage);
                    }
                } else if (p.key.equalsIgnoreCase("DiversionTableInDSS")) {
                    // This key is used up and its value ignored.
                    p.done = true;
                } else if (p.key.equalsIgnoreCase("SedimentMethod")) {

                    p.done = true;
                    // Only a diversion that routes sediment writes its sediment method.
                    setSedimentEnabled(true);
                    // The sediment method's readProperties also receives the whole section, like
                    // the flow and area methods.
                    selectSedimentMethod(SedimentMethod.fromName(p.value));
                    if (sedimentMethod != null) {
                        sedimentMethod.readProperties(section);
                    }
                }
            }
        }
    }

    /**
     * Write a parameter file block.
     *
     * @param writer
     */
    @Override
    public int writeParameters(PrintWriter writer) {

        // write the base class stuff
        int saveResult = super.writeParameters(writer);
        // A nonzero status from the base class or the flow method stops before the End: line, so
        // the block is closed only when both writes succeed.
        if (saveResult != 0) {
            return saveResult;
        }

        // save and return the flow methods result
        saveResult = flowMethod.writeParameters(writer);
        if (saveResult != 0) {
            return saveResult;
        }

        writer.println("End:");

        return saveResult;
    }

    @Override
    public int readParameters(List<ParameterLine> section) {

        int result = 0;

        for (ParameterLine line : section) {
            if (line.done) {
                continue;
            }

            // Reads until an End line; a Diverter line hands its value and the section to the flow
            // method, and the last such status is returned.
            if (line.key.compareToIgnoreCase("Diverter") == 0) {
                line.done = true;
                result = flowMethod.readParameters(line.value, section);
            } else if (line.key.compareToIgnoreCase("End") == 0) {
                line.done = true;
                break;
            }
        }

        return result;
    }

    /**
     * Ask the flow diverter to evaluate a parameter.
     *
     * @param parameterKey
     * @param value
     */
    @Override
    public void evaluateParameter(UncertaintyParameter parameterKey, boolean value) {
        // Only the flow method takes part in uncertainty evaluation.
        flowMethod.evaluateParameter(parameterKey, value);
    }

    /*
     * Notify listeners that the flow method has changed.
     */
    private void notifyFlowTypeChanged() {

        // Marked modified first. Listeners are copied under the list's own lock and called outside
        // it, so a listener can change the list while it is notified.
        this.setModified();

        List<Object> elementCopy;
        synchronized (elementListeners) {
            elementCopy = new ArrayList<>(this.elementListeners);
        }
        // Basin listeners get the new flow type, and the method-changed notice for diversions
        // follows.
        elementCopy.stream()
                .filter(e -> (e instanceof BasinElementListener))
                .map(e -> (BasinElementListener) e)
                .forEach(bc -> bc.flowTypeChanged(flowMethod.getType()));
        // The element editor builds its divert tab again for the new method.
        notifyMethodChanged(hms.model.ElementType.DIVERSION);
    }

    private void notifySedimentMethodChanged() {

        // The listener list is copied under its lock before it is walked, the same way as for the
        // flow type.
        this.setModified();

        List<Object> listeners;
        synchronized (elementListeners) {
            listeners = new ArrayList<>(this.elementListeners);
        }
        listeners.stream()
                .filter(e -> (e instanceof ElementListener))
                .map(e -> (ElementListener) e)
                .forEach(el -> {
                    // A listener that is both a BasinElementListener and a DiversionAdapter is notified
                    // twice.
                    if (el instanceof BasinElementListener) {
                        BasinElementListener bc = (BasinElementListener) el;
                        bc.sedimentTypeChanged(sedimentMethod.getType());
                    }
                    if (el instanceof DiversionAdapter) {
                        DiversionAdapter ba = (DiversionAdapter) el;
                        ba.sedimentTypeChanged(sedimentMethod.getType());
                    }
                });
    }

    /**
     * Propagate the current flow method to listeners.
     */
    public void propagateFlowMethod() {

        // Unlike notifyFlowTypeChanged, only DiversionAdapter listeners are told, and they receive
        // the method object rather than its type.
        this.setModified();

        List<Object> listeners;
        synchronized (elementListeners) {
            listeners = new ArrayList<>(this.elementListeners);
        }
        listeners.stream()
                .filter(e -> (e instanceof DiversionAdapter))
                .map(e -> (DiversionAdapter) e)
                .forEach(ba -> ba.flowMethodChanged(flowMethod));
    }

    /**
     * Report to any listeners that the diversion area type has changed.
     */
    private void notifyAreaTypeChanged() {

        // updateArea runs before listeners are told, so they see the area of the new method.
        updateArea();

        this.setModified();

        List<Object> listeners;
        synchronized (elementListeners) {
            listeners = new ArrayList<>(this.elementListeners);
        }
        listeners.stream()
                .filter(e -> (e instanceof BasinElementListener))
                .map(e -> (BasinElementListener) e)
                .forEach(bc -> bc.areaTypeChanged(areaMethod.getType()));
    }

    /**
     * Propagate the current area method to listeners.
     */
    public void propagateAreaMethod() {

        // The area is updated before DiversionAdapter listeners receive the current area method.
        updateArea();

        this.setModified();

        List<Object> listeners;
        synchronized (elementListeners) {
            listeners = new ArrayList<>(this.elementListeners);
        }
        listeners.stream()
                .filter(e -> (e instanceof DiversionAdapter))
                .map(e -> (DiversionAdapter) e)
                .forEach(ba -> ba.areaMethodChanged(areaMethod));
    }

    /**
     * Propagate the current sediment to listeners.
     */
    public void propagateSedimentMethod() {

        // The field is passed as it stands, so adapters receive null when no sediment method is
        // set.
        this.setModified();

        List<Object> listeners;
        synchronized (elementListeners) {
            listeners = new ArrayList<>(this.elementListeners);
        }
        listeners.stream()
                .filter(e -> (e instanceof DiversionAdapter))
                .map(e -> (DiversionAdapter) e)
                .forEach(ba -> ba.sedimentMethodChanged(sedimentMethod));
    }

	/**
	 * Set the specified diversion flag
	 * 
	 * @param ignoreMissing
	 *            - ignore missing Flow values flag
	 */
    public synchronized void setSpecifiedFlag(boolean ignoreMissing) {
        // Only a SPECIFIED method takes the flag, through a cast to FlowGageDiverter; other types
        // and a null method leave it unset.
        FlowDiversionMethod method = this.getFlowMethod();
        if(method != null && method.getType().equals(DiversionType.SPECIFIED))
             ((FlowGageDiverter)method).setIgnoreMissing(ignoreMissing);
    }

    @Override
    public int updateGageReferences(String operation, String fileKey, GageType gageType) {
        // The count is the sum over the base element, the flow method and the sediment method when
        // it is present; the flow method is expected to be set.
        int size = super.updateGageReferences(operation, fileKey, gageType) + flowMethod.updateGageReferences(operation, fileKey, gageType);
        if(sedimentMethod != null)
            size += sedimentMethod.updateGageReferences(operation, fileKey, gageType);
        return size;
    }

    @Override
    public int countGageReferences(String fileKey, GageType gageType) {
        // Counted over the same three parts as updateGageReferences, without changing any
        // reference.
        int size = super.countGageReferences(fileKey, gageType) + flowMethod.countGageReferences(fileKey, gageType);
        if(sedimentMethod != null)
            size += sedimentMethod.countGageReferences(fileKey, gageType);
        return size;
    }

    @Override
    public int updateTableReferences(String operation, String fileKey, DataType method) {
        // Table references follow the same summing rule as gage references.
        int size = super.updateTableReferences(operation, fileKey, method) + flowMethod.updateTableReferences(operation, fileKey, method);
        if(sedimentMethod != null)
            size += sedimentMethod.updateTableReferences(operation, fileKey, method);        
        return size;
    }

    @Override
    public int countTableReferences(String fileKey, DataType method) {
        int size = super.countTableReferences(fileKey, method) + flowMethod.countTableReferences(fileKey, method);
        if(sedimentMethod != null)
            size += sedimentMethod.countTableReferences(fileKey, method);        
        return size;
    }

    @Override
    public boolean canDivert() {
        // Always true, so the model treats every Diversion as able to send flow to a second
        // target.
        return true;
    }

    @Override
    public int setParameterValue(Parameter<?> parameter, HecDouble value) {
        // Ignores the parameter and value, stores nothing and returns 0.
        return 0;
    }

    @Override
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        // Returns a new default ParameterValue for every parameter.
        return new ParameterValue();
    }

	@Override
	public Link getOutgoingLink() {
		// The outgoing link is the diversion link, or null when unconnected.
		return this.getLink();
	}
}
