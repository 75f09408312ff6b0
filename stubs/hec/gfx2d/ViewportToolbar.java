/*
 * Stand-in for the outside plotting library's viewport toolbar: the tool bar a graph shows above
 * its viewports when its layout asks for one.
 */
package hec.gfx2d;

import javax.swing.JToolBar;

/**
 * The tool bar above a graph's viewports. The graph fills it in
 * {@link G2dPanel#createDefaultMapTools(ViewportToolbar)}.
 */
public class ViewportToolbar extends JToolBar
{
    /**
     * Creates an empty, fixed tool bar.
     */
    public ViewportToolbar()
    {
        setFloatable(false);
    }
}
