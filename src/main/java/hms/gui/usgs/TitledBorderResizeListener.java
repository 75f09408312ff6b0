/*
 * Rebuilds a panel's etched titled border on each resize, so that its inner left and right margin
 * follows the width and the current title is kept.
 */
package hms.gui.usgs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

/**
 * Rebuilds the panel's titled border when the panel is resized, keeping its title and
 * adding an inner left and right margin of 20% of the panel width.
 */
class TitledBorderResizeListener extends ComponentAdapter
{

    private boolean resizing;
    final JPanel    panel;

    TitledBorderResizeListener(JPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void componentResized(ComponentEvent ev)
    {
        // A resize event raised while the border is being replaced returns at once. The finally
        // block clears the flag even if a step throws.
        if (resizing)
        {
            return;
        }
        resizing = true;
        try
        {
            // This is integer division, so a 503-pixel-wide panel gets an inset of 100 on each
            // side.
            int inset = panel.getWidth() / 5;
            Border existing = panel.getBorder();
            String title = "";
            // The title comes from a plain titled border or from the outer part of a compound
            // border, such as the one this listener sets. Any other border gives an empty title.
            if (existing instanceof TitledBorder tb)
            {
                title = tb.getTitle();
            }
            else if (existing instanceof CompoundBorder cb
                && cb.getOutsideBorder() instanceof TitledBorder tb)
            {
                title = tb.getTitle();
            }
            TitledBorder tb =
                BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
            Border margin = BorderFactory.createEmptyBorder(0, inset, 0, inset);
            panel.setBorder(BorderFactory.createCompoundBorder(tb, margin));
        }
        finally
        {
            resizing = false;
        }
    }

}
