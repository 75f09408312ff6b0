package hms.model.basin.network;

import hms.model.basin.BasinElement;
import hms.model.project.ElementType;

/**
 * An element of a network model, seen by its name and type.
 */
public class NetworkElement {

    private final BasinElement element;

    /**
     * @param element the element
     */
    public NetworkElement(BasinElement element) {
        this.element = element;
    }

    /** @return the name of the element */
    public String getName() { return element.getName(); }
    /** @return the type of the element */
    public ElementType getType() { return element.getElementType(); }
}
