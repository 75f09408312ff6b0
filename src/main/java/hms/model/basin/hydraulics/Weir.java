package hms.model.basin.hydraulics;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.BasinElement;

/**
 * A broad-crested spillway: Q = C L H^1.5, with C the weir coefficient, L the crest length and H
 * the pool's head over the crest.
 */
public class Weir extends MultiLink implements WeirCoefficientSpillway {

    private final ParameterValue coefficient;

    /**
     * @param owner the reservoir that owns the spillway
     */
    public Weir(BasinElement owner) {
        super(owner, true);
        coefficient = addValue("WeirCoefficient", 0.0, 10.0, UnitDimension.NON_DIMENSIONAL, "", "");
    }

    @Override
    public ProgressIndicator getType() {
        return ProgressIndicator.BROAD_CRESTED_SPILLWAY;
    }

    @Override
    protected double freeFlow(double head) {
        return weirFlow(weirCoefficient(coefficient), si(crestLength), head);
    }

    /** @return the crest elevation */
    public ParameterValue getCrest() {
        return crestElevation;
    }

    /** @return the crest length */
    public ParameterValue getLength() {
        return crestLength;
    }

    /** @return the weir coefficient */
    public ParameterValue getCoef() {
        return coefficient;
    }

    @Override
    public ParameterValue getWeirCoefficient() {
        return coefficient;
    }

    /**
     * @param text the crest elevation
     * @return the result of setting it
     */
    public int setCrest(String text) {
        int result = setText(crestElevation, text);
        notify(WeirObserver.class, o -> o.onCrestChanged(crestElevation));
        return result;
    }

    /**
     * @param text the crest length
     * @return the result of setting it
     */
    public int setLength(String text) {
        int result = setText(crestLength, text);
        notify(WeirObserver.class, o -> o.onLengthChanged(crestLength));
        return result;
    }

    /**
     * @param text the weir coefficient
     * @return the result of setting it
     */
    public int setCoef(String text) {
        int result = setText(coefficient, text);
        notify(WeirObserver.class, o -> o.onCoefChanged(coefficient));
        return result;
    }

    @Override
    protected void fireAuxiliaryChanged(boolean value) {
        super.fireAuxiliaryChanged(value);
        notify(WeirObserver.class, o -> o.onAuxiliaryChanged(value));
    }
}
