package hms.model.basin.erosion;

/** TODO */
public interface LongTermDebrisFlowParameter { UsgsLongTermParameter RELIEF = UsgsLongTermParameter.RELIEF; UsgsLongTermParameter TOTAL_BURN_AREA = UsgsLongTermParameter.TOTAL_BURN_AREA; }
