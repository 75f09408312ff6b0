package hms.model.basin.erosion;

/** TODO */
public class TransportListener { public TransportListener(TransportBase transport) { } }
