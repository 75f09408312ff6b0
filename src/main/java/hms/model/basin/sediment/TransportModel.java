package hms.model.basin.sediment;

/** TODO */
public interface TransportModel { void dispose(); }
