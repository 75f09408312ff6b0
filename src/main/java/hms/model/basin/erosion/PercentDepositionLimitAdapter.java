package hms.model.basin.erosion;

/** TODO */
public class PercentDepositionLimitAdapter { public PercentDepositionLimitAdapter(PercentDepositionLimit limit) { } }
