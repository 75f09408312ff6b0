package hms.model.basin.erosion;

import hms.model.basin.sediment.WastingTransport;

/**
 * The settling of sediment in a reservoir: the method of the grains' fall velocity in clear water,
 * and how the sediment around them hinders it.
 */
public interface SettlingParameters extends WastingTransport {

    /** @return the fall velocity method */
    FallVelocityMethod getFallVelocityMethod();

    /** @param method the fall velocity method */
    void setFallVelocityMethod(FallVelocityMethod method);

    /** @return the hindered settling; see getHinderedSettling */
    default SettlingVelocityBase getSettlingModel() {
        return getHinderedSettling();
    }
}
