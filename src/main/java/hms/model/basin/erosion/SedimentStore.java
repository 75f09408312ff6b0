package hms.model.basin.erosion;

import hec.heclib.dss.DssDataType;

import hms.model.basin.sediment.SedimentSpec;
import hms.model.data.SeriesDescriptor;

/**
 * The sediment an element holds at the end of each step, per grain size class, such as the
 * sediment routed out of a subbasin's two-dimensional flow area or held in a reservoir.
 */
public class SedimentStore extends ConcentrationStore {

    /**
     * @param spec the sediment settings of the basin model the series belong to
     * @param descriptor the kind of series
     * @param dataType the data type the series are written with
     */
    public SedimentStore(SedimentSpec spec, SeriesDescriptor descriptor, DssDataType dataType) {
        super(spec, descriptor, dataType);
    }
}
