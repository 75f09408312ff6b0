package hms.model.basin.sediment;

/** TODO */
public class BasinTypeModel extends hms.model.basin.erosion.BasinTypeSource { public BasinTypeModel(hms.model.basin.erosion.BasinSettings settings) { super(settings); } }
