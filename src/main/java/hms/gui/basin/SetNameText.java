/*
 * Queued by BasinElementPanel.setNameText to show an element's new name in the name label on the
 * event thread, and skipped once the panel is disposed.
 */
package hms.gui.basin;

class SetNameText
    implements Runnable
{
    final String text;
    final BasinElementPanel panel;


    SetNameText(BasinElementPanel aPanel, String text)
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

        this.panel.nameLabel.setText(this.text);
    }
}
