package hms.model.basin.erosion;

/** TODO */
public abstract class BasinSedimentData { protected BasinSedimentData(BasinComponent component) { } }
