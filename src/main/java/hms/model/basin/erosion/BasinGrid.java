package hms.model.basin.erosion;

/** TODO */
public class BasinGrid { public BasinGrid(SoilProfile profile) { } }
