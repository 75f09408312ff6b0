/*
 * Stand-in for the outside plotting library's plot layout: the description of a graph's
 * viewports and curves that a G2dPanel builds its components from.
 */
package hec.gfx2d;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewports of a graph, top to bottom, and whether the graph has a tool bar and a legend.
 */
public class PlotLayout
{
    /** The viewports, top to bottom. */
    private final List<ViewportLayout> viewports = new ArrayList<>();

    /** Whether the graph shows a tool bar. */
    private boolean hasToolbar = true;

    /** Whether the graph shows a legend. */
    private boolean hasLegend = true;

    /**
     * Adds a viewport of standard height below the others.
     *
     * @return the new viewport's layout
     */
    public ViewportLayout addViewport()
    {
        return addViewport(1.0);
    }

    /**
     * Adds a viewport below the others.
     *
     * @param weight the viewport's share of the height, relative to the other viewports
     * @return the new viewport's layout
     */
    public ViewportLayout addViewport(double weight)
    {
        ViewportLayout viewport = new ViewportLayout(weight);
        viewports.add(viewport);
        return viewport;
    }

    /**
     * @return the number of viewports
     */
    public int getViewportCount()
    {
        return viewports.size();
    }

    /**
     * @param hasToolbar whether the graph shows a tool bar
     */
    public void setHasToolbar(boolean hasToolbar)
    {
        this.hasToolbar = hasToolbar;
    }

    /**
     * @param hasLegend whether the graph shows a legend
     */
    public void setHasLegend(boolean hasLegend)
    {
        this.hasLegend = hasLegend;
    }

    /**
     * @return the viewports, top to bottom
     */
    List<ViewportLayout> viewports()
    {
        return viewports;
    }

    /**
     * @return whether the graph shows a tool bar
     */
    boolean hasToolbar()
    {
        return hasToolbar;
    }

    /**
     * @return whether the graph shows a legend
     */
    boolean hasLegend()
    {
        return hasLegend;
    }
}
