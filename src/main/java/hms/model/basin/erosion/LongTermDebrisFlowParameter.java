package hms.model.basin.erosion;

/**
 * The parameters of the USGS long-term debris-flow method that tables set by name. They are the
 * constants of {@link UsgsLongTermParameter}, named as the tables name them.
 */
public interface LongTermDebrisFlowParameter {
    /** The watershed relief. */
    UsgsLongTermParameter RELIEF = UsgsLongTermParameter.RELIEF;
    /** The area burned. */
    UsgsLongTermParameter TOTAL_BURN_AREA = UsgsLongTermParameter.TOTAL_BURN_AREA;
}
