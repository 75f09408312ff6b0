package hms.model.basin.erosion;

/** TODO */
public enum RhemParameterKey implements hms.model.ModelOption { KSS, KC, TAU_C, NUMBER_STEPS, FLOW_LENGTH, SLOPE; }
