package hms.gui.results;

import hec.gfx2d.G2dPanel;
import hec.gfx2d.ViewportToolbar;

import java.awt.Component;
import java.awt.Graphics;

/**
 * G2dPanel without a viewport toolbar and with optional painting.
 *
 */
public class GraphPanel extends G2dPanel
{

    //--------------------------------------------------------------
    //--- G2dPanel
    //--------------------------------------------------------------

    /**
     * Creates no default map tools.
     */
    public void createDefaultMapTools(ViewportToolbar tb)
    {
        // no-op...override for custom default map toolbar tool creation.
    }

    /**
     * Adds the component unless it is a viewport toolbar.
     */
    @Override
    public Component add(Component comp)
    {
        // Returns null when the component is a viewport toolbar, because it is never added;
        // callers must allow for a null result.
        Component item = null;
        if (!(comp instanceof ViewportToolbar))
        {
            item = super.add(comp);
        }
        return item;
    }

    @Override
    protected void paintChildren(Graphics g)
    {
        // With painting disabled, the panel is filled with its background colour so no stale child
        // content stays on screen.
        if (!isPaintEnabled())
        {
            g.setColor(getBackground());
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
        }
        else
        {
            super.paintChildren(g);
        }
    }


    /**
     * no-op when there is no legend panel
     *
     * @param show whether to show the Legend
     */
    @Override
    public void setLegendVisible(boolean show)
    {
        // The base call is skipped when there is no legend panel.
        if (getLegendPanel() != null)
        {
            super.setLegendVisible(show);
        }
    }
}
