package hms.model.basin;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A connection that carries flow from an upstream element to a downstream element. A plain link
 * is the downstream connection of an element; a diversion link carries diverted flow.
 */
public class Link {

    /**
     * Set once the link has been deleted, so it is deleted only once.
     */
    protected final AtomicBoolean deleted = new AtomicBoolean(false);

    private DivertTarget upstream;
    private DivertTarget downstream;

    /**
     * Connects an element to its target. The connection registers the link at both ends.
     *
     * @param element the upstream element
     * @param target the element that receives the flow
     */
    public Link(BasinElement element, DivertTarget target) {
        connect(element, target);
    }

    /**
     * @return the kind of this link
     */
    public LinkType getType() {
        return LinkType.DOWNSTREAM;
    }

    /**
     * Sets both ends and registers the link with them.
     *
     * @param upstream the element the flow comes from
     * @param downstream the element the flow goes to
     * @return 0 on success, negative when an end refused the link
     */
    protected int connect(DivertTarget upstream, DivertTarget downstream) {
        if (downstream == null) {
            return -3;
        }
        setDownstream(downstream);
        setUpstream(upstream);
        int result = ((BasinElement) upstream).addOutflowLink(this);
        return result != 0 ? result : downstream.addInflowLink(this);
    }

    /**
     * Detaches from both ends; the removals read the current ends, so they run before the ends
     * are cleared.
     */
    protected void delete() {
        if (deleted.get()) return;
        deleted.set(true);
        if (getDownstream() != null) getDownstream().removeInflowLink(this);
        if (getUpstream() != null) getUpstream().removeOutflowLink(this);
        setDownstream((DivertTarget) null);
        setUpstream((DivertTarget) null);
    }

    /**
     * Removes this link from the network.
     */
    public void remove() {
        delete();
    }

    /**
     * Detaches this link from its ends without telling the ends' listeners.
     */
    public void detach() {
        delete();
    }

    /**
     * @return the element the flow comes from
     */
    public DivertTarget getUpstream() {
        return upstream;
    }

    /**
     * @return the element the flow goes to
     */
    public DivertTarget getDownstream() {
        return downstream;
    }

    /**
     * @param upstream the element the flow comes from
     */
    protected void setUpstream(DivertTarget upstream) {
        this.upstream = upstream;
    }

    /**
     * @param downstream the element the flow goes to
     */
    protected void setDownstream(DivertTarget downstream) {
        this.downstream = downstream;
    }

    /**
     * @return the element the flow goes to
     */
    public DivertTarget getTarget() {
        return downstream;
    }

    /**
     * @return the element the flow goes to
     */
    public DivertTarget getEndpoint() {
        return downstream;
    }

    /**
     * @return the name of the element the flow goes to, or an empty name when unconnected
     */
    public String getTargetName() {
        return downstream == null ? "" : downstream.getName();
    }

    /**
     * @return the name of the element the flow comes from, or an empty name when unconnected
     */
    public String getElementName() {
        return upstream == null ? "" : upstream.getName();
    }
}
