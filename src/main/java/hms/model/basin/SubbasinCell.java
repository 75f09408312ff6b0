package hms.model.basin;

import hms.compute.sampling.CombinationSamplingMethod;
import hms.geo.grid.GeoContext;
import hms.model.SpatialElement;
import hms.model.met.MetricType;
import hms.model.met.TemperatureSeries;
import hms.model.met.evapotranspiration.BaseEtMethod;
import hms.model.met.evapotranspiration.GriddedHamonEt;
import hms.model.met.evapotranspiration.GriddedHargreavesEt;
import hms.model.met.evapotranspiration.HamonBasinState;
import hms.model.met.evapotranspiration.HargreavesBasinState;

import org.locationtech.jts.geom.Geometry;

/**
 * One computational part of a subbasin: a cell or mesh element with its share of the subbasin's
 * area and the meteorology computed for it in the current step.
 */
public class SubbasinCell implements CombinationSamplingMethod {

    private final SpatialElement element;
    private final String name;
    private final double weight;
    private final Geometry geometry;
    private double value;
    private double windSpeed;
    private double stepTemperature;
    private double dayTemperature;
    private double primaryDailyTemperature;
    private double secondaryDailyTemperature;
    private BaseEtMethod etMethod;
    private Object state;
    private final TemperatureSeries temperatures = new TemperatureSeries();
    private GeoContext geoContext;
    private double shortwaveRadiation;
    private double intervalShortwaveRadiation;
    private double longwaveRadiation;
    private double dewPoint;
    private double combinedDewPoint;
    private MetricType metricType;

    /**
     * @param element the cell or mesh element
     * @param name the name of the part
     * @param weight the part's share of the subbasin's area
     * @param geometry the outline of the part
     */
    public SubbasinCell(SpatialElement element, String name, double weight, Geometry geometry) {
        this.element = element;
        this.name = name;
        this.weight = weight;
        this.geometry = geometry;
    }

    /** @return the cell or mesh element */
    public SpatialElement getElement() { return element; }
    /** @return the name of the part */
    public String getName() { return name; }
    /** @return the part's share of the subbasin's area */
    public double getWeight() { return weight; }
    /** @return the outline of the part */
    public Geometry getGeometry() { return geometry; }
    /** @param value the value of the current step, such as precipitation times area */
    public void setValue(double value) { this.value = value; }
    /** @return the value of the current step */
    public double getValue() { return value; }
    /** @param speed the wind speed of the current step */
    public void setWindSpeed(double speed) { windSpeed = speed; }
    /** @param t the temperature of the current step */
    public void setStepTemperature(double t) { stepTemperature = t; }
    /** @param t the mean temperature of the day */
    public void setDayTemperature(double t) { dayTemperature = t; }
    /** @param t the first daily temperature, the minimum */
    public void setPrimaryDailyTemperature(double t) { primaryDailyTemperature = t; }
    /** @param t the second daily temperature, the maximum */
    public void setSecondaryDailyTemperature(double t) { secondaryDailyTemperature = t; }
    /** @param method the evapotranspiration method computing for the part */
    public void setEtMethod(BaseEtMethod method) { etMethod = method; }
    /** @return the state a gridded method keeps for the part */
    public Object getState() { return state; }
    /** @param state the state a gridded method keeps for the part */
    public void setState(Object state) { this.state = state; }

    /**
     * Gives the part the state the gridded Hamon method keeps for it.
     *
     * @param method the method computing for the part
     */
    public void createState(GriddedHamonEt method) {
        state = new HamonBasinState();
    }

    /**
     * Gives the part the state the gridded Hargreaves method keeps for it.
     *
     * @param method the method computing for the part
     */
    public void createState(GriddedHargreavesEt method) {
        state = new HargreavesBasinState();
    }

    /** @return the part as a shape, whose geometry is its outline */
    public SubbasinCell getShape() { return this; }
    /** @param type the measure of humidity the dew point method computes for the part */
    public void setMetricType(MetricType type) { metricType = type; }
    /** @return the daily temperatures of the part, set by the temperature method each step */
    public TemperatureSeries getTemperatureSeries() { return temperatures; }
    /** @return where the part lies on the parameter grids, or null for a part off any grid */
    public GeoContext getGeoContext() { return geoContext; }
    /** @return the sampling of the part's parameters, which names the part: the part itself */
    public CombinationSamplingMethod getSamplingMethod() { return this; }
    /** @param radiation the shortwave radiation of the part over the hour, set by the met model */
    public void setShortwaveRadiation(double radiation) { shortwaveRadiation = radiation; }
    /** @param radiation the shortwave radiation of the part over the step, set by the met model */
    public void setIntervalShortwaveRadiation(double radiation) { intervalShortwaveRadiation = radiation; }
    /** @param radiation the longwave radiation of the part, set by the met model */
    public void setLongwaveRadiation(double radiation) { longwaveRadiation = radiation; }
    /** @param value the dew point the dew point method computed for the part */
    public void getComputedValue(double value) { dewPoint = value; }
    /** @param value the dew point the dew point method combined from its sources for the part */
    public void getCombinedValue(double value) { combinedDewPoint = value; }
}
