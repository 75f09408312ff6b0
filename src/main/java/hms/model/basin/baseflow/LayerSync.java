package hms.model.basin.baseflow;

/**
 * Keeps a view of a layered baseflow in step with it: every change of the baseflow or of one of its
 * layers calls {@link #refresh()}.
 */
public abstract class LayerSync extends ProcessListener {

    /**
     * Registers with the baseflow.
     *
     * @param element the layered baseflow to follow
     */
    protected LayerSync(BaseflowElement element) {
        super((Baseflow) element);
    }

    /**
     * Reads the layers anew.
     */
    public abstract void refresh();

    @Override
    public void notifyChanged() {
        refresh();
    }
}
