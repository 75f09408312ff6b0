package hms.model.basin.reservoir;

/**
 * Listens to a reservoir's sediment method: it registers on construction, and is told of every
 * change of the method.
 */
public class ComponentListener {

    private LossMethod method;

    /**
     * Registers with a sediment method.
     *
     * @param method the method to listen to
     */
    public ComponentListener(LossMethod method) {
        this.method = method;
        method.addListener(this);
    }

    /**
     * Leaves the method.
     */
    public void detach() {
        if (method != null) {
            method.removeListener(this);
            method = null;
        }
    }

    /** Called when the method changed; does nothing here. */
    public void changed() {
    }
}
