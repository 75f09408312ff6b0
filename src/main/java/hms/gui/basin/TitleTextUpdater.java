/*
 * Runnable that, when run, sets the panel's titleLabel to the given text unless the panel has been
 * disposed.
 */
package hms.gui.basin;

/**
 * Updates the panel label text.
 */
class TitleTextUpdater implements Runnable
{
    final String text;
    final PairedDataPanel panel;
    TitleTextUpdater(PairedDataPanel panel, String s)
    {
        this.panel = panel;
        this.text = s;
    }

    @Override
    public void run()
    {
        if(panel.disposed) return;
        panel.titleLabel.setText(text);
    }
}
