package hms.model.basin.erosion;

/**
 * The sediment a reach's routing starts each storm run from: the sediment held in the reach and
 * the sediment leaving it, per grain size class.
 */
public interface InflowData {

    /**
     * @param run a storm run, from 0
     * @return the sediment held in the reach at the run's start
     */
    GrainClassValues getInitialState(int run);

    /**
     * @param run a storm run, from 0
     * @return the sediment leaving the reach at the run's start
     */
    GrainClassValues getOutflowState(int run);
}
