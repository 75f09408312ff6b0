package hms.model.basin.routing;

/**
 * The state and constants of the kinematic wave engine: the flow area at each point of the reach,
 * upstream first, the length between points, and alpha and m of the flow relation Q = alpha A^m.
 */
public class ReachParameters {

    private double[] areas;
    private final double segmentLength;
    private final double alpha;
    private final double exponent;
    private final VolumeBalance volumeBalance = new VolumeBalance();

    /**
     * @param areas the flow area at each point, in m2
     * @param segmentLength the length between points, in m
     * @param alpha alpha of Q = alpha A^m
     * @param exponent m of Q = alpha A^m
     */
    public ReachParameters(double[] areas, double segmentLength, double alpha, double exponent) {
        this.areas = areas;
        this.segmentLength = segmentLength;
        this.alpha = alpha;
        this.exponent = exponent;
        volumeBalance.setInitialStorage(getStorageVolume());
    }

    /** @return the flow areas; the engine updates them in place */
    public double[] getAreas() {
        return areas;
    }

    /** @param areas the flow areas after a step */
    public void setAreas(double[] areas) {
        this.areas = areas;
    }

    /** @return the length between points, in m */
    public double getSegmentLength() {
        return segmentLength;
    }

    /** @return alpha of Q = alpha A^m */
    public double getAlpha() {
        return alpha;
    }

    /** @return m of Q = alpha A^m */
    public double getExponent() {
        return exponent;
    }

    /** @return the volumes of the compute */
    public VolumeBalance getVolumeBalance() {
        return volumeBalance;
    }

    /** @return the water stored in the reach, each segment holding its mean area, in m3 */
    public double getStorageVolume() {
        double volume = 0.0;
        for (int i = 1; i < areas.length; i++) {
            volume += 0.5 * (areas[i - 1] + areas[i]) * segmentLength;
        }
        return volume;
    }
}
