package hms.model.basin.erosion;

/**
 * One grain size class of a soil profile, between a lower and an upper diameter in mm and
 * belonging to a sediment class. While a reach computes its transport, the class also carries the
 * flow it is transported in: the depth and discharge of the step, and whether the bed's grains of
 * this class are covered by finer ones.
 */
public class GrainSizeClass {

    private final String name;
    private final String key;
    private final double upper;
    private final double lower;
    private final GrainSizeGroup kind;

    private double depth;
    private double discharge;
    private boolean covered;

    /**
     * @param name the class name
     * @param key the message key of the name shown
     * @param upper the upper diameter, mm
     * @param lower the lower diameter, mm
     * @param kind the sediment class it belongs to
     */
    public GrainSizeClass(String name, String key, double upper, double lower, GrainSizeGroup kind) {
        this.name = name;
        this.key = key;
        this.upper = upper;
        this.lower = lower;
        this.kind = kind;
    }

    /**
     * @param source the class whose bounds and flow are copied
     */
    GrainSizeClass(GrainSizeClass source) {
        this(source.name, source.key, source.upper, source.lower, source.kind);
        depth = source.depth;
        discharge = source.discharge;
        covered = source.covered;
    }

    /** @return the class name */
    public String getName() {
        return name;
    }

    /** @return the message key of the name shown */
    public String getKey() {
        return key;
    }

    /** @return the upper diameter, mm */
    public double getUpper() {
        return upper;
    }

    /** @return the lower diameter, mm */
    public double getLower() {
        return lower;
    }

    /** @return the sediment class */
    public GrainSizeGroup getKind() {
        return kind;
    }

    /** @return the sediment class, whose parameter table applies */
    public GrainSizeGroup getTableKind() {
        return kind;
    }

    /** @return the sediment class, whose soil density applies */
    public GrainSizeGroup getSoilClass() {
        return kind;
    }

    /**
     * The diameter below which the given percent of the class's grains lie, taking the grains as
     * spread evenly over the logarithm of the diameter: lower·(upper/lower)^(p/100).
     *
     * @param percent the percent finer, 0 to 100
     * @return the diameter, mm
     */
    public double getGrainSize(double percent) {
        return lower * Math.pow(upper / lower, percent / 100.0);
    }

    /**
     * Same as {@link #getGrainSize(double)}.
     *
     * @param percent the percent finer, 0 to 100
     * @return the diameter, mm
     */
    public double getPercentile(double percent) {
        return getGrainSize(percent);
    }

    /** @return the flow depth of the step being computed, m */
    public double getDepth() {
        return depth;
    }

    /** @param depth the flow depth of the step being computed, m */
    public void setDepth(double depth) {
        this.depth = depth;
    }

    /** @return the discharge of the step being computed, m³/s */
    public double getDischarge() {
        return discharge;
    }

    /** @param discharge the discharge of the step being computed, m³/s */
    public void setDischarge(double discharge) {
        this.discharge = discharge;
    }

    /** @return true when finer grains cover this class on the bed */
    public boolean isCovered() {
        return covered;
    }

    /** @param covered whether finer grains cover this class on the bed */
    public void setCovered(boolean covered) {
        this.covered = covered;
    }
}
