package hms.model.basin.transform;

import hms.ParameterValue;
import hms.mesh.MeshModel;
import hms.mesh.hdf.GeometryReader;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.UnstructuredDiscretization;
import hms.util.ParameterLine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The two-dimensional diffusion wave transform: the settings of its solver over the subbasin's
 * mesh. Stand-in: the mesh solver itself is a hydraulic engine that this program does not hold;
 * the compute passes each step's excess over the subbasin on to the outlet within the step.
 */
public class DiffusionParameters extends TransformElement {

    private final ParameterValue implicitWeightingFactor = new ParameterValue();
    private final ParameterValue waterSurfaceTolerance = new ParameterValue();
    private final ParameterValue volumeTolerance = new ParameterValue();
    private final ParameterValue maxIterations = new ParameterValue();
    private final ParameterValue maxCourantNumber = new ParameterValue();
    private final ParameterValue timeStep = new ParameterValue();
    private final ParameterValue warmUpPeriod = new ParameterValue();
    private final ParameterValue warmUpPeriodFraction = new ParameterValue();
    private final ParameterValue numberOfCores = new ParameterValue();
    private TimeStepMethod timeStepMethod = TimeStepMethod.FIXED;
    private boolean useWarmUpPeriod;
    private MeshModel mesh;
    private double seconds;
    private final List<ParametersBinding> bindings = new ArrayList<>();

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public DiffusionParameters(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public TransformMethod getTransformMethod() {
        return TransformMethod.TWO_D_DIFFUSION_WAVE;
    }

    /** @return the subbasin of the transform */
    public Subbasin getElement() { return subbasin; }
    /**
     * @return the mesh of the subbasin, or null; a subbasin whose 2D discretization names the
     *         basin's mesh file reads its mesh there, where the import wrote it under the
     *         subbasin's name, so that a later import writes it again with its own
     */
    public MeshModel getMesh() {
        if (mesh == null && subbasin != null && subbasin.getDiscretization() instanceof UnstructuredDiscretization twoD
                && Files.isRegularFile(Path.of(twoD.getFilePath()))) {
            MeshModel read = new MeshModel(subbasin.getName());
            GeometryReader reader = GeometryReader.builder().fileName(twoD.getFilePath()).areaName(subbasin.getName())
                    .subbasinName(subbasin.getName()).subbasin(subbasin).strict(false).build();
            reader.readGeometry(read);
            reader.readBoundaryLines(read);
            read.setFileName(twoD.getFilePath());
            read.setSubbasin(subbasin);
            mesh = read;
        }
        return mesh;
    }
    /** @param value the mesh of the subbasin */
    public void setMesh(MeshModel value) { mesh = value; }
    /** @return the weight of the new time level in the solver, from 0.5 to 1 */
    public ParameterValue getImplicitWeightingFactor() { return implicitWeightingFactor; }
    /** @return the water surface tolerance of the solver's iterations */
    public ParameterValue getWaterSurfaceTolerance() { return waterSurfaceTolerance; }
    /** @return the volume tolerance of the solver's iterations */
    public ParameterValue getVolumeTolerance() { return volumeTolerance; }
    /** @return the maximum number of iterations of a solver step */
    public ParameterValue getMaxIterations() { return maxIterations; }
    /** @return the maximum number of iterations; see getMaxIterations */
    public ParameterValue getMaximumIterations() { return maxIterations; }
    /** @return the maximum Courant number of an adaptive time step */
    public ParameterValue getMaxCourantNumber() { return maxCourantNumber; }
    /** @return the maximum Courant number; see getMaxCourantNumber */
    public ParameterValue getMaximumCourantNumber() { return maxCourantNumber; }
    /** @return the fixed time step, or the largest adaptive one */
    public ParameterValue getTimeStep() { return timeStep; }
    /** @return the time step; see getTimeStep */
    public ParameterValue getMaximumTimeStep() { return timeStep; }
    /** @return how the time step is chosen */
    public TimeStepMethod getTimeStepMethod() { return timeStepMethod; }
    /** @return true when a warm-up period is computed before the run */
    public boolean usesWarmUpPeriod() { return useWarmUpPeriod; }
    /** @return true when a warm-up period is computed; see usesWarmUpPeriod */
    public boolean isUseWarmUpPeriod() { return useWarmUpPeriod; }
    /** @return the length of the warm-up period */
    public ParameterValue getWarmUpPeriod() { return warmUpPeriod; }
    /** @return the share of the inflow used in the warm-up period */
    public ParameterValue getWarmUpPeriodFraction() { return warmUpPeriodFraction; }
    /** @return the number of processor cores the solver uses */
    public ParameterValue getNumberOfCores() { return numberOfCores; }

    /** @param text the implicit weighting factor @return 0, or the status of the text */
    public int setImplicitWeightingFactor(String text) { return set(implicitWeightingFactor, text, ParametersBinding::onImplicitWeightingFactorChanged); }
    /** @param text the water surface tolerance @return 0, or the status of the text */
    public int setWaterSurfaceTolerance(String text) { return set(waterSurfaceTolerance, text, ParametersBinding::onWaterSurfaceToleranceChanged); }
    /** @param text the volume tolerance @return 0, or the status of the text */
    public int setVolumeTolerance(String text) { return set(volumeTolerance, text, ParametersBinding::onVolumeToleranceChanged); }
    /** @param text the maximum number of iterations @return 0, or the status of the text */
    public int setMaxIterations(String text) { return set(maxIterations, text, ParametersBinding::onMaxIterationsChanged); }
    /** @param text the maximum Courant number @return 0, or the status of the text */
    public int setMaxCourantNumber(String text) { return set(maxCourantNumber, text, ParametersBinding::onMaxCourantNumberChanged); }
    /** @param text the time step @return 0, or the status of the text */
    public int setTimeStep(String text) { return set(timeStep, text, ParametersBinding::onTimeStepChanged); }
    /** @param text the warm-up period @return 0, or the status of the text */
    public int setWarmUpPeriod(String text) { return set(warmUpPeriod, text, ParametersBinding::onWarmUpPeriodChanged); }
    /** @param text the warm-up period fraction @return 0, or the status of the text */
    public int setWarmUpPeriodFraction(String text) { return set(warmUpPeriodFraction, text, ParametersBinding::onWarmUpPeriodFractionChanged); }
    /** @param text the number of cores @return 0, or the status of the text */
    public int setNumberOfCores(String text) { return set(numberOfCores, text, ParametersBinding::onNumberOfCoresChanged); }

    /** @param method how the time step is chosen */
    public void setTimeStepMethod(TimeStepMethod method) {
        timeStepMethod = method;
        markChanged();
        copyOfBindings().forEach(b -> b.onTimeStepMethodChanged(method));
    }

    /** @param text "Yes" when a warm-up period is computed */
    public void setUseWarmUpPeriod(String text) {
        useWarmUpPeriod = text != null && text.equalsIgnoreCase("Yes");
        markChanged();
        copyOfBindings().forEach(b -> b.onUseWarmUpPeriodChanged(useWarmUpPeriod));
    }

    /**
     * Sets a setting from text and tells the bindings.
     */
    private int set(ParameterValue value, String text, BiConsumer<ParametersBinding, ParameterValue> callback) {
        int status = value.setFromString(text, 2);
        markChanged();
        copyOfBindings().forEach(b -> callback.accept(b, value));
        return status;
    }

    private List<ParametersBinding> copyOfBindings() {
        synchronized (bindings) {
            return new ArrayList<>(bindings);
        }
    }

    /** @param binding a binding to tell of changes */
    void addBinding(ParametersBinding binding) {
        synchronized (bindings) {
            bindings.add(binding);
        }
    }

    /** @param binding a binding no longer told */
    void removeBinding(ParametersBinding binding) {
        synchronized (bindings) {
            bindings.remove(binding);
        }
    }

    @Override
    protected boolean applyRecord(ParameterLine record) {
        ParameterValue target = switch (record.key.toLowerCase()) {
            case "implicitweightingfactor" -> implicitWeightingFactor;
            case "watersurfacetolerance" -> waterSurfaceTolerance;
            case "volumetolerance" -> volumeTolerance;
            case "maximumnumberiterations", "maxiterations" -> maxIterations;
            case "maximumcourantnumber" -> maxCourantNumber;
            case "timestep", "maximumtimestep" -> timeStep;
            case "warmupperiod" -> warmUpPeriod;
            case "warmupperiodfraction" -> warmUpPeriodFraction;
            case "numberofcores" -> numberOfCores;
            default -> null;
        };
        if (target != null) {
            target.setFromString(record.value, 2);
        } else if (record.key.equalsIgnoreCase("TimeStepMethod")) {
            timeStepMethod = TimeStepMethod.fromName(record.value);
        } else if (record.key.equalsIgnoreCase("UseWarmUpPeriod")) {
            useWarmUpPeriod = record.value.equalsIgnoreCase("Yes");
        } else {
            return false;
        }
        record.done = true;
        return true;
    }

    @Override
    public void startCompute(int intervalMinutes) {
        seconds = intervalMinutes * 60.0;
    }

    @Override
    protected double transform(TimeStep step, double excess) {
        return excess / 1000.0 * getAreaKm2() * 1.0e6 / seconds;
    }
}
