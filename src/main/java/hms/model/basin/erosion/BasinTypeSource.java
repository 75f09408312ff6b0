package hms.model.basin.erosion;

/** TODO */
public abstract class BasinTypeSource { protected BasinTypeSource(BasinSettings settings) { } }
