package hms.gui.results;

import javax.swing.JPanel;

/**
 * Task which replaces the execution time in the event dispatch thread.
 */
class ExecutionTimeUpdateTask
    implements Runnable
{
    final JPanel panel;         // Panel to search for the label.
    final String text;          // Text for the label.
    final DepthAreaSummaryPanel summary;

    /**
     * Constructs the execution time label update task for a specified panel and label value.
     *
     * @param summary DepthAreaSummaryPanel used to find the label.
     * @param panel   Panel to target.
     * @param text    Text to use.
     */
    ExecutionTimeUpdateTask(final DepthAreaSummaryPanel summary,
                            final JPanel panel,
                            final String text)
    {
        this.summary = summary;
        this.panel = panel;
        this.text = text;
    }

    /**
     * Sets the new execution time label.
     */
    @Override
    public void run()
    {
        // The summary panel passes itself as the panel to search. If no label is named
        // "last_execute", findNamedLabel returns null and this throws NullPointerException.
        summary.findNamedLabel(panel, "last_execute").setText(text);
    }
}
