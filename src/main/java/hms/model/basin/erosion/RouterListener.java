package hms.model.basin.erosion;

/** TODO */
public class RouterListener { public RouterListener(BasinTypeSource source) { } }
