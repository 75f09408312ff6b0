package hms.model.basin.sediment;

/** TODO */
public interface WastingTransport { }
