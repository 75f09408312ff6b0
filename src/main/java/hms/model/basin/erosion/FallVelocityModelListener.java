package hms.model.basin.erosion;

/** TODO */
public class FallVelocityModelListener extends SedimentModelListener { public FallVelocityModelListener(BasinData model) { } }
