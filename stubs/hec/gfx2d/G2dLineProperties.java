/*
 * Stand-in for the outside plotting library's line properties: how a curve is drawn.
 */
package hec.gfx2d;

import java.awt.Color;

/**
 * How a curve is drawn: its line, its point symbols and the fill below it. The fields are public
 * as in the rest of the library's holders; the setters set the same fields.
 */
public class G2dLineProperties
{
    /** A continuous line. */
    public static final int SOLID_STYLE_PATTERN = 0;

    /** A dashed line. */
    public static final int DASH_STYLE_PATTERN = 1;

    /** A dotted line. */
    public static final int DOT_STYLE_PATTERN = 2;

    /** Line colour; null lets the graph pick one by the curve's position. */
    public Color lineColor;

    /** Line width in pixels. */
    public float lineWidth = 1.0f;

    /** One of the style patterns above. */
    public int linePattern = SOLID_STYLE_PATTERN;

    /** Whether the line is drawn. */
    public boolean drawLine = true;

    /** Whether a symbol is drawn at each point. */
    public boolean drawPoints;

    /** Symbol shape: its remainder by four picks square, circle, triangle or diamond. */
    public int symbolType;

    /** Symbol size in pixels, from the point to the edge of the symbol. */
    public float symbolSize = 4.0f;

    /** Symbol outline colour; null uses the line colour. */
    public Color symbolLineColor;

    /** Symbol fill colour; null leaves symbols hollow. */
    public Color symbolFillColor;

    /** Non-zero fills the area between the curve and the bottom of the graph. */
    public int fillType;

    /** Fill colour; null uses the line colour. */
    public Color fillColor;

    /** Fill pattern; this stand-in fills solid whatever the pattern. */
    public int fillPattern;

    /** True joins the points on either side of a missing value; false breaks the line there. */
    public boolean interpolateMissing;

    /** 0 joins points with straight lines; 1 draws steps. */
    public int lineStepStyle;

    /** For steps: 0 holds each value up to the next point, 1 back to the previous one. */
    public int periodStepStyle;

    /** True skips symbols that would overlap the previous one. */
    public boolean autoSkipPoints;

    /**
     * @return the line colour, null when the graph picks it
     */
    public Color getLineColor()
    {
        return lineColor;
    }

    /**
     * @param lineColor the line colour, null to let the graph pick it
     */
    public void setLineColor(Color lineColor)
    {
        this.lineColor = lineColor;
    }

    /**
     * @param lineWidth line width in pixels
     */
    public void setLineWidth(float lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    /**
     * @param linePattern one of the style patterns
     */
    public void setLinePattern(int linePattern)
    {
        this.linePattern = linePattern;
    }

    /**
     * @param drawLine whether the line is drawn
     */
    public void setDrawLine(boolean drawLine)
    {
        this.drawLine = drawLine;
    }

    /**
     * @param drawPoints whether a symbol is drawn at each point
     */
    public void setDrawPoints(boolean drawPoints)
    {
        this.drawPoints = drawPoints;
    }

    /**
     * @param symbolType the symbol shape
     */
    public void setSymbolType(int symbolType)
    {
        this.symbolType = symbolType;
    }

    /**
     * @param symbolSize symbol size in pixels
     */
    public void setSymbolSize(float symbolSize)
    {
        this.symbolSize = symbolSize;
    }

    /**
     * @param symbolLineColor symbol outline colour, null for the line colour
     */
    public void setSymbolLineColor(Color symbolLineColor)
    {
        this.symbolLineColor = symbolLineColor;
    }

    /**
     * @param symbolFillColor symbol fill colour, null for hollow symbols
     */
    public void setSymbolFillColor(Color symbolFillColor)
    {
        this.symbolFillColor = symbolFillColor;
    }

    /**
     * @param fillType non-zero to fill below the curve
     */
    public void setFillType(int fillType)
    {
        this.fillType = fillType;
    }

    /**
     * @param fillColor fill colour, null for the line colour
     */
    public void setFillColor(Color fillColor)
    {
        this.fillColor = fillColor;
    }

    /**
     * @param fillPattern the fill pattern
     */
    public void setFillPattern(int fillPattern)
    {
        this.fillPattern = fillPattern;
    }

    /**
     * @param interpolateMissing true to join the points on either side of a missing value
     */
    public void setInterpolateMissing(boolean interpolateMissing)
    {
        this.interpolateMissing = interpolateMissing;
    }

    /**
     * @param lineStepStyle 0 for straight lines, 1 for steps
     */
    public void setLineStepStyle(int lineStepStyle)
    {
        this.lineStepStyle = lineStepStyle;
    }

    /**
     * @param periodStepStyle 0 to hold values forward, 1 to hold them back
     */
    public void setPeriodStepStyle(int periodStepStyle)
    {
        this.periodStepStyle = periodStepStyle;
    }

    /**
     * @param autoSkipPoints true to skip overlapping symbols
     */
    public void setAutoSkipPoints(boolean autoSkipPoints)
    {
        this.autoSkipPoints = autoSkipPoints;
    }
}
