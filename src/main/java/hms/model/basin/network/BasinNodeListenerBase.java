package hms.model.basin.network;

/**
 * Listens to a node source; every callback does nothing.
 */
public class BasinNodeListenerBase {
}
