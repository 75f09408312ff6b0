package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.BasinElement;

import java.io.PrintWriter;

/**
 * An ogee spillway: Q = C Le He^1.5. The energy head He is the pool's head over the crest less the
 * approach loss; the coefficient is C = C0 (He / Hd)^0.12 for the design head Hd, where C0 rises
 * from 1.71 with no approach depth to 2.18 m^0.5/s at an approach depth of one design head and
 * more; and each abutment shortens the crest to Le = L - n Ka He by its contraction coefficient.
 */
public class Bridge extends MultiLink implements DesignHeadSpillway {

    private final ParameterValue designHead;
    private final ParameterValue apronElevation;
    private final ParameterValue apronWidth;
    private final ParameterValue approachDepth;
    private final ParameterValue approachLoss;
    private final ParameterValue abutmentCount;
    private AbutmentType abutmentType = AbutmentType.CONCRETE;

    /**
     * @param owner the reservoir that owns the spillway
     */
    public Bridge(BasinElement owner) {
        super(owner, true);
        designHead = addValue("DesignHead", 0.0, 1000.0, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        apronElevation = addValue("ApronElevation", -500.0, 10000.0, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        apronWidth = addValue("ApronWidth", 0.0, 1.0E5, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        approachDepth = addValue("ApproachDepth", 0.0, 1000.0, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        approachLoss = addValue("ApproachLoss", 0.0, 1000.0, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        abutmentCount = addValue("AbutmentCount", 0.0, 2.0, UnitDimension.NON_DIMENSIONAL, "", "");
    }

    @Override
    public ProgressIndicator getType() {
        return ProgressIndicator.OGEE_SPILLWAY;
    }

    @Override
    protected double freeFlow(double head) {
        double he = head - si(approachLoss);
        double hd = si(designHead);
        if (he <= 0.0 || hd <= 0.0) {
            return 0.0;
        }
        double depthRatio = si(approachDepth) / hd;
        double c0 = depthRatio >= 1.0 ? 2.18 : 1.71 + 0.47 * depthRatio;
        double c = c0 * Math.pow(he / hd, 0.12);
        double length = Math.max(0.0, si(crestLength) - si(abutmentCount) * abutmentType.getContraction() * he);
        return weirFlow(c, length, he);
    }

    @Override
    protected boolean readProperty(String key, String value) {
        if (key.equalsIgnoreCase("AbutmentType")) {
            abutmentType = AbutmentType.fromName(value);
            return true;
        }
        return false;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        pw.println("     AbutmentType: " + abutmentType);
    }

    /**
     * The abutments of the spillway, as the spillway editor reads their number.
     */
    public final class Abutments {

        /** @return the number of abutments */
        public HecDouble getCount() {
            return abutmentCount.getHecDouble();
        }
    }

    /** @return the abutments */
    public Abutments getAbutments() {
        return new Abutments();
    }

    @Override
    public ParameterValue getDesignHead() {
        return designHead;
    }

    @Override
    public ParameterValue getApronElevation() {
        return apronElevation;
    }

    @Override
    public ParameterValue getApronWidth() {
        return apronWidth;
    }

    @Override
    public ParameterValue getApproachDepth() {
        return approachDepth;
    }

    @Override
    public ParameterValue getApproachLoss() {
        return approachLoss;
    }

    @Override
    public ParameterValue getAbutmentCount() {
        return abutmentCount;
    }

    @Override
    public AbutmentType getAbutmentType() {
        return abutmentType;
    }

    /** @return the kind of abutments */
    public AbutmentType getAbutType() {
        return abutmentType;
    }

    /** @return the approach depth */
    public ParameterValue getDepth() {
        return approachDepth;
    }

    /** @return the approach loss */
    public ParameterValue getLoss() {
        return approachLoss;
    }

    /** @return the crest elevation */
    public ParameterValue getElev() {
        return crestElevation;
    }

    /** @return the crest length */
    public ParameterValue getLength() {
        return crestLength;
    }

    /** @return the apron elevation */
    public ParameterValue getAbutElev() {
        return apronElevation;
    }

    /** @return the apron width */
    public ParameterValue getAbutWidth() {
        return apronWidth;
    }

    /** @return the design head */
    public ParameterValue getDesign() {
        return designHead;
    }

    /**
     * @param type the kind of abutments
     */
    public void setAbutType(AbutmentType type) {
        if (type != null && type != abutmentType) {
            abutmentType = type;
            markModified();
            notify(BridgeObserver.class, o -> o.onAbutTypeChanged(type));
        }
    }

    /** @return the result of setting the number of abutments */
    public int setAbutCount(String text) {
        int result = setText(abutmentCount, text);
        notify(BridgeObserver.class, o -> o.onAbutCountChanged(abutmentCount));
        return result;
    }

    /** @return the result of setting the approach depth */
    public int setDepth(String text) {
        int result = setText(approachDepth, text);
        notify(BridgeObserver.class, o -> o.onDepthChanged(approachDepth));
        return result;
    }

    /** @return the result of setting the approach loss */
    public int setLoss(String text) {
        int result = setText(approachLoss, text);
        notify(BridgeObserver.class, o -> o.onLossChanged(approachLoss));
        return result;
    }

    /** @return the result of setting the crest elevation */
    public int setElev(String text) {
        int result = setText(crestElevation, text);
        notify(BridgeObserver.class, o -> o.onElevChanged(crestElevation));
        return result;
    }

    /** @return the result of setting the crest length */
    public int setLength(String text) {
        int result = setText(crestLength, text);
        notify(BridgeObserver.class, o -> o.onLengthChanged(crestLength));
        return result;
    }

    /** @return the result of setting the apron elevation */
    public int setAbutElev(String text) {
        int result = setText(apronElevation, text);
        notify(BridgeObserver.class, o -> o.onAbutElevChanged(apronElevation));
        return result;
    }

    /** @return the result of setting the apron width */
    public int setAbutWidth(String text) {
        int result = setText(apronWidth, text);
        notify(BridgeObserver.class, o -> o.onAbutWidthChanged(apronWidth));
        return result;
    }

    /** @return the result of setting the design head */
    public int setDesign(String text) {
        int result = setText(designHead, text);
        notify(BridgeObserver.class, o -> o.onDesignChanged(designHead));
        return result;
    }

    @Override
    protected void fireAuxiliaryChanged(boolean value) {
        super.fireAuxiliaryChanged(value);
        notify(BridgeObserver.class, o -> o.onAuxiliaryChanged(value));
    }
}
