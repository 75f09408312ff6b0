package hms.model.basin;

import hms.model.project.ElementType;

/**
 * A junction sums the outflows of its upstream elements and sends the sum downstream.
 */
public class Junction extends BasinElement {

    /**
     * @param model the model that owns the junction
     */
    public Junction(BasinModel model) {
        super(model);
    }

    /**
     * Copies a junction into a model.
     */
    public Junction(BasinModel model, Junction source) {
        super(model, source);
    }

    @Override
    public ElementType getElementType() {
        return ElementType.JUNCTION;
    }
}
