package hms.model.basin.erosion;

/** TODO */
public class FractionTransportModelAdapter { public FractionTransportModelAdapter(FractionTransportModel model) { } }
