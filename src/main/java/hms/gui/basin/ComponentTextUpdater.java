/*
 * Runnable that, when run, shows the given text in the panel's textField unless the panel has been
 * disposed.
 */
package hms.gui.basin;

/**
 * Updates the panel text.
 */
class ComponentTextUpdater implements Runnable
{
    final String text;
    final PairedDataPanel panel;
    ComponentTextUpdater(PairedDataPanel panel, String s)
    {
        this.panel = panel;
        this.text = s;
    }

    @Override
    public void run()
    {
        if(panel.disposed) return;
        panel.textField.setDisplayValue(text);
    }
}
