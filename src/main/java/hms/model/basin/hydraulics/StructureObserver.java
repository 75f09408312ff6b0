package hms.model.basin.hydraulics;

/**
 * Base of the observers of a structure: it registers on construction and leaves on detach. A
 * subclass overrides the callbacks of the structure it watches.
 */
public abstract class StructureObserver {

    private StructureModel model;

    /**
     * Registers with a structure.
     *
     * @param model the structure to watch; null watches nothing
     */
    protected StructureObserver(StructureModel model) {
        this.model = model;
        if (model != null) {
            model.addListener(this);
        }
    }

    /**
     * Leaves the structure.
     */
    public void detach() {
        if (model != null) {
            model.removeListener(this);
            model = null;
        }
    }

    /**
     * Leaves the structure, as {@link #detach()}.
     */
    public void unregister() {
        detach();
    }

    /**
     * Leaves the structure, as {@link #detach()}.
     */
    public void dispose() {
        detach();
    }
}
