package hms.model.basin.sediment;

/**
 * Something an editor keeps while it shows an element's sediment settings, such as a listener to
 * them, and disposes of when it closes.
 */
public interface TransportModel {

    /**
     * Releases what the editor held.
     */
    void dispose();
}
