package hms.model.basin.network;

/**
 * A network model of elements.
 */
public class NetworkModel {
}
