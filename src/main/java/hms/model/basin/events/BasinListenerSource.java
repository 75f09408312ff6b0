package hms.model.basin.events;

/**
 * A component that tells listeners of its changes.
 */
public interface BasinListenerSource {
}
