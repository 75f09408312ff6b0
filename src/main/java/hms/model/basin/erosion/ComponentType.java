package hms.model.basin.erosion;

/** TODO */
public enum ComponentType { RUBEY, TOFFALETI, VAN_RIJN, REPORT_12, UNSPECIFIED; }
