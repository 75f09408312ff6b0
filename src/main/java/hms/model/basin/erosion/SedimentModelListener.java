package hms.model.basin.erosion;

/** TODO */
public class SedimentModelListener implements hms.model.basin.sediment.TransportModel { public void dispose() { } }
