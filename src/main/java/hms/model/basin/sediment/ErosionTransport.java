package hms.model.basin.sediment;

import hms.model.basin.erosion.SedimentTransport;
import hms.model.basin.erosion.SedimentTransportMethod;

/**
 * The sediment settings of an element whose bed erodes: the method of its transport capacity.
 */
public interface ErosionTransport {

    /**
     * @return the transport capacity method with its parameters
     */
    SedimentTransport getSedimentData();

    /**
     * Replaces the transport capacity method by a new one of the given kind.
     *
     * @param method the kind of method
     */
    void setTransportMethod(SedimentTransportMethod method);
}
