/*
 * Stand-in for the outside plotting library's viewport: one plot area of a graph with its axes,
 * curves and marker lines. A renderer is not rebuilt: this draws plain axes, tics and lines.
 */
package hec.gfx2d;

import hec.geometry.Axis;
import hec.geometry.Scale;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * One plot area of a graph. Curves are drawn against the bottom axis "x1" and the left axis "y1"
 * or the right axis "y2"; the right axis exists once a curve uses it. Axis tags ignore case.
 */
public class Viewport extends JComponent
{
    /** Time tic steps tried in turn, in minutes: minutes, hours, days, weeks, months, years. */
    private static final long[] TIME_STEPS = {1, 2, 5, 10, 15, 30, 60, 120, 180, 360, 720, 1440,
        2 * 1440, 7 * 1440, 14 * 1440, 30 * 1440, 91 * 1440, 365 * 1440, 5 * 365 * 1440,
        10 * 365 * 1440};

    /** The most tics an axis gets. */
    private static final int MAX_TICS = 7;

    /** Share of the graph's height this viewport takes, relative to the others. */
    double weight = 1.0;

    /** The bottom axis. */
    private final Axis x1 = new Axis();

    /** The left axis. */
    private final Axis y1 = new Axis();

    /** The right axis, null until a curve uses it. */
    private Axis y2;

    /** The scales curves are drawn against; the first pairs the bottom and left axes. */
    private final Vector<Scale> scales = new Vector<>();

    /** The objects drawn, in drawing order. */
    private final Vector<G2dGlyph> glyphs = new Vector<>();

    /** The marker lines. */
    private final List<G2dMarkerProperties> markers = new ArrayList<>();

    /** Axis labels by lower-case tag. */
    private final Map<String, AxisLabel> labels = new HashMap<>();

    /** Axis tics by lower-case tag. */
    private final Map<String, AxisTics> tics = new HashMap<>();

    /** Axis names by lower-case tag; a name stands in for a missing label. */
    private final Map<String, String> axisNames = new HashMap<>();

    /** Colour of the frame around the plot area. */
    private Color borderColor = Color.GRAY;

    /** Whether the background is filled. */
    private boolean backgroundVisible = true;

    /**
     * Creates a viewport with its bottom and left axes.
     */
    Viewport()
    {
        scales.add(new Scale(x1, y1));
        labels.put("x1", new AxisLabel());
        labels.put("y1", new AxisLabel());
        tics.put("x1", new AxisTics());
        tics.put("y1", new AxisTics());
        setBackground(Color.WHITE);
    }

    /**
     * Returns an axis by tag.
     *
     * @param tag "x1", "y1" or "y2", in any case
     * @return the axis, or null when the viewport has no such axis
     */
    public Axis getAxis(String tag)
    {
        switch (tag.toLowerCase(Locale.ROOT))
        {
            case "x1":
                return x1;
            case "y1":
                return y1;
            case "y2":
                return y2;
            default:
                return null;
        }
    }

    /**
     * Returns the label of an axis.
     *
     * @param tag the axis tag, in any case
     * @return the label, or null when the viewport has no such axis
     */
    public AxisLabel getAxisLabel(String tag)
    {
        return labels.get(tag.toLowerCase(Locale.ROOT));
    }

    /**
     * Returns the tics of an axis.
     *
     * @param tag the axis tag, in any case
     * @return the tics, or null when the viewport has no such axis
     */
    public AxisTics getAxisTics(String tag)
    {
        return tics.get(tag.toLowerCase(Locale.ROOT));
    }

    /**
     * Returns the scales curves are drawn against; the first pairs the bottom and left axes.
     *
     * @return the live list of scales
     */
    public Vector<Scale> getScaleVector()
    {
        return scales;
    }

    /**
     * Returns the objects drawn. Callers may remove glyphs from it and then repaint.
     *
     * @return the live list of glyphs, in drawing order
     */
    public Vector<G2dGlyph> getGlyphVector()
    {
        return glyphs;
    }

    /**
     * Draws an object against the bottom and left axes.
     *
     * @param object the object
     * @param properties how to draw it; null for the defaults
     */
    public void addG2dObject(G2dObject object, G2dLineProperties properties)
    {
        addG2dObject(object, properties, scales.firstElement());
    }

    /**
     * Draws an object against the given scale, which joins the viewport's scales if it is new.
     *
     * @param object the object
     * @param properties how to draw it; null for the defaults
     * @param scale the axes to draw it against
     */
    public void addG2dObject(G2dObject object, G2dLineProperties properties, Scale scale)
    {
        if (!scales.contains(scale))
        {
            scales.add(scale);
        }
        glyphs.add(new G2dGlyph(object, properties, scale, glyphs.size()));
        plotChanged();
    }

    /**
     * Adds a marker line.
     *
     * @param marker the marker
     */
    public void addAxisMarker(G2dMarkerProperties marker)
    {
        markers.add(marker);
        repaint();
    }

    /**
     * Removes every marker line.
     */
    public void deleteAllMarkerLines()
    {
        markers.clear();
        repaint();
    }

    /**
     * Removes every object drawn.
     *
     * @param repaint true to repaint at once
     */
    public void clearPlot(boolean repaint)
    {
        glyphs.clear();
        if (getParent() instanceof G2dPanel panel)
        {
            panel.refreshLegend();
        }
        if (repaint)
        {
            repaint();
        }
    }

    /**
     * Sets the colour of the frame around the plot area.
     *
     * @param rgb the colour as "red,green,blue"
     */
    public void setBorderColor(String rgb)
    {
        borderColor = G2dLabel.parseColor(rgb);
    }

    /**
     * Sets the background colour.
     *
     * @param rgb the colour as "red,green,blue"
     */
    public void setBackground(String rgb)
    {
        setBackground(G2dLabel.parseColor(rgb));
    }

    /**
     * @param visible whether the background is filled
     */
    public void setBackgroundVisible(boolean visible)
    {
        backgroundVisible = visible;
    }

    /**
     * Returns the scale for curves of a vertical axis, creating the right axis when first asked.
     *
     * @param tag "y1" or "y2", in any case
     * @return the scale
     */
    Scale scaleFor(String tag)
    {
        if (!"y2".equalsIgnoreCase(tag))
        {
            return scales.firstElement();
        }
        if (y2 == null)
        {
            y2 = new Axis();
            scales.add(new Scale(x1, y2));
            labels.put("y2", new AxisLabel());
            tics.put("y2", new AxisTics());
        }
        for (Scale scale : scales)
        {
            if (scale.getAxis(1) == y2)
            {
                return scale;
            }
        }
        return scales.firstElement();
    }

    /**
     * Names an axis; the name is shown when the axis has no label.
     *
     * @param tag the axis tag
     * @param name the name
     */
    void setAxisName(String tag, String name)
    {
        axisNames.put(tag.toLowerCase(Locale.ROOT), name);
    }

    /**
     * Lets every axis follow the data again.
     */
    void releaseAxes()
    {
        for (Scale scale : scales)
        {
            scale.getAxis(0).releaseRange();
            scale.getAxis(1).releaseRange();
        }
        plotChanged();
    }

    /**
     * Fits the axes to the data, refreshes the graph's legend and repaints.
     */
    void plotChanged()
    {
        rescale();
        if (getParent() instanceof G2dPanel panel)
        {
            panel.refreshLegend();
        }
        repaint();
    }

    /**
     * Fits every axis that a caller has not fixed to the visible data drawn against it. Time axes
     * span the data exactly; value axes are widened to whole tic steps.
     */
    void rescale()
    {
        Map<Axis, double[]> ranges = new LinkedHashMap<>();
        List<Axis> timeAxes = new ArrayList<>();
        for (G2dGlyph glyph : glyphs)
        {
            if (!glyph.visible || !(glyph.getLine() instanceof G2dData data))
            {
                continue;
            }
            extend(ranges, glyph.getScale().getAxis(0), data.xdata);
            for (double[] curve : data.getCurves())
            {
                extend(ranges, glyph.getScale().getAxis(1), curve);
            }
            if (data.isTimeData())
            {
                timeAxes.add(glyph.getScale().getAxis(0));
            }
        }
        for (Map.Entry<Axis, double[]> entry : ranges.entrySet())
        {
            double min = entry.getValue()[0];
            double max = entry.getValue()[1];
            if (timeAxes.contains(entry.getKey()))
            {
                entry.getKey().setDataRange(min == max ? min - 60 : min, min == max ? max + 60 : max);
            }
            else
            {
                if (min == max)
                {
                    double pad = min == 0.0 ? 1.0 : Math.abs(min) * 0.1;
                    min -= pad;
                    max += pad;
                }
                double step = niceStep((max - min) / 5);
                entry.getKey().setDataRange(Math.floor(min / step) * step, Math.ceil(max / step) * step);
            }
        }
    }

    /**
     * Widens an axis's range to cover the valid values.
     */
    private static void extend(Map<Axis, double[]> ranges, Axis axis, double[] values)
    {
        for (double value : values)
        {
            if (G2dData.isMissing(value) || Double.isInfinite(value))
            {
                continue;
            }
            double[] range = ranges.computeIfAbsent(axis, a -> new double[] {value, value});
            range[0] = Math.min(range[0], value);
            range[1] = Math.max(range[1], value);
        }
    }

    /**
     * Rounds a step up to 1, 2 or 5 times a power of ten.
     */
    private static double niceStep(double raw)
    {
        if (!(raw > 0.0) || Double.isInfinite(raw))
        {
            return 1.0;
        }
        double power = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = raw / power;
        double nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        return nice * power;
    }

    /**
     * @return true when the bottom axis holds times
     */
    private boolean isTimeAxis()
    {
        for (G2dGlyph glyph : glyphs)
        {
            if (glyph.getScale().getAxis(0) == x1 && glyph.getLine() instanceof G2dData data
                    && data.isTimeData())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the tic step of an axis.
     *
     * @param axis the axis
     * @param time true for a time axis, whose steps are whole minutes, hours, days and so on
     * @param most the most tics the axis has room for
     * @return the step
     */
    private static double ticStep(Axis axis, boolean time, int most)
    {
        double span = axis.getMax() - axis.getMin();
        int count = Math.max(1, Math.min(MAX_TICS, most));
        if (time)
        {
            for (long step : TIME_STEPS)
            {
                if (span / step <= count)
                {
                    return step;
                }
            }
            return TIME_STEPS[TIME_STEPS.length - 1];
        }
        double step = niceStep(span / Math.min(5, count));
        return span / step > count ? niceStep(step * 1.5) : step;
    }

    /**
     * Returns the tic values of an axis: the multiples of the step within its range.
     */
    private static List<Double> ticValues(Axis axis, double step)
    {
        List<Double> values = new ArrayList<>();
        double low = Math.min(axis.getMin(), axis.getMax());
        double high = Math.max(axis.getMin(), axis.getMax());
        for (double v = Math.ceil(low / step) * step; v <= high + step * 1e-9 && values.size() < 100; v += step)
        {
            values.add(Math.abs(v) < step * 1e-9 ? 0.0 : v);
        }
        return values;
    }

    /**
     * Formats a value tic, with as many decimals as the step needs.
     */
    private static String valueText(double value, double step)
    {
        int decimals = Math.max(0, (int) -Math.floor(Math.log10(step)));
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    /**
     * Formats a time tic. On the first row a step under a day shows the time of day and a longer
     * step the day; the second row shows what the first leaves out. One row shows both.
     */
    private static String timeText(double minutes, double step, int row, int rows)
    {
        LocalDateTime time = TimeSeriesDataSet.toDateTime(minutes);
        boolean subDaily = step < 1440;
        String pattern;
        if (rows == 1)
        {
            pattern = subDaily ? "ddMMMyyyy HH:mm" : "ddMMMyyyy";
        }
        else if (row == 0)
        {
            pattern = subDaily ? "HH:mm" : "ddMMM";
        }
        else
        {
            pattern = subDaily ? "ddMMMyyyy" : "yyyy";
        }
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(time);
    }

    /**
     * Returns the text of an axis's title: its label, else its name, else what its first curve
     * suggests.
     */
    private String titleText(String tag, Axis axis, boolean vertical)
    {
        AxisLabel label = labels.get(tag);
        if (label != null && label.getText() != null && !label.getText().isEmpty())
        {
            return label.getText();
        }
        String name = axisNames.get(tag);
        if (name != null && !name.isEmpty())
        {
            return name;
        }
        for (G2dGlyph glyph : glyphs)
        {
            if (glyph.getScale().getAxis(vertical ? 1 : 0) == axis && glyph.getLine() instanceof G2dData data)
            {
                return data.defaultAxisLabel(vertical);
            }
        }
        return "";
    }

    /**
     * @return the factor the graph's device resolution puts on font sizes
     */
    private double fontScale()
    {
        return getParent() instanceof G2dPanel panel ? panel.fontScale() : 1.0;
    }

    /**
     * Returns a font enlarged by the graph's resolution factor.
     */
    private Font scaled(Font font)
    {
        double factor = fontScale();
        return factor == 1.0 ? font : font.deriveFont((float) (font.getSize2D() * factor));
    }

    @Override
    protected void paintComponent(Graphics graphics)
    {
        Graphics2D g = (Graphics2D) graphics.create();
        try
        {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (backgroundVisible)
            {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            rescale();
            boolean time = isTimeAxis();
            int rows = time ? x1.getNumTicLabelLevels() : 1;
            Axis side = leftAxis();
            double y1Step = ticStep(side, false, MAX_TICS);
            double y2Step = y2 == null ? 1.0 : ticStep(y2, false, MAX_TICS);

            FontMetrics xTicMetrics = g.getFontMetrics(scaled(tics.get("x1").getFont()));
            int left = sideWidth(g, "y1", side, y1Step);
            int right = y2 == null ? 16 : sideWidth(g, "y2", y2, y2Step);
            String xTitle = titleText("x1", x1, false);
            int bottom = 6 + rows * xTicMetrics.getHeight();
            if (!xTitle.isEmpty())
            {
                bottom += g.getFontMetrics(scaled(labels.get("x1").getFont())).getHeight() + 2;
            }
            Rectangle plot = new Rectangle(left, 8, getWidth() - left - right, getHeight() - 8 - bottom);
            if (plot.width < 10 || plot.height < 10)
            {
                return;
            }
            // The bottom axis gets as many tics as its widest text leaves room for; one row of time
            // text is widest with the time of day, so a sub-daily step is measured.
            String widest = time ? timeText(x1.getMax(), rows == 1 ? 1 : 1440, 0, rows)
                    : valueText(x1.getMax(), 0.01);
            double xStep = ticStep(x1, time, plot.width / (xTicMetrics.stringWidth(widest) + 12));

            Graphics2D inside = (Graphics2D) g.create();
            inside.clipRect(plot.x, plot.y, plot.width + 1, plot.height + 1);
            for (G2dGlyph glyph : new ArrayList<>(glyphs))
            {
                glyph.draw(inside, plot);
            }
            drawMarkers(inside, plot);
            inside.dispose();

            g.setStroke(new BasicStroke(1.0f));
            g.setColor(borderColor);
            g.drawRect(plot.x, plot.y, plot.width, plot.height);

            drawBottomAxis(g, plot, time, rows, xStep, xTitle);
            drawSideAxis(g, plot, "y1", side, y1Step, true);
            if (y2 != null)
            {
                drawSideAxis(g, plot, "y2", y2, y2Step, false);
            }
        }
        finally
        {
            g.dispose();
        }
    }

    /**
     * Returns the axis the left side labels: the left axis, or, while no curve is drawn against
     * it, the vertical axis of the first curve, such as the reversed axis a hyetograph hangs
     * from, so that its tics read as the curve is drawn.
     */
    private Axis leftAxis()
    {
        Axis first = null;
        for (G2dGlyph glyph : glyphs)
        {
            if (glyph.visible && glyph.getScale().getAxis(1) == y1)
            {
                return y1;
            }
            if (glyph.visible && first == null)
            {
                first = glyph.getScale().getAxis(1);
            }
        }
        return first == null || first == y2 ? y1 : first;
    }

    /**
     * Returns the width a vertical axis needs for its tic numbers and title.
     */
    private int sideWidth(Graphics2D g, String tag, Axis axis, double step)
    {
        FontMetrics metrics = g.getFontMetrics(scaled(tics.get(tag).getFont()));
        int widest = 0;
        for (double value : ticValues(axis, step))
        {
            widest = Math.max(widest, metrics.stringWidth(valueText(value, step)));
        }
        String title = titleText(tag, axis, true);
        int titleWidth = title.isEmpty() ? 0 : g.getFontMetrics(scaled(labels.get(tag).getFont())).getHeight() + 2;
        return widest + titleWidth + 10;
    }

    /**
     * Draws the tics, numbers and title of the bottom axis.
     */
    private void drawBottomAxis(Graphics2D g, Rectangle plot, boolean time, int rows, double step, String title)
    {
        AxisTics axisTics = tics.get("x1");
        g.setFont(scaled(axisTics.getFont()));
        FontMetrics metrics = g.getFontMetrics();
        int baseline = plot.y + plot.height + 4 + metrics.getAscent();
        String lastSecondRow = null;
        for (double value : ticValues(x1, step))
        {
            int x = (int) Math.round(x1.toPixel(value, plot.x, plot.width));
            g.setColor(axisTics.getColor());
            g.drawLine(x, plot.y + plot.height, x, plot.y + plot.height + 3);
            String text = time ? timeText(value, step, 0, rows) : valueText(value, step);
            g.drawString(text, x - metrics.stringWidth(text) / 2, baseline);
            if (rows > 1)
            {
                // The second row is shown only where it changes, to keep it readable.
                String second = timeText(value, step, 1, rows);
                if (!second.equals(lastSecondRow))
                {
                    g.drawString(second, x - metrics.stringWidth(second) / 2, baseline + metrics.getHeight());
                    lastSecondRow = second;
                }
            }
        }
        if (!title.isEmpty())
        {
            AxisLabel label = labels.get("x1");
            g.setFont(scaled(label.getFont()));
            g.setColor(label.getForeground());
            FontMetrics titleMetrics = g.getFontMetrics();
            int titleBaseline = baseline + (rows - 1) * metrics.getHeight() + metrics.getDescent() + 2
                    + titleMetrics.getAscent();
            g.drawString(title, plot.x + (plot.width - titleMetrics.stringWidth(title)) / 2, titleBaseline);
        }
    }

    /**
     * Draws the tics, numbers and title of a vertical axis, on the left or the right.
     */
    private void drawSideAxis(Graphics2D g, Rectangle plot, String tag, Axis axis, double step, boolean leftSide)
    {
        AxisTics axisTics = tics.get(tag);
        g.setFont(scaled(axisTics.getFont()));
        FontMetrics metrics = g.getFontMetrics();
        int edge = leftSide ? plot.x : plot.x + plot.width;
        int widest = 0;
        for (double value : ticValues(axis, step))
        {
            int y = (int) Math.round(axis.toPixel(value, plot.y + plot.height, -plot.height));
            String text = valueText(value, step);
            int width = metrics.stringWidth(text);
            widest = Math.max(widest, width);
            g.setColor(axisTics.getColor());
            g.drawLine(leftSide ? edge - 3 : edge, y, leftSide ? edge : edge + 3, y);
            g.drawString(text, leftSide ? edge - 5 - width : edge + 5, y + metrics.getAscent() / 2 - 1);
        }
        String title = titleText(tag, axis, true);
        if (title.isEmpty())
        {
            return;
        }
        AxisLabel label = labels.get(tag);
        Graphics2D turned = (Graphics2D) g.create();
        turned.setFont(scaled(label.getFont()));
        turned.setColor(label.getForeground());
        FontMetrics titleMetrics = turned.getFontMetrics();
        int centre = plot.y + plot.height / 2;
        int offset = 7 + widest + titleMetrics.getDescent();
        int x = leftSide ? edge - offset : edge + offset;
        turned.translate(x, centre);
        turned.rotate(leftSide ? -Math.PI / 2 : Math.PI / 2);
        turned.drawString(title, -titleMetrics.stringWidth(title) / 2, 0);
        turned.dispose();
    }

    /**
     * Draws the marker lines and their labels.
     */
    private void drawMarkers(Graphics2D g, Rectangle plot)
    {
        for (G2dMarkerProperties marker : markers)
        {
            Color color = marker.lineColor != null ? marker.lineColor : Color.BLACK;
            boolean vertical = marker.drawOnAxis == 0;
            Axis axis = vertical ? x1 : y1;
            int position = (int) Math.round(vertical ? axis.toPixel(marker.markerValue, plot.x, plot.width)
                    : axis.toPixel(marker.markerValue, plot.y + plot.height, -plot.height));
            if (marker.drawLine)
            {
                g.setColor(color);
                g.setStroke(G2dGlyph.stroke(marker.lineWidth, marker.linePattern));
                if (vertical)
                {
                    g.drawLine(position, plot.y, position, plot.y + plot.height);
                }
                else
                {
                    g.drawLine(plot.x, position, plot.x + plot.width, position);
                }
            }
            if (marker.drawLabel && marker.markerLabel != null && !marker.markerLabel.isEmpty())
            {
                g.setFont(scaled(marker.labelFont != null ? marker.labelFont : tics.get("x1").getFont()));
                g.setColor(marker.labelColor != null ? marker.labelColor : color);
                FontMetrics metrics = g.getFontMetrics();
                if (vertical)
                {
                    g.drawString(marker.markerLabel, position + 3, plot.y + metrics.getAscent() + 2);
                }
                else
                {
                    g.drawString(marker.markerLabel,
                            plot.x + plot.width - metrics.stringWidth(marker.markerLabel) - 3, position - 3);
                }
            }
        }
    }
}
