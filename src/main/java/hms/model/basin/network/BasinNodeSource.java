package hms.model.basin.network;

/**
 * The nodes of a basin's terrain network, and the listeners told of their changes.
 */
public class BasinNodeSource {
}
