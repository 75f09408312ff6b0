package hms.model.basin.sediment;

/** TODO */
public class SedimentTableListener { public SedimentTableListener(SedimentTable table) { } }
