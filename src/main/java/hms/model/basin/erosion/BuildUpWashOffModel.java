package hms.model.basin.erosion;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.data.BlockSet;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.ValueBlock;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Solids build up along the subbasin's curbs in dry weather and wash off with the runoff. Per km
 * of curb the solids approach their maximum as M = Mmax·t/(T½ + t), t days after the curb was
 * clean; street sweeping every sweep interval removes the swept percent of the curbs at the
 * sweeping efficiency; and a step with a runoff depth R in mm washes off M·(1 - e^(-k·R)), k the
 * wash-off coefficient. The runoff depth is the given percent of the direct runoff spread over
 * the subbasin. The curb length is the curb density times the subbasin area. Each run of steps
 * with wash-off is one block, whose mass is spread over its steps with a concentration that rises
 * with the flow to the concentration exponent.
 */
public class BuildUpWashOffModel extends ErosionModel {

    private final Map<BuildUpWashOffParameter, ParameterValue> values = new EnumMap<>(BuildUpWashOffParameter.class);

    /**
     * Every parameter starts unset.
     *
     * @param subbasin the subbasin the method computes for
     */
    public BuildUpWashOffModel(Subbasin subbasin) {
        super(subbasin);
        add(BuildUpWashOffParameter.CONCENTRATION_EXPONENT, 0.1, 10.0, UnitDimension.NON_DIMENSIONAL, "", "");
        add(BuildUpWashOffParameter.CURB_DENSITY, 0.0, 1000.0, UnitDimension.OTHER_DIMENSION, "KM/KM2", "MI/MI2");
        add(BuildUpWashOffParameter.HALF_BUILD_UP_TIME, 0.0, 365.0, UnitDimension.NON_DIMENSIONAL, "DAYS", "DAYS");
        add(BuildUpWashOffParameter.INITIAL_SOLIDS, 0.0, 1.0e6, UnitDimension.OTHER_DIMENSION, "KG/KM", "LB/MI");
        add(BuildUpWashOffParameter.INITIAL_TIME, 0.0, 365.0, UnitDimension.NON_DIMENSIONAL, "DAYS", "DAYS");
        add(BuildUpWashOffParameter.MAXIMUM_SOLIDS, 0.0, 1.0e6, UnitDimension.OTHER_DIMENSION, "KG/KM", "LB/MI");
        add(BuildUpWashOffParameter.PERCENT_OF_DIRECT_RUNOFF, 0.0, 100.0, UnitDimension.NON_DIMENSIONAL, "%", "%");
        add(BuildUpWashOffParameter.SWEEP_EFFICIENCY, 0.0, 100.0, UnitDimension.NON_DIMENSIONAL, "%", "%");
        add(BuildUpWashOffParameter.SWEEP_INTERVAL, 0.0, 365.0, UnitDimension.NON_DIMENSIONAL, "DAYS", "DAYS");
        add(BuildUpWashOffParameter.SWEEP_PERCENT, 0.0, 100.0, UnitDimension.NON_DIMENSIONAL, "%", "%");
        add(BuildUpWashOffParameter.WASH_OFF_COEFFICIENT, 0.0, 10.0, UnitDimension.OTHER_DIMENSION, "1/MM", "1/IN");
    }

    /**
     * @param other the method whose parameters are copied
     * @param subbasin the subbasin the copy computes for
     */
    public BuildUpWashOffModel(BuildUpWashOffModel other, Subbasin subbasin) {
        super(other, subbasin);
        other.values.forEach((option, value) -> values.put(option, new ParameterValue(value)));
    }

    /** Adds an unset parameter with its range and units. */
    private void add(BuildUpWashOffParameter option, double min, double max, UnitDimension dimension, String si,
            String us) {
        values.put(option, new ParameterValue(option, min, max, 3, dimension, si, us));
    }

    /** @return the value of a parameter in SI units, 0 when unset */
    private double si(BuildUpWashOffParameter option) {
        ParameterValue value = values.get(option);
        return value.isSet() ? value.getSiValue().value() : 0.0;
    }

    @Override
    public ErosionMethod getErosionMethod() {
        return ErosionMethod.BUILD_UP_WASH_OFF;
    }

    @Override
    public void setTimeStep(int precision) {
        values.values().forEach(value -> value.setPrecision(precision));
    }

    @Override
    public int assignSizeClasses(List<ParameterLine> lines) {
        return 0;
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public void initialize() {
        tally = new SedimentLoadTally();
    }

    /** Another build-up wash-off method's values are copied; any other method is ignored. */
    @Override
    public synchronized void copyFrom(ErosionModel original) {
        if (original instanceof BuildUpWashOffModel that) {
            that.values.forEach((option, value) -> values.get(option).setValue(value.getHecValue()));
            notifyListenersReset();
        }
    }

    /** @return the concentration exponent */
    @Override
    ParameterValue getRate() {
        return new ParameterValue(values.get(BuildUpWashOffParameter.CONCENTRATION_EXPONENT));
    }

    /** A changed parameter resets the listeners, which read the values again. */
    @Override
    void registerSeries(Parameter<?> parameter) {
        notifyListenersReset();
    }

    /**
     * Adds one error for each parameter that is unset or out of its range. The sweeping
     * parameters may stay unset, for curbs that are never swept.
     */
    @Override
    public int addTotals(MessagePoster poster) {
        int errors = super.addTotals(poster);
        for (Map.Entry<BuildUpWashOffParameter, ParameterValue> entry : values.entrySet()) {
            BuildUpWashOffParameter option = entry.getKey();
            ParameterValue value = entry.getValue();
            boolean optional = option == BuildUpWashOffParameter.SWEEP_EFFICIENCY
                    || option == BuildUpWashOffParameter.SWEEP_INTERVAL
                    || option == BuildUpWashOffParameter.SWEEP_PERCENT;
            Object[] args = {getModel().getName(), option.getInternalName()};
            if (!value.isSet()) {
                if (!optional) {
                    poster.postMessage(46710, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++errors;
                }
            } else if (value.checkRange() != 0) {
                poster.postMessage(46711, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errors;
            }
        }
        return errors;
    }

    @Override
    public synchronized void writeReport(PrintWriter writer) {
        super.writeReport(writer);
        values.forEach((option, value) -> {
            if (value.isSet()) {
                writer.println("     " + option.getInternalName() + ": " + value.formatValue(2));
            }
        });
        writer.println("     End Erosion:");
    }

    /**
     * Reads the parameters from their lines, keyed by their names without blanks, up to the end
     * of the erosion block.
     */
    @Override
    public void assignSizes(List<ParameterLine> lines) {
        super.assignSizes(lines);
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            BuildUpWashOffParameter option = BuildUpWashOffParameter.fromNoBlanksName(line.key);
            ParameterValue value = values.get(option);
            if (value != null) {
                line.done = true;
                value.parse(line.value, 2);
            } else if (line.key.equalsIgnoreCase("EndErosion")) {
                line.done = true;
                break;
            }
        }
        notifyListenersReset();
    }

    /**
     * Builds up and washes off the solids step by step, then spreads the wash-off of each run of
     * steps with wash-off over its steps.
     *
     * @return the number of runs of steps with wash-off
     */
    @Override
    public int getSegmentCount() {
        Subbasin subbasin = getModel();
        AbstractComputeRun run = getProject();
        ManagedTimeSeries runoff = subbasin.getTransform().getDirectRunoffSeries();
        double stepDays = run.getInterval() / 1440.0;
        double areaKm2 = subbasin.getArea().getSiValue().value();
        double curbKm = si(BuildUpWashOffParameter.CURB_DENSITY) * areaKm2;
        double runoffShare = si(BuildUpWashOffParameter.PERCENT_OF_DIRECT_RUNOFF) / 100.0;
        double sweepInterval = si(BuildUpWashOffParameter.SWEEP_INTERVAL);
        double sweptShare = si(BuildUpWashOffParameter.SWEEP_EFFICIENCY) / 100.0
                * si(BuildUpWashOffParameter.SWEEP_PERCENT) / 100.0;
        double washOff = si(BuildUpWashOffParameter.WASH_OFF_COEFFICIENT);

        double solids = si(BuildUpWashOffParameter.INITIAL_SOLIDS);
        double sinceSweep = si(BuildUpWashOffParameter.INITIAL_TIME);
        segments = new ArrayList<>();
        List<ValueBlock> blocks = new ArrayList<>();
        RunoffEvent block = null;
        double blockMass = 0.0;
        for (TimeStep step = TimeStep.first(run); step.getTime().isBefore(run.getEndTime()); step = step.next()) {
            solids = buildUp(solids, stepDays);
            sinceSweep += stepDays;
            if (sweepInterval > 0.0 && sinceSweep >= sweepInterval) {
                solids -= solids * sweptShare;
                sinceSweep -= sweepInterval;
            }
            double volume = 0.5 * (runoff.getStartValue(step) + runoff.getEndValue(step)) * run.getInterval() * 60.0;
            double depthMm = areaKm2 > 0.0 ? runoffShare * volume / (areaKm2 * 1.0e6) * 1000.0 : 0.0;
            double washed = solids * (1.0 - Math.exp(-washOff * depthMm));
            solids -= washed;
            if (washed > 0.0) {
                if (block == null) {
                    block = new RunoffEvent();
                    block.start = step.getTime();
                    blockMass = 0.0;
                }
                blockMass += washed * curbKm / 1000.0;
            } else if (block != null) {
                block.end = step.getTime();
                segments.add(new ErosionSegment(blockMass));
                blocks.add(block.toBlock(runoff, run));
                block = null;
            }
        }
        if (block != null) {
            block.end = run.getEndTime();
            segments.add(new ErosionSegment(blockMass));
            blocks.add(block.toBlock(runoff, run));
        }
        computeBlockErosion(new BlockSet(blocks));
        return blocks.size();
    }

    /**
     * Advances the build-up by a time, along M = Mmax·t/(T½ + t) from the time at which the curve
     * holds the present solids.
     *
     * @param solids the solids now, kg per km of curb
     * @param days the time, days
     * @return the solids after the time
     */
    private double buildUp(double solids, double days) {
        double maximum = si(BuildUpWashOffParameter.MAXIMUM_SOLIDS);
        double half = si(BuildUpWashOffParameter.HALF_BUILD_UP_TIME);
        if (solids >= maximum) {
            return solids;
        }
        double equivalentDays = half * solids / (maximum - solids) + days;
        return maximum * equivalentDays / (half + equivalentDays);
    }
}
