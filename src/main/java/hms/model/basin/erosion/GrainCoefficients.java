package hms.model.basin.erosion;

/** TODO */
public class GrainCoefficients extends BasinTypeSource { public GrainCoefficients(BasinSettings settings) { super(settings); } }
