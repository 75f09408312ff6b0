/*
 * Stand-in for the outside plotting library's graph panel. A renderer is not rebuilt: this plain
 * Swing panel stacks its viewports under a title and above a legend, and each viewport draws the
 * data sets it is handed as lines (time series against time, paired data against x) with plain
 * axes, so every graph window of the program opens and shows its data.
 */
package hec.gfx2d;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A graph: an optional tool bar, a title, viewports top to bottom and an optional legend. The
 * axis indexes used by the panel-level getters are 0 bottom, 1 top, 2 left and 3 right, and refer
 * to the first viewport.
 */
public class G2dPanel extends JPanel implements Printable
{
    /** Axis tags by the panel-level axis index. */
    private static final String[] AXIS_TAGS = {"x1", "x2", "y1", "y2"};

    /** The title above the viewports. */
    private final G2dLabel titlePanel = new G2dLabel("", SwingConstants.CENTER);

    /** The viewports, top to bottom. */
    private final Vector<Viewport> viewports = new Vector<>();

    /** The legend, null when the layout has none. */
    private LegendPanel legendPanel;

    /** False while callers rebuild the graph, so it is not drawn half built. */
    private boolean paintEnabled = true;

    /** Whether plot popup events are ignored. This stand-in has no plot popup menu. */
    private boolean ignorePopupPlotEvents;

    /** Resolution the graph is drawn for, in dots per inch; fonts grow with it. */
    private int deviceResolution = screenResolution();

    /**
     * Creates an empty graph.
     */
    public G2dPanel()
    {
        setLayout(new GraphLayout());
        titlePanel.setFont(titlePanel.getFont().deriveFont(14.0f));
        add(titlePanel);
    }

    /**
     * Builds the graph from a layout, replacing what it showed.
     *
     * @param layout the viewports and curves
     */
    public void buildComponents(PlotLayout layout)
    {
        clearPanel();
        if (layout.hasToolbar())
        {
            ViewportToolbar toolbar = new ViewportToolbar();
            createDefaultMapTools(toolbar);
            add(toolbar);
        }
        add(titlePanel);
        for (ViewportLayout viewportLayout : layout.viewports())
        {
            Viewport viewport = viewportLayout.build();
            viewports.add(viewport);
            add(viewport);
        }
        if (layout.hasLegend())
        {
            legendPanel = new LegendPanel(this);
            add(legendPanel);
        }
        revalidate();
        repaint();
    }

    /**
     * Builds a graph of one viewport with every data set on its left axis, replacing what it
     * showed.
     *
     * @param data the data sets
     * @param properties how to draw each data set, by position; missing ones use the defaults
     * @param hasToolbar whether the graph shows a tool bar
     * @param hasLegend whether the graph shows a legend
     */
    public void buildComponents(List<? extends G2dData> data, List<G2dLineProperties> properties,
            boolean hasToolbar, boolean hasLegend)
    {
        PlotLayout layout = new PlotLayout();
        layout.setHasToolbar(hasToolbar);
        layout.setHasLegend(hasLegend);
        ViewportLayout viewport = layout.addViewport();
        for (int i = 0; i < data.size(); i++)
        {
            boolean styled = properties != null && i < properties.size();
            viewport.addCurve("Y1", data.get(i), styled ? properties.get(i) : null);
        }
        buildComponents(layout);
    }

    /**
     * Fills the tool bar of a new graph; the default tool resets the axes to the data.
     *
     * @param toolbar the tool bar
     */
    public void createDefaultMapTools(ViewportToolbar toolbar)
    {
        JButton reset = new JButton("Reset Axes");
        reset.addActionListener(e -> resetAxes());
        toolbar.add(reset);
    }

    /**
     * Removes the viewports, legend and tool bar, and clears the title.
     */
    public void clearPanel()
    {
        removeAll();
        viewports.clear();
        legendPanel = null;
        titlePanel.setText("");
        add(titlePanel);
        revalidate();
        repaint();
    }

    /**
     * @return the viewports, top to bottom
     */
    public Viewport[] getViewports()
    {
        return viewports.toArray(new Viewport[0]);
    }

    /**
     * @return the live list of viewports, top to bottom
     */
    public Vector<Viewport> getViewportVector()
    {
        return viewports;
    }

    /**
     * @return every object drawn in any viewport
     */
    public List<G2dObject> getPlotObjects()
    {
        List<G2dObject> objects = new ArrayList<>();
        for (Viewport viewport : viewports)
        {
            for (G2dGlyph glyph : viewport.getGlyphVector())
            {
                objects.add(glyph.getLine());
            }
        }
        return objects;
    }

    /**
     * @return the title label
     */
    public G2dLabel getTitlePanel()
    {
        return titlePanel;
    }

    /**
     * @param title the title shown above the viewports
     */
    public void setTitle(String title)
    {
        titlePanel.setText(title);
        revalidate();
    }

    /**
     * @return the legend, or null when the graph has none
     */
    public LegendPanel getLegendPanel()
    {
        return legendPanel;
    }

    /**
     * @param show whether the legend is shown; a graph without a legend ignores this
     */
    public void setLegendVisible(boolean show)
    {
        if (legendPanel != null)
        {
            legendPanel.setVisible(show);
            revalidate();
        }
    }

    /**
     * Returns an axis title of the first viewport.
     *
     * @param index 0 bottom, 1 top, 2 left, 3 right
     * @return the title, or null when there is no such axis
     */
    public AxisLabel getAxisLabel(int index)
    {
        return viewports.isEmpty() ? null : viewports.firstElement().getAxisLabel(AXIS_TAGS[index]);
    }

    /**
     * Returns the axis tics of the first viewport.
     *
     * @param index 0 bottom, 1 top, 2 left, 3 right
     * @return the tics, or null when there is no such axis
     */
    public AxisTics getAxisTics(int index)
    {
        return viewports.isEmpty() ? null : viewports.firstElement().getAxisTics(AXIS_TAGS[index]);
    }

    /**
     * Sets the font size of every axis title, as {@link G2dLabel#setFontSizes} does.
     *
     * @param size the size to use
     * @param smallest the smallest size
     * @param nominal the nominal size
     * @param largest the largest size
     */
    public void setLabelFontSizes(int size, int smallest, int nominal, int largest)
    {
        for (Viewport viewport : viewports)
        {
            for (String tag : AXIS_TAGS)
            {
                AxisLabel label = viewport.getAxisLabel(tag);
                if (label != null)
                {
                    label.setFontSizes(size, smallest, nominal, largest);
                }
            }
        }
        repaint();
    }

    /**
     * Sets the font size of every axis's tic numbers, as {@link G2dLabel#setFontSizes} does.
     *
     * @param size the size to use
     * @param smallest the smallest size
     * @param nominal the nominal size
     * @param largest the largest size
     */
    public void setTicFontSizes(int size, int smallest, int nominal, int largest)
    {
        for (Viewport viewport : viewports)
        {
            for (String tag : AXIS_TAGS)
            {
                AxisTics tics = viewport.getAxisTics(tag);
                if (tics != null)
                {
                    tics.setFontSizes(size, smallest, nominal, largest);
                }
            }
        }
        repaint();
    }

    /**
     * Lets every axis follow the data again, undoing ranges fixed by callers.
     */
    public void resetAxes()
    {
        for (Viewport viewport : viewports)
        {
            viewport.releaseAxes();
        }
    }

    /**
     * @param paintEnabled false while the graph is being rebuilt
     */
    public void setPaintEnabled(boolean paintEnabled)
    {
        this.paintEnabled = paintEnabled;
    }

    /**
     * @return false while the graph is being rebuilt
     */
    public boolean isPaintEnabled()
    {
        return paintEnabled;
    }

    /**
     * @param ignore whether plot popup events are ignored
     */
    public void setIgnorePopupPlotEvents(boolean ignore)
    {
        ignorePopupPlotEvents = ignore;
    }

    /**
     * Redraws the graph on screen, unless painting is disabled.
     */
    public void paintGfx()
    {
        if (paintEnabled)
        {
            repaint();
        }
    }

    /**
     * Draws the whole graph onto the given graphics, for example an image or a metafile.
     *
     * @param g the graphics
     */
    public void paintGfx(Graphics g)
    {
        paint(g);
    }

    /**
     * @return the resolution the graph is drawn for, in dots per inch
     */
    public int getDeviceResoultion()
    {
        return deviceResolution;
    }

    /**
     * Sets the resolution the graph is drawn for; fonts grow with it against the screen's.
     *
     * @param resolution dots per inch
     */
    public void setDeviceResolution(int resolution)
    {
        deviceResolution = resolution;
    }

    /**
     * Prints the graph on one page, shrunk to fit the printable area.
     */
    @Override
    public int print(Graphics g, PageFormat format, int pageIndex)
    {
        if (pageIndex > 0 || getWidth() <= 0 || getHeight() <= 0)
        {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(format.getImageableX(), format.getImageableY());
        double factor = Math.min(1.0, Math.min(format.getImageableWidth() / getWidth(),
                format.getImageableHeight() / getHeight()));
        g2.scale(factor, factor);
        printAll(g2);
        g2.dispose();
        return PAGE_EXISTS;
    }

    /**
     * Lists the curves in the legend again.
     */
    void refreshLegend()
    {
        if (legendPanel != null)
        {
            legendPanel.refreshLegendItems();
        }
    }

    /**
     * @return the factor fonts grow by for the device resolution
     */
    double fontScale()
    {
        return (double) deviceResolution / screenResolution();
    }

    /**
     * @return the screen's resolution; 96 dots per inch without a screen
     */
    private static int screenResolution()
    {
        return GraphicsEnvironment.isHeadless() ? 96 : Toolkit.getDefaultToolkit().getScreenResolution();
    }

    /**
     * Stacks the tool bar and title at the top, the viewports by their weights in the middle and
     * the legend at the bottom, where it takes at most a third of the height.
     */
    private final class GraphLayout implements LayoutManager
    {
        @Override
        public void addLayoutComponent(String name, Component component)
        {
            // Places are decided by component type.
        }

        @Override
        public void removeLayoutComponent(Component component)
        {
            // Places are decided by component type.
        }

        @Override
        public Dimension preferredLayoutSize(Container parent)
        {
            return new Dimension(400, 300);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent)
        {
            return new Dimension(100, 80);
        }

        @Override
        public void layoutContainer(Container parent)
        {
            Insets insets = parent.getInsets();
            int x = insets.left;
            int width = parent.getWidth() - insets.left - insets.right;
            int top = insets.top;
            int bottom = parent.getHeight() - insets.bottom;
            double weights = 0.0;
            for (Component component : parent.getComponents())
            {
                if (!component.isVisible())
                {
                    continue;
                }
                if (component instanceof Viewport viewport)
                {
                    weights += viewport.weight;
                }
                else if (component instanceof LegendPanel)
                {
                    int height = Math.min(component.getPreferredSize().height, (bottom - top) / 3);
                    component.setBounds(x, bottom - height, width, height);
                    bottom -= height;
                }
                else
                {
                    int height = component.getPreferredSize().height;
                    component.setBounds(x, top, width, height);
                    top += height;
                }
            }
            double y = top;
            for (Component component : parent.getComponents())
            {
                if (component.isVisible() && component instanceof Viewport viewport)
                {
                    double height = weights > 0.0 ? (bottom - top) * viewport.weight / weights : 0.0;
                    int start = (int) Math.round(y);
                    component.setBounds(x, start, width, (int) Math.round(y + height) - start);
                    y += height;
                }
            }
        }
    }
}
