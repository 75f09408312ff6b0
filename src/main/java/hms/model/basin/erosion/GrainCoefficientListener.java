package hms.model.basin.erosion;

/** TODO */
public class GrainCoefficientListener extends RouterListener { public GrainCoefficientListener(GrainCoefficients source) { super(source); } }
