package hms.model.basin.hydraulics;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.BasinElement;

/**
 * A level dam top: weir flow Q = C L H^1.5 over its length, with H the pool over its crest.
 */
public class LevelDamTop extends DamTopElement implements HeightLengthDamTop {

    private final ParameterValue crest;
    private final ParameterValue length;
    private final ParameterValue coefficient;

    /**
     * @param owner the reservoir that owns the dam
     */
    public LevelDamTop(BasinElement owner) {
        super(owner);
        crest = addValue("CrestElevation", -500.0, 10000.0, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        length = addValue("Length", 0.0, 1.0E5, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        coefficient = addCoefficient();
    }

    @Override
    public DamTopType getType() {
        return DamTopType.LEVEL_DAM_TOP;
    }

    @Override
    public double getFlow(double stage) {
        double top = si(crest);
        double head = stage - top;
        double flow = weirFlow(weirCoefficient(coefficient), si(length), head);
        return hasTailwater() ? submerged(flow, head, getTailwater() - top) : flow;
    }

    /** @return the crest elevation */
    public ParameterValue getCrest() {
        return crest;
    }

    /** @return the length */
    public ParameterValue getLength() {
        return length;
    }

    /** @return the weir coefficient */
    public ParameterValue getCoefficient() {
        return coefficient;
    }

    /** @return the result of setting the crest elevation */
    public int setCrest(String text) {
        return setText(crest, text);
    }

    /** @return the result of setting the length */
    public int setLength(String text) {
        return setText(length, text);
    }

    /** @return the result of setting the weir coefficient */
    public int setCoefficient(String text) {
        return setText(coefficient, text);
    }
}
