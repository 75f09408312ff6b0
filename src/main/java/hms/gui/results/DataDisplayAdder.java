package hms.gui.results;

/**
 * Runnable for adding data display.
 *
 */
class DataDisplayAdder implements Runnable
{
    /**
     * Runs on the event-dispatch thread.
     */
    final DataDisplayInfo info;
    final GraphDialog dialog;

    /**
     * @param left the dialog holding the graph
     * @param right the data to add
     */
    DataDisplayAdder(GraphDialog left, DataDisplayInfo right)
    {
        super();
        this.dialog = left;
        this.info = right;
    }
    
    /**
     * Throws ClassCastException unless the dialog's graphPanel is a ResultsGraphPanel.
     */
    @Override
    public void run()
    {
        ((ResultsGraphPanel) dialog.graphPanel).addDisplayInfo(info);
    }

}
