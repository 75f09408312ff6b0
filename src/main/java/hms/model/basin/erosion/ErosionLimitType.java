package hms.model.basin.erosion;

/** TODO */
public enum ErosionLimitType { NONE, CHARACTERISTIC_LENGTH; }
