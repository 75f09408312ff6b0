package hms.model.basin.erosion;

/**
 * Listens to a gradation. It registers on construction; the callback does nothing, so a subclass
 * overrides it.
 */
public class ErosionTotalsAdapter {

    private ErosionTotals totals;

    /**
     * @param totals the gradation to listen to
     */
    public ErosionTotalsAdapter(ErosionTotals totals) {
        this.totals = totals;
        totals.addListener(this);
    }

    /** Stops listening; a second call does nothing. */
    public void detach() {
        if (totals != null) {
            totals.removeListener(this);
            totals = null;
        }
    }

    /**
     * Called when the gradation names another table.
     *
     * @param name the table's name
     */
    public void onNameChanged(String name) {
    }
}
