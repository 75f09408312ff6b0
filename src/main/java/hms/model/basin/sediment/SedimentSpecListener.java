package hms.model.basin.sediment;

/** TODO */
public class SedimentSpecListener { public SedimentSpecListener(SedimentSpec spec) { } }
