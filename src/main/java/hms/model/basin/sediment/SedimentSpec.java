package hms.model.basin.sediment;

/** TODO */
public class SedimentSpec implements hms.model.basin.erosion.SoilDensities { }
