/*
 * Queued by BasinElementPanel.setDescriptionText to set the description field's original text on
 * the event thread, and skipped once the panel is disposed.
 */
package hms.gui.basin;

class SetDescriptionText
    implements Runnable
{
    final String text;
    final BasinElementPanel panel;


    SetDescriptionText(BasinElementPanel aPanel, String text)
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

        this.panel.descriptionField.setOriginalText(this.text);
    }
}
