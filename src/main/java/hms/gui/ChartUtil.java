/*
 * Static Swing helpers for charts built on hec.gfx2d panels: recoloring a chart with the
 * look-and-feel panel colors, applying the preferred font size to axes and legend, sizing buttons,
 * testing screen bounds, and running work on the event dispatch thread. The two theme colors are
 * captured once, as "r,g,b" strings, when the class loads, and applyTheme reuses them on every
 * call. applyTheme and applyFontSizes walk the same chart structure, the legend labels and each
 * viewport's x1, x2, y1 and y2 axes, and skip any part that comes back null.
 */
package hms.gui;

import hec.gfx2d.AxisLabel;
import hec.gfx2d.AxisTics;
import hec.gfx2d.G2dLabel;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.LegendPanel;
import hec.gfx2d.Viewport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import hms.model.data.DataStore;

public class ChartUtil
{
    private static final Logger logger = Logger.getLogger(ChartUtil.class.getName());

    /**
     * Read from a throwaway JPanel when the class first loads, so it holds the look-and-feel
     * default of that moment; a later look-and-feel switch is not reflected. It is formatted by
     * toRgbString, so a gray of 51, 51, 51 is stored as "51,51,51".
     */
    private static final String foregroundColor = toRgbString(new JPanel().getForeground());

    /**
     * Captured the same way as foregroundColor; applyTheme paints it behind each viewport.
     */
    private static final String backgroundColor = toRgbString(new JPanel().getBackground());

    private ChartUtil() {
        // Disallow instantiation.
    }

    /**
     * Tests the point against each screen device's bounds in the shared desktop coordinates and
     * returns true at the first screen that contains it. With no screen devices, or with a point
     * in a gap between monitors, the result is false.
     */
    public static boolean isOnAnyScreen(Point point) {
        GraphicsDevice[] gds = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

        Rectangle monitor = new Rectangle();
        for (GraphicsDevice gd : gds) {
            monitor.setRect(gd.getDefaultConfiguration().getBounds());
            monitor.setRect(monitor.x, monitor.y,
                    monitor.width, monitor.height);
            if (monitor.contains(point.x, point.y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the button square at the component's height. Maximum, minimum and preferred size each
     * use the matching height for both width and height, and the current size is set the same way.
     * For a component with preferred height 24, the button prefers 24 x 24.
     */
    public static void matchButtonSize(JButton button, Component component) {
        int maxSize = (int) component.getMaximumSize().getHeight();
        int minSize = (int) component.getMinimumSize().getHeight();
        int prefSize = (int) component.getPreferredSize().getHeight();
        button.setMaximumSize(new Dimension(maxSize, maxSize));
        button.setMinimumSize(new Dimension(minSize, minSize));
        button.setPreferredSize(new Dimension(prefSize, prefSize));

        int size = (int) component.getSize().getHeight();
        button.setSize(size, size);
    }

    /**
     * Gives the red, green and blue components as decimal integers joined by commas, with no
     * alpha: Color(255, 128, 0) gives "255,128,0". This is the color format that applyTheme passes
     * to the chart parts.
     */
    public static String toRgbString(Color color) {
        return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
    }

    /**
     * Perceived brightness on a 0 to 100 scale: a weighted sum of the channels, with weights that
     * add to 1, divided by 255. White gives 100, black gives 0, and pure red (255, 0, 0) gives
     * 29.9.
     */
    private static double brightness(Color c) {
        double rToY = 0.299;
        double gToY = 0.587;
        double bToY = 0.114;

        return ((rToY * c.getRed()) + (gToY * c.getGreen()) + (bToY * c.getBlue())) / 255.0 * 100.0;
    }

    /**
     * Picks a foreground color that stands out from c. Above a brightness of 50 it returns
     * Color.BLUE, otherwise the fixed lighter color. For pure red, with brightness 29.9, the
     * second color is chosen.
     */
    public static Color contrastingColor(Color c) {
        return brightness(c) > 50.0 ? Color.BLUE : new Color(82, 147, 182);
    }

    /**
     * Apply the look-and-feel panel colors to the chart.
     */
    public static void applyTheme(G2dPanel panel) {
        // Any failure while restyling is logged as a warning and swallowed, so a chart that lacks
        // some part keeps whatever styling was applied before the failure.
        try {
            Viewport[] viewports = panel.getViewports();
            // A panel without viewports is left wholly untouched, including its title and legend.
            if (viewports.length > 0) {
                panel.getTitlePanel().setForeground(foregroundColor);

                LegendPanel legendPanel = panel.getLegendPanel();
                if (legendPanel != null) {
                    int count = legendPanel.getLegendItemCount();
                    for (int i = 0; i < count; i++) {
                        legendPanel.getLegendLabel(i).setForeground(foregroundColor);
                    }
                }

                // Each viewport may carry up to these four axes. The lookups below return null for
                // an absent axis, which is then skipped.
                final String[] tags = {"x1", "x2", "y1", "y2"};

                for (Viewport viewport : viewports) {
                    viewport.setBorderColor(foregroundColor);
                    viewport.setBackgroundVisible(true);
                    viewport.setBackground(backgroundColor);
                    for (String tag : tags) {
                        AxisLabel axisLabel = viewport.getAxisLabel(tag);
                        if (axisLabel != null) {
                            axisLabel.setForeground(foregroundColor);
                        }

                        AxisTics axisTics = viewport.getAxisTics(tag);
                        if (axisTics != null) {
                            axisTics.setAxisTicColor(foregroundColor);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            logger.log(Level.WARNING, e, e::getMessage);
        }
    }

    public static void applyFontSizes(G2dPanel panel) {
        // Read once, so every axis and legend label in this call gets the same size. The same
        // value is passed for all four size arguments of each label.
        int fontSize = DataStore.getPreferences().getFontSize();

        // Panel-level axes are looked up by indices 0 to 3, which the variables below name x1, x2,
        // y1 and y2. Each lookup may return null, and that axis is then skipped.
        AxisTics x1Ticks = panel.getAxisTics(0);
        if (x1Ticks != null) {
            x1Ticks.setFontSizes(fontSize, fontSize, fontSize, fontSize);
        }

        AxisLabel x1Label = panel.getAxisLabel(0);
        if (x1Label != null) {
            x1Label.setFontSizes(fontSize, fontSize, fontSize, fontSize);
        }

        AxisTics x2Ticks = panel.getAxisTics(1);
        if (x2Ticks != null) {
            x2Ticks.setFontSizes(fontSize, fontSize, fontSize, fontSize);
        }

        AxisLabel x2Label = panel.getAxisLabel(1);
        if (x2Label != null) {
            x2Label.setFontSizes(fontSize, fontSize, fontSize, fontSize);
        }

        AxisTics y1Ticks = panel.getAxisTics(2);
        if (y1Ticks != null) {
            y1Ticks.setFontSizes(fontSize, fontSize, fontSize, fontSize);
        }

        AxisLabel y1Label = panel.getAxisLabel(2);
        if (y1Label != null) {
            y1Label.setFontSizes(fontSize, fontSize, fontSize, fontSize);
        }

        AxisTics y2Ticks = panel.getAxisTics(3);
        if (y2Ticks != null) {
            y2Ticks.setFontSizes(fontSize, fontSize, fontSize, fontSize);
        }

        AxisLabel y2Label = panel.getAxisLabel(3);
        if (y2Label != null) {
            y2Label.setFontSizes(fontSize, fontSize, fontSize, fontSize);
        }

        // The same four axes are then sized again for each viewport, looked up by tag instead of
        // by index, so charts with several viewports get every axis.
        for (Viewport viewport : panel.getViewports()) {
            AxisTics ticks = viewport.getAxisTics("x1");
            if (ticks != null) {
                ticks.setFontSizes(fontSize, fontSize, fontSize, fontSize);
            }

            AxisLabel label = viewport.getAxisLabel("x1");
            if (label != null) {
                label.setFontSizes(fontSize, fontSize, fontSize, fontSize);
            }

            ticks = viewport.getAxisTics("x2");
            if (ticks != null) {
                ticks.setFontSizes(fontSize, fontSize, fontSize, fontSize);
            }

            label = viewport.getAxisLabel("x2");
            if (label != null) {
                label.setFontSizes(fontSize, fontSize, fontSize, fontSize);
            }

            ticks = viewport.getAxisTics("y1");
            if (ticks != null) {
                ticks.setFontSizes(fontSize, fontSize, fontSize, fontSize);
            }

            label = viewport.getAxisLabel("y1");
            if (label != null) {
                label.setFontSizes(fontSize, fontSize, fontSize, fontSize);
            }

            ticks = viewport.getAxisTics("y2");
            if (ticks != null) {
                ticks.setFontSizes(fontSize, fontSize, fontSize, fontSize);
            }

            label = viewport.getAxisLabel("y2");
            if (label != null) {
                label.setFontSizes(fontSize, fontSize, fontSize, fontSize);
            }
        }

        // Legend labels come last; a null label at some index is skipped rather than ending the
        // loop.
        LegendPanel legendPanel = panel.getLegendPanel();
        if (legendPanel != null) {
            int count = legendPanel.getLegendItemCount();
            for (int i = 0; i < count; ++i) {
                G2dLabel label = legendPanel.getLegendLabel(i);
                if (label != null) {
                    label.setFontSizes(fontSize, fontSize, fontSize, fontSize);
                }
            }
        }
    }

    /**
     * Runs action only when test is true, with test evaluated on the event dispatch thread just
     * before action would run. Off that thread the pair is queued and this returns at once, so the
     * condition can change between the call and the check, and the caller cannot tell whether
     * action ran.
     */
    public static void runIfTrueOnEdt(BooleanSupplier test, Runnable action) {
        if (SwingUtilities.isEventDispatchThread()) {
            if (test.getAsBoolean()) {
                action.run();
            }
        }
        else {
            SwingUtilities.invokeLater(() -> {
                if (test.getAsBoolean()) {
                    action.run();
                }
            });
        }
    }

    /**
     * Returns the supplier's value, computed on the event dispatch thread. Called on that thread,
     * it simply calls the supplier; from any other thread it blocks in invokeAndWait until the
     * event thread has run it.
     */
    public static <T> T getOnEdt(Supplier<T> supplier, T defaultValue) {
        if (SwingUtilities.isEventDispatchThread()) {
            return supplier.get();
        }

        // Starts at defaultValue, which is what comes back if the wait is interrupted or the
        // supplier throws. The AtomicReference carries the value from the event thread back to the
        // waiting thread.
        AtomicReference<T> ref = new AtomicReference<>(defaultValue);
        try {
            SwingUtilities.invokeAndWait(() -> ref.set(supplier.get()));
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and falls through to return whatever the
            // reference holds at that point.
            Thread.currentThread().interrupt();
        }
        catch (InvocationTargetException e) {
            // The supplier's exception arrives wrapped. It is logged as severe, and the caller
            // gets defaultValue.
            logger.log(Level.SEVERE, e, e::getMessage);
        }
        return ref.get();
    }
}
