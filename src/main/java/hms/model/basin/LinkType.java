package hms.model.basin;

/**
 * The kinds of link between elements.
 */
public enum LinkType {
    /**
     * The downstream connection of an element.
     */
    DOWNSTREAM,
    /**
     * The connection of a diversion or reservoir to the element receiving its diverted flow.
     */
    DIVERSION
}
