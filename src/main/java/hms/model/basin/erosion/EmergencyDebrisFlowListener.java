package hms.model.basin.erosion;

/** TODO */
public class EmergencyDebrisFlowListener extends ErosionListener { public EmergencyDebrisFlowListener(ErosionModel model) { super(model); } }
