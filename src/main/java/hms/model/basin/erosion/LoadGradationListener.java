package hms.model.basin.erosion;

/**
 * Listens to the gradation of a sediment load, such as a diversion's specified load, and hears a
 * new table name as a new grade.
 */
public class LoadGradationListener extends ErosionTotalsAdapter {

    /**
     * @param totals the gradation to listen to
     */
    public LoadGradationListener(ErosionTotals totals) {
        super(totals);
    }

    @Override
    public void onNameChanged(String name) {
        onGradeChanged(name);
    }

    /**
     * Called when the gradation names another table; does nothing here.
     *
     * @param name the table's name
     */
    public void onGradeChanged(String name) {
    }
}
