package hms.model.basin.sediment;

/** TODO */
public class TransportProperties extends hms.model.basin.routing.ElementProperties { }
