package hms.model.basin.erosion;

/** TODO */
public class ErosionParameterListener extends ErosionListener { public ErosionParameterListener(ErosionModel model) { super(model); } }
