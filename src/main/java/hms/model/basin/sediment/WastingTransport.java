package hms.model.basin.sediment;

import hms.model.basin.erosion.SettlingMethod;
import hms.model.basin.erosion.SettlingVelocityBase;

/**
 * The sediment settings of an element that sediment settles in: how the sediment around a grain
 * hinders its settling.
 */
public interface WastingTransport {

    /**
     * @return the hindered settling with its parameters
     */
    SettlingVelocityBase getHinderedSettling();

    /**
     * @return the kind of hindered settling
     */
    SettlingMethod getHinderedSettlingMethod();

    /**
     * Replaces the hindered settling by a new one of the given kind.
     *
     * @param method the kind of hindered settling
     */
    void setHinderedSettlingMethod(SettlingMethod method);
}
