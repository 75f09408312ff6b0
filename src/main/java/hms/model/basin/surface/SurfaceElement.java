package hms.model.basin.surface;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.util.List;

/**
 * The surface of a subbasin: depressions that hold water on the ground. Each step the water
 * reaching the ground first fills the surface storage up to its capacity; only what overflows goes
 * on to infiltration and runoff. The stored water evaporates at the potential rate left over from
 * the canopy. Depths are in the subbasin's depth units per step.
 */
public abstract class SurfaceElement {

    /** The subbasin the surface belongs to. */
    protected Subbasin subbasin;
    /** Initial storage, percent of the capacity. */
    protected final UncertaintyParameter initialStorage;
    /** The depth the surface can hold. */
    protected final UncertaintyParameter storageCapacity;
    private double storage;
    private double evaporation;

    /**
     * @param subbasin the subbasin the surface belongs to
     */
    protected SurfaceElement(Subbasin subbasin) {
        this.subbasin = subbasin;
        int precision = subbasin.getPrecision();
        initialStorage = (UncertaintyParameter) createParameter(
            DynamicSurfaceParameter.INITIAL_STORAGE.getInternalName(), precision);
        storageCapacity = (UncertaintyParameter) createParameter(
            DynamicSurfaceParameter.STORAGE_CAPACITY.getInternalName(), precision);
    }

    /**
     * @return the kind of surface method
     */
    public abstract SurfaceMethod getSurfaceMethod();

    /**
     * @return the subbasin the surface belongs to
     */
    public Subbasin getElement() {
        return subbasin;
    }

    /**
     * @return the surface's parameters
     */
    public List<UncertaintyParameter> getParameters() {
        return List.of(initialStorage, storageCapacity);
    }

    /**
     * @param parameter a parameter of the surface's kind
     * @return the value of the surface's parameter of that type, or null when it has none
     */
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        for (UncertaintyParameter own : getParameters()) {
            if (own.getType() == parameter.getType()) {
                return own.getValue();
            }
        }
        return null;
    }

    /**
     * @return the capacity in this step
     */
    protected double capacity() {
        return storageCapacity.getValue().value();
    }

    /**
     * Reads the surface's parameters by their internal names without blanks. Reading stops at
     * "end".
     *
     * @param lines the records of the subbasin
     */
    public void applyRecords(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("end")) {
                break;
            }
            for (UncertaintyParameter p : getParameters()) {
                if (StringUtil.removeBlanks(p.getOption().getInternalName()).equalsIgnoreCase(line.key)) {
                    p.getValue().setFromString(line.value, 2);
                    line.done = true;
                }
            }
        }
    }

    /**
     * Fills the surface to its initial storage for the start of a run.
     */
    public void start() {
        ParameterValue percent = initialStorage.getValue();
        storage = (percent.isDefined() ? percent.value() : 0.0) / 100.0 * capacity();
        evaporation = 0.0;
    }

    /**
     * Computes one step. For example, 3 reaching a surface that holds 1 of 2 fills it and passes
     * 2 on; potential evapotranspiration of 0.5 then takes 0.5 of the 2 held.
     *
     * @param input the water reaching the ground in the step
     * @param potentialEt the potential evapotranspiration left for the surface
     * @return the water that overflows the surface storage
     */
    public double computeStep(double input, double potentialEt) {
        storage += Math.max(input, 0.0);
        double overflow = Math.max(storage - capacity(), 0.0);
        storage -= overflow;
        evaporation = Math.min(storage, Math.max(potentialEt, 0.0));
        storage -= evaporation;
        return overflow;
    }

    /** @return the water held on the surface at the end of the last step */
    public double getStorage() { return storage; }

    /** @return the surface's evaporation in the last step */
    public double getEvaporation() { return evaporation; }

    /**
     * Creates a surface parameter.
     *
     * @param name the parameter's internal name
     * @param precision the precision
     * @return the parameter
     */
    static Parameter<?> createParameter(String name, int precision) {
        if (DynamicSurfaceParameter.INITIAL_STORAGE.getInternalName().equalsIgnoreCase(name)) {
            return new UncertaintyParameter(DynamicSurfaceParameter.INITIAL_STORAGE, precision,
                new ParameterValue(0.0, 100.0, 4, UnitDimension.NON_DIMENSIONAL, "%", "%"));
        }
        if (DynamicSurfaceParameter.STORAGE_CAPACITY.getInternalName().equalsIgnoreCase(name)) {
            return new UncertaintyParameter(DynamicSurfaceParameter.STORAGE_CAPACITY, precision,
                new ParameterValue(0.0, 1000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));
        }
        throw new IllegalArgumentException(name + " is not a valid surface parameter");
    }
}
