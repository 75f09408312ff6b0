package hms.model.basin.hydraulics;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.BasinElement;

/**
 * Base of the flow over a dam's top when the pool rises over it.
 */
public abstract class DamTopElement extends HydraulicLink implements DamTop {

    /**
     * @param owner the reservoir that owns the dam
     */
    protected DamTopElement(BasinElement owner) {
        super(owner);
    }

    /**
     * Creates a dam top of a method.
     *
     * @param type the method
     * @param owner the reservoir that owns the dam
     * @return the dam top
     */
    public static DamTopElement create(DamTopType type, BasinElement owner) {
        return switch (type) {
            case LEVEL_DAM_TOP -> new LevelDamTop(owner);
            case NON_LEVEL_DAM_TOP -> new NonLevelDamTop(owner);
            case RATING_CURVE_DAM_TOP -> new RatingCurveDamTop(owner);
        };
    }

    @Override
    public abstract DamTopType getType();

    /**
     * Adds the dam top's weir coefficient.
     */
    protected ParameterValue addCoefficient() {
        return addValue("Coefficient", 0.0, 10.0, UnitDimension.NON_DIMENSIONAL, "", "");
    }
}
