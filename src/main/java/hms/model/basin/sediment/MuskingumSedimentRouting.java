package hms.model.basin.sediment;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.erosion.GrainClassValues;
import hms.model.basin.erosion.ReachSedimentSettings;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.SedimentRoutingMethod;
import hms.model.basin.erosion.SedimentRouting;
import hms.model.basin.erosion.ClassValues;
import hms.model.basin.erosion.InflowData;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Muskingum routing of a reach's sediment, with a travel time K and an attenuation X per
 * sediment class.
 */
public class MuskingumSedimentRouting extends SedimentRouting {

    private final ClassValues travel = new ClassValues(0.0, 1000.0, 2, UnitDimension.NON_DIMENSIONAL, "HR", "HR");
    private final ClassValues attenuation = new ClassValues(0.0, 0.5, 2, UnitDimension.NON_DIMENSIONAL, "", "");

    /**
     * @param settings the reach's sediment settings
     */
    public MuskingumSedimentRouting(ReachSedimentSettings settings) {
        super(settings);
    }

    @Override
    public SedimentRoutingMethod getType() {
        return SedimentRoutingMethod.MUSKINGUM;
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
     * @return a copy of its attenuation X
     */
    public ParameterValue getAttenuation(GrainSizeGroup kind) {
        return attenuation.get(kind);
    }

    /**
     * @param kind a sediment class
     * @param text its travel time K, hours
     * @return 0, or the range status of the new value
     */
    public int setTravel(GrainSizeGroup kind, String text) {
        return travel.set(kind, text, copy -> particleListeners().forEach(l -> l.onTravelChanged(kind, copy)));
    }

    /**
     * @param kind a sediment class
     * @param text its attenuation X, 0 to 0.5
     * @return 0, or the range status of the new value
     */
    public int setAttenuation(GrainSizeGroup kind, String text) {
        return attenuation.set(kind, text,
                copy -> particleListeners().forEach(l -> l.onAttenuationChanged(kind, copy)));
    }

    /** @return the listeners to the travel times and attenuations */
    private List<ParticleSizeListener> particleListeners() {
        return getListeners().stream().filter(ParticleSizeListener.class::isInstance)
                .map(ParticleSizeListener.class::cast).toList();
    }

    /**
     * The travel time and attenuation of each class in use must be set and in range.
     */
    @Override
    public int validate() {
        return validateClasses(43810, travel, attenuation);
    }

    @Override
    public void initialize(int runs, InflowData inputData) {
        initializeMuskingum(runs, inputData);
    }

    @Override
    public int route(int step, double stepLength, GrainClassValues inflow, GrainClassValues outflow) {
        return routeMuskingum(step, stepLength, inflow, outflow, travel::si, attenuation::si);
    }

    @Override
    public void print(PrintWriter writer) {
        super.print(writer);
        travel.print(writer, "Travel Time");
        attenuation.print(writer, "Attenuation");
        writer.println("     End Sediment Router: " + getType());
    }

    /**
     * Reads lines keyed by the class name and "TravelTime" or "Attenuation", such as
     * "ClayTravelTime".
     */
    @Override
    public void readLines(List<ParameterLine> lines) {
        travel.read(lines, "TravelTime");
        attenuation.read(lines, "Attenuation");
        super.readLines(lines);
    }
}
