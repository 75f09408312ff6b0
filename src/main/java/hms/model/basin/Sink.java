package hms.model.basin;

import hms.model.project.ElementType;

/**
 * A sink keeps what arrives: its outflow is the sum of its inflows, and it sends nothing
 * downstream.
 */
public class Sink extends BasinElement {

    /**
     * @param model the model that owns the sink
     */
    public Sink(BasinModel model) {
        super(model);
    }

    /**
     * Copies a sink into a model.
     */
    public Sink(BasinModel model, Sink source) {
        super(model, source);
    }

    @Override
    public ElementType getElementType() {
        return ElementType.SINK;
    }

    /**
     * A sink has no downstream element.
     *
     * @return -1
     */
    @Override
    public int addDownstream(DivertTarget target, boolean checkCycle) {
        return -1;
    }
}
