/*
 * Queued by BasinElementPanel.setBasinNameText to put a new basin name into the basin name label
 * on the event thread, and skipped once the panel is disposed.
 */
package hms.gui.basin;

class SetBasinNameText
    implements Runnable
{
    final String text;
    final BasinElementPanel panel;


    SetBasinNameText(BasinElementPanel aPanel, String text)
    {
        this.panel   = aPanel;
        this.text  = text;
    }


    @Override
    public void run()
    {
        if (this.panel.disposed)
        {
            return;
        }

        this.panel.basinNameLabel.setText(this.text);
    }
}
