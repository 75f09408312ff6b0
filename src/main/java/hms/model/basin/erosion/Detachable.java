package hms.model.basin.erosion;

/** TODO */
public interface Detachable { void detach(); }
