package hms.model.basin;

import app.model.basin.loss.DeficitConstantMethod;
import app.model.basin.loss.LossMethod;
import app.model.basin.loss.SoilMoistureAccount;
import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hms.UnitDimension;
import hms.ParameterValue;
import hms.geo.discretization.DiscretizationElement;
import hms.geo.discretization.query.DiscretizationQuery;
import hms.model.BuiltElement;
import hms.model.Parameter;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.baseflow.Baseflow;
import hms.model.basin.baseflow.BoundedRecessionBaseflow;
import hms.model.basin.baseflow.LinearReservoirBaseflow;
import hms.model.basin.baseflow.MonthlyConstantBaseflow;
import hms.model.basin.baseflow.NoBaseflowComponent;
import hms.model.basin.baseflow.NonlinearBoussinesqBaseflow;
import hms.model.basin.baseflow.RecessionBaseflow;
import hms.model.basin.boundary.BoundaryCondition;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.DynamicCanopyElement;
import hms.model.basin.canopy.EvapotranspirationElement;
import hms.model.basin.canopy.GriddedCanopyElement;
import hms.model.basin.canopy.SimpleCanopyElement;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.ElementType;
import hms.model.basin.discretization.FileSpecifiedDiscretization;
import hms.model.basin.erosion.ElementSedimentData;
import hms.model.basin.erosion.GrainClassValues;
import hms.model.basin.erosion.SedimentSink;
import hms.model.basin.erosion.BuildUpWashOffModel;
import hms.model.basin.erosion.ConcentrationStore;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.ErosionModel;
import hms.model.basin.erosion.LosAngelesDebrisFlow;
import hms.model.basin.erosion.LosAngelesDebrisFlow2T5;
import hms.model.basin.erosion.MsdpmDebrisFlow;
import hms.model.basin.erosion.MusleErosionModel;
import hms.model.basin.erosion.RhemModel;
import hms.model.basin.erosion.SedimentStore;
import hms.model.basin.erosion.UsgsEmergencyAssessment;
import hms.model.basin.erosion.UsgsLongTermDebrisFlow;
import hms.model.basin.loss.SmithParlangeLoss;
import hms.model.basin.snow.EnergyBudgetSnow;
import hms.model.basin.snow.EnergyBudgetSubbasin;
import hms.model.basin.snow.GriddedEnergyBudget;
import hms.model.basin.snow.GriddedTemperatureIndexElement;
import hms.model.basin.snow.GriddedHybridSnow;
import hms.model.basin.snow.SnowElement;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.snow.SnowSettings;
import hms.model.basin.snow.TemperatureIndexSnow;
import hms.model.basin.surface.DynamicSurfaceModel;
import hms.model.basin.surface.GriddedDynamicSurface;
import hms.model.basin.surface.GriddedSurface;
import hms.model.basin.surface.SimpleSurfaceElement;
import hms.model.basin.surface.SurfaceElement;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformElement;
import hms.model.basin.transform.TransformMethod;
import hms.model.met.evapotranspiration.EtSubbasin;
import hms.model.data.DataUnits;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.data.gage.GageType;
import hms.model.data.results.BasinResults;
import hms.model.data.results.SubbasinResults;
import hms.model.forecast.SoilStateVariable;
import hms.results.ComputeFileWriter;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.evapotranspiration.BaseEtMethod;
import hms.network.channel.Channel;
import hms.model.project.AbstractComputeRun;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A subbasin turns precipitation into outflow through one method per process. Each step the
 * precipitation passes the snowpack, the canopy and the surface storage; the loss method takes its
 * share and leaves the excess; the transform method turns the excess into direct runoff at the
 * outlet; and the baseflow method adds the flow from the ground. Each method is one of the process
 * methods of its package; the subbasin keeps the kind of each and the method element that computes
 * it. The kinematic wave transform has a second plane with its own canopy, surface and loss.
 */
public class Subbasin extends hms.model.basin.BasinElement implements EtSubbasin {

    private LossMethod lossMethod = LossMethod.LOSS_RATE_NONE;
    private TransformMethod transformMethod = TransformMethod.TRANSFORM_NONE;
    private BaseflowMethod baseflowMethod = BaseflowMethod.BASEFLOW_NONE;
    private CanopyMethod canopyMethod = CanopyMethod.NONE;
    private SurfaceMethod surfaceMethod = SurfaceMethod.NONE;
    private SnowMethod snowMethod = SnowMethod.NONE;
    private ErosionMethod erosionMethod = ErosionMethod.UNSPECIFIED;
    private app.model.basin.loss.LossRateMethod loss;
    private app.model.basin.loss.LossRateMethod loss2;
    private TransformElement transform;
    private Baseflow baseflow;
    private EvapotranspirationElement canopy;
    private EvapotranspirationElement canopy2;
    private SurfaceElement surface;
    private SurfaceElement surface2;
    private SnowElement snow;
    private Discretization discretization;
    private final SubbasinPrecip precip = new SubbasinPrecip();
    private final ParameterValue flowRatio = new ParameterValue();
    private final ParameterValue basinLength = new ParameterValue();
    private final ParameterValue flowLength = new ParameterValue();
    /** The albedo of the surface, which Penman-Monteith and Priestley-Taylor take; unset for the reference grass's. */
    private final ParameterValue albedo = new ParameterValue(0.0, 1.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
    private String observedSwe = "";
    private Collection<SpatialVariable> variables = new ArrayList<>();
    private ManagedTimeSeries transformInput;
    /** The precipitation on the subbasin each step, and the part of it the loss method keeps. */
    private ManagedTimeSeries precipitation;
    private ManagedTimeSeries lossDepth;
    /** The direct runoff of a subbasin without a transform: none, each step. */
    private ManagedTimeSeries noDirectRunoff;
    private SpatialElement metPlace;
    private ErosionModel erosionModel;
    private ElementSedimentData sedimentData;
    private ConcentrationStore concentrationStore;
    private SedimentSink loadStore;
    private SedimentStore sedimentStore;
    private int segmentCount;

    /**
     * @param model the model that owns the subbasin
     */
    public Subbasin(BasinModel model) {
        super(model);
    }

    /**
     * Copies a subbasin into a model, with its methods and their parameters, so that a run
     * computes the copy as the source stands.
     */
    public Subbasin(BasinModel model, Subbasin source) {
        super(model, source);
        // The erosion method computes with the source's parameters and gradation curve.
        if (erosionModel(source.erosionMethod) != null && source.erosionModel != null) {
            erosionModel.copyFrom(source.erosionModel);
        }
        getSedimentData().getTotals().setName(source.getSedimentData().getTotals().getName());
        observedSwe = source.observedSwe;
        flowRatio.copyFrom(source.flowRatio);
        albedo.copyFrom(source.albedo);
        discretization = source.discretization;
        lossElement(source.lossMethod);
        if (loss != null && source.loss != null) {
            loss.copyFrom(source.loss);
        }
        if (source.loss2 != null && lossElement2(source.loss2.getLossMethod()) != null) {
            loss2.copyFrom(source.loss2);
        }
        transformElement(source.transformMethod);
        if (transform != null && source.transform != null) {
            transform.copyFrom(source.transform);
        }
        baseflowElement(source.baseflowMethod);
        if (baseflow != null && source.baseflow != null) {
            baseflow.copyStateFrom(source.baseflow);
        }
        canopyElement(source.canopyMethod);
        if (canopy != null && source.canopy != null) {
            copyValues(source.canopy.getParameters(), canopy.getParameters());
        }
        if (source.canopy2 != null && canopyElement2(source.canopy2.getCanopyMethod()) != null) {
            copyValues(source.canopy2.getParameters(), canopy2.getParameters());
        }
        surfaceElement(source.surfaceMethod);
        if (surface != null && source.surface != null) {
            copyValues(source.surface.getParameters(), surface.getParameters());
        }
        if (source.surface2 != null && surfaceElement2(source.surface2.getSurfaceMethod()) != null) {
            copyValues(source.surface2.getParameters(), surface2.getParameters());
        }
        snowElement(source.snowMethod);
        if (snow != null && source.snow != null) {
            snow.copyFrom(source.snow);
        }
    }

    /**
     * Copies the values of one method's parameters to those of a method of the same kind, which
     * lists them in the same order.
     */
    private static void copyValues(List<UncertaintyParameter> from, List<UncertaintyParameter> to) {
        for (int i = 0; i < Math.min(from.size(), to.size()); i++) {
            to.get(i).setValue(from.get(i).getValue());
        }
    }

    @Override
    public hms.model.project.ElementType getElementType() {
        return hms.model.project.ElementType.SUBBASIN;
    }

    /** @return the kind of the loss method */
    public LossMethod getLossMethod() { return lossMethod; }
    /** @return the kind of the transform method */
    public TransformMethod getTransformMethod() { return transformMethod; }
    /** @return the kind of the transform method */
    public TransformMethod transformMethod() { return transformMethod; }
    /** @return the kind of the baseflow method */
    public BaseflowMethod getBaseflowMethod() { return baseflowMethod; }
    /** @return the kind of the baseflow method */
    public BaseflowMethod baseflowMethod() { return baseflowMethod; }
    /** @return the kind of the canopy method */
    public CanopyMethod getCanopyMethod() { return canopyMethod; }
    /** @return the kind of the canopy method */
    public CanopyMethod canopyMethod() { return canopyMethod; }
    /** @return the kind of the surface method */
    public SurfaceMethod getSurfaceMethod() { return surfaceMethod; }
    /** @return the kind of the surface method */
    public SurfaceMethod surfaceMethod() { return surfaceMethod; }
    /** @return the kind of the snow method */
    public SnowMethod getSnowMethod() { return snowMethod; }
    /** @return the kind of the erosion method */
    public ErosionMethod getErosionMethod() { return erosionMethod; }
    /** @return the baseflow component, or null without one */
    public Baseflow getBaseflow() { return baseflow; }
    /** @return the loss method element, or null without one */
    public app.model.basin.loss.LossRateMethod getLoss() { return loss; }
    /** @return the loss method element, or null without one */
    public app.model.basin.loss.LossRateMethod getLossElement() { return loss; }
    /** @return the loss method element, or null without one */
    public app.model.basin.loss.LossRateMethod getLossRate() { return loss; }
    /** @return the loss element of the second plane, or null without one */
    public app.model.basin.loss.LossRateMethod getSecondLossElement() { return loss2; }
    /** @return the loss element of the second plane, or null without one */
    public app.model.basin.loss.LossRateMethod getSecondaryLoss() { return loss2; }
    /** @return the loss element of the second plane, or null without one */
    public app.model.basin.loss.LossRateMethod getSecondaryLossRate() { return loss2; }
    /** @return the loss element of the second plane, or null without one */
    public app.model.basin.loss.LossRateMethod getAlternateLoss() { return loss2; }
    /** @return the transform method element, or null without one */
    public TransformElement getTransform() { return transform; }
    /** @return the transform method element, whose kind decides its parameters */
    public TransformElement getTransformParameters() { return transform; }
    /** @return the transform method element; a 2D transform holds the diffusion parameters */
    public TransformElement getDiffusionParameters() { return transform; }
    /** @return the canopy method element, or null without one */
    public EvapotranspirationElement getCanopy() { return canopy; }
    /** @return the surface method element, or null without one */
    public SurfaceElement getSurface() { return surface; }
    /** @return the snow method element, or null without one */
    public SnowElement getSnow() { return snow; }
    /** @return the settings of a snow method that has them, or null */
    public SnowSettings getSnowSettings() { return snow instanceof SnowSettings settings ? settings : null; }
    /** @return the precipitation of the current step, set by the meteorology */
    public SubbasinPrecip getPrecip() { return precip; }
    /** @return the computational parts of the subbasin, which the meteorology computes for */
    public SubbasinPrecip getCellSet() { return precip; }
    /** @return the flow ratio of the subbasin */
    public ParameterValue getRatio() { return flowRatio; }
    /** @return the length of the subbasin */
    public ParameterValue getBasinLength() { return basinLength; }
    /** @return the length of the longest flow path of the subbasin */
    public HecDouble getFlowLength() { return flowLength.getNumber(); }
    /** @return the discretization of the subbasin, or null */
    public Discretization getDiscretization() { return discretization; }
    /** @return the discretization of the subbasin, or null */
    public Discretization getBasinElement() { return discretization; }
    /** @return true when the subbasin has a discretization */
    public boolean isDiscretized() { return discretization != null; }
    /** @return true when the subbasin computes on cells: those of a grid or of a mesh */
    public boolean isGridBased() { return discretization != null; }
    /** @return true when the subbasin computes on cells */
    public boolean usesGridCells() { return isGridBased(); }
    /** @return true when the subbasin is a single cell: it has no grid of its own */
    public boolean isSingleCell() { return !isGridBased(); }
    /** @return true when the subbasin computes erosion */
    public boolean hasErosion() { return isSedimentEnabled(); }
    /** @return true while the subbasin is being computed */
    public boolean isComputing() { return isComputeStarted(); }
    /** @return the length of the run's step in minutes */
    public int getTimeStep() { return getTimeInterval(); }
    /** @return the subbasin itself, which holds its area */
    public Subbasin getBaseData() { return this; }
    /** @return the subbasin itself, as the view of its element */
    public Subbasin getBasinComponent() { return this; }
    /** @return the model the subbasin belongs to */
    public BasinModel getOwner() { return getBasinModel(); }
    /** @return the identifier the meteorology and the editors know the subbasin by: its name */
    public hms.model.basin.identifier.ElementIdentifier getIdentifier() { return hms.model.basin.identifier.ReachKeys.identifierOf(getName()); }
    /** @return the observed snow water equivalent gage */
    public String getObservedSweGage() { return observedSwe; }
    /** @return the observed snow water equivalent series */
    public String getObservedSweName() { return observedSwe; }
    /** @return the observed snow water equivalent gage */
    public String getSweGage() { return observedSwe; }
    /** @return true when an observed snow water equivalent gage is set */
    public boolean hasObservedSwe() { return !observedSwe.isEmpty(); }
    /**
     * Gives the new name of a renamed gage to the element's gages, its observed snow water
     * equivalent gage, the temperature gage of its Smith Parlange losses and the gages of its
     * mesh's boundary conditions.
     */
    @Override
    public int updateGageReferences(String oldName, String newName, GageType type) {
        int count = super.updateGageReferences(oldName, newName, type);
        if (type == GageType.SWE_GAGE && oldName.equals(observedSwe)) {
            observedSwe = newName;
            count++;
        }
        for (app.model.basin.loss.LossRateMethod method : java.util.Arrays.asList(loss, loss2)) {
            if (type == GageType.TEMPERATURE_GAGE && method instanceof SmithParlangeLoss smith
                    && oldName.equals(smith.getTemperatureGage())) {
                smith.setTemperatureGage(newName);
                count++;
            }
        }
        List<BoundaryCondition> boundaries = discretization == null ? List.of() : discretization.getBoundaryConditions();
        for (BoundaryCondition boundary : boundaries) {
            if (type == GageType.FLOW_GAGE && oldName.equals(boundary.getFlowGageName())) {
                boundary.setFlowGageName(newName);
                count++;
            }
            if (type == GageType.STAGE_GAGE && oldName.equals(boundary.getStageGageName())) {
                boundary.setStageGageName(newName);
                count++;
            }
        }
        return count;
    }
    /** @return the spatial variables the run writes for the subbasin */
    public Collection<SpatialVariable> getVariables() { return variables; }
    /**
     * Takes the subbasin's own copy, named by the subbasin and with a value for each of its cells,
     * of each variable of a run that a gridded subbasin computes for its cells: its incremental
     * and cumulative precipitation. A subbasin without cells writes none.
     *
     * @param vars the spatial variables the run writes
     */
    public void setVariables(Collection<SpatialVariable> vars) {
        List<SpatialVariable> own = new ArrayList<>();
        if (isGridBased()) {
            readCells();
        }
        int cells = precip.getCells().size();
        for (SpatialVariable variable : vars) {
            if (cells > 0 && (variable.getType() == SpatialVariableType.INC_PRECIP
                    || variable.getType() == SpatialVariableType.CUM_PRECIP)) {
                SpatialVariable copy = new SpatialVariable(variable);
                copy.setDescription(getName());
                // The variable keeps SI depths and is written in the model's units.
                copy.setUnitSystem(getUnitSystem());
                copy.allocateValues(cells);
                own.add(copy);
            }
        }
        variables = own;
    }

    /**
     * Adds the step's precipitation depth of each cell, in millimetres as the variables keep it, to
     * the subbasin's spatial variables and hands them to the run's writer of spatial results, which
     * keeps those at its write times in the model's units.
     *
     * @param time the step
     */
    private void writeCellResults(TimeStep time) {
        AbstractComputeRun run = getComputeRun();
        ComputeFileWriter writer = run == null || run.getSpecification() == null ? null
            : run.getSpecification().getFileWriter();
        if (writer == null || variables.isEmpty() || isUnregulatedPass()) {
            return;
        }
        List<SubbasinCell> cells = precip.getCells();
        // A cell holds its depth in the model's units times the subbasin's area.
        double area = getArea().getValue().value() / (getUnitSystem() == 1 ? 25.4 : 1.0);
        for (SpatialVariable variable : variables) {
            for (int i = 0; i < cells.size(); i++) {
                variable.addValue(i, cells.get(i).getValue() / area);
            }
            variable.setTime(time.getEnd());
        }
        writer.write(variables);
    }

    /**
     * @return the grid the subbasin computes on, with its cells
     */
    public ElementGrid getGridSource() {
        return getGridDefinition();
    }

    /**
     * @return the cells of the subbasin, each as a channel keyed by its cell, in a new list
     */
    public List<Channel> getChannels() {
        List<Channel> channels = new ArrayList<>();
        for (SubbasinCell cell : precip.getCells()) {
            channels.add(new Channel(cell.getElement().getIdentifier()));
        }
        return channels;
    }

    /**
     * @return the station of the run's meteorology that gives the subbasin its precipitation and
     *         evapotranspiration, or null outside a run
     */
    public MetStation getMetStation() {
        MeteorologicModel met = getMetModel();
        return met == null ? null : met.getSubbasin(getName());
    }

    /**
     * @return the evapotranspiration the run's meteorology computes for the subbasin, or null
     *         outside a run
     */
    public BaseEtMethod getEtComponent() {
        MetStation station = getMetStation();
        return station == null ? null : station.getEtComponent();
    }

    /**
     * @return the meteorology of the run that computes the subbasin, or null outside a run
     */
    public MeteorologicModel getMetModel() {
        AbstractComputeRun run = getComputeRun();
        return run == null ? null : run.getMet();
    }

    /**
     * @param value the flow ratio of the subbasin
     */
    public void setFlowRatio(HecDouble value) {
        flowRatio.setValue(value);
    }

    /**
     * @param text the flow ratio as typed
     * @return 0 when the text is a valid ratio
     */
    public int setRatio(String text) {
        int status = flowRatio.setValue(text, 3);
        setModified();
        return status;
    }

    /**
     * @param gage the observed snow water equivalent gage
     */
    public void setObservedSwe(String gage) {
        observedSwe = gage;
    }

    /**
     * Sets the observed snow water equivalent series and tells the listeners.
     *
     * @param name the observed snow water equivalent series
     * @return 0
     */
    public int setObservedSweName(String name) {
        observedSwe = name;
        setModified();
        forEachComponent(c -> {
            if (c instanceof ElementAdapter adapter) {
                adapter.sweGageChanged(name);
            }
        });
        return 0;
    }

    /** @return the erosion method element, or null without one */
    public ErosionModel getErosionModel() { return erosionModel; }
    /** @return the number of runoff events the last erosion compute found, 0 before one */
    public int getSegmentCount() { return segmentCount; }

    /**
     * @return the sediment data of the subbasin: its gradation and soil densities, made on first use
     */
    public ElementSedimentData getSedimentData() {
        if (sedimentData == null) {
            sedimentData = new ElementSedimentData(this);
        }
        return sedimentData;
    }

    /**
     * @return the sediment concentration leaving the subbasin, per grain size class
     */
    public ConcentrationStore getConcentrationStore() {
        if (concentrationStore == null) {
            concentrationStore = new ConcentrationStore(getSedimentSpec(), SeriesDescriptor.of(SeriesType.SEDIMENT_CONCENTRATION), DssDataType.PER_AVER);
        }
        return concentrationStore;
    }

    /**
     * @return the sediment load leaving the subbasin each step, per grain size class
     */
    public SedimentSink getLoadStore() {
        if (loadStore == null) {
            loadStore = new SedimentSink(getSedimentSpec(), SeriesDescriptor.of(SeriesType.SEDIMENT_LOAD), DssDataType.PER_CUM);
        }
        return loadStore;
    }

    /**
     * @return the sediment volume the subbasin yields, per grain size class
     */
    public SedimentStore getSedimentStore() {
        if (sedimentStore == null) {
            sedimentStore = new SedimentStore(getSedimentSpec(), SeriesDescriptor.of(SeriesType.SEDIMENT_VOLUME), DssDataType.INST_VAL);
        }
        return sedimentStore;
    }

    /**
     * Selects the erosion method. The element is made anew when the kind changes.
     *
     * @param method the kind of the erosion method
     * @return the erosion element, or null for a kind with none
     */
    public ErosionModel erosionModel(ErosionMethod method) {
        if (erosionModel == null || !method.equals(erosionMethod)) {
            erosionMethod = method;
            erosionModel = switch (method) {
                case BUILD_UP_WASH_OFF -> new BuildUpWashOffModel(this);
                case MUSLE -> new MusleErosionModel(this);
                case RHEM -> new RhemModel(this);
                case LA_DEBRIS_FLOW -> new LosAngelesDebrisFlow(this);
                case LA_DEBRIS_FLOW_2T5 -> new LosAngelesDebrisFlow2T5(this);
                case MSDPM -> new MsdpmDebrisFlow(this);
                case USGS_LONG_TERM -> new UsgsLongTermDebrisFlow(this);
                case USGS_EMERGENCY_ASSESSMENT -> new UsgsEmergencyAssessment(this);
                default -> null;
            };
            notifyMethodChanged(hms.model.ElementType.EROSION);
        }
        return erosionModel;
    }

    /**
     * @param flag whether the subbasin computes erosion
     */
    public void setSedimentErosion(boolean flag) {
        setSedimentEnabled(flag);
    }

    /**
     * Sets the discretization and tells the subbasin's listeners, such as the editors that show
     * its file, and the basin model, whose explorer names its kind.
     *
     * @param discretization the discretization of the subbasin, or null for none
     */
    public void setDiscretization(Discretization discretization) {
        this.discretization = discretization;
        setModified();
        if (discretization != null) {
            forEachComponent(c -> {
                if (c instanceof ElementAdapter adapter) {
                    adapter.onDiscretizationChanged(discretization);
                }
            });
        }
        notifyMethodChanged(hms.model.ElementType.SUBBASIN);
    }

    /**
     * Selects the kind of discretization: none, or the cells of a file that the user then names on
     * the discretization's node. A kind the subbasin has is kept with its file.
     *
     * @param type the kind of discretization
     */
    public void discretizationElement(ElementType type) {
        if (type != (discretization == null ? ElementType.NONE : discretization.getType())) {
            setDiscretization(type == ElementType.FILE_SPECIFIED ? new FileSpecifiedDiscretization("") : null);
        }
    }

    /**
     * @param method the kind of the loss method
     */
    public void setLossMethod(LossMethod method) {
        lossElement(method);
    }

    /**
     * @param method the kind of the transform method
     */
    public void setTransformMethod(TransformMethod method) {
        transformElement(method);
    }

    /**
     * Tells the listeners that a parameter of one of the subbasin's methods changed.
     */
    public void onParameterChanged(Parameter<?> parameter) {
        setModified();
    }

    /**
     * Tells the listeners that the subbasin changed.
     */
    public void fireChanged() {
        setModified();
    }

    /**
     * Sets a soil state of the loss method to a forecast's adjusted value.
     *
     * @param state the state adjusted
     * @param value the adjusted value
     */
    public void applySoilMoistureAdjustment(SoilStateVariable state, ParameterValue value) {
        if (loss instanceof DeficitConstantMethod model) {
            model.setParameters(state, value);
        }
    }

    // ------------------------------------------------------------------ methods

    /**
     * Selects the loss method. The element is made anew when the kind changes.
     *
     * @param method the kind of the loss method
     * @return the loss element, or null for a kind with none
     */
    public app.model.basin.loss.LossRateMethod lossElement(LossMethod method) {
        if (loss == null || !method.equals(lossMethod)) {
            lossMethod = method;
            loss = app.model.basin.loss.LossRateMethod.create(method, this);
            notifyMethodChanged(hms.model.ElementType.LOSS_RATE);
        }
        return loss;
    }

    /**
     * Selects the loss method of the second plane of a kinematic wave transform.
     *
     * @param method the kind of the loss method
     * @return the loss element, or null for a kind with none
     */
    public app.model.basin.loss.LossRateMethod lossElement2(LossMethod method) {
        if (loss2 == null || !method.equals(loss2.getLossMethod())) {
            loss2 = app.model.basin.loss.LossRateMethod.create(method, this);
        }
        return loss2;
    }

    /**
     * Selects the transform method. The element is made anew when the kind changes.
     *
     * @param method the kind of the transform method
     * @return the transform element, or null for a kind with none
     */
    public TransformElement transformElement(TransformMethod method) {
        if (transform == null || !method.equals(transformMethod)) {
            transformMethod = method;
            transform = TransformElement.create(method, this);
            notifyMethodChanged(hms.model.ElementType.TRANSFORM);
        }
        return transform;
    }

    /**
     * Selects the baseflow method. The component is made anew when the kind changes.
     *
     * @param method the kind of the baseflow method
     * @return the baseflow component, or null for a kind with none
     */
    public Baseflow baseflowElement(BaseflowMethod method) {
        if (baseflow != null && method.equals(baseflowMethod)) {
            return baseflow;
        }
        baseflowMethod = method;
        baseflow = switch (method) {
            case RECESSION -> new RecessionBaseflow(this);
            case BOUNDED_RECESSION -> new BoundedRecessionBaseflow(this);
            case LINEAR_RESERVOIR -> new LinearReservoirBaseflow(this);
            case MONTHLY_CONSTANT -> new MonthlyConstantBaseflow(this);
            case NL_BOUSSINESQ -> new NonlinearBoussinesqBaseflow(this);
            case BASEFLOW_NONE -> new NoBaseflowComponent(this);
            default -> null;
        };
        notifyMethodChanged(hms.model.ElementType.BASEFLOW);
        return baseflow;
    }

    /**
     * Selects the canopy method. The element is made anew when the kind changes.
     *
     * @param method the kind of the canopy method
     * @return the canopy element, or null for none
     */
    public EvapotranspirationElement canopyElement(CanopyMethod method) {
        if (canopy == null || !method.equals(canopyMethod)) {
            canopyMethod = method;
            canopy = createCanopy(method);
            notifyMethodChanged(hms.model.ElementType.CANOPY);
        }
        return canopy;
    }

    /**
     * Selects the canopy method of the second plane of a kinematic wave transform.
     *
     * @param method the kind of the canopy method
     * @return the canopy element, or null for none
     */
    public EvapotranspirationElement canopyElement2(CanopyMethod method) {
        if (canopy2 == null || !method.equals(canopy2.getCanopyMethod())) {
            canopy2 = createCanopy(method);
        }
        return canopy2;
    }

    private EvapotranspirationElement createCanopy(CanopyMethod method) {
        return switch (method) {
            case SIMPLE -> new SimpleCanopyElement(this);
            case DYNAMIC -> new DynamicCanopyElement(this);
            case GRIDDED_SIMPLE -> new GriddedCanopyElement(this);
            default -> null;
        };
    }

    /**
     * Selects the surface method. The element is made anew when the kind changes.
     *
     * @param method the kind of the surface method
     * @return the surface element, or null for none
     */
    public SurfaceElement surfaceElement(SurfaceMethod method) {
        if (surface == null || !method.equals(surfaceMethod)) {
            surfaceMethod = method;
            surface = createSurface(method);
            notifyMethodChanged(hms.model.ElementType.SURFACE);
        }
        return surface;
    }

    /**
     * Selects the surface method of the second plane of a kinematic wave transform.
     *
     * @param method the kind of the surface method
     * @return the surface element, or null for none
     */
    public SurfaceElement surfaceElement2(SurfaceMethod method) {
        if (surface2 == null || !method.equals(surface2.getSurfaceMethod())) {
            surface2 = createSurface(method);
        }
        return surface2;
    }

    private SurfaceElement createSurface(SurfaceMethod method) {
        return switch (method) {
            case SIMPLE -> new SimpleSurfaceElement(this);
            case DYNAMIC -> new DynamicSurfaceModel(this);
            case GRIDDED_SIMPLE -> new GriddedSurface(this);
            case GRIDDED_DYNAMIC -> new GriddedDynamicSurface(this);
            default -> null;
        };
    }

    /**
     * Selects the snow method. The element is made anew when the kind changes; without snow the
     * precipitation falls as rain.
     *
     * @param method the kind of the snow method
     * @return the snow element, or null for none
     */
    public SnowElement snowElement(SnowMethod method) {
        if (snow == null || !method.equals(snowMethod)) {
            snowMethod = method;
            snow = switch (method) {
                case TEMPERATURE_INDEX -> new TemperatureIndexSnow(this);
                case GRIDDED_TEMPERATURE_INDEX -> new GriddedTemperatureIndexElement(this);
                case ENERGY_BUDGET -> new EnergyBudgetSubbasin(this);
                case GRIDDED_ENERGY_BUDGET -> new GriddedEnergyBudget(this);
                case GRIDDED_HYBRID -> new GriddedHybridSnow(this);
                default -> null;
            };
            notifyMethodChanged(hms.model.ElementType.SNOW);
        }
        return snow;
    }

    /**
     * The scale factors of the subbasin's methods, which an optimization trial's parameter of a
     * zone or of all subbasins sets: each subbasin's method multiplies its own value by the
     * factor, so the subbasins keep their ratios.
     *
     * @return the scale-factor parameters of the loss method and of a recession baseflow
     */
    public List<UncertaintyParameter> getSubbasinElements() {
        List<UncertaintyParameter> list = new ArrayList<>();
        if (loss != null) {
            list.addAll(loss.getFactorParameters());
        }
        if (baseflow instanceof RecessionBaseflow recession) {
            list.addAll(recession.getSecondaryParameters());
        }
        return list;
    }

    /**
     * @return the scale factors of the subbasin's methods, as {@link #getSubbasinElements()}
     */
    public List<UncertaintyParameter> getSubbasinParameters() {
        return getSubbasinElements();
    }

    /**
     * @return the parameters of the subbasin's canopy, surface, loss and transform methods
     */
    private List<UncertaintyParameter> methodParameters() {
        List<UncertaintyParameter> list = new ArrayList<>();
        if (canopy != null) {
            list.addAll(canopy.getParameters());
        }
        if (surface != null) {
            list.addAll(surface.getParameters());
        }
        if (loss != null) {
            list.addAll(loss.getParameters());
        }
        if (transform != null) {
            list.addAll(transform.getParameters());
        }
        return list;
    }

    // ------------------------------------------------------------------ compute

    /**
     * @return the excess each step hands the transform, in millimetres
     */
    public ManagedTimeSeries getTransformInputSeries() {
        if (transformInput == null) {
            transformInput = new ManagedTimeSeries(DssDataType.PER_CUM, 2, new DataUnits("MM", "IN", 1.0 / 25.4));
            transformInput.setSeriesType(SeriesType.PRECIP_EXCESS);
        }
        return transformInput;
    }

    /**
     * @return the precipitation on the subbasin each step, in millimetres
     */
    public ManagedTimeSeries getPrecipitationSeries() {
        if (precipitation == null) {
            precipitation = depthSeries(SeriesType.INCREMENTAL_PRECIP);
        }
        return precipitation;
    }

    /**
     * @return the part of each step's precipitation that the loss method keeps, in millimetres
     */
    public ManagedTimeSeries getLossSeries() {
        if (lossDepth == null) {
            lossDepth = depthSeries(SeriesType.PRECIP_LOSS);
        }
        return lossDepth;
    }

    private ManagedTimeSeries depthSeries(SeriesType type) {
        ManagedTimeSeries series = new ManagedTimeSeries(DssDataType.PER_CUM, 2, new DataUnits("MM", "IN", 1.0 / 25.4));
        series.setSeriesType(type);
        if (getWindowStart() != null) {
            series.setTimeWindow(getWindowStart(), getWindowEnd(), getTimeInterval());
        }
        return series;
    }

    /**
     * @return the series the subbasin's compute writes beside its outflow: precipitation, loss,
     *         excess and direct runoff; the baseflow method writes its own
     */
    private List<ManagedTimeSeries> computedSeries() {
        List<ManagedTimeSeries> series = new ArrayList<>(List.of(getPrecipitationSeries(), getLossSeries(),
            getTransformInputSeries(), getDirectRunoffSeries()));
        // A soil moisture account writes its storages, percolation and evapotranspiration too.
        if (loss instanceof SoilMoistureAccount account) {
            series.addAll(account.getResultSeries());
        }
        return series;
    }

    /**
     * @return the direct runoff of the subbasin's transform, on which baseflow rides; a subbasin
     *         without a transform has a series of its own, of none
     */
    public ManagedTimeSeries getDirectRunoffSeries() {
        if (transform != null) {
            return transform.getDirectRunoffSeries();
        }
        if (noDirectRunoff == null) {
            noDirectRunoff = new ManagedTimeSeries(DssDataType.INST_VAL, 2, new DataUnits("M3/S", "CFS", 35.3147));
            noDirectRunoff.setSeriesType(SeriesType.DIRECT_FLOW);
            if (getWindowStart() != null) {
                noDirectRunoff.setTimeWindow(getWindowStart(), getWindowEnd(), getTimeInterval());
            }
        }
        return noDirectRunoff;
    }

    /**
     * @return the subbasin's outflow: direct runoff plus baseflow
     */
    public ManagedTimeSeries getDischargeSeries() {
        return getPassThroughFlowSeries();
    }

    @Override
    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
        super.setTimeWindow(start, end, interval);
        // The transform's direct runoff may have been made before the window was known.
        computedSeries().forEach(series -> series.setTimeWindow(start, end, interval));
        if (baseflow != null) {
            baseflow.setTimeWindow(start, end, interval);
        }
    }

    /**
     * Checks the parameters of the loss, baseflow and erosion methods before computing; each posts
     * what it finds wrong.
     *
     * @return the number of errors
     */
    @Override
    public int validateElement() {
        int errors = super.validateElement();
        if (loss != null) {
            errors += loss.validate();
        }
        if (baseflow != null) {
            errors += baseflow.getParameterCount();
        }
        // The erosion's parameters and gradation curve, when the sediment pass will compute it.
        if (hasErosion() && erosionModel != null && getBasinModel().isSedimentEnabled()) {
            errors += erosionModel.addTotals(this);
        }
        return errors;
    }

    /**
     * @return the cells of a gridded subbasin, read from its discretization when its compute has
     *     not read them yet, as the meteorology computes for them before the subbasin starts
     */
    public List<SubbasinCell> getCells() {
        if (precip.getCells().isEmpty() && isGridBased()) {
            readCells();
        }
        return precip.getCells();
    }

    /**
     * Reads the cells of the discretization from its file, each with its share of the cells'
     * area, so that the meteorology computes for them and the gridded methods compute on them: a
     * grid's from the "discretization" layer of its cell file, a mesh's from its mesh file. A run
     * reads them afresh, as the file may have changed.
     */
    private void readCells() {
        precip.getCells().clear();
        if (discretization == null || discretization.getFilePath().isEmpty()) {
            return;
        }
        DiscretizationQuery query;
        try {
            query = DiscretizationQuery.builder().forElement(getName()).forLayer("discretization")
                .inFile(discretization.getFilePath()).build();
        } catch (IllegalStateException noLayer) {
            // A model read before discretizations were kept with the elements names its default
            // file, which may hold no cells: the subbasin then computes as one area.
            return;
        }
        double total = query.getElements().stream().mapToDouble(cell -> cell.getGeometry().getArea()).sum();
        for (DiscretizationElement cell : query.getElements()) {
            SpatialElement place = BuiltElement.builder().setIdentifier(getIdentifier()).setKey(query.getSpatialReference())
                .setGeometry(cell.getGeometry()).setGridCell(true).build();
            precip.getCells().add(new SubbasinCell(place, getName(), cell.getGeometry().getArea() / total, cell.getGeometry()));
        }
    }

    /**
     * Starts each method from its initial state for a compute.
     */
    @Override
    public void initializeCompute() {
        super.initializeCompute();
        // Like the outflow, the precipitation, loss, excess and direct runoff are written to the
        // run's results in the model's units when their window moves on.
        AbstractComputeRun run = getComputeRun();
        for (ManagedTimeSeries series : computedSeries()) {
            series.setOutputUnitSystem(getUnitSystem());
            if (run != null && run.getSpecification() != null) {
                series.setResults(run.getSpecification().getResultWriter());
            }
        }
        for (EvapotranspirationElement c : new EvapotranspirationElement[] {canopy, canopy2}) {
            if (c != null) {
                c.start();
            }
        }
        for (SurfaceElement s : new SurfaceElement[] {surface, surface2}) {
            if (s != null) {
                s.start();
            }
        }
        if (snow != null) {
            snow.start();
        }
        readCells();
        for (app.model.basin.loss.LossRateMethod l : new app.model.basin.loss.LossRateMethod[] {loss, loss2}) {
            if (l != null) {
                l.startCompute();
            }
        }
        if (transform != null) {
            transform.startCompute(getTimeInterval());
        }
        if (baseflow != null) {
            baseflow.initialize();
            baseflow.updateBaseflow(false);
        }
        if (hasErosion() && erosionModel != null) {
            erosionModel.initialize();
            if (run != null && run.getSpecification() != null) {
                erosionModel.getSedimentSeries().setResults(run.getSpecification().getResultWriter());
            }
        }
        metPlace = null;
    }

    /**
     * The subbasin's outflow at the window's start: no direct runoff yet, only the baseflow the
     * method starts from, which its series holds at the window's start too.
     */
    @Override
    protected double startOutflow(TimeStep first, double startInflow) {
        if (baseflow == null) {
            return startInflow;
        }
        double base = baseflow.computeBaseflow(first);
        baseflow.getTimeSeries().setStartValue(first, base);
        return startInflow + base;
    }

    /**
     * The subbasin's outflow at the end of a step. The step's precipitation, in millimetres,
     * passes the snowpack, the canopy and the surface; the loss method leaves the excess, which
     * the transform turns into direct runoff. A baseflow method that divides the excess between
     * the ground and the transform routes it before the transform; the others add their flow to
     * the direct runoff after it.
     */
    @Override
    protected double computeOutflow(TimeStep time, double inflow) {
        double water = precip.getValue();
        double startSwe = snow == null ? 0.0 : snow.getSnowWaterEquivalent();
        // The results count the subbasin's steps from the window's start, so the first step hands
        // the state there too, taken before the step moves it on; an unregulated pass leaves them
        // out.
        SubbasinResults results = !isUnregulatedPass() && getResults() instanceof SubbasinResults own ? own : null;
        boolean first = results != null && time.getStart().equals(results.getStartTime());
        DeficitConstantMethod deficit = loss instanceof DeficitConstantMethod model ? model : null;
        double startDeficit = deficit == null ? -Float.MAX_VALUE : deficit.getCurrentDeficit();
        double temperature = -Float.MAX_VALUE;
        double pet = 0.0;
        MeteorologicModel met = getMetModel();
        if (met != null && (snow != null || met.getEvapModel() != null)) {
            if (metPlace == null) {
                metPlace = BuiltElement.fromBasinElement(this);
            }
            if (met.getEvapModel() != null) {
                pet = met.evapAt(metPlace, time);
            }
            if (snow instanceof EnergyBudgetSnow pack && met.getTemperatureModel() != null) {
                // The energy budget takes the step's radiation and air from the meteorology, and
                // its month, which picks the albedo decay coefficient of an annual pattern.
                pack.setRadiation(met.shortwaveAt(metPlace, time), met.longwaveAt(metPlace, time));
                pack.setAir(met.windAt(metPlace, time), met.pressureAt(metPlace, time),
                    met.getDewPointMethod() == DewPointMethod.NO_DEW_POINT ? Double.NaN : met.dewPointAt(metPlace, time));
                temperature = met.temperatureAt(metPlace, time);
                water = pack.computeStep(temperature, water, time.getIntervalMinutes(),
                    time.getStart().getMonthValue() - 1);
            } else if (snow != null && met.getTemperatureModel() != null) {
                temperature = met.temperatureAt(metPlace, time);
                water = snow.computeStep(temperature, water, time.getIntervalMinutes());
            }
        }
        // The pack held its initial water at the window's start, and takes the step's air
        // temperature, in degrees Celsius, over the step: the start has none.
        if (snow != null && met != null && met.getTemperatureModel() != null && results != null) {
            if (first) {
                results.addSwe(startSwe);
                results.addAirTemperature(-Float.MAX_VALUE);
            }
            results.addSwe(snow.getSnowWaterEquivalent());
            results.addAirTemperature(temperature);
        }
        double ground = water;
        double remainingEt = pet;
        if (canopy != null) {
            ground = canopy.computeStep(water, pet);
            remainingEt = canopy.getRemainingEt();
        }
        if (surface != null) {
            ground = surface.computeStep(ground, remainingEt);
        }
        double excess = loss == null ? ground : loss.computeExcess(time, ground);
        getPrecipitationSeries().setEndValue(time, precip.getValue());
        writeCellResults(time);
        getLossSeries().setEndValue(time, ground - excess);
        getTransformInputSeries().setEndValue(time, excess);
        // Under a soil moisture account the linear reservoir takes the lateral flow of the
        // account's groundwater layers instead, and routes it after the transform.
        boolean dividesExcess = baseflowMethod == BaseflowMethod.BASEFLOW_NONE
            || baseflowMethod == BaseflowMethod.LINEAR_RESERVOIR && !(baseflow instanceof LinearReservoirBaseflow reservoirs && reservoirs.routesGroundwater());
        if (baseflow != null && dividesExcess) {
            baseflow.routeBaseflow(time);
            excess = getTransformInputSeries().getEndValue(time);
        }
        double direct = transform == null ? 0.0 : transform.computeDirectRunoff(time, excess);
        if (transform == null) {
            getDirectRunoffSeries().setEndValue(time, direct);
        }
        double base = 0.0;
        if (baseflow != null) {
            if (!dividesExcess) {
                baseflow.routeBaseflow(time);
            }
            base = baseflow.getTimeSeries().getEndValue(time);
            if (base <= -Float.MAX_VALUE) {
                base = 0.0;
            }
        }
        if (results != null) {
            // At the window's start no depth has fallen over a step and no direct runoff has
            // begun; the baseflow and the deficit hold their initial values.
            if (first) {
                results.addRainfallComponents(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
                results.addDirectFlowSample(0.0);
                if (baseflow != null) {
                    results.addBaseFlowSample(baseflow.getTimeSeries().getStartValue(time));
                }
                if (deficit != null) {
                    results.addMoistureDeficit(startDeficit);
                }
            }
            // The depths as the series hold them, in millimetres: the excess the transform took,
            // after a baseflow method that divides it kept its part.
            results.addRainfallComponents(getPrecipitationSeries().getEndValue(time),
                getLossSeries().getEndValue(time), getTransformInputSeries().getEndValue(time));
            results.addDirectFlowSample(direct);
            if (baseflow != null) {
                results.addBaseFlowSample(base);
            }
            if (deficit != null) {
                results.addMoistureDeficit(deficit.getCurrentDeficit());
            }
        }
        return inflow + direct + base;
    }

    @Override
    public String getSubbasinName() {
        return getName();
    }

    @Override
    public ParameterValue getAlbedo() {
        return albedo;
    }

    /**
     * @param text the albedo, 0 to 1, or blank to take the reference grass's
     * @return 0 when set; otherwise the albedo is left as it was
     */
    @Override
    public int setAlbedo(String text) {
        ParameterValue before = new ParameterValue(albedo);
        int status = albedo.parse(text, 2);
        if (status != 0) {
            albedo.setValue(before);
        } else {
            setModified();
        }
        return status;
    }

    /**
     * Writes the subbasin's records in the form the basin file reader takes: its area, then each
     * method with its own records.
     *
     * @return 0
     */
    @Override
    public int writeParameters(PrintWriter writer) {
        if (getArea().isDefined()) {
            writer.println("     Area: " + getArea());
        }
        if (albedo.isDefined()) {
            writer.println("     Albedo: " + albedo);
        }
        if (canopy != null) {
            writer.println("     Canopy: " + canopyMethod);
            canopy.getParameters().forEach(parameter -> parameter.printTo(writer));
        }
        if (surface != null) {
            writer.println("     Surface: " + surfaceMethod);
            surface.getParameters().forEach(parameter -> parameter.printTo(writer));
        }
        if (snow != null) {
            writer.println("     Begin Snow: " + snowMethod);
            snow.writeParameters(writer);
        }
        if (loss != null) {
            writer.println("     LossRate: " + lossMethod);
            loss.writeParameters(writer);
        }
        if (transform != null) {
            transform.writeParameters(writer);
        }
        // A 2D mesh's discretization names its kind, file and connections, a grid's its cell
        // file, which the reader links the subbasin to again.
        if (discretization != null) {
            discretization.print(writer);
        }
        if (baseflow != null) {
            baseflow.writeState(writer);
        }
        if (hasErosion() && erosionModel != null) {
            erosionModel.writeReport(writer);
        }
        return 0;
    }

    @Override
    public void setPathnameParts(String dssFile, String fPart) {
        super.setPathnameParts(dssFile, fPart);
        for (ManagedTimeSeries series : computedSeries()) {
            series.setPathnameParts(dssFile, getDssName(), series.getDescriptor().getType().getPartC(), fPart);
        }
        if (baseflow != null) {
            baseflow.setPathnameParts(dssFile, getDssName(), fPart);
        }
        if (hasErosion() && erosionModel != null) {
            erosionModel.setSeriesNames(dssFile, getDssName(), fPart);
        }
    }

    /**
     * @return the sediment load leaving the subbasin, which the sediment pass takes as what the
     *         subbasin passes downstream: its erosion's yield and what arrives from upstream
     */
    @Override
    public ConcentrationStore getSedimentOutflowStore() {
        return getLoadStore();
    }

    /**
     * The subbasin's sediment results: the load it passes downstream and its erosion's
     * concentration.
     */
    @Override
    public List<HmsTimeSeries> getSedimentResultSeries() {
        List<HmsTimeSeries> series = super.getSedimentResultSeries();
        if (hasErosion() && erosionModel != null && !series.isEmpty()) {
            series.addAll(erosionModel.getTimeSeries());
        }
        return series;
    }

    /**
     * The subbasin adds the sediment its erosion yields in the step to what arrives from upstream.
     */
    @Override
    protected void computeSedimentStep(TimeStep step, GrainClassValues inflow, GrainClassValues outflow) {
        outflow.copyFrom(inflow);
        GrainClassValues yield = hasErosion() && erosionModel != null ? getLoadStore().getValues(step) : null;
        for (int i = 0; yield != null && i < outflow.size(); i++) {
            outflow.set(i, outflow.get(i) + yield.get(i));
        }
    }

    /**
     * Ends the compute; an erosion method then computes the sediment of the runoff events over the
     * whole window, as it needs the flows of every step.
     */
    @Override
    protected void finishCompute() {
        super.finishCompute();
        computedSeries().forEach(ManagedTimeSeries::flush);
        if (baseflow != null) {
            baseflow.finish();
        }
        AbstractComputeRun run = getComputeRun();
        if (hasErosion() && erosionModel != null && run != null) {
            erosionModel.setTimeWindow(run.getStartTime(), run.getEndTime(), run.getInterval());
            erosionModel.updateStores();
            segmentCount = erosionModel.getSegmentCount();
        }
    }

    /**
     * @return the subbasin's computed series of a kind: the outflow and inflow, the
     *         precipitation, loss, excess, direct runoff or baseflow; null for another kind
     */
    @Override
    public ManagedTimeSeries getSeries(SeriesDescriptor descriptor) {
        for (ManagedTimeSeries series : computedSeries()) {
            if (series.getDescriptor().getType() == descriptor.getType()) {
                return series;
            }
        }
        return baseflow != null && descriptor.getType() == SeriesType.BASEFLOW ? baseflow.getTimeSeries()
                : super.getSeries(descriptor);
    }

    /**
     * The subbasin's results: its outflow, then the precipitation, loss, excess and direct runoff
     * of its compute and the flow of its baseflow method.
     */
    @Override
    public List<HmsTimeSeries> getResultSeries() {
        List<HmsTimeSeries> series = super.getResultSeries();
        for (ManagedTimeSeries computed : computedSeries()) {
            series.add(computed.getWindowedSeries());
        }
        if (baseflow != null) {
            series.addAll(baseflow.getSeries());
        }
        return series;
    }

    /**
     * @return the kinds of the subbasin's result series, in the order of {@link #getResultSeries()}
     */
    @Override
    public List<SeriesDescriptor> getResultDescriptors() {
        List<SeriesDescriptor> descriptors = super.getResultDescriptors();
        computedSeries().forEach(series -> descriptors.add(series.getDescriptor()));
        if (baseflow != null) {
            descriptors.addAll(baseflow.getSeriesDescriptors());
        }
        return descriptors;
    }

    @Override
    protected BasinResults createResults(LocalDateTime start, int stepMinutes) {
        SubbasinResults results = new SubbasinResults(this, start, stepMinutes);
        // The compute gives its depths in millimetres, its flows in cubic metres per second and
        // its temperatures in degrees Celsius; the results convert them to the model's units.
        results.setSweType(2);
        results.setPrecipitationType(2);
        results.setLossType(2);
        results.setExcessType(2);
        results.setDirectFlowType(2);
        results.setBaseFlowType(2);
        results.setMoistureDeficitType(2);
        results.setAirTemperatureType(2);
        return results;
    }

    /**
     * @return the parameters of the subbasin's methods, baseflow and snow included
     */
    @Override
    public List<UncertaintyParameter> getParameters() {
        List<UncertaintyParameter> list = methodParameters();
        if (baseflow != null) {
            list.addAll(baseflow.getParameters());
        }
        return list;
    }

    /**
     * @return the value of a parameter of one of the subbasin's methods, or an undefined value
     */
    @Override
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        for (UncertaintyParameter own : getParameters()) {
            if (own.getType() == parameter.getType()) {
                return new ParameterValue(own.getValue());
            }
        }
        if (snow != null && parameter instanceof UncertaintyParameter p && snow.getParameterValue(p) != null) {
            return new ParameterValue(snow.getParameterValue(p));
        }
        return super.getParameterValue(parameter);
    }

    /**
     * Sets a parameter of one of the subbasin's methods, as an uncertainty analysis, a forecast
     * or an optimization trial does. The method that holds a parameter of the type, or declares it
     * as one of its scale factors, sets it, so its own rules (a baseflow's initial mode, a loss's
     * notices) apply.
     *
     * @return the number of values set; -1 when no method holds the parameter
     */
    @Override
    public int setParameterValue(Parameter<?> parameter, HecDouble value) {
        if (loss != null && (holds(loss.getParameters(), parameter) || holds(loss.getFactorParameters(), parameter))) {
            return loss.applyParameter(parameter, value);
        }
        if (transform != null && holds(transform.getParameters(), parameter)) {
            return transform.setParameterValue(parameter, value);
        }
        if (baseflow != null && (holds(baseflow.getParameters(), parameter)
                || baseflow instanceof RecessionBaseflow recession && holds(recession.getSecondaryParameters(), parameter))) {
            return baseflow.applyValue(parameter, value);
        }
        for (UncertaintyParameter own : methodParameters()) {
            if (own.getType() == parameter.getType()) {
                own.setHecDouble(value);
                setModified();
                return 1;
            }
        }
        return super.setParameterValue(parameter, value);
    }

    private static boolean holds(List<UncertaintyParameter> parameters, Parameter<?> parameter) {
        return parameters.stream().anyMatch(own -> own.getType() == parameter.getType());
    }
}
