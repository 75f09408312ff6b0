package hms.model.basin;

import app.model.basin.loss.LossMethod;
import hec.heclib.util.HecDouble;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.baseflow.BasinComponent;
import hms.model.basin.baseflow.NoBaseflowComponent;
import hms.model.basin.baseflow.RecessionBaseflow;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.SpatialVariable;
import hms.model.data.results.BasinResults;
import hms.model.data.results.SubbasinResults;
import hms.model.project.ElementType;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A subbasin turns precipitation into outflow through its loss, transform and baseflow methods.
 * Its outflow in a step is the direct runoff its transform makes of the excess precipitation, plus
 * the baseflow its baseflow method computes. Each method is one of the process methods of its
 * package; the subbasin keeps the kind of each and the component that computes it.
 */
public class Subbasin extends BasinElement {

    private LossMethod lossMethod = LossMethod.LOSS_RATE_NONE;
    private TransformMethod transformMethod = TransformMethod.TRANSFORM_NONE;
    private BaseflowMethod baseflowMethod = BaseflowMethod.BASEFLOW_NONE;
    private CanopyMethod canopyMethod = CanopyMethod.NONE;
    private SurfaceMethod surfaceMethod = SurfaceMethod.NONE;
    private SnowMethod snowMethod = SnowMethod.NONE;
    private ErosionMethod erosionMethod = ErosionMethod.UNSPECIFIED;
    private BasinComponent baseflow;
    private hms.model.basin.discretization.Discretization discretization;
    private final SubbasinPrecip precip = new SubbasinPrecip();
    private final ParameterValue flowRatio = new ParameterValue();
    private String observedSwe = "";
    private boolean erosion;
    private Collection<SpatialVariable> variables = new ArrayList<>();

    /**
     * @param model the model that owns the subbasin
     */
    public Subbasin(BasinModel model) {
        super(model);
    }

    /**
     * Copies a subbasin into a model, with the kinds of its methods.
     */
    public Subbasin(BasinModel model, Subbasin source) {
        super(model, source);
        lossMethod = source.lossMethod;
        transformMethod = source.transformMethod;
        canopyMethod = source.canopyMethod;
        surfaceMethod = source.surfaceMethod;
        snowMethod = source.snowMethod;
        erosionMethod = source.erosionMethod;
        observedSwe = source.observedSwe;
        flowRatio.copyFrom(source.flowRatio);
        baseflowElement(source.baseflowMethod);
    }

    @Override
    public ElementType getElementType() {
        return ElementType.SUBBASIN;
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
    public BasinComponent getBaseflow() { return baseflow; }
    /** @return the precipitation of the current step, set by the meteorology */
    public SubbasinPrecip getPrecip() { return precip; }
    /** @return the flow ratio of the subbasin */
    public ParameterValue getRatio() { return flowRatio; }
    /** @return the discretization of the subbasin, or null */
    public hms.model.basin.discretization.Discretization getDiscretization() { return discretization; }
    /** @return true when the subbasin has a discretization */
    public boolean isDiscretized() { return discretization != null; }
    /** @return true when the subbasin computes erosion */
    public boolean hasErosion() { return erosion; }
    /** @return the observed snow water equivalent gage */
    public String getObservedSweGage() { return observedSwe; }
    /** @return the observed snow water equivalent series */
    public String getObservedSweName() { return observedSwe; }
    /** @return the observed snow water equivalent gage */
    public String getSweGage() { return observedSwe; }
    /** @return true when an observed snow water equivalent gage is set */
    public boolean hasObservedSwe() { return !observedSwe.isEmpty(); }
    /** @return the spatial variables the run writes for the subbasin */
    public Collection<SpatialVariable> getVariables() { return variables; }
    /** @param vars the spatial variables the run writes for the subbasin */
    public void setVariables(Collection<SpatialVariable> vars) { variables = vars; }

    /**
     * @param value the flow ratio of the subbasin
     */
    public void setFlowRatio(HecDouble value) {
        flowRatio.setValue(value);
    }

    /**
     * @param gage the observed snow water equivalent gage
     */
    public void setObservedSwe(String gage) {
        observedSwe = gage;
    }

    /**
     * @param name the observed snow water equivalent series
     * @return 0
     */
    public int setObservedSweName(String name) {
        observedSwe = name;
        setModified();
        return 0;
    }

    /**
     * @param flag whether the subbasin computes erosion
     */
    public void setSedimentErosion(boolean flag) {
        erosion = flag;
    }

    /**
     * @param discretization the discretization of the subbasin
     */
    public void setDiscretization(hms.model.basin.discretization.Discretization discretization) {
        this.discretization = discretization;
        setModified();
    }

    /**
     * @param method the kind of the loss method
     */
    public void setLossMethod(LossMethod method) {
        lossMethod = method;
    }

    /**
     * @param method the kind of the transform method
     */
    public void setTransformMethod(TransformMethod method) {
        transformMethod = method;
    }

    /**
     * Selects the baseflow method. The component is made anew when the kind changes; recession
     * and none are made here, the other kinds by their package.
     *
     * @param method the kind of the baseflow method
     * @return the baseflow component, or null for a kind made elsewhere
     */
    public BasinComponent baseflowElement(BaseflowMethod method) {
        if (baseflow != null && method.equals(baseflowMethod)) {
            return baseflow;
        }
        baseflowMethod = method;
        if (BaseflowMethod.RECESSION.equals(method)) {
            baseflow = new RecessionBaseflow(this);
        } else if (BaseflowMethod.BASEFLOW_NONE.equals(method)) {
            baseflow = new NoBaseflowComponent(this);
        } else {
            baseflow = null;
        }
        return baseflow;
    }

    /**
     * The subbasin's outflow in a step: the baseflow of its baseflow method. The direct runoff of
     * the transform is added by the transform method once one is set.
     */
    @Override
    protected double computeOutflow(TimeStep time, double inflow) {
        double q = inflow;
        if (baseflow != null) {
            double b = baseflow.computeBaseflow(time);
            if (b > -Float.MAX_VALUE) {
                q += b;
            }
            baseflow.routeBaseflow(time);
        }
        return q;
    }

    @Override
    protected BasinResults createResults(LocalDateTime start, int stepMinutes) {
        return new SubbasinResults(this, start, stepMinutes);
    }

    /**
     * @return the value of a parameter of one of the subbasin's methods
     */
    @Override
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        return super.getParameterValue(parameter);
    }

    /**
     * @return the subbasin itself, whose methods hold its parameters
     */
    public Subbasin getElement() {
        return this;
    }

    /**
     * @return the parameters of the subbasin's methods
     */
    public List<hms.model.UncertaintyParameter> getSubbasinParameters() {
        return getParameters();
    }
}
