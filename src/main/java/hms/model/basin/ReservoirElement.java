package hms.model.basin;

import hms.model.TimeStep;
import hec.heclib.dss.DssDataType;
import hms.model.basin.erosion.GrainClassValues;
import hms.model.basin.erosion.SedimentSink;
import hms.model.basin.erosion.SettlingModel;
import hms.model.basin.reservoir.BaseRoute;
import hms.model.basin.reservoir.HydraulicElement;
import hms.model.basin.reservoir.LossMethod;
import hms.model.basin.reservoir.OutflowMethod;
import hms.model.basin.reservoir.ReservoirSediment;
import hms.model.basin.reservoir.SedimentEfficiency;
import hms.model.basin.reservoir.SedimentMethodType;
import hms.model.basin.reservoir.SimpleLossMethod;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.results.BasinResults;
import hms.model.data.results.ReservoirResults;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ElementType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * A reservoir routes its inflow through its storage to its outflow by its route, the outflow
 * method of the reservoir; without one the inflow passes through. It may also send flow to an
 * auxiliary element through a diversion link.
 */
public class ReservoirElement extends BasinElement {

    private DiversionLink diversionLink;
    private BaseRoute route;
    private boolean storageStarted;
    private String observedInflow = "";
    private String observedStorage = "";
    private LossMethod sedimentMethod;
    private SettlingModel settlingModel;
    private SedimentSink sedimentSink;

    /**
     * @param model the model that owns the reservoir
     */
    public ReservoirElement(BasinModel model) {
        super(model);
    }

    /**
     * Copies a reservoir into a model; the copy starts without its auxiliary connection.
     */
    public ReservoirElement(BasinModel model, ReservoirElement source) {
        super(model, source);
        observedInflow = source.observedInflow;
        observedStorage = source.observedStorage;
        if (source.route != null) {
            route = BaseRoute.create(source.route.getRouteType(), this, getCombinedInflowSeries(), null);
            route.copyFrom(source.route);
        }
        sedimentMethod = switch (source.sedimentMethod) {
            case SedimentEfficiency efficiency -> new SedimentEfficiency(efficiency, this);
            case ReservoirSediment trap -> new ReservoirSediment(trap, this);
            case SimpleLossMethod passThrough -> new SimpleLossMethod(passThrough, this);
            case null, default -> null;
        };
        if (source.settlingModel != null) {
            settlingModel = new SettlingModel(source.settlingModel, this);
        }
    }

    @Override
    public ElementType getElementType() {
        return ElementType.RESERVOIR;
    }

    /**
     * @return the route that computes the reservoir's outflow, or null without one
     */
    public BaseRoute getRoute() {
        return route;
    }

    /**
     * Selects the routing method; a new kind starts with unset curves, structures and initial
     * state.
     *
     * @param method the kind of the route that computes the reservoir's outflow
     */
    public void setRouteMethod(OutflowMethod method) {
        if (route == null ? method != OutflowMethod.NONE : route.getRouteType() != method) {
            if (route != null) {
                route.dispose();
            }
            route = BaseRoute.create(method, this, getCombinedInflowSeries(), null);
            notifyMethodChanged(hms.model.ElementType.RESERVOIR);
        }
        setModified();
    }

    /** @return the route that computes the reservoir's outflow, or null without one */
    public BaseRoute getRoutingMethod() { return route; }
    /** @return the route that computes the reservoir's outflow, or null without one */
    public BaseRoute getReservoirMethod() { return route; }
    /** @return the route, whose outflow structures an outflow structures route holds */
    public BaseRoute getHydraulicElement() { return route; }
    /** @return the route, which holds the reservoir's curves and observed gages */
    public BaseRoute getReservoirData() { return route; }
    /** @return the reservoir itself, which tells which observed series it has */
    public ReservoirElement getObservedData() { return this; }

    /**
     * @return the model the reservoir belongs to
     */
    public BasinModel getBasin() {
        return getBasinModel();
    }

    /**
     * @return the model the reservoir belongs to, which knows the pass being computed
     */
    public BasinModel getModel() {
        return getBasinModel();
    }

    /**
     * @param elevation an elevation of the pool
     * @return the pool's area at the elevation, or the lowest float without a route
     */
    public double computeArea(double elevation) {
        return route == null ? -Float.MAX_VALUE : route.computeArea(elevation);
    }

    /** Gives the new name of a renamed gage to the element's gages and its sediment method's percent inflow gage. */
    @Override
    public int updateGageReferences(String oldName, String newName, GageType type) {
        return super.updateGageReferences(oldName, newName, type)
                + (sedimentMethod == null ? 0 : sedimentMethod.onRecordRenamed(oldName, newName, type));
    }

    /** @return the sediment method of the pool, or null without one */
    public LossMethod getSedimentMethod() { return sedimentMethod; }

    /**
     * Selects the sediment method of the pool. The method is made anew when the kind changes.
     *
     * @param type the kind of sediment method
     * @return the method, or null for a kind with none
     */
    public LossMethod sedimentMethod(SedimentMethodType type) {
        if (sedimentMethod == null || sedimentMethod.getType() != type) {
            sedimentMethod = switch (type) {
                case PASS_THROUGH -> new SimpleLossMethod(this);
                case EFFICIENCY_RELEASE -> new SedimentEfficiency(this);
                case BRUNE_VARIABLE_TRAP -> new ReservoirSediment(this);
                default -> null;
            };
            notifyMethodChanged(hms.model.ElementType.EROSION);
            setModified();
        }
        return sedimentMethod;
    }

    /**
     * A reservoir whose sediment is switched on and that has no sediment method yet passes its
     * sediment through, the first method its editor offers, so a sediment method is there
     * whenever sediment is on.
     */
    @Override
    protected void updateSedimentState() {
        if (isSedimentEnabled() && sedimentMethod == null) {
            sedimentMethod(SedimentMethodType.PASS_THROUGH);
        }
    }

    /** @return the settling of sediment in the pool, made on first use */
    public synchronized SettlingModel getSettlingModel() {
        if (settlingModel == null) {
            settlingModel = new SettlingModel(this);
        }
        return settlingModel;
    }

    /** @return the sediment the pool releases downstream each step, by class */
    public synchronized SedimentSink getSedimentSink() {
        if (sedimentSink == null) {
            sedimentSink = new SedimentSink(getSedimentSpec(), SeriesDescriptor.of(SeriesType.SEDIMENT_LOAD), DssDataType.PER_CUM);
        }
        return sedimentSink;
    }

    /**
     * Prepares the pool's sediment method for the run's window.
     */
    @Override
    protected void initializeSediment() {
        super.initializeSediment();
        if (sedimentMethod != null) {
            AbstractComputeRun run = getComputeRun();
            sedimentMethod.setTimeWindow(run.getStartTime(), run.getEndTime(), run.getInterval());
            // The sediment the pool keeps is written to the run's results beside what it releases.
            sedimentMethod.getAccumulationStore().setUnitSystem(getUnitSystem());
            if (run.getSpecification() != null) {
                sedimentMethod.getAccumulationStore().setSpec(run.getSpecification().getResultWriter());
            }
        }
    }

    @Override
    protected void finishSediment() {
        super.finishSediment();
        if (sedimentMethod != null) {
            sedimentMethod.getAccumulationStore().commit();
        }
    }

    /**
     * The reservoir's sediment results: what it releases downstream and what its pool keeps.
     */
    @Override
    public List<HmsTimeSeries> getSedimentResultSeries() {
        List<HmsTimeSeries> series = super.getSedimentResultSeries();
        if (sedimentMethod != null && isSedimentEnabled()) {
            series.addAll(sedimentMethod.getAccumulationStore().getSeriesList());
        }
        return series;
    }

    /**
     * The pool's sediment method keeps part of the step's arriving sediment and releases the rest
     * downstream; a pool without one passes it on.
     */
    @Override
    protected void computeSedimentStep(TimeStep time, GrainClassValues inflow, GrainClassValues outflow) {
        if (sedimentMethod == null || !isSedimentEnabled()) {
            super.computeSedimentStep(time, inflow, outflow);
            return;
        }
        sedimentMethod.routeSediment(time, inflow, outflow);
    }

    /** @return true when the pool releases flow through an auxiliary outlet too */
    public boolean hasResidueFlow() {
        return hasAuxControl() && route instanceof HydraulicElement;
    }

    /** @return the flow through the auxiliary outlet, or null without one */
    public ManagedTimeSeries getResidueFlow() {
        return route instanceof HydraulicElement hydraulic ? hydraulic.getAuxSeries() : null;
    }

    /**
     * @return true when the reservoir sends auxiliary flow through a diversion link
     */
    public boolean hasAuxControl() {
        return diversionLink != null;
    }

    /**
     * @param name the name of an element
     * @param primary true for the auxiliary flow, false for the main outflow, as the release rules
     *     pass their primary flag
     * @return true when the flow reaches the element: it is downstream of the reservoir on that
     *     path
     */
    public boolean hasLink(String name, boolean primary) {
        if (!primary) {
            return hasDownstream(name);
        }
        BasinElement target = getDiversionTarget();
        return target != null && (target.getName().equals(name) || target.hasDownstream(name));
    }

    /**
     * Tells the listeners that the reservoir's outflow controls changed.
     */
    public void notifyChanged() {
        setModified();
    }

    /**
     * @return true when an observed pool elevation gage is set
     */
    public boolean hasPoolElevation() {
        return route != null && route.getObservedPoolElevationGage() != null && !route.getObservedPoolElevationGage().isEmpty();
    }

    /**
     * @return the unit system the reservoir's parameter values are kept in
     */
    public int getDimension() {
        return getUnitSystem();
    }

    /**
     * @return the unit system the reservoir's monthly values are kept in
     */
    public int getSampleCount() {
        return getUnitSystem();
    }

    /**
     * Reads the reservoir's records: its outflow method with the method's own records, its
     * sediment method with its records, and its observed inflow and storage gages.
     */
    public void readReservoirProperties(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (!line.done && line.key != null && line.value != null && line.key.replace(" ", "").equalsIgnoreCase("Route")) {
                route = BaseRoute.create(OutflowMethod.fromName(line.value), this, getCombinedInflowSeries(), null);
                line.done = true;
            }
        }
        if (route != null) {
            route.readProperties(lines);
        }
        for (ParameterLine line : lines) {
            if (!line.done && line.key != null && line.value != null && line.key.replace(" ", "").equalsIgnoreCase("SedimentMethod")) {
                for (SedimentMethodType type : SedimentMethodType.values()) {
                    if (type.toString().equalsIgnoreCase(line.value.trim())) {
                        sedimentMethod(type);
                    }
                }
                line.done = true;
                // Only a reservoir that routes sediment writes its sediment method.
                setSedimentEnabled(true);
            }
        }
        if (sedimentMethod != null) {
            sedimentMethod.readParameters(lines);
        }
        if (isSedimentEnabled()) {
            getSettlingModel().readParameters(lines);
        }
        for (ParameterLine line : lines) {
            if (line.done || line.key == null || line.value == null) {
                continue;
            }
            // Keys are compared without their blanks, as the file may write "Flow Method" for
            // FlowMethod.
            String key = line.key.replace(" ", "");
            if (key.equalsIgnoreCase("ObservedInflowGage")) {
                observedInflow = line.value;
                line.done = true;
            } else if (key.equalsIgnoreCase("ObservedStorageGage")) {
                observedStorage = line.value;
                line.done = true;
            }
        }
    }

    /**
     * Connects the reservoir's auxiliary flow to an element.
     *
     * @return 0 on success, -1 when refused
     */
    public int connectDivertTo(DivertTarget target, boolean checkDraw) {
        if (diversionLink != null) {
            if (diversionLink.getTarget() == target) {
                return 0;
            }
            diversionLink.remove();
            diversionLink = null;
        }
        new DiversionLink(this, target);
        return diversionLink == null ? -1 : 0;
    }

    /**
     * Takes the link of the auxiliary flow.
     *
     * @return 0
     */
    public int addDiversionLink(DiversionLink link) {
        diversionLink = link;
        return 0;
    }

    @Override
    public void removeOutflowLink(Link link) {
        if (link == diversionLink) {
            diversionLink = null;
        }
        super.removeOutflowLink(link);
    }

    /**
     * @return the element that receives the auxiliary flow, or null
     */
    public BasinElement getDiversionTarget() {
        return diversionLink == null || diversionLink.getTarget() == null ? null : diversionLink.getTarget().getElement();
    }

    /**
     * The flow the reservoir sends to an element in a step: to the element that receives the
     * auxiliary flow, what leaves through the auxiliary outlet; downstream, the main outflow.
     *
     * @return the flow, or the lowest float when the reservoir sends the element none
     */
    @Override
    public double getFlowTo(BasinElement routingElement, TimeStep timeStep, boolean checkAlias) {
        double flow = super.getFlowTo(routingElement, timeStep, checkAlias);
        if (routingElement == null || routingElement != getDiversionTarget()) {
            return flow;
        }
        ManagedTimeSeries auxiliary = getResidueFlow();
        return auxiliary == null ? -Float.MAX_VALUE : auxiliary.getEndValue(timeStep);
    }

    /**
     * @return the flow sent to a target at the start of a step: the auxiliary outlet's to the
     *         element that receives the auxiliary flow
     */
    @Override
    public double getStartFlowTo(DivertTarget divertTo, TimeStep timeStep) {
        if (divertTo == null || divertTo.getElement() != getDiversionTarget()) {
            return super.getStartFlowTo(divertTo, timeStep);
        }
        ManagedTimeSeries auxiliary = getResidueFlow();
        return auxiliary == null ? -Float.MAX_VALUE : auxiliary.getStartValue(timeStep);
    }

    /**
     * @return true when an observed stage gage is set
     */
    public boolean hasObservedStage() {
        return getObservedStageName() != null && !getObservedStageName().isEmpty();
    }

    /**
     * @return true when an observed inflow gage is set
     */
    public boolean hasObservedInflow() {
        return !getObservedInflowGage().isEmpty();
    }

    /**
     * @return the observed inflow gage's name: the route's, as the basin file and the editor keep
     *         it there, or the reservoir's own without a route
     */
    public String getObservedInflowGage() {
        return route != null ? route.getObservedInflowGage() : observedInflow;
    }

    /**
     * @return true when an observed storage gage is set
     */
    public boolean hasObservedStorage() {
        return !getObservedStorageGage().isEmpty();
    }

    /**
     * @return the observed storage gage's name: the route's, as the basin file and the editor keep
     *         it there, or the reservoir's own without a route
     */
    public String getObservedStorageGage() {
        return route != null ? route.getObservedStorageGage() : observedStorage;
    }

    /**
     * @return the decimal places of the reservoir's output
     */
    public int getDecimals() {
        return getPrecision();
    }

    /**
     * Writes the reservoir's records in the form it reads them: its route, its sediment method
     * and its observed gages.
     *
     * @return 0
     */
    @Override
    public int writeParameters(PrintWriter writer) {
        if (route != null) {
            route.writeSummary(writer);
        }
        if (sedimentMethod != null && isSedimentEnabled()) {
            sedimentMethod.writeSummary(writer);
            getSettlingModel().writeSummary(writer);
        }
        if (!observedInflow.isEmpty()) {
            writer.println("     Observed Inflow Gage: " + observedInflow);
        }
        if (!observedStorage.isEmpty()) {
            writer.println("     Observed Storage Gage: " + observedStorage);
        }
        return 0;
    }

    /**
     * @return the pool's storage and elevation series, which the route computes; none without a
     *         route
     */
    private List<ManagedTimeSeries> poolSeries() {
        return route == null ? List.of() : List.of(route.getStorageSeries(), route.getElevationSeries());
    }

    /**
     * @return the reservoir's computed series of a kind: its flows, or the storage and pool
     *         elevation of its route
     */
    @Override
    public ManagedTimeSeries getSeries(SeriesDescriptor descriptor) {
        for (ManagedTimeSeries series : poolSeries()) {
            if (series.getDescriptor().getType() == descriptor.getType()) {
                return series;
            }
        }
        return super.getSeries(descriptor);
    }

    /**
     * The reservoir's results: its outflow, its inflow, and the storage and pool elevation of its
     * route.
     */
    @Override
    public List<HmsTimeSeries> getResultSeries() {
        List<HmsTimeSeries> series = super.getResultSeries();
        addInflowSeries(series);
        series.addAll(routeResults());
        return series;
    }

    @Override
    public List<SeriesDescriptor> getResultDescriptors() {
        List<SeriesDescriptor> descriptors = super.getResultDescriptors();
        descriptors.add(SeriesDescriptor.of(SeriesType.COMBINED_INFLOW));
        routeResults().forEach(series -> descriptors.add(series.getDescriptor()));
        return descriptors;
    }

    /**
     * @return the pool's series among the route's results: the storage, and the elevation where
     *         the route's curve gives elevations
     */
    private List<HmsTimeSeries> routeResults() {
        List<SeriesType> types = poolSeries().stream().map(series -> series.getDescriptor().getType()).toList();
        return route == null ? List.of()
                : route.getTimeSeries().stream().filter(series -> types.contains(series.getDescriptor().getType())).toList();
    }

    @Override
    public void setPathnameParts(String dssFile, String fPart) {
        super.setPathnameParts(dssFile, fPart);
        for (ManagedTimeSeries series : poolSeries()) {
            series.setPathnameParts(dssFile, getDssName(), series.getDescriptor().getType().getPartC(), fPart);
        }
        if (sedimentMethod != null && isSedimentEnabled()) {
            sedimentMethod.getAccumulationStore().setPathnameParts(dssFile, getDssName(), SeriesType.SEDIMENT_VOLUME.getPartC(), fPart);
        }
    }

    /**
     * The results take the pool's storage and elevation as the compute gives them, in SI units:
     * thousands of cubic metres and metres.
     */
    @Override
    protected BasinResults createResults(LocalDateTime start, int stepMinutes) {
        ReservoirResults results = new ReservoirResults(this, start, stepMinutes);
        results.convertStorageUnits(2);
        results.convertPoolElevationUnits(2);
        return results;
    }

    /**
     * Hands the pool's storage and elevation at the end of each period to the results, as the
     * flows are handed on; the first period hands those of the window's start before them, as the
     * results count the pool's steps from there. An unregulated pass leaves them out.
     */
    @Override
    ComputeStatus computeFlowPeriod(TimeStep time) {
        ComputeStatus status = super.computeFlowPeriod(time);
        if (status == ComputeStatus.PERIOD_COMPUTED && route != null && !isUnregulatedPass()
                && getResults() instanceof ReservoirResults results) {
            ManagedTimeSeries storage = route.getStorageSeries();
            if (time.getStart().equals(results.getStartTime())) {
                results.addStorage(storage.getStartValue(time));
                results.addPoolElevation(route.toElevation(storage.getStartValue(time) * 1000.0));
            }
            results.addStorage(storage.getEndValue(time));
            results.addPoolElevation(route.toElevation(storage.getEndValue(time) * 1000.0));
        }
        return status;
    }

    @Override
    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
        super.setTimeWindow(start, end, interval);
        if (route != null) {
            route.setTimeWindow(start, end, interval);
        }
    }

    @Override
    public int validateElement() {
        int errors = super.validateElement() + (route == null ? 0 : route.countProblems());
        // The sediment method and the grains' settling, when the sediment pass will route
        // sediment through the pool.
        if (sedimentMethod != null && isSedimentEnabled() && getBasinModel().isSedimentEnabled()) {
            errors += sedimentMethod.validate(this) + getSettlingModel().validate(this);
        }
        return errors;
    }

    @Override
    public void initializeCompute() {
        super.initializeCompute();
        if (route != null) {
            route.prepare();
        }
        storageStarted = false;
        // Like the flows, the pool's storage and elevation are written to the run's results in
        // the model's units.
        AbstractComputeRun run = getComputeRun();
        for (ManagedTimeSeries series : poolSeries()) {
            series.setOutputUnitSystem(getUnitSystem());
            if (run != null && run.getSpecification() != null) {
                series.setResults(run.getSpecification().getResultWriter());
            }
        }
    }

    /**
     * The reservoir's outflow at the window's start: that of the pool in its initial condition,
     * as the route starts it, less what leaves through an auxiliary outlet.
     */
    @Override
    protected double startOutflow(TimeStep first, double startInflow) {
        if (route == null) {
            return startInflow;
        }
        startStorage(first);
        ManagedTimeSeries auxiliary = getResidueFlow();
        return route.getOutflowSeries().getStartValue(first) - (auxiliary == null ? 0.0 : auxiliary.getStartValue(first));
    }

    /**
     * Starts the route's storage from the initial condition, once a compute.
     */
    private void startStorage(TimeStep first) {
        if (!storageStarted) {
            route.initStorage(first, false);
            storageStarted = true;
        }
    }

    /**
     * The route takes the step's inflow into the pool and gives the outflow at the end of the
     * step; its storage starts from the initial condition at the first step, and a later leg's
     * first step from the storage the leg before ended with.
     */
    @Override
    protected double computeOutflow(TimeStep time, double inflow) {
        if (route == null) {
            return inflow;
        }
        startStorage(time);
        if (time.getIndex() == 1 && !takesComputeStart(time)) {
            route.continueStorage(time);
        }
        route.routeStep(time);
        return route.getOutflow(time);
    }

    @Override
    protected void finishCompute() {
        super.finishCompute();
        poolSeries().forEach(ManagedTimeSeries::flush);
        if (route != null) {
            route.reportWarnings();
        }
    }
}
