/*
 * Stand-in for the outside plotting library's glyph: one object as drawn in a viewport, with the
 * properties and axes it is drawn with.
 */
package hec.gfx2d;

import hec.geometry.Axis;
import hec.geometry.Scale;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * One object drawn in a viewport: data drawn as a line (and symbols, and fill) against a scale.
 */
public class G2dGlyph
{
    /** Colours given in turn to curves whose properties name none. */
    private static final Color[] AUTO_COLORS = {Color.BLUE, Color.RED, new Color(0, 128, 0),
        Color.MAGENTA, new Color(255, 140, 0), new Color(0, 139, 139), Color.BLACK};

    /** The object drawn. */
    private final G2dObject line;

    /** How it is drawn. */
    private final G2dLineProperties properties;

    /** The axes it is drawn against. */
    private final Scale scale;

    /** Position of the glyph among its viewport's glyphs when added; picks its automatic colour. */
    private final int position;

    /** False hides the glyph, from its legend item's menu. */
    boolean visible = true;

    /** True draws the line wider, after its legend item is selected. */
    boolean selected;

    /**
     * Creates the glyph.
     *
     * @param line the object drawn
     * @param properties how it is drawn; null for the defaults
     * @param scale the axes it is drawn against
     * @param position its position among the viewport's glyphs
     */
    G2dGlyph(G2dObject line, G2dLineProperties properties, Scale scale, int position)
    {
        this.line = line;
        this.properties = properties == null ? new G2dLineProperties() : properties;
        this.scale = scale;
        this.position = position;
    }

    /**
     * @return the object drawn
     */
    public G2dObject getLine()
    {
        return line;
    }

    /**
     * @return how the object is drawn
     */
    public G2dLineProperties getProperties()
    {
        return properties;
    }

    /**
     * @return the axes the object is drawn against
     */
    public Scale getScale()
    {
        return scale;
    }

    /**
     * @return the line colour, or the automatic colour when the properties name none
     */
    Color color()
    {
        return properties.lineColor != null ? properties.lineColor
                : AUTO_COLORS[position % AUTO_COLORS.length];
    }

    /**
     * Draws the data inside the plot area.
     *
     * @param g the graphics, already clipped to the area
     * @param area the plot area
     */
    void draw(Graphics2D g, Rectangle area)
    {
        if (!visible || !(line instanceof G2dData data))
        {
            return;
        }
        Axis xAxis = scale.getAxis(0);
        Axis yAxis = scale.getAxis(1);
        double base = yAxis.toPixel(yAxis.getMin(), area.y + area.height, -area.height);
        for (double[] y : data.getCurves())
        {
            int count = Math.min(data.xdata.length, y.length);
            double[] px = new double[count];
            double[] py = new double[count];
            boolean[] valid = new boolean[count];
            for (int i = 0; i < count; i++)
            {
                valid[i] = !G2dData.isMissing(data.xdata[i]) && !G2dData.isMissing(y[i]);
                px[i] = xAxis.toPixel(data.xdata[i], area.x, area.width);
                py[i] = yAxis.toPixel(y[i], area.y + area.height, -area.height);
            }
            Path2D path = new Path2D.Double();
            Path2D fill = new Path2D.Double();
            int last = -1;
            for (int i = 0; i < count; i++)
            {
                if (!valid[i])
                {
                    // A gap ends the line unless missing values are to be bridged.
                    if (!properties.interpolateMissing && last >= 0)
                    {
                        closeFill(fill, px[last], base);
                        last = -1;
                    }
                    continue;
                }
                if (last < 0)
                {
                    path.moveTo(px[i], py[i]);
                    fill.moveTo(px[i], base);
                    fill.lineTo(px[i], py[i]);
                }
                else
                {
                    lineTo(path, px[last], py[last], px[i], py[i]);
                    lineTo(fill, px[last], py[last], px[i], py[i]);
                }
                last = i;
            }
            if (last >= 0)
            {
                closeFill(fill, px[last], base);
            }
            if (properties.fillType != 0)
            {
                g.setColor(properties.fillColor != null ? properties.fillColor : color());
                g.fill(fill);
            }
            if (properties.drawLine)
            {
                g.setColor(color());
                g.setStroke(stroke(properties.lineWidth + (selected ? 2.0f : 0.0f), properties.linePattern));
                g.draw(path);
            }
            if (properties.drawPoints)
            {
                drawSymbols(g, px, py, valid);
            }
        }
    }

    /**
     * Draws a short sample of the line, for the legend.
     *
     * @param g the graphics
     * @param x left end
     * @param y height of the line
     * @param width length of the sample
     */
    void drawSample(Graphics2D g, int x, int y, int width)
    {
        if (properties.fillType != 0 || (!properties.drawLine && !properties.drawPoints))
        {
            g.setColor(properties.fillColor != null ? properties.fillColor : color());
            g.fillRect(x, y - 3, width, 6);
        }
        if (properties.drawLine)
        {
            g.setColor(color());
            g.setStroke(stroke(properties.lineWidth + (selected ? 2.0f : 0.0f), properties.linePattern));
            g.drawLine(x, y, x + width, y);
        }
        if (properties.drawPoints)
        {
            drawSymbols(g, new double[] {x + width / 2.0}, new double[] {y}, new boolean[] {true});
        }
    }

    /**
     * Continues a line to the next point, straight or in a step.
     */
    private void lineTo(Path2D path, double fromX, double fromY, double toX, double toY)
    {
        if (properties.lineStepStyle == 1)
        {
            if (properties.periodStepStyle == 1)
            {
                path.lineTo(fromX, toY);
            }
            else
            {
                path.lineTo(toX, fromY);
            }
        }
        path.lineTo(toX, toY);
    }

    /**
     * Ends a filled area by dropping to its base and closing it.
     */
    private static void closeFill(Path2D fill, double x, double base)
    {
        fill.lineTo(x, base);
        fill.closePath();
    }

    /**
     * Draws the symbols at the valid points, skipping overlapping ones when asked to.
     */
    private void drawSymbols(Graphics2D g, double[] px, double[] py, boolean[] valid)
    {
        g.setStroke(new BasicStroke(1.0f));
        double size = properties.symbolSize;
        double lastX = Double.NaN;
        for (int i = 0; i < px.length; i++)
        {
            if (!valid[i] || (properties.autoSkipPoints && Math.abs(px[i] - lastX) < 2 * size))
            {
                continue;
            }
            lastX = px[i];
            Shape symbol = symbol(properties.symbolType, px[i], py[i], size);
            if (properties.symbolFillColor != null)
            {
                g.setColor(properties.symbolFillColor);
                g.fill(symbol);
            }
            g.setColor(properties.symbolLineColor != null ? properties.symbolLineColor : color());
            g.draw(symbol);
        }
    }

    /**
     * Builds a symbol shape centred on a point.
     */
    private static Shape symbol(int type, double x, double y, double size)
    {
        switch (Math.floorMod(type, 4))
        {
            case 1:
                return new Ellipse2D.Double(x - size, y - size, 2 * size, 2 * size);
            case 2:
            {
                Path2D triangle = new Path2D.Double();
                triangle.moveTo(x, y - size);
                triangle.lineTo(x + size, y + size);
                triangle.lineTo(x - size, y + size);
                triangle.closePath();
                return triangle;
            }
            case 3:
            {
                Path2D diamond = new Path2D.Double();
                diamond.moveTo(x, y - size);
                diamond.lineTo(x + size, y);
                diamond.lineTo(x, y + size);
                diamond.lineTo(x - size, y);
                diamond.closePath();
                return diamond;
            }
            default:
                return new Rectangle2D.Double(x - size, y - size, 2 * size, 2 * size);
        }
    }

    /**
     * Builds the stroke of a line pattern.
     *
     * @param width line width
     * @param pattern one of the line properties' style patterns
     * @return the stroke
     */
    static Stroke stroke(float width, int pattern)
    {
        float unit = Math.max(1.0f, width);
        float[] dash;
        if (pattern == G2dLineProperties.DASH_STYLE_PATTERN)
        {
            dash = new float[] {6 * unit, 4 * unit};
        }
        else if (pattern == G2dLineProperties.DOT_STYLE_PATTERN)
        {
            dash = new float[] {unit, 3 * unit};
        }
        else
        {
            return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
        }
        return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10.0f, dash, 0.0f);
    }
}
