package hms.model.basin.erosion;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Fischer's dispersion of a reach's sediment, with a travel time K and a dispersion coefficient
 * D per sediment class. Each class moves through the reach of length L at U = L/K and spreads by
 * dispersion, which is routed as Cunge's equivalent Muskingum routing with the same K and the
 * attenuation X = 1/2 - D·K/L², kept from 0 to 1/2.
 */
public abstract class FractionTransportModel extends SedimentRouting {

    private final ClassValues travel = new ClassValues(0.0, 1000.0, 2, UnitDimension.NON_DIMENSIONAL, "HR", "HR");
    private final ClassValues dispersion = new ClassValues(0.0, 1.0e4, 2, UnitDimension.OTHER_DIMENSION, "M2/S", "FT2/S");

    /**
     * @param settings the reach's sediment settings
     */
    protected FractionTransportModel(ReachSedimentSettings settings) {
        super(settings);
    }

    /**
     * @param kind a sediment class
     * @return a copy of its travel time K
     */
    public ParameterValue getTravel(GrainSizeGroup kind) {
        return travel.get(kind);
    }

    /**
     * @param kind a sediment class
     * @return a copy of its dispersion coefficient D
     */
    public ParameterValue getDispersion(GrainSizeGroup kind) {
        return dispersion.get(kind);
    }

    /**
     * @param kind a sediment class
     * @param text its travel time K, hours
     * @return 0, or the range status of the new value
     */
    public int setTravel(GrainSizeGroup kind, String text) {
        return travel.set(kind, text, copy -> grainListeners().forEach(l -> l.onTravelChanged(kind, copy)));
    }

    /**
     * @param kind a sediment class
     * @param text its dispersion coefficient D
     * @return 0, or the range status of the new value
     */
    public int setDispersion(GrainSizeGroup kind, String text) {
        return dispersion.set(kind, text, copy -> grainListeners().forEach(l -> l.onDispersionChanged(kind, copy)));
    }

    /** @return the listeners to the coefficients */
    private List<GrainCoefficientListener> grainListeners() {
        return getListeners().stream().filter(GrainCoefficientListener.class::isInstance)
                .map(GrainCoefficientListener.class::cast).toList();
    }

    /**
     * @param kind a sediment class
     * @return Cunge's attenuation of the class's dispersion, 0 to 1/2
     */
    double attenuation(GrainSizeGroup kind) {
        double length = settings.getLength();
        if (length <= 0.0) {
            return 0.5;
        }
        double x = 0.5 - dispersion.si(kind) * travel.si(kind) * 3600.0 / (length * length);
        return Math.max(0.0, Math.min(0.5, x));
    }

    /**
     * The travel time and dispersion coefficient of each class in use must be set and in range.
     */
    @Override
    public int validate() {
        return validateClasses(43820, travel, dispersion);
    }

    @Override
    public void initialize(int runs, InflowData inputData) {
        initializeMuskingum(runs, inputData);
    }

    @Override
    public int route(int step, double stepLength, GrainClassValues inflow, GrainClassValues outflow) {
        return routeMuskingum(step, stepLength, inflow, outflow, travel::si, this::attenuation);
    }

    @Override
    public void print(PrintWriter writer) {
        super.print(writer);
        travel.print(writer, "Travel Time");
        dispersion.print(writer, "Dispersion");
        writer.println("     End Sediment Router: " + getType());
    }

    /**
     * Reads lines keyed by the class name and "TravelTime" or "Dispersion", such as
     * "ClayDispersion".
     */
    @Override
    public void readLines(List<ParameterLine> lines) {
        travel.read(lines, "TravelTime");
        dispersion.read(lines, "Dispersion");
        super.readLines(lines);
    }
}
