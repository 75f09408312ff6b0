package hms.model.basin.network;

/**
 * An element of a network model.
 */
public class NetworkElement {
}
