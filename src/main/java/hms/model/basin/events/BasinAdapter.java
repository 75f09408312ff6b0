package hms.model.basin.events;

/**
 * Listens to the events of a basin listener source; every callback does nothing.
 */
public class BasinAdapter {
}
