package hms.model.basin.sediment;

/** TODO */
public class SedimentTable { }
