package hms.gui.results;

import hec.geometry.LocalPt;
import hec.gfx2d.LegendPanel;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Mouse adapter for a Legend Panel: the list of legend items is re-read before a clicked-upon item is selected, and
 * popup triggers show the item's popup menu.
 *
 * 
 */
public class LegendMouseAdapter extends MouseAdapter
{

    /**
     * Refreshes the legend items and selects the clicked-upon legend item.
     *
     * @param e MouseEvent
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
        // A click on any component other than a LegendPanel throws IllegalArgumentException.
        Component comp = e.getComponent();
        LocalPt pt = new LocalPt(e.getX(), e.getY());

        if (comp instanceof LegendPanel)
        {
            LegendPanel legendPanel = (LegendPanel) comp;
            // Items are re-read before the hit test, so the click is matched against the current
            // legend.
            legendPanel.refreshLegendItems();
            
            // Selection is queued so it runs after the refresh has been handled.
            SwingUtilities.invokeLater(() -> ((LegendPanel) comp).objectSelect(pt,e.getModifiersEx()));
        }
        else
        {
            // it is better to throw an exception, if something else called this mouse adapter
            throw new IllegalArgumentException("Component must be a LegendPanel");
        }

    }

    /**
     * The popup trigger is checked only on release; it is ignored on press.
     */
    @Override
    public void mouseReleased(MouseEvent e)
    {
        if (e.isPopupTrigger())
        {
            Component comp = e.getComponent();
            LocalPt pt = new LocalPt(e.getX(), e.getY());

            if (comp instanceof LegendPanel)
            {
                LegendPanel legendPanel = (LegendPanel) comp;
                legendPanel.objectPopupMenu(pt, e.getModifiersEx());
            }
            else
            {
                // it is better to throw an exception, if something else called this mouse adapter
                throw new IllegalArgumentException("Component must be a LegendPanel");
            }
        }
    }
}
