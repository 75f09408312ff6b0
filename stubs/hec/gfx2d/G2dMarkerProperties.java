/*
 * Stand-in for the outside plotting library's marker properties: a straight line across a graph
 * at one value, such as a forecast time or a threshold.
 */
package hec.gfx2d;

import hec.heclib.util.HecDouble;

import java.awt.Color;
import java.awt.Font;

/**
 * A marker line across a viewport at one value of an axis, with an optional label.
 */
public class G2dMarkerProperties extends G2dLineProperties
{
    /** The axis value the marker stands at. */
    public double markerValue;

    /** The label text. */
    public String markerLabel = "";

    /** Whether the label is drawn. */
    public boolean drawLabel;

    /** 0: a vertical line at a horizontal-axis value; 1: a horizontal line on the left axis. */
    public int drawOnAxis;

    /** Label colour; null uses the line colour. */
    public Color labelColor;

    /** Label font; null uses the viewport's font. */
    public Font labelFont;

    /**
     * @param markerValue the axis value the marker stands at
     */
    public void setMarkerValue(double markerValue)
    {
        this.markerValue = markerValue;
    }

    /**
     * Sets the axis value from a number that carries its precision.
     *
     * @param markerValue the axis value the marker stands at
     */
    public void setMarkerValue(HecDouble markerValue)
    {
        this.markerValue = markerValue.value();
    }

    /**
     * @param markerLabel the label text
     */
    public void setMarkerLabel(String markerLabel)
    {
        this.markerLabel = markerLabel;
    }

    /**
     * @param drawLabel whether the label is drawn
     */
    public void setDrawLabel(boolean drawLabel)
    {
        this.drawLabel = drawLabel;
    }

    /**
     * @param drawOnAxis 0 for the horizontal axis, 1 for the left axis
     */
    public void setDrawOnAxis(int drawOnAxis)
    {
        this.drawOnAxis = drawOnAxis;
    }

    /**
     * @param labelColor the label colour
     */
    public void setLabelColor(Color labelColor)
    {
        this.labelColor = labelColor;
    }

    /**
     * @param labelFont the label font
     */
    public void setLabelFont(Font labelFont)
    {
        this.labelFont = labelFont;
    }
}
