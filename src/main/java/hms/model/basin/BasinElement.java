package hms.model.basin;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessagePoster;
import hms.ParameterKind;
import hms.ParameterValue;
import hms.geo.Angle;
import hms.model.CanvasPosition;
import hms.model.CategoryType;
import hms.model.ElementListener;
import hms.model.ModelElement;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.blend.BlendMethod;
import hms.model.basin.blend.LinearTaperBlend;
import hms.model.basin.boundary.BoundaryCondition;
import hms.model.basin.erosion.GrainClassValues;
import hms.model.basin.erosion.ConcentrationStore;
import hms.model.basin.erosion.SoilProfile;
import hms.model.data.DataChangeSet;
import hms.model.data.DataUnits;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesGroup;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.data.results.BasinResults;
import hms.model.data.results.ElementResults;
import hms.model.met.radiation.RadiationCalc;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ElementType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.DoubleAdder;
import java.util.concurrent.locks.ReentrantLock;

import org.locationtech.jts.geom.Geometry;

/**
 * An element of a basin model's network. It takes the outflow of its upstream elements through
 * its inflow links and computes its own outflow per time step; the outflow goes downstream through
 * its downstream link. The plain element passes its combined inflow on unchanged; each kind of
 * element overrides {@link #computeOutflow(TimeStep, double)} with its own process.
 * <p>
 * An element made from a basin name and an element name alone only names a computation point; it
 * has no model until one is set.
 */
public class BasinElement extends ModelElement implements DivertTarget, MessagePoster {

    /**
     * Told when a step or a period of the element is done, so the run can count its progress.
     */
    public interface StepListener {
        /**
         * @param time the step just computed
         */
        void stepDone(TimeStep time);

        /**
         * @param time the period just computed
         */
        void periodDone(TimeStep time);
    }

    /**
     * The listeners of this element; the same list that the model element keeps.
     */
    protected final List<ElementListener> elementListeners;
    /**
     * Guards the element's state against the compute and the editors.
     */
    protected final ReentrantLock stateLock = new ReentrantLock();
    /**
     * Lets only one caller compute a step of this element at a time.
     */
    protected final Semaphore computeSemaphore = new Semaphore(1);
    /**
     * Lets only one caller compute a period of this element at a time.
     */
    protected final Semaphore periodSemaphore = new Semaphore(1);
    /**
     * Errors found by the last validation.
     */
    protected int errorCount;
    /**
     * Statistics of the computed flow for the results store.
     */
    protected BasinResults results;
    /**
     * Told when a step is done; null when nobody counts the progress.
     */
    protected StepListener stepListener;

    private BasinModel basinModel;
    private String basinName;
    private String previousName = "";
    private final List<Link> inflowLinks = new ArrayList<>();
    private final List<Link> outflowLinks = new ArrayList<>();
    private final BasinFlowCache flowCache = new BasinFlowCache(this);

    private ManagedTimeSeries outflow;
    private ManagedTimeSeries combinedInflow;
    private ManagedTimeSeries unregulatedInflow;
    private LocalDateTime windowStart;
    private LocalDateTime windowEnd;
    private int interval;
    private int precision = 2;

    private ComputeStatus computeStatus = ComputeStatus.NOT_COMPUTED;
    private ComputeStatus periodStatus = ComputeStatus.NOT_COMPUTED;
    private ComputeStatus sedimentPeriodStatus = ComputeStatus.NOT_COMPUTED;
    private boolean stepComputed;
    private boolean computeStarted;
    private boolean computed;
    /** The start of the compute, as its first leg began; null before a compute. */
    private LocalDateTime computeStart;
    private double lastInflow;
    private double lastOutflow;

    private final ParameterValue localFlow = new ParameterValue();
    /** The area, in the model's units: square kilometres or square miles. */
    private final ParameterValue area = new ParameterValue(0.0, Double.MAX_VALUE, -1, UnitDimension.AREA_LARGE, "KM2", "MI2");
    private final ParameterValue referenceFlow = new ParameterValue();
    private final ParameterValue centroidX = new ParameterValue();
    private final ParameterValue centroidY = new ParameterValue();
    private final ParameterValue initialFlow = new ParameterValue();
    private final ParameterValue minHours = new ParameterValue();
    private final ParameterValue maxHours = new ParameterValue();
    private String referenceFlowLabel = "";
    private String referenceLength = "";
    private String referencePicture = "";
    private String referenceOutflow = "";
    private String ratingTableName = "";
    private String observedFlow = "";
    private String observedStage = "";
    private String observedSediment = "";
    private String outputFile = "";
    private String outputKey = "";
    private boolean computationPoint;
    private boolean ready = true;
    private boolean enabled = true;
    private boolean sedimentEnabled;
    private boolean selected;
    private boolean modified;
    private BlendMethod blendMethod = BlendMethod.NO_BLEND;
    /** Whether a forecast carries the blended state of the element over to its next run. */
    private boolean carryover;
    /** The time an analysis reads the element's results at, such as the time of a peak. */
    private ZonedDateTime referenceTime;
    /** The sediment the element passes downstream each step, by class. */
    private ConcentrationStore sedimentOutflow;
    private LinearTaperBlend blend;
    private Geometry geometry;

    /**
     * Creates an element of a basin model, unnamed until the model names it.
     *
     * @param model the model that owns the element
     */
    public BasinElement(BasinModel model) {
        this(model, "");
    }

    /**
     * Creates a named element of a basin model.
     *
     * @param model the model that owns the element
     * @param name the element name
     */
    public BasinElement(BasinModel model, String name) {
        super(name, 0, 0, 0, 0, 0);
        elementListeners = listeners;
        basinModel = model;
        basinName = model == null ? "" : model.name();
    }

    /**
     * Creates the reference to an element of a basin model by the two names alone.
     *
     * @param basinName the name of the basin model
     * @param elementName the name of the element
     */
    public BasinElement(String basinName, String elementName) {
        this((BasinModel) null, elementName == null ? "" : elementName);
        this.basinName = basinName == null ? "" : basinName;
    }

    /**
     * Copies an element into another model. Links are not copied: the copy starts unconnected.
     *
     * @param baseModel the model of the copy
     * @param source the element to copy
     */
    public BasinElement(BasinModel baseModel, BasinElement source) {
        super(source);
        elementListeners = listeners;
        basinModel = baseModel;
        basinName = baseModel == null ? source.basinName : baseModel.name();
        copyAttributes(source);
    }

    /**
     * Copies the attributes that the file holds, not the links or the computed results.
     */
    private void copyAttributes(BasinElement source) {
        localFlow.copyFrom(source.localFlow);
        area.copyFrom(source.area);
        referenceFlow.copyFrom(source.referenceFlow);
        referenceFlowLabel = source.referenceFlowLabel;
        referenceLength = source.referenceLength;
        referencePicture = source.referencePicture;
        referenceOutflow = source.referenceOutflow;
        ratingTableName = source.ratingTableName;
        observedFlow = source.observedFlow;
        observedStage = source.observedStage;
        observedSediment = source.observedSediment;
        computationPoint = source.computationPoint;
        enabled = source.enabled;
        sedimentEnabled = source.sedimentEnabled;
        blendMethod = source.blendMethod;
        geometry = source.geometry;
    }

    /**
     * @return a builder for an element reference
     */
    public static BasinElementBuilder builder() {
        return new BasinElementBuilder();
    }

    /**
     * @return a reference that names no element
     */
    public static BasinElement none() {
        return new BasinElement("", "");
    }

    /**
     * @return a reference that names no element
     */
    public static BasinElement empty() {
        return none();
    }

    /**
     * @return true when this reference names no element
     */
    public boolean isEmpty() {
        return getName() == null || getName().isEmpty();
    }

    // ------------------------------------------------------------------ identity

    @Override
    public ElementType getElementType() {
        return ElementType.UNSPECIFIED;
    }

    @Override
    public ElementType getCategory() {
        return getElementType();
    }

    /**
     * @return the type a split of this element makes: its own type
     */
    public ElementType getSplitType() {
        return getElementType();
    }

    /**
     * @return the type of this element
     */
    public ElementType getType() {
        return getElementType();
    }

    /**
     * @return the group of this element in lists: its type
     */
    public ElementType getElementGroup() {
        return getElementType();
    }

    /**
     * @return the element name
     */
    public String getElementName() {
        return getName();
    }

    /**
     * @return the element name as a label
     */
    public String getLabel() {
        return getName();
    }

    /**
     * @return the key of this element: its name
     */
    public String getKey() {
        return getName();
    }

    /**
     * @return the name used as the location part of the element's series paths
     */
    public String getDssName() {
        return getName();
    }

    /**
     * @return the name of the model that owns this element
     */
    public String getBasinName() {
        return basinModel != null ? basinModel.name() : basinName;
    }

    /**
     * @return the model that owns this element
     */
    public BasinModel getBasinModel() {
        return basinModel;
    }

    /**
     * @return the model that owns this element
     */
    public BasinModel getParentModel() {
        return basinModel;
    }

    /**
     * @return the model that owns this element, whose run supplies the project
     */
    public BasinModel getContext() {
        return basinModel;
    }

    /**
     * @param model the model that owns this element
     */
    void setBasinModel(BasinModel model) {
        basinModel = model;
    }

    /**
     * @return the file of the owning model
     */
    public String getFileName() {
        return basinModel == null ? "" : basinModel.getFileName();
    }

    /**
     * @return the unit system of the owning model
     */
    public int getUnitSystem() {
        return basinModel == null ? 0 : basinModel.getUnitSystem();
    }

    /**
     * @return the name this element had before its last rename
     */
    public String getPreviousName() {
        return previousName;
    }

    /**
     * Renames the element; the model is told so it can key the element by its new name.
     */
    @Override
    public void setName(String newName) {
        String oldName = getName();
        if (oldName != null && oldName.equals(newName)) {
            return;
        }
        previousName = oldName == null ? "" : oldName;
        super.setName(newName);
        if (basinModel != null) {
            basinModel.elementRenamed(this, previousName);
        }
    }

    @Override
    public BasinElement getElement() {
        return this;
    }

    @Override
    public BasinElement getRoutingElement() {
        return this;
    }

    /**
     * @return the element whose outflow this element follows: the first upstream element
     */
    public BasinElement getLinkedElement() {
        List<BasinElement> inflows = getInflows();
        return inflows.isEmpty() ? null : inflows.get(0);
    }

    // ------------------------------------------------------------------ attributes

    /**
     * @return the area that drains to this element, or its own area for an element with one
     */
    public ParameterValue getArea() {
        return area;
    }

    /**
     * Sets the area of the element; the drainage totals downstream are computed again.
     *
     * @param value the area, in the model's units
     */
    public void setArea(HecDouble value) {
        area.setValue(value);
        area.setUnitSystem(getUnitSystem());
        localFlow.setValue(value);
        invalidateFlows();
        setModified();
    }

    /**
     * @return the area that drains to this element, its own and its upstream elements', in the
     *         model's units
     */
    public ParameterValue getDrainageArea() {
        // The totals add up the numbers alone; the area's units go with their sum.
        ParameterValue drainage = new ParameterValue(area);
        drainage.setValue(getTotalFlow().getHecDouble());
        drainage.setUnitSystem(getUnitSystem());
        return drainage;
    }

    /**
     * @return the element's own contribution to the totals downstream
     */
    public ParameterValue getLocalFlow() {
        return localFlow;
    }

    /**
     * @return the total of this element and its upstream elements
     */
    public ParameterValue getTotalFlow() {
        return flowCache.getTotalFlow();
    }

    /**
     * @return the total of the positive contributions of this element and its upstream elements
     */
    public double getPositiveFlowValue() {
        return flowCache.getPositiveFlow().getValue().value();
    }

    /**
     * Marks the totals of this element and of everything downstream as stale.
     */
    public void invalidateFlows() {
        flowCache.invalidate();
    }

    /**
     * @return the x coordinate of the element's centroid
     */
    public ParameterValue centroidX() {
        return centroidX;
    }

    /**
     * @return the y coordinate of the element's centroid
     */
    public ParameterValue centroidY() {
        return centroidY;
    }

    /**
     * @return the flow of the element at the start of a compute, zero when not given
     */
    public double getInitialFlow() {
        return initialFlow.isDefined() ? initialFlow.getValue().value() : 0.0;
    }

    /**
     * Recomputes the totals that depend on the element's area, here and downstream.
     */
    protected void updateArea() {
        invalidateFlows();
    }

    /**
     * @return the daylight hours of the element's site on the December solstice, its shortest day
     *         north of the equator, from its latitude; undefined without a latitude
     */
    public ParameterValue getMinHours() {
        return daylightHours(minHours, 355);
    }

    /**
     * @return the daylight hours of the element's site on the June solstice, its longest day north
     *         of the equator, from its latitude; undefined without a latitude
     */
    public ParameterValue getMaxHours() {
        return daylightHours(maxHours, 172);
    }

    /**
     * Sets the daylight hours of a day of the year at the element's latitude, when it has one.
     */
    private ParameterValue daylightHours(ParameterValue hours, int dayOfYear) {
        if (getLatitude().isDefined()) {
            hours.set(RadiationCalc.daylightHours(dayOfYear, getLatitude().getDegrees()));
        }
        return hours;
    }

    /**
     * @return the latitude of the element
     */
    public Angle getLatitudeAngle() {
        return getLatitude();
    }

    /**
     * @return the longitude of the element
     */
    public Angle getLongitudeAngle() {
        return getLongitude();
    }

    /**
     * @return the first angle of the element's site: its latitude
     */
    public Angle getFirstAngle() {
        return getLatitude();
    }

    /**
     * @return the second angle of the element's site: its longitude
     */
    public Angle getSecondAngle() {
        return getLongitude();
    }

    /**
     * @return the schematic position of the element
     */
    public CanvasPosition getCanvasPosition() {
        return getSchematicProperties();
    }

    /**
     * @return the schematic position of the element
     */
    public CanvasPosition getPosition() {
        return getSchematicProperties();
    }

    /**
     * @return the schematic position of the element
     */
    public CanvasPosition getLocation() {
        return getSchematicProperties();
    }

    /**
     * @return the geometry of the element, or null when it has none
     */
    public Geometry getGeometry() {
        return geometry;
    }

    /**
     * @param geometry the geometry of the element
     */
    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    /**
     * @return the element as a shape, whose geometry is its outline
     */
    public BasinElement getShape() {
        return this;
    }

    /**
     * @return the outline of the element
     */
    public Geometry getFootprint() {
        return geometry;
    }

    /**
     * @return the reference flow shown with the element
     */
    public ParameterValue getReferenceFlow() {
        return referenceFlow;
    }

    /**
     * @param value the reference flow
     */
    public void setReferenceFlow(HecDouble value) {
        referenceFlow.setValue(value);
    }

    /**
     * @param text the reference flow as typed
     * @return 0 when the text is a valid flow
     */
    public int setReferenceFlow(String text) {
        return referenceFlow.setValue(text, 2);
    }

    /**
     * @param text the reference length as typed; blank text clears it
     * @return 0 when stored, -3 when the text is not a number and -1 when it is negative; the
     *         length is then left as it was
     */
    public int setReferenceLength(String text) {
        String plain = text == null ? "" : text.trim();
        if (!plain.isEmpty()) {
            double length;
            try {
                length = Double.parseDouble(plain.replace(',', '.'));
            } catch (NumberFormatException ex) {
                return -3;
            }
            if (length < 0) {
                return -1;
            }
        }
        referenceLength = plain;
        return 0;
    }

    /**
     * @param label the label of the reference flow
     */
    public void setReferenceFlowLabel(String label) {
        referenceFlowLabel = label;
    }

    /**
     * @return the reference length of the element
     */
    public String getReferenceLength() {
        return referenceLength;
    }

    /**
     * @param path the picture file of the element
     * @param resolved whether the path is already resolved against the project
     */
    public void setReferencePicture(String path, boolean resolved) {
        referencePicture = path;
    }

    /**
     * @param gage the gage of the reference outflow
     */
    public void setReferenceOutflow(String gage) {
        referenceOutflow = gage;
    }

    /**
     * @return the gage of the reference outflow
     */
    public String getReferenceOutflow() {
        return referenceOutflow;
    }

    /**
     * @return the label of the reference flow
     */
    public String getReferenceFlowLabel() {
        return referenceFlowLabel;
    }

    /**
     * @return the picture file of the element
     */
    public String getReferencePicture() {
        return referencePicture;
    }

    /**
     * @param name the stage-flow table of the element
     */
    public void setRatingTableName(String name) {
        ratingTableName = name;
    }

    /**
     * @return the stage-flow table of the element
     */
    public String getStageFlowTableName() {
        return ratingTableName;
    }

    /**
     * @param name the stage-flow table of the element
     */
    public void setStageFlowTableName(String name) {
        ratingTableName = name;
        setModified();
    }

    /**
     * @param gage the observed flow gage
     */
    public void setObservedHydrograph(String gage) {
        observedFlow = gage;
    }

    /**
     * @param gage the observed stage gage
     */
    public void setObservedStage(String gage) {
        observedStage = gage;
    }

    /**
     * @param gage the observed sediment gage
     */
    public void setObservedSediment(String gage) {
        observedSediment = gage;
    }

    /**
     * Sets the observed flow series and tells the listeners.
     *
     * @param name the observed flow series
     * @return 0
     */
    public int setObservedFlowName(String name) {
        observedFlow = name;
        setModified();
        forEachComponent(c -> c.flowGageChanged(name));
        return 0;
    }

    /**
     * Sets the observed stage series and tells the listeners.
     *
     * @param name the observed stage series
     * @return 0
     */
    public int setObservedStageName(String name) {
        observedStage = name;
        setModified();
        forEachComponent(c -> c.stageGageChanged(name));
        return 0;
    }

    /**
     * @param name the observed sediment series
     * @return 0
     */
    public int setObservedSedimentName(String name) {
        observedSediment = name;
        setModified();
        return 0;
    }

    /**
     * @return the observed flow series
     */
    public String getObservedFlowName() {
        return observedFlow;
    }

    /**
     * @return the observed flow gage
     */
    public String getObservedFlowGage() {
        return observedFlow;
    }

    /**
     * @return the observed flow gage
     */
    public String getFlowGage() {
        return observedFlow;
    }

    /**
     * @return the observed stage series
     */
    public String getObservedStageName() {
        return observedStage;
    }

    /**
     * @return the observed stage gage
     */
    public String getStageGage() {
        return observedStage;
    }

    /**
     * @return the observed sediment series
     */
    public String getObservedSedimentName() {
        return observedSediment;
    }

    /**
     * @return true when an observed flow gage is set
     */
    public boolean hasObservedFlow() {
        return observedFlow != null && !observedFlow.isEmpty();
    }

    /**
     * @param name a gage or table name
     * @return true when the element refers to it
     */
    public boolean hasDataFor(String name) {
        return name != null && (name.equals(observedFlow) || name.equals(observedStage)
                || name.equals(observedSediment) || name.equals(ratingTableName));
    }

    /**
     * @param dssFileName the file the element's output goes to
     * @param key the key of the output
     */
    public void setOutputLocation(String dssFileName, String key) {
        outputFile = dssFileName;
        outputKey = key;
    }

    /**
     * @return true when the element is a computation point
     */
    public boolean isComputationPoint() {
        return computationPoint;
    }

    /**
     * @param flag whether the element is a computation point
     */
    public void setComputationPoint(boolean flag) {
        computationPoint = flag;
    }

    /**
     * @param flag false while the element's records are read, true when it may be used
     */
    public void setReady(boolean flag) {
        ready = flag;
    }

    /**
     * @return true when the element takes part in computes
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return true when the element takes part in computes
     */
    public boolean isActive() {
        return enabled && ready;
    }

    /**
     * @param flag whether the element takes part in computes
     */
    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    /**
     * @return true when the element routes sediment
     */
    public boolean isSedimentEnabled() {
        return sedimentEnabled;
    }

    /**
     * Turns sediment routing of the element on or off; the sediment methods follow.
     *
     * @param flag whether the element routes sediment
     */
    public void setSedimentEnabled(boolean flag) {
        if (sedimentEnabled != flag) {
            sedimentEnabled = flag;
            updateSedimentState();
            // The element's sediment tabs and nodes come and go with it.
            notifyMethodChanged(hms.model.ElementType.EROSION);
            setModified();
        }
    }

    /**
     * Lets a subclass create or drop its sediment methods when sediment is switched.
     */
    protected void updateSedimentState() {
    }

    /**
     * @param flag whether the element is selected
     */
    public void setSelected(boolean flag) {
        selected = flag;
    }

    /**
     * @return true when the element is selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * @return whether the element's outflow is regulated
     */
    public RegulationType getRegulationType() {
        return RegulationType.UNSPECIFIED;
    }

    /**
     * @return true when the element has a blend
     */
    public boolean hasBlend() {
        return !BlendMethod.NO_BLEND.equals(blendMethod);
    }

    /**
     * @param method how computed flow is blended into observed flow
     */
    public void setBlendMethod(BlendMethod method) {
        blendMethod = method;
        blend = BlendMethod.NO_BLEND.equals(method) ? null : new LinearTaperBlend();
    }

    /**
     * @param flag whether a forecast carries the blended state of the element over to its next run
     */
    public void setCarryover(boolean flag) {
        carryover = flag;
    }

    /**
     * @param time the time an analysis reads the element's results at
     */
    public void setReferenceTime(ZonedDateTime time) {
        referenceTime = time;
    }

    /**
     * @param time the time an analysis reads the element's results at, see setReferenceTime
     */
    public void setTime(ZonedDateTime time) {
        setReferenceTime(time);
    }

    /**
     * Switches the telling of the element's changes to its listeners off, as while a forecast
     * applies its adjustments, and on again.
     *
     * @param flag true to tell the listeners of changes
     */
    public void setListening(boolean flag) {
        setNotifyEnabled(flag);
    }

    /**
     * @param time the time the element last changed, as an adjustment that changed it gives it
     */
    public void setModifiedTime(ZonedDateTime time) {
        setLastModified(time);
    }

    /**
     * @return the grid the element computes on; an element without cells has no spatial reference
     */
    public ElementGrid getGridDefinition() {
        return new ElementGrid(this);
    }

    /**
     * @return the blend of the element, or null without one
     */
    public LinearTaperBlend getBlend() {
        return blend;
    }

    /**
     * Marks the element and its model as changed.
     */
    public void setModified() {
        modified = true;
        touch();
        if (basinModel != null) {
            basinModel.setModified(true);
        }
    }

    /**
     * Tells the model's listeners that one of the element's methods changed kind.
     *
     * @param category the category of the method, see {@link BasinModel#methodChanged}
     */
    protected void notifyMethodChanged(hms.model.ElementType category) {
        if (basinModel != null) {
            basinModel.methodChanged(this, category);
        }
    }

    /**
     * Marks the element and its model as changed.
     */
    public void markModified() {
        setModified();
    }

    /**
     * @return true when the element changed since it was saved
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Sends a message in the element's name.
     */
    @Override
    public void postMessage(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        ErrorProcessor.notifyError(code, args, level, destination);
    }

    /**
     * Sends a message in the element's name.
     */
    public void reportMessage(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        postMessage(code, args, level, destination);
    }

    // ------------------------------------------------------------------ parameters

    /**
     * @return the parameters of the element; the plain element has none of its own
     */
    public List<UncertaintyParameter> getParameters() {
        return new ArrayList<>();
    }

    /**
     * @param category a parameter category
     * @return the parameters of the element in the category
     */
    public List<UncertaintyParameter> getParameters(CategoryType category) {
        List<UncertaintyParameter> list = new ArrayList<>();
        for (UncertaintyParameter parameter : getParameters()) {
            if (category.equals(parameter.getCategory())) {
                list.add(parameter);
            }
        }
        return list;
    }

    /**
     * @return the value of a parameter, or an undefined value when the element has none
     */
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        return new ParameterValue();
    }

    /**
     * @return the value of a parameter
     */
    public ParameterValue getValue(Parameter parameter) {
        return getParameterValue(parameter);
    }

    /**
     * Sets a parameter; the plain element has none to set.
     *
     * @return 0 when the value was set
     */
    public int setParameterValue(Parameter<?> parameter, HecDouble value) {
        return -1;
    }

    /**
     * Sets an uncertain parameter through its parameter.
     */
    public int setParameter(UncertaintyParameter parameter, HecDouble value) {
        return setParameterValue((Parameter<?>) parameter, value);
    }

    /**
     * Sets an uncertain parameter through its parameter.
     */
    public int setValue(UncertaintyParameter parameter, HecDouble value) {
        return setParameter(parameter, value);
    }

    /**
     * Marks the element as changed when a parameter changed.
     */
    public void setChanged(UncertaintyParameter parameter, boolean changed) {
        if (changed) {
            setModified();
        }
    }

    /**
     * Records whether a parameter is evaluated; the plain element has none.
     */
    public void evaluateParameter(UncertaintyParameter parameterKey, boolean value) {
    }

    /**
     * @return the owner of a parameter: the element itself when it holds one
     */
    public ParameterOwner<?> findOwner(UncertaintyParameter parameter) {
        return this instanceof ParameterOwner<?> owner ? owner : null;
    }

    /**
     * @return the owner of a parameter
     */
    public ParameterOwner<?> getParameterOwner(UncertaintyParameter parameter) {
        return findOwner(parameter);
    }

    /**
     * @return the method that holds the parameters of the element's storage; none for the plain
     *     element
     */
    public Object getMethod() {
        return null;
    }

    /**
     * @return the descriptor of the series a parameter is read from
     */
    public SeriesDescriptor getSeriesDescriptor(Parameter<?> parameter) {
        return SeriesDescriptor.of(SeriesType.OUTFLOW);
    }

    /**
     * Reads the element's own parameter records; the plain element has none.
     *
     * @return the number of errors
     */
    public int readParameters(List<ParameterLine> section) {
        return 0;
    }

    /**
     * Writes the element's own parameter records; the plain element has none.
     *
     * @return 0 on success
     */
    public int writeParameters(PrintWriter writer) {
        return 0;
    }

    /**
     * Writes the records an element of any kind has in its block of the model's file; the model's
     * writer prints them, with the block's heading, through {@link #print}, so none are left here.
     */
    public void writeSummary(PrintWriter writer) {
    }

    /**
     * Copies the attributes of another element of the same kind.
     *
     * @return 0
     */
    public synchronized int assignFrom(BasinElement element) {
        copyAttributes(element);
        return 0;
    }

    /**
     * Sets the decimal places of the element's output.
     */
    public synchronized void setPrecision(int precision) {
        this.precision = precision;
        getOutflowSeries().setDecimalPlaces(precision);
    }

    /**
     * @return the decimal places of the element's output
     */
    public int getPrecision() {
        return precision;
    }

    /**
     * Passes a change of data to the element; the plain element reads no data.
     */
    public void handleChange(DataChangeSet e) {
    }

    /**
     * Adds the data the element reads to a set of changes; the plain element reads none.
     */
    public void collectDataChanges(DataChangeSet changes) {
    }

    /**
     * Adds the data the element reads to a set of changes, as {@link #collectDataChanges}.
     */
    public void addDataChanges(DataChangeSet changes) {
        collectDataChanges(changes);
    }

    /**
     * Adds the data the element reads to a set of changes, as {@link #collectDataChanges}.
     */
    public void applyChangeEvents(DataChangeSet changes) {
        collectDataChanges(changes);
    }

    /**
     * Adds the data the element reads to a set of changes, as {@link #collectDataChanges}.
     */
    public void applyChanges(DataChangeSet changes) {
        collectDataChanges(changes);
    }

    /**
     * @return the number of times the element refers to a gage of the file
     */
    public int countGageReferences(String fileKey, GageType gageType) {
        return 0;
    }

    /**
     * Gives the new name of a renamed gage to the element's observed flow, stage and sediment
     * gages and its reference outflow gage, each of its own type.
     *
     * @param oldName the gage's name before
     * @param newName its new name
     * @param gageType its type
     * @return the number of references changed
     */
    public int updateGageReferences(String oldName, String newName, GageType gageType) {
        int count = 0;
        if (gageType == GageType.FLOW_GAGE && oldName.equals(observedFlow)) {
            observedFlow = newName;
            count++;
        }
        if (gageType == GageType.FLOW_GAGE && oldName.equals(referenceOutflow)) {
            referenceOutflow = newName;
            count++;
        }
        if (gageType == GageType.STAGE_GAGE && oldName.equals(observedStage)) {
            observedStage = newName;
            count++;
        }
        if (gageType == GageType.SEDIMENT_LOAD && oldName.equals(observedSediment)) {
            observedSediment = newName;
            count++;
        }
        return count;
    }

    /**
     * @return the number of times the element refers to a table of the file
     */
    public int countTableReferences(String fileKey, DataType method) {
        return 0;
    }

    /**
     * @return the number of references changed
     */
    public int updateTableReferences(String operation, String fileKey, DataType method) {
        return 0;
    }

    // ------------------------------------------------------------------ network

    @Override
    public List<Link> getInflowLinks() {
        synchronized (inflowLinks) {
            return new ArrayList<>(inflowLinks);
        }
    }

    @Override
    public void setInflowLinks(List<Link> links) {
        synchronized (inflowLinks) {
            if (links != inflowLinks) {
                inflowLinks.clear();
                inflowLinks.addAll(links);
            }
        }
        invalidateFlows();
        notifyLinksChanged();
    }

    @Override
    public int addInflowLink(Link link) {
        synchronized (inflowLinks) {
            if (!inflowLinks.contains(link)) {
                inflowLinks.add(link);
            }
        }
        invalidateFlows();
        notifyLinksChanged();
        return 0;
    }

    @Override
    public void removeInflowLink(Link link) {
        synchronized (inflowLinks) {
            inflowLinks.remove(link);
        }
        invalidateFlows();
        notifyLinksChanged();
    }

    /**
     * Adds a link that carries flow out of this element.
     *
     * @return 0
     */
    int addOutflowLink(Link link) {
        synchronized (outflowLinks) {
            if (!outflowLinks.contains(link)) {
                outflowLinks.add(link);
            }
        }
        notifyLinkChanged(link);
        return 0;
    }

    @Override
    public void removeOutflowLink(Link link) {
        synchronized (outflowLinks) {
            outflowLinks.remove(link);
        }
        notifyLinkChanged(link);
    }

    /**
     * @return the links that carry flow out of this element
     */
    public List<Link> getLinks() {
        synchronized (outflowLinks) {
            return new ArrayList<>(outflowLinks);
        }
    }

    /**
     * @return the number of links in and out of the element
     */
    public int getConnectionCount() {
        return getInflowLinks().size() + getLinks().size();
    }

    /**
     * @return the number of links that carry flow out of the element
     */
    public int getOutflowNumber() {
        return getLinks().size();
    }

    /**
     * Renumbers the element's outflow links after a change to the network: the links are told
     * again, so the listeners and the downstream element see the present number.
     *
     * @param number the number of outflow links
     */
    public void setOutflowNumber(int number) {
        notifyLinksChanged();
    }

    @Override
    public boolean acceptsDiversion(Diversion diversion) {
        return diversion != this && !diversion.isUpstreamElement(getName());
    }

    /**
     * @return true when the element diverts flow; the plain element does not
     */
    public boolean canDivert() {
        return false;
    }

    /**
     * @return the link the element's outflow leaves by: the downstream link
     */
    public Link getOutgoingLink() {
        return getDownstreamLink();
    }

    /**
     * @return the link to the downstream element, or null without one
     */
    public Link getDownstreamLink() {
        for (Link link : getLinks()) {
            if (link.getType() == LinkType.DOWNSTREAM) {
                return link;
            }
        }
        return null;
    }

    /**
     * @return the downstream element, or null without one
     */
    public BasinElement getDownstream() {
        Link link = getDownstreamLink();
        return link == null || link.getDownstream() == null ? null : link.getDownstream().getElement();
    }

    /**
     * @return the downstream element, or null without one
     */
    public BasinElement getDownstreamElement() {
        return getDownstream();
    }

    /**
     * @return the downstream element, which receives the element's main outflow
     */
    public DivertTarget getDownstreamTarget() {
        return getDownstream();
    }

    /**
     * @return the element that computes the flow arriving downstream
     */
    public BasinElement getDownstreamRoutingElement() {
        BasinElement downstream = getDownstream();
        return downstream == null ? null : downstream.getRoutingElement();
    }

    /**
     * @return the downstream element, the one that receives the outflow
     */
    public BasinElement getOutflow() {
        return getDownstream();
    }

    /**
     * @return the element that receives flow the downstream link does not: the downstream
     *     element for the plain element
     */
    public BasinElement getAlternateOutflow() {
        return getDownstream();
    }

    /**
     * @param name an element name
     * @return true when the element of that name is downstream of this one
     */
    public boolean hasDownstream(String name) {
        BasinElement downstream = getDownstream();
        while (downstream != null) {
            if (downstream.getName().equals(name)) {
                return true;
            }
            downstream = downstream.getDownstream();
        }
        return false;
    }

    /**
     * Connects this element to a downstream element, replacing any present downstream link.
     *
     * @param downstream the element to send the outflow to
     * @param checkCycle true to refuse a connection that would make a loop
     * @return 0 on success, -1 when refused
     */
    public int setDownstream(BasinElement downstream, boolean checkCycle) {
        Link present = getDownstreamLink();
        if (present != null && downstream == null) {
            present.remove();
        }
        return downstream == null ? 0 : addDownstream(downstream, checkCycle);
    }

    /**
     * Connects this element to a downstream element.
     *
     * @param target the element to send the outflow to
     * @param checkCycle true to refuse a connection that would make a loop
     * @return 0 on success, -1 when refused
     */
    public int addDownstream(DivertTarget target, boolean checkCycle) {
        if (target == null || target == this) {
            return -1;
        }
        BasinElement element = target.getElement();
        // An element upstream of this one would receive its own outflow, which the order of the
        // compute cannot resolve.
        if (checkCycle && (isUpstreamElement(element.getName()) || element.hasDownstream(getName()))) {
            Object[] args = new Object[]{getName(), element.getName()};
            ErrorProcessor.notifyError(40006, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        Link present = getDownstreamLink();
        if (present != null) {
            if (present.getDownstream() == target) {
                return 0;
            }
            present.remove();
        }
        Link link = new Link(this, target);
        notifyDownstreamChanged(link);
        setModified();
        return 0;
    }

    /**
     * Connects this element to a downstream element.
     *
     * @return 0 on success
     */
    public int connectTo(BasinElement downstream, boolean checkCycle) {
        return addDownstream(downstream, checkCycle);
    }

    /**
     * Removes the downstream connection to an element.
     *
     * @return 0 on success, -1 when not connected to it
     */
    public int removeDownstream(DivertTarget target) {
        for (Link link : getLinks()) {
            if (link.getDownstream() == target) {
                link.remove();
                notifyDownstreamChanged(null);
                setModified();
                return 0;
            }
        }
        return -1;
    }

    /**
     * Removes a link from this element.
     *
     * @return 0 on success, -1 when the link is not the element's
     */
    public int removeLink(Link link) {
        if (link != null && (getLinks().contains(link) || getInflowLinks().contains(link))) {
            link.remove();
            return 0;
        }
        return -1;
    }

    /**
     * Removes a diversion connection to a target; the plain element has none.
     *
     * @return -1
     */
    public int disconnectDivertTo(DivertTarget divertTo) {
        return -1;
    }

    /**
     * Removes a diversion connection; the plain element has none.
     *
     * @return -1
     */
    public int disconnect(DiversionLink connection) {
        return -1;
    }

    /**
     * @return the elements whose links bring flow into this element
     */
    public List<BasinElement> getInflows() {
        List<BasinElement> inflows = new ArrayList<>();
        for (Link link : getInflowLinks()) {
            if (link.getUpstream() != null) {
                inflows.add(link.getUpstream().getElement());
            }
        }
        return inflows;
    }

    /**
     * @return the elements directly upstream
     */
    public List<BasinElement> getChildren(boolean recursive) {
        TreeSet<BasinElement> children = new TreeSet<>(new BasinElementComparator());
        collectChildren(children, recursive, false);
        return new ArrayList<>(children);
    }

    /**
     * Adds the upstream elements to a set.
     *
     * @param children the set to fill
     * @param recursive true to go all the way upstream
     * @param includeSelf true to add this element too
     */
    public void collectChildren(TreeSet<BasinElement> children, boolean recursive, boolean includeSelf) {
        collectDescendants(children, recursive, includeSelf);
    }

    /**
     * Adds the upstream elements to a set.
     */
    public void addUpstreamElements(TreeSet<BasinElement> elements, boolean recursive, boolean includeSelf) {
        collectDescendants(elements, recursive, includeSelf);
    }

    /**
     * Adds the upstream elements to a set; an element already there is not visited again, so a
     * shared branch is walked once.
     */
    public void collectDescendants(Set<BasinElement> elements, boolean recursive, boolean includeSelf) {
        if (includeSelf) {
            elements.add(this);
        }
        for (BasinElement upstream : getInflows()) {
            if (elements.add(upstream) && recursive) {
                upstream.collectDescendants(elements, true, false);
            }
        }
    }

    /**
     * @param name an element name
     * @return true when the element of that name is this one or upstream of it; the downstream
     *         lists leave out both, since either would make a loop
     */
    public boolean isUpstreamElement(String name) {
        Set<BasinElement> upstream = new java.util.HashSet<>();
        collectDescendants(upstream, true, true);
        return upstream.stream().anyMatch(e -> e.getName().equals(name));
    }

    /**
     * @return true when the element of that name is this one or upstream of it
     */
    public boolean hasUpstream(String name) {
        return isUpstreamElement(name);
    }

    /**
     * @return true when the element of that name is this one or upstream of it
     */
    public boolean isUpstream(String name) {
        return isUpstreamElement(name);
    }

    // ------------------------------------------------------------------ listeners

    /**
     * Calls an action for each element listener of this element.
     */
    protected void forEachComponent(java.util.function.Consumer<BasinElementListener> action) {
        List<ElementListener> copy;
        synchronized (elementListeners) {
            copy = new ArrayList<>(elementListeners);
        }
        for (ElementListener listener : copy) {
            if (listener instanceof BasinElementListener component) {
                action.accept(component);
            }
        }
    }

    /**
     * Tells the listeners that the links of the element changed.
     */
    protected void notifyLinksChanged() {
        List<Link> links = getInflowLinks();
        forEachComponent(c -> c.linksChanged(links));
    }

    /**
     * Tells the listeners that a link of the element changed.
     */
    protected void notifyLinkChanged(Link link) {
        forEachComponent(c -> c.linkChanged(link));
    }

    /**
     * Tells the listeners that a link of the element changed.
     */
    void linkChanged(DiversionLink link) {
        notifyLinkChanged(link);
    }

    /**
     * Tells the listeners that the downstream link changed.
     */
    protected void notifyDownstreamChanged(Link link) {
        forEachComponent(c -> c.downstreamChanged(link));
    }

    /**
     * Detaches the element's links and listeners before it is dropped.
     */
    @Override
    public void dispose() {
        for (Link link : getLinks()) {
            link.remove();
        }
        for (Link link : getInflowLinks()) {
            link.remove();
        }
        super.dispose();
    }

    /**
     * Drops the element's computed results and links.
     */
    public void discard() {
        dispose();
    }

    // ------------------------------------------------------------------ compute

    /**
     * Sets the element's time window.
     *
     * @param start the start of the window
     * @param end the end of the window
     * @param interval the step length in minutes
     */
    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
        windowStart = start;
        windowEnd = end;
        this.interval = interval;
        getOutflowSeries().setTimeWindow(start, end, interval);
        getPassThroughFlowSeries().setTimeWindow(start, end, interval);
        getCombinedInflowSeries().setTimeWindow(start, end, interval);
        if (hasUnregulatedFlow()) {
            getCombinedUnregulatedInflowSeries().setTimeWindow(start, end, interval);
        }
    }

    /**
     * @return the step length of the window in minutes
     */
    public int getTimeInterval() {
        return interval;
    }

    /**
     * @return the start of the window
     */
    public LocalDateTime getWindowStart() {
        return windowStart;
    }

    /**
     * @return the end of the window
     */
    public LocalDateTime getWindowEnd() {
        return windowEnd;
    }

    /**
     * Sets where the element's output series are written: the run's file, under the element's
     * name.
     *
     * @param dssFile the run's results file
     * @param fPart the F part of the pathnames, the run's note
     */
    public void setPathnameParts(String dssFile, String fPart) {
        getPassThroughFlowSeries().setPathnameParts(dssFile, getDssName(), SeriesType.OUTFLOW.getPartC(), fPart);
        getCombinedInflowSeries().setPathnameParts(dssFile, getDssName(), SeriesType.COMBINED_INFLOW.getPartC(), fPart);
        if (basinModel != null && basinModel.isSedimentEnabled()) {
            getSedimentOutflowStore().setPathnameParts(dssFile, getDssName(), SeriesType.SEDIMENT_LOAD.getPartC(), fPart);
        }
    }

    /**
     * @return the run that computes the element
     */
    public AbstractComputeRun getComputeRun() {
        return basinModel == null ? null : basinModel.getComputeRun();
    }

    /**
     * @return the run whose specification the element's series follow
     */
    public AbstractComputeRun getSeriesContext() {
        return getComputeRun();
    }

    /**
     * @return the options of the compute, kept by the model
     */
    public BasinModel getComputeOptions() {
        return basinModel;
    }

    /**
     * @return true during the unregulated pass of the compute
     */
    public boolean isUnregulatedPass() {
        return basinModel != null && basinModel.isUnregulatedPass();
    }

    /**
     * @return true when the model also writes the flow without regulation
     */
    public boolean hasUnregulatedFlow() {
        return basinModel != null && basinModel.isUnregulatedOutputRequired();
    }

    /**
     * @return the series the downstream element takes: the outflow
     */
    public ManagedTimeSeries getOutflowSeries() {
        return getPassThroughFlowSeries();
    }

    /**
     * @return the outflow sent downstream
     */
    public ManagedTimeSeries getPassThroughFlowSeries() {
        if (outflow == null) {
            outflow = flowSeries(SeriesType.OUTFLOW);
        }
        return outflow;
    }

    /**
     * @return the outflow sent downstream
     */
    public ManagedTimeSeries getManagedTimeSeries() {
        return getPassThroughFlowSeries();
    }

    /**
     * @return the sum of the flows that arrive at the element
     */
    public ManagedTimeSeries getCombinedInflowSeries() {
        if (combinedInflow == null) {
            combinedInflow = flowSeries(SeriesType.COMBINED_INFLOW);
        }
        return combinedInflow;
    }

    /**
     * @param descriptor a kind of series
     * @return the element's series of that kind: its outflow, combined inflow or combined
     *         unregulated inflow; null for a kind the element does not compute
     */
    public ManagedTimeSeries getSeries(SeriesDescriptor descriptor) {
        return switch (descriptor.getType()) {
            case OUTFLOW -> getPassThroughFlowSeries();
            case COMBINED_INFLOW -> getCombinedInflowSeries();
            case COMBINED_UNREGULATED_INFLOW -> getCombinedUnregulatedInflowSeries();
            default -> null;
        };
    }

    /**
     * @return the sum of the flows that arrive at the element
     */
    public ManagedTimeSeries getInflow() {
        return getCombinedInflowSeries();
    }

    /**
     * @return the sum of the unregulated flows that arrive at the element
     */
    public ManagedTimeSeries getCombinedUnregulatedInflowSeries() {
        if (unregulatedInflow == null) {
            unregulatedInflow = flowSeries(SeriesType.COMBINED_UNREGULATED_INFLOW);
        }
        return unregulatedInflow;
    }

    /**
     * A flow series in cubic metres per second, shown in cubic feet per second for the US system.
     */
    private static ManagedTimeSeries flowSeries(SeriesType type) {
        double factor = DataUnits.conversionFactor(120, 220);
        ManagedTimeSeries series = new ManagedTimeSeries(DssDataType.INST_VAL, 2, new DataUnits("M3/S", "CFS", factor));
        series.setSeriesType(type);
        return series;
    }

    /**
     * @return the outflow series of the last compute, for the results store
     */
    public List<HmsTimeSeries> getResultSeries() {
        List<HmsTimeSeries> series = new ArrayList<>();
        HmsTimeSeries flow = getPassThroughFlowSeries().getWindowedSeries();
        if (flow != null) {
            flow.setDescriptor(SeriesDescriptor.of(SeriesType.OUTFLOW));
            series.add(flow);
        }
        return series;
    }

    /**
     * Adds the combined inflow to an element's result series, for an element with elements
     * upstream.
     *
     * @param series the result series
     */
    protected void addInflowSeries(List<HmsTimeSeries> series) {
        HmsTimeSeries inflow = getInflowLinks().isEmpty() ? null : getCombinedInflowSeries().getWindowedSeries();
        if (inflow != null) {
            inflow.setDescriptor(SeriesDescriptor.of(SeriesType.COMBINED_INFLOW));
            series.add(inflow);
        }
    }

    /**
     * @return the descriptors of the element's result series
     */
    public List<SeriesDescriptor> getResultDescriptors() {
        List<SeriesDescriptor> descriptors = new ArrayList<>();
        descriptors.add(SeriesDescriptor.of(SeriesType.OUTFLOW));
        return descriptors;
    }

    /**
     * @return the grain size classes the model routes sediment in, or null before they are set
     */
    public hms.model.basin.sediment.SedimentSpec getSedimentSpec() {
        return basinModel == null ? null : basinModel.getSedimentBasin().getSedimentSpec();
    }

    /**
     * @return the soil profile of the model, or null before it is set
     */
    public hms.model.basin.erosion.SoilProfile getSoilProfile() {
        return basinModel == null ? null : basinModel.getSedimentBasin().getSoilProfile();
    }

    /**
     * @return the element's sediment result series: the sediment it passed downstream, by class
     *         and in total, once a run routed sediment through it
     */
    public List<HmsTimeSeries> getSedimentResultSeries() {
        return getSedimentOutflowStore().getSeriesList();
    }

    /**
     * @return the outflow series of the element
     */
    public ManagedTimeSeries getSeries() {
        return getOutflowSeries();
    }

    /**
     * @param group the kind of series, flow or sediment or all
     * @return the descriptors of the element's result series of the kind
     */
    public List<SeriesDescriptor> getSeriesTypes(SeriesGroup group) {
        List<SeriesDescriptor> descriptors = group == SeriesGroup.SEDIMENT ? new ArrayList<>() : getResultDescriptors();
        if (group != SeriesGroup.HYDRO) {
            getSedimentResultSeries().forEach(series -> descriptors.add(series.getDescriptor()));
        }
        return descriptors;
    }

    /**
     * @param descriptor a kind of series
     * @return the element's computed series of that kind, or null for a kind it does not compute
     *         or before a compute
     */
    public HmsTimeSeries getTimeSeries(SeriesDescriptor descriptor) {
        ManagedTimeSeries managed = getSeries(descriptor);
        HmsTimeSeries series = managed == null ? null : managed.getWindowedSeries();
        if (series != null) {
            series.setDescriptor(descriptor);
        }
        return series;
    }

    /**
     * @param group the kind of series, flow or sediment or all
     * @return the element's result series of the kind
     */
    public List<HmsTimeSeries> getTimeSeries(SeriesGroup group) {
        List<HmsTimeSeries> series = new ArrayList<>();
        if (group != SeriesGroup.SEDIMENT) {
            series.addAll(getResultSeries());
        }
        if (group != SeriesGroup.HYDRO) {
            series.addAll(getSedimentResultSeries());
        }
        return series;
    }

    /**
     * @return the statistics of the computed flow
     */
    public BasinResults getResults() {
        return results;
    }

    /**
     * @return the results the element records during a compute
     */
    protected BasinResults createResults(LocalDateTime start, int stepMinutes) {
        return new ElementResults(this, start, stepMinutes);
    }

    /**
     * Checks the element before computing.
     *
     * @return the number of errors
     */
    public int validateElement() {
        errorCount = 0;
        return errorCount;
    }

    /**
     * @return true when the element's state allows the compute to go on
     */
    public boolean isStateValid() {
        return errorCount == 0;
    }

    /**
     * Prepares the element for a compute over its window.
     */
    public void initializeCompute() {
        AbstractComputeRun run = getComputeRun();
        // Each compute gathers its statistics afresh; the later passes of one compute, such as
        // the unregulated one, add to those of its first.
        if (run != null && (results == null || run.getStepCount() <= 1)) {
            results = createResults(run.getStartTime(), run.getInterval());
        }
        // The series write to the run's results in the model's unit system, under the output
        // controls of the run's results writer.
        for (ManagedTimeSeries series : List.of(getPassThroughFlowSeries(), getCombinedInflowSeries())) {
            series.setOutputUnitSystem(getUnitSystem());
            if (run != null && run.getSpecification() != null) {
                series.setResults(run.getSpecification().getResultWriter());
            }
        }
        computeStatus = ComputeStatus.NOT_COMPUTED;
        computeStarted = true;
        computed = false;
        computeStart = run == null ? null : run.getStartTime();
        resetPeriod();
    }

    /**
     * Starts the element's compute again, so the next pass computes every step afresh.
     */
    void resetCompute() {
        clearComputeState();
        initializeCompute();
    }

    /**
     * Clears the compute flags of the element.
     */
    public void clearComputeState() {
        computeStarted = false;
        stepComputed = false;
        periodStatus = ComputeStatus.NOT_COMPUTED;
        sedimentPeriodStatus = ComputeStatus.NOT_COMPUTED;
    }

    /**
     * Goes on with the element's compute in the next window of the same run, keeping its states,
     * as the leg after a forecast's forecast time does: the methods that compute only for
     * elements being computed, such as evapotranspiration, compute for it again.
     */
    void resumeCompute() {
        computeStarted = true;
    }

    /**
     * Puts the element's flow method back to its starting state; the plain element has none.
     */
    void resetFlowMethod() {
    }

    /**
     * @return true after the compute of the element started
     */
    public boolean isComputeStarted() {
        return computeStarted;
    }

    /**
     * Clears the flags of the current period, before a new one.
     */
    protected void resetPeriod() {
        periodStatus = ComputeStatus.NOT_COMPUTED;
        sedimentPeriodStatus = ComputeStatus.NOT_COMPUTED;
        stepComputed = false;
    }

    /**
     * Prepares a period: the step is computed first, unless a downstream element pulled it
     * already, so the period finds the step's flows in the element's series.
     */
    protected void preparePeriod(TimeStep time) {
        computeStep(time, false);
    }

    /**
     * Prepares a sediment period.
     */
    protected void prepareSedimentPeriod(TimeStep time) {
        sedimentPeriodStatus = ComputeStatus.NOT_COMPUTED;
    }

    /**
     * Prepares a step: the element's state moves on to it.
     */
    protected void prepareStep(TimeStep time) {
        lastInflow = 0.0;
    }

    /**
     * Moves the element's state on by one step.
     */
    protected void advanceState() {
    }

    // ------------------------------------------------------------------ sediment

    /**
     * @return the sediment the element passes downstream each step, by class, made on first use
     */
    public ConcentrationStore getSedimentOutflowStore() {
        if (sedimentOutflow == null) {
            sedimentOutflow = new ConcentrationStore(getSedimentSpec(), SeriesDescriptor.of(SeriesType.SEDIMENT_LOAD), DssDataType.PER_CUM);
        }
        return sedimentOutflow;
    }

    /**
     * Prepares the sediment pass of a run: the element's sediment series take the run's window,
     * and are written to the run's results in the model's unit system.
     */
    protected void initializeSediment() {
        AbstractComputeRun run = getComputeRun();
        ConcentrationStore store = getSedimentOutflowStore();
        store.setTimeWindow(run.getStartTime(), run.getEndTime(), run.getInterval());
        store.setUnitSystem(getUnitSystem());
        if (run.getSpecification() != null) {
            store.setSpec(run.getSpecification().getResultWriter());
        }
    }

    /**
     * Ends the sediment pass of a run: the element's sediment series are written.
     */
    protected void finishSediment() {
        getSedimentOutflowStore().commit();
    }

    /**
     * Routes a step's sediment: the element takes what its upstream elements passed in the step
     * and stores what it passes on.
     *
     * @param step the step
     * @param profile the grain size classes of the model
     */
    public void routeSediment(TimeStep step, SoilProfile profile) {
        GrainClassValues inflow = new GrainClassValues(profile);
        for (BasinElement upstream : getInflows()) {
            GrainClassValues passed = upstream.getSedimentOutflowStore().getValues(step);
            for (int i = 0; passed != null && i < inflow.size(); i++) {
                inflow.set(i, inflow.get(i) + passed.get(i));
            }
        }
        GrainClassValues outflow = new GrainClassValues(profile);
        computeSedimentStep(step, inflow, outflow);
        getSedimentOutflowStore().setValues(step, outflow);
    }

    /**
     * Computes a step's sediment; the plain element passes on what arrives.
     *
     * @param step the step
     * @param inflow the sediment arriving, by class
     * @param outflow receives the sediment passed on, by class
     */
    protected void computeSedimentStep(TimeStep step, GrainClassValues inflow, GrainClassValues outflow) {
        outflow.copyFrom(inflow);
    }

    /**
     * Ends a step; the plain element keeps nothing between steps.
     */
    public void endStep(TimeStep timeStep) {
    }

    /**
     * Computes one step: the flows of the upstream elements are summed into the combined inflow,
     * and the element's process turns the inflow into its outflow.
     *
     * @param time the step
     * @param stateCheck true to check the element's state
     * @return 0 on success, negative on failure
     */
    public int computeStep(TimeStep time, boolean stateCheck) {
        if (stepComputed) {
            return 0;
        }
        double inflow = sumInflows(time, stateCheck);
        lastInflow = inflow;
        getCombinedInflowSeries().setEndValue(time, inflow);
        if (takesComputeStart(time)) {
            // The window's start holds the flows before the first step, ahead of the step's
            // process, which moves the element's state on.
            double startInflow = sumStartInflows(time);
            getCombinedInflowSeries().setStartValue(time, startInflow);
            getPassThroughFlowSeries().setStartValue(time, startOutflow(time, startInflow));
        }
        double q = computeOutflow(time, inflow);
        getPassThroughFlowSeries().setEndValue(time, q);
        setOutflow(q);
        stepComputed = true;
        if (stepListener != null) {
            stepListener.stepDone(time);
        }
        return 0;
    }

    /**
     * Tells whether a step is the first of the compute, whose start takes the flows before it.
     * A later leg of the same compute, such as the one after a forecast time or a saved state,
     * starts from the end that the leg before wrote, so its first step takes no start.
     *
     * @param time the step
     * @return true for the first step of the compute's first leg
     */
    protected boolean takesComputeStart(TimeStep time) {
        return time.getIndex() == 1 && (computeStart == null || time.getStart().equals(computeStart));
    }

    /**
     * Sums the flows the upstream elements send to this one in a step.
     */
    protected double sumInflows(TimeStep time, boolean stateCheck) {
        DoubleAdder sum = new DoubleAdder();
        for (Link link : getInflowLinks()) {
            DivertTarget upstream = link.getUpstream();
            if (upstream == null) {
                continue;
            }
            BasinElement element = upstream.getElement();
            double flow = element.getFlowTo(this, time, stateCheck);
            if (flow > -Float.MAX_VALUE) {
                sum.add(flow);
            }
        }
        return sum.sum();
    }

    /**
     * Sums the flows the upstream elements send to this one at the start of a step; their step
     * is computed already.
     */
    protected double sumStartInflows(TimeStep time) {
        double sum = 0.0;
        for (Link link : getInflowLinks()) {
            DivertTarget upstream = link.getUpstream();
            double flow = upstream == null ? -Float.MAX_VALUE : upstream.getElement().getStartFlowTo(this, time);
            if (flow > -Float.MAX_VALUE) {
                sum += flow;
            }
        }
        return sum;
    }

    /**
     * The element's outflow at the window's start, before its first step. The plain element
     * passes the inflow on unchanged.
     *
     * @param first the first step
     * @param startInflow the combined inflow at the window's start
     * @return the outflow at the window's start
     */
    protected double startOutflow(TimeStep first, double startInflow) {
        return startInflow;
    }

    /**
     * Computes the element's outflow for a step from its inflow. The plain element passes the
     * inflow on unchanged.
     *
     * @param time the step
     * @param inflow the combined inflow of the step
     * @return the outflow of the step
     */
    protected double computeOutflow(TimeStep time, double inflow) {
        return inflow;
    }

    /**
     * @return the combined inflow of the current step
     */
    protected double getLastInflow() {
        return lastInflow;
    }

    /**
     * @param q the outflow of the current step
     */
    protected void setOutflow(double q) {
        lastOutflow = q;
    }

    /**
     * @return the outflow of the current step
     */
    public double getLastOutflow() {
        return lastOutflow;
    }

    /**
     * @return true when the current step is computed
     */
    public boolean isStepComputed() {
        return stepComputed;
    }

    /**
     * @param flag whether the current step is computed
     */
    protected void setStepComputed(boolean flag) {
        stepComputed = flag;
    }

    /**
     * The flow this element sends to a downstream element in a step; the step is computed first
     * when it is not yet.
     *
     * @return the flow, or the lowest float when the element sends none
     */
    public double getFlowTo(BasinElement routingElement, TimeStep timeStep, boolean checkAlias) {
        if (!stepComputed) {
            computeStep(timeStep, checkAlias);
        }
        return lastOutflow;
    }

    /**
     * @return the flow sent to a target at the start of a step
     */
    public double getStartFlowTo(DivertTarget divertTo, TimeStep timeStep) {
        return divertTo != null && divertTo.equals(getDownstreamTarget())
                ? getPassThroughFlowSeries().getStartValue(timeStep) : -Float.MAX_VALUE;
    }

    /**
     * @return the flow sent to a target at the end of a step
     */
    public double getEndFlowTo(DivertTarget divertTo, TimeStep timeStep) {
        return divertTo != null && divertTo.equals(getDownstreamTarget())
                ? getPassThroughFlowSeries().getEndValue(timeStep) : -Float.MAX_VALUE;
    }

    /**
     * Computes a period: the step of the period, unless the period is done already.
     *
     * @return the status of the period
     */
    public ComputeStatus computePeriod(TimeStep time) {
        boolean acquired = false;
        try {
            periodSemaphore.acquire();
            acquired = true;
            if (periodStatus == ComputeStatus.COMPUTED_NO_CHANGE || periodStatus == ComputeStatus.PERIOD_COMPUTED) {
                return periodStatus;
            }
            preparePeriod(time);
            return computeFlowPeriod(time);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return ComputeStatus.FAILED;
        } finally {
            if (acquired) {
                periodSemaphore.release();
            }
        }
    }

    /**
     * Computes the flow of a period.
     *
     * @return the status of the period
     */
    ComputeStatus computeFlowPeriod(TimeStep time) {
        int status = computeStep(time, false);
        periodStatus = status < 0 ? ComputeStatus.FAILED : ComputeStatus.PERIOD_COMPUTED;
        // Once a period, though a downstream element may have pulled the step's flow before; the
        // flow of an unregulated pass goes to its own statistics.
        if (status >= 0 && results != null) {
            results.setUnregulated(isUnregulatedPass());
            // Only an element with elements upstream has an inflow to summarise. The first period
            // hands the flows at the window's start before its own.
            boolean hasInflow = !getInflowLinks().isEmpty();
            if (time.getStart().equals(results.getStartTime())) {
                results.addStartOutflow(getPassThroughFlowSeries().getStartValue(time));
                if (hasInflow) {
                    results.addStartInflow(getCombinedInflowSeries().getStartValue(time));
                }
            }
            results.addOutflow(lastOutflow);
            if (hasInflow) {
                results.addInflow(lastInflow);
            }
        }
        if (stepListener != null) {
            stepListener.periodDone(time);
        }
        return periodStatus;
    }

    /**
     * @return the status of the current period
     */
    public ComputeStatus getPeriodStatus() {
        return periodStatus;
    }

    /**
     * @param status the status of the current period
     */
    protected void setPeriodStatus(ComputeStatus status) {
        periodStatus = status;
    }

    /**
     * @return the sediment status of the current period
     */
    public ComputeStatus getSedimentPeriodStatus() {
        return sedimentPeriodStatus;
    }

    /**
     * @param status the sediment status of the current period
     */
    protected void setSedimentPeriodStatus(ComputeStatus status) {
        sedimentPeriodStatus = status;
    }

    /**
     * Ends the element's compute: the output is flushed to the run's store.
     */
    protected void finishCompute() {
        getPassThroughFlowSeries().flush();
        getCombinedInflowSeries().flush();
        computed = true;
        computeStarted = false;
        computeStatus = ComputeStatus.BASIN_COMPUTED;
    }

    /**
     * @param flag whether the element's compute is finished
     */
    protected void setComputedFlag(boolean flag) {
        computed = flag;
    }

    /**
     * @return true when the element's compute is finished
     */
    public boolean isComputed() {
        return computed;
    }

    /**
     * @return the compute status of the element
     */
    public ComputeStatus getComputeStatus() {
        return computeStatus;
    }

    /**
     * @param status the compute status of the element
     */
    public void setComputeStatus(ComputeStatus status) {
        computeStatus = status;
    }

    /**
     * @param listener told when a step or period is done; null for none
     */
    public void setStepListener(StepListener listener) {
        stepListener = listener;
    }

    /**
     * @return the step length in minutes that the meteorology computes the element at
     */
    public int getRecord() {
        return getTimeInterval();
    }

    /**
     * @return the number of steps the element computes in the current window
     */
    public int countSteps() {
        if (windowStart == null || windowEnd == null || interval <= 0) {
            return 0;
        }
        return (int) (java.time.Duration.between(windowStart, windowEnd).toMinutes() / interval);
    }

    // ------------------------------------------------------------------ times of change

    /**
     * The latest time the element or its upstream elements changed, limited to a compute time.
     *
     * @param time the compute time
     * @param recursive true to include the upstream elements
     * @param context data the caller keys by name; not used by the plain element
     * @return the time of the latest change
     */
    public ZonedDateTime getModifiedTime(ZonedDateTime time, boolean recursive, Optional<?> context) {
        ZonedDateTime latest = getLastModified();
        if (recursive) {
            for (BasinElement upstream : getInflows()) {
                ZonedDateTime t = upstream.getModifiedTime(time, true, context);
                if (t != null && (latest == null || t.isAfter(latest))) {
                    latest = t;
                }
            }
        }
        return latest;
    }

    /**
     * @return the latest time the element or its upstream elements changed
     */
    public ZonedDateTime adjustTime(ZonedDateTime time, boolean recursive, Optional<?> context) {
        return getModifiedTime(time, recursive, context);
    }

    /**
     * @return the latest time the element or its upstream elements changed
     */
    public ZonedDateTime getModelTime(ZonedDateTime time, boolean recursive, Optional<?> context) {
        return getModifiedTime(time, recursive, context);
    }

    /**
     * @return the latest time the element or its upstream elements changed
     */
    public ZonedDateTime getTimeFor(ZonedDateTime time, boolean recursive, Optional<?> context) {
        return getModifiedTime(time, recursive, context);
    }

    /**
     * @return the latest time the element or its upstream elements changed: results computed
     *         before it are out of date
     */
    public ZonedDateTime getRequiredEndTime(ZonedDateTime time, boolean recursive, Optional<?> context) {
        return getModifiedTime(time, recursive, context);
    }

    /**
     * @return the parameters of the element's boundary conditions; the plain element has none
     */
    public List<BoundaryCondition> getBoundaryConditions() {
        return new ArrayList<>();
    }

    /**
     * @return the computational parts of the element; the plain element has none
     */
    public List<SubbasinCell> getComponents() {
        return new ArrayList<>();
    }

    /**
     * @return the number of computational parts
     */
    public int getCount() {
        return getComponents().size();
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * @param elements elements whose names to collect
     * @return the names
     */
    static List<String> namesOf(Collection<? extends BasinElement> elements) {
        List<String> names = new ArrayList<>();
        for (BasinElement e : elements) {
            names.add(e.getName());
        }
        return names;
    }
}
