package hms.model.basin.erosion;

/** TODO */
public class BasinData extends BasinComponent implements hms.model.basin.sediment.ErosionTransport, hms.model.basin.sediment.CohesiveSediment, hms.model.basin.sediment.WastingTransport { public BasinData(hms.model.basin.BasinElement element) { super(element); } }
