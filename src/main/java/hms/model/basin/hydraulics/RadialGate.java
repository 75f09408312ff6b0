package hms.model.basin.hydraulics;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.BasinElement;

/**
 * A radial gate: Q = C sqrt(2 g) b T^te a^ae H^he, for a gate of width b whose trunnion stands T
 * over the sill, open a, under the head H; in free flow C is the gate coefficient and H the pool's
 * head over the sill, and with the tailwater above the opening C is the orifice coefficient and H
 * the difference of pool and tailwater.
 */
public class RadialGate extends Gate {

    private final ParameterValue trunnionHeight;
    private final ParameterValue trunnionExponent;
    private final ParameterValue openingExponent;
    private final ParameterValue headExponent;

    /**
     * @param owner the element that owns the gate's structure
     */
    public RadialGate(BasinElement owner) {
        super(owner);
        trunnionHeight = addValue("TrunnionHeight", 0.0, 1000.0, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        trunnionExponent = addValue("TrunnionExponent", 0.0, 5.0, UnitDimension.NON_DIMENSIONAL, "", "");
        openingExponent = addValue("OpeningExponent", 0.0, 5.0, UnitDimension.NON_DIMENSIONAL, "", "");
        headExponent = addValue("HeadExponent", 0.0, 5.0, UnitDimension.NON_DIMENSIONAL, "", "");
    }

    @Override
    public GateMethod getGateMethod() {
        return GateMethod.RADIAL;
    }

    @Override
    protected double gateFlow(double head, double tail, double opening, double b) {
        boolean submerged = tail > opening;
        double c = HydraulicLink.si(submerged ? orificeCoefficient : gateCoefficient);
        double h = submerged ? head - tail : head;
        if (h <= 0.0) {
            return 0.0;
        }
        return c * Math.sqrt(2.0 * GRAVITY) * b
                * Math.pow(HydraulicLink.si(trunnionHeight), HydraulicLink.si(trunnionExponent))
                * Math.pow(opening, HydraulicLink.si(openingExponent))
                * Math.pow(h, HydraulicLink.si(headExponent));
    }

    /** @return the trunnion height over the sill */
    public ParameterValue getTrunnionHeight() {
        return trunnionHeight;
    }

    /** @return the trunnion exponent */
    public ParameterValue getTrunnionExp() {
        return trunnionExponent;
    }

    /** @return the trunnion exponent */
    public ParameterValue getTrunnionExponent() {
        return trunnionExponent;
    }

    /** @return the opening exponent */
    public ParameterValue getOpenExp() {
        return openingExponent;
    }

    /** @return the opening exponent */
    public ParameterValue getOpeningExponent() {
        return openingExponent;
    }

    /** @return the head exponent */
    public ParameterValue getHeadExp() {
        return headExponent;
    }

    /** @return the head exponent */
    public ParameterValue getHeadExponent() {
        return headExponent;
    }

    /** @return the result of setting the trunnion height */
    public int setTrunnionHeight(String text) {
        int result = setText(trunnionHeight, text);
        notify(GateObserver.class, o -> o.onTrunnionHeightChanged(trunnionHeight));
        return result;
    }

    /** @return the result of setting the trunnion exponent */
    public int setTrunnionExp(String text) {
        int result = setText(trunnionExponent, text);
        notify(GateObserver.class, o -> o.onTrunnionExpChanged(trunnionExponent));
        return result;
    }

    /** @return the result of setting the opening exponent */
    public int setOpenExp(String text) {
        int result = setText(openingExponent, text);
        notify(GateObserver.class, o -> o.onOpenExpChanged(openingExponent));
        return result;
    }

    /** @return the result of setting the head exponent */
    public int setHeadExp(String text) {
        int result = setText(headExponent, text);
        notify(GateObserver.class, o -> o.onHeadExpChanged(headExponent));
        return result;
    }
}
