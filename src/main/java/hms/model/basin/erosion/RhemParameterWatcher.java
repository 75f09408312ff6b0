package hms.model.basin.erosion;

/** TODO */
public class RhemParameterWatcher extends RhemParameterListener { public RhemParameterWatcher(RhemModel model) { super(model); } }
