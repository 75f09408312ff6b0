package hms.model.basin.hydraulics;

/**
 * An outflow structure that holds a gate, as the release rules look for their gates.
 */
public interface LinkWrapper {

    /**
     * @return the structure's gate, or null when it has none
     */
    Gate getHolder();
}
