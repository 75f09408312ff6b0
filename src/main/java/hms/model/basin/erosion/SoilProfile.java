package hms.model.basin.erosion;

/**
 * The grain size classes a basin model divides its sediment into, ordered from the finest. Each
 * sediment series and grid holds one value per class, in this order.
 */
public interface SoilProfile {

    /**
     * @return the number of classes
     */
    int getElementCount();

    /**
     * @param index a class's position, from 0
     * @return the class
     */
    GrainSizeClass getElement(int index);

    /**
     * @return the classes, in order
     */
    GrainSizeClass[] getElements();

    /**
     * @return the grade scale the classes follow
     */
    AguVersion getGradationStandard();

    /**
     * @return the grade scale the classes follow
     */
    default AguVersion getAguVersion() {
        return getGradationStandard();
    }

    /**
     * @return the grade scale the classes follow
     */
    default AguVersion getVersion() {
        return getGradationStandard();
    }
}
