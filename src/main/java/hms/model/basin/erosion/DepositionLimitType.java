package hms.model.basin.erosion;

/** TODO */
public enum DepositionLimitType { NONE, FALL_VELOCITY, PERCENT; }
