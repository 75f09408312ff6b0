package hms.model.met.evapotranspiration;

import hms.ParameterValue;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.met.Measure;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

/**
 * The evapotranspiration of one subbasin for a method that computes from the weather of the
 * subbasin, such as Penman-Monteith: each step it asks its method for the depth at the subbasin.
 * It also holds the unit conversions these methods share, since the model's other methods give
 * their values in the model's unit system.
 */
public class ElementEvapotranspiration extends BaseEtMethod {

    /** Albedo of a surface whose subbasin gives none, that of the reference grass. */
    static final double DEFAULT_ALBEDO = 0.23;
    /** Standard atmospheric pressure, in kilopascals. */
    static final double DEFAULT_PRESSURE = 101.325;
    /** Wind speed taken where none is given, in metres a second (FAO-56). */
    static final double DEFAULT_WIND = 2.0;

    /** The method that computes the depths. */
    private final EvapotranspirationMethod method;

    /**
     * @param order order of the component
     * @param parent the station
     * @param method the method that computes the depths
     */
    public ElementEvapotranspiration(int order, MetStation parent, EvapotranspirationMethod method) {
        super(order, parent);
        this.method = method;
    }

    /**
     * @param source the component to copy
     * @param parent the station of the copy
     * @param method the method of the copy
     */
    public ElementEvapotranspiration(ElementEvapotranspiration source, MetStation parent, EvapotranspirationMethod method) {
        super(source, parent);
        this.method = method;
    }

    /**
     * @return the method that computes the depths
     */
    protected EvapotranspirationMethod getEtMethod() {
        return method;
    }

    @Override
    public EvapotranspirationKind getType() {
        return method.getType();
    }

    @Override
    public Set<Measure> getDependencies() {
        return method.latestDataTime();
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * The depths are computed step by step, as the other measures become known.
     */
    @Override
    public void initialize(AbstractComputeRun run) {
        // Nothing to fill ahead of the steps.
    }

    @Override
    public int computeEt(TimeStep step) {
        setEtForUnit(step, method.computeEtValue(getMetStation().getElement(), step));
        return 0;
    }

    @Override
    public void finalizeUnit(TimeStep step) {
        // No state is carried between steps.
    }

    @Override
    public void readCommands(List<ParameterLine> input) {
        for (ParameterLine line : input) {
            if (!line.done && line.key.equalsIgnoreCase("EndEt")) {
                line.done = true;
                break;
            }
        }
    }

    @Override
    public synchronized int writeModifiedInfo2(PrintWriter writer) {
        writer.println();
        writer.println("     Begin Et: " + getType().toString());
        writer.println("     End Et:");
        return 0;
    }

    /**
     * The albedo of the surface of an element's subbasin.
     *
     * @param model the meteorologic model computing
     * @param element the element, which names its subbasin's station
     * @return the albedo, or the reference grass's when the subbasin gives none
     */
    static double albedo(MeteorologicModel model, SpatialElement element) {
        MetRecord station = model.findBasinModel(element.getParent().getName());
        if (station != null && station.getSubbasin() instanceof EtSubbasin subbasin) {
            ParameterValue value = subbasin.getAlbedo();
            if (value != null && value.hasValue()) {
                return value.doubleValue();
            }
        }
        return DEFAULT_ALBEDO;
    }

    /**
     * @return degrees Celsius from a temperature of the unit system
     */
    static double celsius(double value, int unitSystem) {
        return unitSystem == 1 ? (value - 32.0) * 5.0 / 9.0 : value;
    }

    /**
     * @return kilopascals from a pressure of the unit system, inches of mercury for English
     */
    static double kilopascals(double value, int unitSystem) {
        return unitSystem == 1 ? value * 3.386389 : value;
    }

    /**
     * @return metres a second from a wind speed of the unit system, miles or kilometres an hour
     */
    static double metresPerSecond(double value, int unitSystem) {
        return unitSystem == 1 ? value * 0.44704 : value / 3.6;
    }

    /**
     * @return watts per square metre from a radiation of the unit system, langleys a minute for
     *         English
     */
    static double wattsPerSquareMetre(double value, int unitSystem) {
        return unitSystem == 1 ? value * 41840.0 / 60.0 : value;
    }

    /**
     * @return a depth in millimetres given in the unit system, inches for English
     */
    static double depth(double millimetres, int unitSystem) {
        return unitSystem == 1 ? millimetres / 25.4 : millimetres;
    }

    /**
     * A value of a measure at an element, or the fallback where the model gives none.
     */
    static double orDefault(double value, double fallback) {
        return Double.isNaN(value) || value == -3.4028234663852886E38 ? fallback : value;
    }
}
