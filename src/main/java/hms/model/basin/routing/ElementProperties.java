package hms.model.basin.routing;

/**
 * The channel properties that sediment transport through a reach is computed with: the bed's rock
 * size and its specific gravity, the transport capacity's coefficient and exponent, and the
 * reach's total, erodible and mean-width geometry.
 */
public class ElementProperties {

    private final double rockSize;
    private final double rockSpecificGravity;
    private final double capacityCoefficient;
    private final double capacityExponent;
    private final double erodibleArea;
    private final double totalArea;
    private final double averageWidth;

    /**
     * @param rockSize the bed's characteristic grain size
     * @param rockSpecificGravity the specific gravity of that grain
     * @param capacityCoefficient the coefficient of the transport capacity
     * @param capacityExponent the exponent of the transport capacity
     * @param erodibleArea the bed area that can erode
     * @param totalArea the total bed area
     * @param averageWidth the mean width of the channel
     */
    public ElementProperties(double rockSize, double rockSpecificGravity, double capacityCoefficient,
            double capacityExponent, double erodibleArea, double totalArea, double averageWidth) {
        this.rockSize = rockSize;
        this.rockSpecificGravity = rockSpecificGravity;
        this.capacityCoefficient = capacityCoefficient;
        this.capacityExponent = capacityExponent;
        this.erodibleArea = erodibleArea;
        this.totalArea = totalArea;
        this.averageWidth = averageWidth;
    }

    /** @return the bed's characteristic grain size */
    public double getRockSize() {
        return rockSize;
    }

    /** @return the specific gravity of the bed's grain */
    public double getRockSpecificGravity() {
        return rockSpecificGravity;
    }

    /** @return the coefficient of the transport capacity */
    public double getCapacityCoefficient() {
        return capacityCoefficient;
    }

    /** @return the exponent of the transport capacity */
    public double getCapacityExponent() {
        return capacityExponent;
    }

    /** @return the bed area that can erode */
    public double getErodibleArea() {
        return erodibleArea;
    }

    /** @return the total bed area */
    public double getTotalArea() {
        return totalArea;
    }

    /** @return the mean width of the channel */
    public double getAverageWidth() {
        return averageWidth;
    }
}
