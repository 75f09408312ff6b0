package hms.model.basin.erosion;

/** TODO */
public class ExponentWatcher { public ExponentWatcher(RichardsonZaki model) { } }
