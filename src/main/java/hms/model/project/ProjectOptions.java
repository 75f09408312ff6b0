package hms.model.project;

import hms.model.basin.RouteMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.channelloss.ChannelLossType;
import hms.model.basin.erosion.AguVersion;
import hms.model.basin.erosion.SedimentRoutingMethod;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.met.evapotranspiration.EvapotranspirationKind;
import hms.model.met.temperature.TemperatureMethod;
import app.model.basin.loss.LossMethod;

import java.util.Locale;

/**
 * A set of options that affect the entire simulation.
 *
 */
public class ProjectOptions {

    // ------------------------------------------------------------------------
    // Hidden member objects
    // ------------------------------------------------------------------------
    protected int unitSystem;

    /**
     * Each field holds the type declared for it, and each is set only through its matching setter,
     * for example the CanopyMethod through setCanopyMethod().
     */
    protected CanopyMethod lossMethod;
    protected SurfaceMethod snowMethod;
    protected LossMethod initialLossMethod;
    protected TransformMethod transformMethod;
    protected BaseflowMethod baseflowMethod;
    protected ErosionMethod channelLossMethod;

    protected RouteMethod routingOption;
    protected ChannelLossType reachOption;

    /**
     * This field holds a SedimentRoutingMethod, set through setSedimentMethod().
     */
    protected SedimentRoutingMethod timeSeriesUnits;

    protected PrecipMethodType averagingMethod;
    protected TemperatureMethod temperatureSource;
    protected EvapotranspirationKind evapotranspirationMethod;
    protected SnowMethod gridOption;

    /**
     * The class constructor. Initializes the option settings to their default
     * values.
     */
    public ProjectOptions() {

        // set the default values for each option;
        // English units (1) for the US locale, metric units (2) otherwise
        if (Locale.getDefault().equals(Locale.US)) {
            unitSystem = 1;
        } else {
            unitSystem = 2;
        }

        // Each option starts as NONE or its type's listed default. The setters change these values
        // as given and do not check for null.
        lossMethod = CanopyMethod.NONE;
        snowMethod = SurfaceMethod.NONE;
        initialLossMethod = LossMethod.INITIAL_CONSTANT;
        transformMethod = TransformMethod.CLARK;
        baseflowMethod = BaseflowMethod.LINEAR_RESERVOIR;
        channelLossMethod = ErosionMethod.NONE;

        routingOption = RouteMethod.LAG;
        reachOption = ChannelLossType.NONE;

        timeSeriesUnits = SedimentRoutingMethod.UNSPECIFIED;

        averagingMethod = PrecipMethodType.SPECIFIED_AVERAGE;
        temperatureSource = TemperatureMethod.NO_TEMPERATURE;
        evapotranspirationMethod = EvapotranspirationKind.NONE_EVAPOTRANS;
        gridOption = SnowMethod.NONE;
    }

    // ------------------------------------------------------------------------
    // ProjectOptions Methods -- Access Functions
    // ------------------------------------------------------------------------
    /**
     * Sets the unit system to be used by the current project when new model
     * elements (subbasins, reservoirs) are created. The default is English
     * units for the US locale and metric units otherwise.
     *
     * @param value the unit system to be used (1 for English units, 2 for
     * metric units).
     */
    public void setUnitSystem(int value) {
        unitSystem = value;
    }

    /**
     * Returns the unit system to be used by the current project when new model
     * elements (subbasins, reservoirs) are created.
     *
     * @return 1 if English units are to be used when new model
     * elements are created, 2 if metric units are to be used
     * when new model elements are created.
     */
    public int getUnitSystem() {
        return unitSystem;
    }

    /**
     * Sets the method to be used to model losses to the canopy for the current
     * project.
     *
     * @param method the loss method to be used for the current project.
     */
    public void setCanopyMethod(CanopyMethod method) {
        lossMethod = method;
    }

    /**
     * Sets the method to be used to model snow for the current project.
     *
     * @param method the snow method to be used for the current project.
     */
    public void setSurfaceMethod(SurfaceMethod method) {
        snowMethod = method;
    }

    /**
     * Sets the method to be used to model initial losses for the current
     * project.
     *
     * @param method the initial loss method to be used for the current project.
     */
    public void setLossMethod(LossMethod method) {
        initialLossMethod = method;
    }

    /**
     * Sets the method to be used to model transformation of excess
     * precipitation for the current project.
     *
     * @param method the transform method to be used for the current project.
     */
    public void setTransformMethod(TransformMethod method) {
        transformMethod = method;
    }

    /**
     * Sets the method to be used to model baseflow for the current project.
     *
     * @param method the baseflow method to be used for the current project.
     */
    public void setBaseflowMethod(BaseflowMethod method) {
        baseflowMethod = method;
    }


    /**
     * Sets the method to be used to model loss to the channel for the
     * current project.
     *
     * @param method the channel loss method to be used for the current project.
     */
    public void setErosionMethod(ErosionMethod method) {
        channelLossMethod = method;
    }

    /**
     * Sets the method to be used to route water throughout the current project.
     *
     * @param method the routing method to be used for the current project.
     */
    public void setRouteMethod(RouteMethod method) {
        routingOption = method;
    }

    /**
     * Sets the method to be used to model losses to reach for the current
     * project.
     *
     * @param method the reach loss method to be used for the current project.
     */
    public void setGainLossMethod(ChannelLossType method) {
        reachOption = method;
    }

    /**
     * Sets the time series units to be used for the current project.
     *
     * @param value the time series units to be used.
     */
    public void setSedimentMethod(SedimentRoutingMethod value) {
        timeSeriesUnits = value;
    }

    /**
     * Returns the precipitation averaging method for the current project.
     *
     * @return the precipitation averaging method for the current project.
     */
    public PrecipMethodType getAveragingMethod() {
        return averagingMethod;
    }

    /**
     * Sets the precipitation averaging method for the current project.
     *
     * @param method the precipitation averaging method for the current project.
     */
    public void setPrecipMethod(PrecipMethodType method) {
        averagingMethod = method;
    }

    /**
     * Returns the temperature source method for the current project.
     *
     * @return the temperature source method for the current project.
     */
    public TemperatureMethod getTemperatureSource() {
        return temperatureSource;
    }

    /**
     * Sets the temperature source method for the current project.
     *
     * @param method the temperature source method for the current project.
     */
    public void setTemperatureMethod(TemperatureMethod method) {
        temperatureSource = method;
    }

    /**
     * Returns the evapotranspiration method for the current project.
     *
     * @return the evapotranspiration method for the current project.
     */
    public EvapotranspirationKind getEvapotranspirationMethod() {
        return evapotranspirationMethod;
    }

    /**
     * Sets the evapotranspiration method for the current project.
     *
     * @param method the evapotranspiration method for the current project.
     */
    public void setEvapotranspirationMethod(EvapotranspirationKind method) {
        evapotranspirationMethod = method;
    }

    /**
     * @param method the grid option to set
     */
    public void setSnowMethod(SnowMethod method) {
        gridOption = method;
    }

    /**
     * Returns the grain classes of the project's sediment data. No option chooses another
     * standard, so a project uses the twenty classes of the AGU scale.
     *
     * @return the grain class standard of the project
     */
    public AguVersion getAguVersion() {
        return AguVersion.AGU_20;
    }

}
