package hms.model.basin.sediment;

/** TODO */
public class ParticleSizeListener extends hms.model.basin.erosion.RouterListener { public ParticleSizeListener(BasinTypeModel source) { super(source); } }
