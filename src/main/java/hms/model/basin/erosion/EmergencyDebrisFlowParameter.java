package hms.model.basin.erosion;

/** TODO */
public enum EmergencyDebrisFlowParameter implements hms.model.ModelOption { CONCENTRATION_EXPONENT, FLOW_RATE_THRESHOLD, RELIEF, TOTAL_BURN_AREA, GRADATION_CURVE, UNDEFINED; }
