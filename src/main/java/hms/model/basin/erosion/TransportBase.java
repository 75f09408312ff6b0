package hms.model.basin.erosion;

/** TODO */
public abstract class TransportBase extends BasinSedimentData { protected TransportBase(BasinComponent component) { super(component); } }
