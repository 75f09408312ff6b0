package hms.model.basin.erosion;

/** TODO */
public enum TransportFormulas { INSTANCE; }
