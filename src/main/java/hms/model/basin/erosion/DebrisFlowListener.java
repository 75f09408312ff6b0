package hms.model.basin.erosion;

/** TODO */
public class DebrisFlowListener extends ErosionListener { public DebrisFlowListener(ErosionModel model) { super(model); } }
