/*
 * Connects a diversion or reservoir to the target that receives its diverted flow. connect returns
 * 0 on success and a negative code otherwise: -3 when there is no downstream target and -4 when
 * the upstream is neither a diversion nor a reservoir. Any nonzero code from registering with an
 * endpoint is passed back unchanged. delete detaches the link from both ends once only, guarded by
 * the deleted flag.
 */
package hms.model.basin;

import hms.model.project.ElementType;

public class DiversionLink extends Link {
    public DiversionLink(BasinElement element, DivertTarget target) {
        super(element, target);
    }

    @Override
    public LinkType getType() {
        return LinkType.DIVERSION;
    }

    @Override
    protected void delete() {
        // only delete once
        if(deleted.get()) return;
        deleted.set(true);

        if(getDownstream() != null) getDownstream().removeInflowLink(this);
        if(getUpstream() != null) getUpstream().removeOutflowLink(this);
        setDownstream((DivertTarget)null);
        setUpstream((DivertTarget)null);
    }

    @Override
    protected int connect(DivertTarget upstream, DivertTarget downstream) {
        if(upstream.getElementType().equals(ElementType.DIVERSION)) {
            if (downstream == null) {
                return -3;
            } else {
                // Both ends are set before registering because addInflowLink is reached through
                // getDownstream.
                setDownstream(downstream);
                setUpstream(upstream);
                int result = ((Diversion)upstream).addDiversionLink(this);
                // The downstream inflow link is added only when the diversion accepted the link
                // with 0.
                return result != 0 ? result : getDownstream().addInflowLink(this);
            }
        } else if(!upstream.getElementType().equals(ElementType.RESERVOIR)) {
            return -4;
        } else {
            if(downstream == null) {
                return -3;
            } else {
                setDownstream(downstream);
                setUpstream(upstream);
                int result = ((ReservoirElement)upstream).addDiversionLink(this);
                return result != 0?result:getDownstream().addInflowLink(this);
            }
        }
    }
}
