package hms.model.basin.canopy;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.util.List;

/**
 * The canopy of a subbasin: vegetation that intercepts precipitation and gives water back to the
 * air. Each step the precipitation first fills the canopy storage up to its capacity and only the
 * rest falls through. The stored water then evaporates at the potential rate, and what is left of
 * the potential evapotranspiration, scaled by the crop coefficient, is passed on to the surface and
 * soil below. Unless precipitation and evapotranspiration may happen together, none is taken in a
 * step with precipitation. Depths are in the subbasin's depth units per step.
 */
public abstract class EvapotranspirationElement {

    /** The subbasin the canopy belongs to. */
    protected final Subbasin subbasin;
    /** Initial storage, percent of the capacity. */
    protected final UncertaintyParameter initialStorage;
    /** The depth the canopy can hold. */
    protected final UncertaintyParameter capacity;
    /** The factor on the potential evapotranspiration of what lies below. */
    protected final UncertaintyParameter cropCoefficient;
    private boolean simultaneousPrecipEt;
    private PlantUptake plantUptake;
    private double storage;
    private double evaporation;
    private double remainingEt;

    /**
     * @param subbasin the subbasin the canopy belongs to
     */
    protected EvapotranspirationElement(Subbasin subbasin) {
        this.subbasin = subbasin;
        int precision = subbasin.getPrecision();
        initialStorage = new UncertaintyParameter(StorageParameter.INITIAL_STORAGE, precision,
            new ParameterValue(0.0, 100.0, 4, UnitDimension.NON_DIMENSIONAL, "%", "%"));
        capacity = new UncertaintyParameter(CapacityParameter.STORAGE_CAPACITY, precision,
            new ParameterValue(0.0, 1000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));
        cropCoefficient = new UncertaintyParameter(CapacityParameter.CROP_COEFFICIENT, precision,
            new ParameterValue(0.0, 10.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
        cropCoefficient.getValue().set(1.0);
    }

    /**
     * @return the kind of canopy method
     */
    public abstract CanopyMethod getCanopyMethod();

    /**
     * @return the kind of canopy method, as {@link #getCanopyMethod()}
     */
    public CanopyMethod getMethodType() {
        return getCanopyMethod();
    }

    /**
     * @return the subbasin the canopy belongs to
     */
    public Subbasin getElement() {
        return subbasin;
    }

    /**
     * @return true when the canopy evaporates in steps with precipitation too
     */
    public boolean isSimultaneousPrecipEt() {
        return simultaneousPrecipEt;
    }

    /**
     * @param state true to let the canopy evaporate in steps with precipitation too
     */
    public void setSimultaneousPrecipEt(boolean state) {
        simultaneousPrecipEt = state;
    }

    /**
     * @return the canopy's parameters
     */
    public List<UncertaintyParameter> getParameters() {
        return List.of(initialStorage, capacity, cropCoefficient);
    }

    /**
     * @param parameter a parameter of the canopy's kind
     * @return the value of the canopy's parameter of that type, or null when it has none
     */
    public ParameterValue getParameterValue(UncertaintyParameter parameter) {
        for (UncertaintyParameter own : getParameters()) {
            if (own.getType() == parameter.getType()) {
                return own.getValue();
            }
        }
        return null;
    }

    /**
     * @return the plant uptake method read from the subbasin's records, or null when none is given
     */
    public PlantUptake getPlantUptake() {
        return plantUptake;
    }

    /**
     * @return the capacity in this step
     */
    protected double capacity() {
        return capacity.getValue().value();
    }

    /**
     * @return the crop coefficient in this step
     */
    protected double cropCoefficient() {
        return cropCoefficient.getValue().value();
    }

    /**
     * Reads the canopy's records: its parameters by their internal names without blanks, and
     * "AllowSimultaneousPrecipEt" with Yes or No, and "PlantUptakeMethod". Reading stops at "end".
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
            if (line.key.equalsIgnoreCase("AllowSimultaneousPrecipEt")) {
                simultaneousPrecipEt = line.value.trim().equalsIgnoreCase("Yes");
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("PlantUptakeMethod")) {
                plantUptake = new PlantUptake(line.value.trim());
                line.done = true;
                continue;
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
     * Fills the canopy to its initial storage for the start of a run.
     */
    public void start() {
        ParameterValue percent = initialStorage.getValue();
        storage = (percent.isDefined() ? percent.value() : 0.0) / 100.0 * capacity();
        evaporation = 0.0;
        remainingEt = 0.0;
    }

    /**
     * Computes one step. For example, 5 of precipitation on a canopy holding 1 of 2 leaves 4 to
     * fall through; with potential evapotranspiration 0.5 at the same time the canopy gives back
     * 0.5 and holds 1.5.
     *
     * @param precipitation the precipitation of the step
     * @param potentialEt the potential evapotranspiration of the step
     * @return the precipitation that falls through the canopy
     */
    public double computeStep(double precipitation, double potentialEt) {
        double full = capacity();
        storage += Math.max(precipitation, 0.0);
        double throughfall = Math.max(storage - full, 0.0);
        storage -= throughfall;
        if (precipitation <= 0.0 || simultaneousPrecipEt) {
            evaporation = Math.min(storage, Math.max(potentialEt, 0.0));
            storage -= evaporation;
            remainingEt = (Math.max(potentialEt, 0.0) - evaporation) * cropCoefficient();
        } else {
            evaporation = 0.0;
            remainingEt = 0.0;
        }
        return throughfall;
    }

    /** @return the water held by the canopy at the end of the last step */
    public double getStorage() { return storage; }

    /** @return the canopy's evaporation in the last step */
    public double getEvaporation() { return evaporation; }

    /** @return the potential evapotranspiration left for what lies below, after the last step */
    public double getRemainingEt() { return remainingEt; }
}
