package hms.model.basin;

import hms.model.project.ElementType;

import java.util.List;

/**
 * An element that can be an end of a link: it receives flow from upstream elements or diversions.
 */
public interface DivertTarget {

    /**
     * @return the name of the element
     */
    String getName();

    /**
     * @return the type of the element
     */
    ElementType getElementType();

    /**
     * @return the element at this end of a link
     */
    BasinElement getElement();

    /**
     * @return the element that receives the flow, as {@link #getElement()}
     */
    default BasinElement asElement() {
        return getElement();
    }

    /**
     * @return the element that computes the flow arriving here
     */
    BasinElement getRoutingElement();

    /**
     * @return the links that bring flow into this element
     */
    List<Link> getInflowLinks();

    /**
     * Replaces the inflow links, so listeners hear of the new set.
     *
     * @param links the new inflow links
     */
    void setInflowLinks(List<Link> links);

    /**
     * Adds a link that brings flow into this element.
     *
     * @param link the link
     * @return 0 on success
     */
    int addInflowLink(Link link);

    /**
     * Removes a link that brought flow into this element.
     *
     * @param link the link
     */
    void removeInflowLink(Link link);

    /**
     * Removes a link that carried flow out of this element.
     *
     * @param link the link
     */
    void removeOutflowLink(Link link);

    /**
     * @param diversion a diversion that would send its diverted flow here
     * @return true when this element may receive the diverted flow
     */
    boolean acceptsDiversion(Diversion diversion);
}
