package hms.model.basin.erosion;

/** TODO */
public final class SedimentEquations { }
