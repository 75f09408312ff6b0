package hms.model.basin.hydraulics;

/**
 * An outflow structure closed by one gate, as the release rules look for their gates.
 */
public interface ControlledLinkHolder {

    /**
     * @return the structure's gate, or null when it has none
     */
    Gate getWrapper();
}
