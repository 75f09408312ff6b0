/*
 * Turns a deficit and constant loss definition into the compute object for one subbasin cell.
 * setLossMethod must run first. It builds or refreshes a private DeficitConstantMethod, either
 * from a plain definition or by sampling a gridded one. Every other call except getLossMethod
 * delegates to that object, which is null until then.
 */
package app.model.basin.loss;

import java.io.PrintWriter;
import java.util.List;

import hms.ParameterValue;
import hms.geo.map.MapIndex;
import hms.model.basin.SubbasinCell;
import hms.model.forecast.SoilStateVariable;
import hms.util.ParameterLine;
import hms.util.StringUtil;

public class DeficitConstantLoss extends LossCompute {

    protected DeficitConstantMethod deficitMethod = null;

    public DeficitConstantLoss(SubbasinCell parent) {
        super(parent);
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.DEFICIT_CONSTANT;
    }

    @Override
    public AccountState getLossModel() {
        return deficitMethod;
    }

    /**
     * The cast relies on the reported method type matching the object's class; a mismatch throws
     * ClassCastException, and any other type throws IllegalArgumentException. Returns 0, or -1
     * from the gridded path.
     */
    @Override
    public int setLossMethod(LossRateMethod basinLoss) {
        var lossMethod = basinLoss.getMethodType();
        int state = 0;
        switch (lossMethod) {
            case GRIDDED_DEFICIT_CONSTANT:
                state = applyGriddedDeficitConstant((GriddedDeficitConstantMethod) basinLoss);
                break;
            case DEFICIT_CONSTANT:
                state = applyDeficitConstant((DeficitConstantMethod) basinLoss);
                break;
            default:
                throw new IllegalArgumentException("Loss rate method: " + lossMethod);
        }
        return state;
    }

    /**
     * After the first call the same object is kept and only receives copied values. The first call
     * builds it from the definition and marks it as a compute copy. Always returns 0.
     */
    private int applyDeficitConstant(DeficitConstantMethod def) {
        var state = 0;
        if (deficitMethod == null) {
            deficitMethod = new DeficitConstantMethod(def, def.owner);
            deficitMethod.setComputeCopy(true);
        } else {
            deficitMethod.copyFrom(def);
        }
        return state;
    }

    /**
     * Always replaces any existing object. Each sampled value is set even when its check fails,
     * and one failure makes the result -1 while the remaining values are still read. Scale factors
     * and options are copied without checks.
     */
    private int applyGriddedDeficitConstant(GriddedDeficitConstantMethod griddedMethod) {
        var state = 0;
        if (deficitMethod != null) {
            deficitMethod.dispose();
            deficitMethod = null;
        }

        deficitMethod = new DeficitConstantMethod(griddedMethod.owner);
        deficitMethod.setGridded(true);
        deficitMethod.setComputeCopy(true);

        // All gridded values below are sampled at the single map index that DeficitConstantMethod
        // supplies statically.
        MapIndex mapIndex = DeficitConstantMethod.getMapIndex();

        double ratio = griddedMethod.getInitialDeficit(mapIndex);
        if (! StringUtil.isValid(ratio)) {
            state = -1;
        }
        deficitMethod.setInitialDeficit(ratio);

        ratio = griddedMethod.getMaximumDeficit(mapIndex);
        if (! StringUtil.isValid(ratio)) {
            state = -1;
        }
        deficitMethod.setMaximumDeficit(ratio);

        ratio = griddedMethod.getConstantRate(mapIndex);
        if (! StringUtil.isValid(ratio)) {
            state = -1;
        }
        deficitMethod.setConstantRate(ratio);

        ratio = griddedMethod.getPercentImpervious(mapIndex);
        if (! StringUtil.isValid(ratio)) {
            state = -1;
        }
        deficitMethod.setPercentImpervious(ratio);

        deficitMethod.setInitialDeficitScale(griddedMethod.getInitialDeficitScale());

        deficitMethod.setConstantRateScale(griddedMethod.getConstantRateScale());

        deficitMethod.setMaximumDeficitScale(griddedMethod.getMaximumDeficitScale());

        deficitMethod.setDeficitOption(griddedMethod.getDeficitOption());

        deficitMethod.setRateOption(griddedMethod.getRateOption());

        deficitMethod.setImperviousOption(griddedMethod.getImperviousOption());

        return state;
    }

    @Override
    public void finish() {
        deficitMethod.finish();
    }

    @Override
    public void setReady(boolean ready) {
        deficitMethod.setReady(ready);
    }

    @Override
    public void setParameters(SoilStateVariable stateVars, ParameterValue pv) {
        deficitMethod.setParameters(stateVars, pv);
    }

    @Override
    public int writeOutput(PrintWriter out) {
        return deficitMethod.writeOutput(out);
    }

    /**
     * Handles only the first not-done line keyed Loss, ignoring case. readInput gets that line's
     * value and the whole list, the line is marked done, and readInput's result is returned. With
     * no such line the result is -1.
     */
    @Override
    public int applyUserInput(List<ParameterLine> inputLines) {
        var stateVarState = -1;

        for (var parameterLine : inputLines) {
            if (!parameterLine.done) {
                if (parameterLine.key.equalsIgnoreCase("Loss")) {
                    stateVarState = deficitMethod.readInput(parameterLine.value, inputLines);
                    parameterLine.done = true;
                    break;
                }
            }
        }
        return stateVarState;
    }

    @Override
    public double getInitialDeficit() {
        return deficitMethod.getInitialDeficit().getValue().getSiValue().value();
    }

    /**
     * The current deficit goes into the inherited field before the superclass derives the content
     * from it. getDeficitFraction reads that same field.
     */
    @Override
    public double getInitialContent() {
        super.deficit = deficitMethod.getCurrentDeficit();
        return super.getInitialContent();
    }

    @Override
    public double getCumulativeDepth() {
        super.cumulativeDepth = deficitMethod.getStorageDepth();
        return super.getCumulativeDepth();
    }

    /**
     * A stored deficit of 2 against a maximum of 8 gives 1 - 2/8 = 0.75. A maximum of zero yields
     * an infinite or NaN double.
     */
    @Override
    public double getDeficitFraction() {
        var maxDeficit = deficitMethod.getMaxDeficit();
        return 1 - super.deficit / maxDeficit;
    }
}
