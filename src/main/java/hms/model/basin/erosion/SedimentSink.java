package hms.model.basin.erosion;

import hec.heclib.dss.DssDataType;

import hms.model.basin.sediment.SedimentSpec;
import hms.model.data.SeriesDescriptor;

/**
 * The sediment an element passes on or keeps out of the network, per grain size class: the load
 * a subbasin yields, or the sediment a reservoir or diversion sends to its sink.
 */
public class SedimentSink extends ConcentrationStore {

    /**
     * @param spec the sediment settings of the basin model the series belong to
     * @param descriptor the kind of series
     * @param dataType the data type the series are written with
     */
    public SedimentSink(SedimentSpec spec, SeriesDescriptor descriptor, DssDataType dataType) {
        super(spec, descriptor, dataType);
    }
}
