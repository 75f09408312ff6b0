package hms.model.basin.network;

/**
 * A node of a basin's terrain network, as handed to node listeners.
 */
public class BasinNodeEvent {
}
