/*
 * Stand-in for the outside plotting library's legend panel: the list of a graph's curves, each
 * with a sample of its line.
 */
package hec.gfx2d;

import hec.geometry.LocalPt;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * The legend of a graph: one item per curve of every viewport, top to bottom. Its border is a
 * titled border that carries the legend's title.
 */
public class LegendPanel extends JPanel
{
    /** The graph whose curves are listed. */
    private final G2dPanel panel;

    /** The curves listed, in the order of their items. */
    private final List<G2dGlyph> items = new ArrayList<>();

    /** The item label of each curve; kept across refreshes so colours and fonts set stay. */
    private final Map<G2dGlyph, G2dLabel> labels = new IdentityHashMap<>();

    /**
     * Creates the legend of a graph.
     *
     * @param panel the graph
     */
    public LegendPanel(G2dPanel panel)
    {
        super(new GridLayout(0, 1));
        this.panel = panel;
        setOpaque(false);
        setBorder(BorderFactory.createTitledBorder(""));
        refreshLegendItems();
    }

    /**
     * @return the number of items
     */
    public int getLegendItemCount()
    {
        return items.size();
    }

    /**
     * Returns the label of an item.
     *
     * @param index the item's position
     * @return the label
     */
    public G2dLabel getLegendLabel(int index)
    {
        return labels.get(items.get(index));
    }

    /**
     * Reads the graph's curves again, so the items match what is drawn.
     */
    public void refreshLegendItems()
    {
        G2dLabel model = items.isEmpty() ? null : labels.get(items.get(0));
        items.clear();
        removeAll();
        Map<G2dGlyph, G2dLabel> kept = new IdentityHashMap<>(labels);
        labels.clear();
        for (Viewport viewport : panel.getViewports())
        {
            for (G2dGlyph glyph : viewport.getGlyphVector())
            {
                G2dLabel label = kept.get(glyph);
                if (label == null)
                {
                    label = new G2dLabel(glyph.getLine().getName(), SwingConstants.LEADING);
                    label.setIcon(new Sample(glyph));
                    // New items take the look of the existing ones.
                    if (model != null)
                    {
                        label.setFont(model.getFont());
                        label.setForeground(model.getForeground());
                    }
                }
                label.setText(glyph.getLine().getName());
                label.setEnabled(glyph.visible);
                label.setOpaque(glyph.selected);
                label.setBackground(getBackground().darker());
                items.add(glyph);
                labels.put(glyph, label);
                add(label);
            }
        }
        revalidate();
        repaint();
    }

    /**
     * Selects the item at a point, whose curve is then drawn wider; any other item is unselected.
     *
     * @param point the point, in this panel's coordinates
     * @param modifiers the mouse event's modifiers; not used
     */
    public void objectSelect(LocalPt point, int modifiers)
    {
        G2dGlyph hit = itemAt(point);
        for (G2dGlyph glyph : items)
        {
            glyph.selected = glyph == hit;
        }
        refreshLegendItems();
        panel.repaint();
    }

    /**
     * Shows the menu of the item at a point, which can hide or show its curve.
     *
     * @param point the point, in this panel's coordinates
     * @param modifiers the mouse event's modifiers; not used
     */
    public void objectPopupMenu(LocalPt point, int modifiers)
    {
        G2dGlyph hit = itemAt(point);
        if (hit == null)
        {
            return;
        }
        JPopupMenu menu = new JPopupMenu();
        JCheckBoxMenuItem visible = new JCheckBoxMenuItem("Visible", hit.visible);
        visible.addActionListener(e ->
        {
            hit.visible = visible.isSelected();
            for (Viewport viewport : panel.getViewports())
            {
                viewport.plotChanged();
            }
        });
        menu.add(visible);
        menu.show(this, point.x, point.y);
    }

    /**
     * Returns the curve whose item lies at a point, or null.
     */
    private G2dGlyph itemAt(LocalPt point)
    {
        Component component = getComponentAt(point.x, point.y);
        for (G2dGlyph glyph : items)
        {
            if (labels.get(glyph) == component)
            {
                return glyph;
            }
        }
        return null;
    }

    /**
     * The sample of a curve's line shown beside its name.
     */
    private static final class Sample implements Icon
    {
        /** The curve. */
        private final G2dGlyph glyph;

        /**
         * @param glyph the curve
         */
        Sample(G2dGlyph glyph)
        {
            this.glyph = glyph;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            glyph.drawSample(g2, x + 2, y + getIconHeight() / 2, getIconWidth() - 4);
            g2.dispose();
        }

        @Override
        public int getIconWidth()
        {
            return 32;
        }

        @Override
        public int getIconHeight()
        {
            return 12;
        }
    }
}
