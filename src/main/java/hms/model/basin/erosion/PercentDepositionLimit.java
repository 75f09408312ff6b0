package hms.model.basin.erosion;

/** TODO */
public class PercentDepositionLimit extends DepositionLimit { }
