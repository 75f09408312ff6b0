/*
 * Transforms each basin element's geometry centroid from the project's coordinate reference system
 * to the transformer's default target and writes it into the element's centroid X and Y
 * properties, reporting percent progress to listeners. Nothing happens when the model has no
 * raster configuration.
 */
package hms.basin.flow;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

import hms.geo.transform.CoordinateTransformer;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;

public class CentroidProjector
{

    /**
     * Listeners added through addProgressListener receive "progress" events whose new value is an
     * integer percentage.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public void reprojectCentroids(final BasinModel model)
    {
        if (null == model.getRasterConfig())
            return;

        // Try-with-resources closes the transformer after the loop or when a transform throws.
        try (CoordinateTransformer ct = CoordinateTransformer.builder().
                withSourceCrs(model.getProjectSettings().getCrs()).
                withDefaultTarget().
                build())
        {
            final List<BasinElement> elements = model.getElements().getAll();
            final int size = elements.size();
            final AtomicInteger sequence = new AtomicInteger();
            for (final BasinElement element : elements)
            {
                final Geometry geometry = element.getGeometry();
                if (null != geometry)
                {
                    final Point p = ct.transform(geometry.getCentroid());
                    final double x = p.getX();
                    final double y = p.getY();
                    element.centroidX().set(x);
                    element.centroidY().set(y);
                    // Only elements with geometry advance the count, but it is divided by the full
                    // list size. For example, the third such element of eight gives 3/8 = 0.375,
                    // which truncates to 37.
                    int seq = (int) (((float) sequence.incrementAndGet() / (float) size) * 100.0f);
                    changeSupport.firePropertyChange("progress", null, seq);
                }
            }
        }
    }

    public void addProgressListener(final PropertyChangeListener listener)
    {
        changeSupport.addPropertyChangeListener(listener);
    }

}
