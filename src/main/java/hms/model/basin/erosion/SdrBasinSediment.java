package hms.model.basin.erosion;

/** TODO */
public class SdrBasinSediment extends BasinSedimentData { public SdrBasinSediment(BasinComponent component) { super(component); } }
