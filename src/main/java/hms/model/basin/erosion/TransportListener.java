package hms.model.basin.erosion;

/**
 * Listens to a reach sediment method that erodes the bed. It registers on construction.
 */
public class TransportListener {

    private TransportBase transport;

    /**
     * @param transport the method to listen to
     */
    public TransportListener(TransportBase transport) {
        this.transport = transport;
        transport.addListener(this);
    }

    /** Stops listening; a second call does nothing. */
    public void detach() {
        if (transport != null) {
            transport.removeListener(this);
            transport = null;
        }
    }

    /** Stops listening; see detach. */
    public void unregister() {
        detach();
    }
}
