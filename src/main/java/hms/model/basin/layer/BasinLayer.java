package hms.model.basin.layer;

/**
 * A map layer of a basin model with its feature entries.
 */
public class BasinLayer {
}
