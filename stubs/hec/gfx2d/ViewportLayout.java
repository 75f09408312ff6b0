/*
 * Stand-in for the outside plotting library's viewport layout: the curves and axis settings of one
 * viewport of a plot layout.
 */
package hec.gfx2d;

import hec.io.TimeSeriesContainer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The curves of one viewport, each on the left axis "Y1" or the right axis "Y2", with the labels,
 * names and directions of the axes. Axis tags ignore case.
 */
public class ViewportLayout
{
    /** Share of the graph's height, relative to the other viewports. */
    private final double weight;

    /** The curves, in drawing order. */
    private final List<Curve> curves = new ArrayList<>();

    /** Axis labels by tag. */
    private final Map<String, String> labels = new LinkedHashMap<>();

    /** Axis names by tag. */
    private final Map<String, String> names = new LinkedHashMap<>();

    /** Axis directions by tag; true for reversed. */
    private final Map<String, Boolean> reversed = new LinkedHashMap<>();

    /**
     * One curve and the axis and properties it is drawn with.
     */
    private record Curve(String axis, G2dObject object, G2dLineProperties properties)
    {
    }

    /**
     * Creates the layout.
     *
     * @param weight share of the graph's height
     */
    ViewportLayout(double weight)
    {
        this.weight = weight;
    }

    /**
     * Adds a curve drawn with the default properties.
     *
     * @param axis "Y1" or "Y2"
     * @param curve the data
     */
    public void addCurve(String axis, G2dObject curve)
    {
        addCurve(axis, curve, null);
    }

    /**
     * Adds a curve.
     *
     * @param axis "Y1" or "Y2"
     * @param curve the data
     * @param properties how to draw it; null for the defaults
     */
    public void addCurve(String axis, G2dObject curve, G2dLineProperties properties)
    {
        curves.add(new Curve(axis, curve, properties));
    }

    /**
     * Adds a time series as a curve.
     *
     * @param axis "Y1" or "Y2"
     * @param series the series
     * @param properties how to draw it; null for the defaults
     */
    public void addCurve(String axis, TimeSeriesContainer series, G2dLineProperties properties)
    {
        addCurve(axis, new TimeSeriesDataSet(series), properties);
    }

    /**
     * Sets the title of an axis.
     *
     * @param axis "X1", "Y1" or "Y2"
     * @param label the title
     */
    public void setAxisLabel(String axis, String label)
    {
        labels.put(axis, label);
    }

    /**
     * Names an axis; the name is shown when the axis has no title.
     *
     * @param axis "X1", "Y1" or "Y2"
     * @param name the name
     */
    public void setAxisName(String axis, String name)
    {
        names.put(axis, name);
    }

    /**
     * Sets whether an axis's values grow downward.
     *
     * @param axis "Y1" or "Y2"
     * @param isReversed true for downward
     */
    public void setAxisReversed(String axis, boolean isReversed)
    {
        reversed.put(axis, isReversed);
    }

    /**
     * Builds the viewport this layout describes.
     *
     * @return the viewport
     */
    Viewport build()
    {
        Viewport viewport = new Viewport();
        viewport.weight = weight;
        for (Curve curve : curves)
        {
            viewport.addG2dObject(curve.object(), curve.properties(), viewport.scaleFor(curve.axis()));
        }
        for (Map.Entry<String, Boolean> entry : reversed.entrySet())
        {
            // Reversing the right axis creates it, so its direction holds once a curve uses it.
            viewport.scaleFor(entry.getKey());
            viewport.getAxis(entry.getKey()).setReversed(entry.getValue());
        }
        for (Map.Entry<String, String> entry : labels.entrySet())
        {
            AxisLabel label = viewport.getAxisLabel(entry.getKey());
            if (label != null)
            {
                label.setText(entry.getValue());
            }
        }
        for (Map.Entry<String, String> entry : names.entrySet())
        {
            viewport.setAxisName(entry.getKey(), entry.getValue());
        }
        return viewport;
    }
}
