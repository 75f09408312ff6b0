package hms.model.basin.sediment;

import hms.model.basin.erosion.SedimentTransport;
import hms.model.basin.erosion.SedimentTransportMethod;

/**
 * The cohesive part of an element's sediment settings: the method its clay and silt erode and
 * deposit by.
 */
public interface CohesiveModel {

    /**
     * @return the cohesive method with its parameters
     */
    SedimentTransport getData();

    /**
     * Replaces the cohesive method by a new one of the given kind.
     *
     * @param method the kind of method
     */
    void setCohesiveMethod(SedimentTransportMethod method);
}
