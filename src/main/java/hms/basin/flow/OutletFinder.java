/*
 * Computes outlet coordinates for basin elements, keyed by element name, from the stream and
 * flow-direction rasters named in OutletSettings. findOutlets makes three passes in a fixed order.
 * First, subbasins get an outlet traced on the rasters and reaches get their higher-valued
 * endpoint. Next, junctions, reservoirs and diversions take the lower-valued end of their linked
 * reach or a linked subbasin's outlet. Finally, each reach takes the outlet of the first linked
 * element that has one. Later passes read entries written by earlier ones, so the loop order
 * matters.
 */
package hms.basin.flow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Lineal;

import hms.grid.GridGeometry;
import hms.grid.flow.FlowTracer;
import hms.geo.grid.mask.BufferMasks;
import hms.grid.Coverage;
import hms.grid.raster.GridFileReader;
import hms.grid.raster.RasterFileReader;
import hms.model.basin.BasinElement;
import hms.model.basin.Diversion;
import hms.model.basin.Junction;
import hms.model.basin.Link;
import hms.model.basin.OutletSettings;
import hms.model.basin.ReachElement;
import hms.model.basin.ReservoirElement;
import hms.model.basin.Subbasin;

public class OutletFinder
{
    private static final Logger logger = Logger.getLogger(OutletFinder.class.getName());

    /**
     * Supplies the enabled flag, both raster paths and the buffer distance used for subbasin
     * masks.
     */
    private final OutletSettings basin;

    public OutletFinder(final OutletSettings basin)
    {
        super();
        this.basin = basin;
    }

    public Map<String, Coordinate> findOutlets(final List<BasinElement> elements)
    {
        final Map<String, Coordinate> map = new HashMap<>();
        // When outlet computation is disabled, an empty map is returned and no raster is opened.
        if (!basin.isEnabled())
            return map;

        final String streamPath = basin.getStreamRasterPath();
        final String flowDirPath = basin.getFlowDirectionPath();
        try (GridFileReader reader = GridFileReader.open(streamPath);
             RasterFileReader flowDirReader = RasterFileReader.open(flowDirPath))
        {
            final var fullCoverage = flowDirReader.getCoverage();
            // Each subbasin's search window is cut from the flow-direction raster's grid.
            for (final BasinElement element : elements)
                if (element instanceof Subbasin)
                    putOutlet(element, map, () -> findRasterOutlet(element, reader, flowDirReader, fullCoverage));
                else if (element instanceof ReachElement)
                    putOutlet(element, map, () -> startOutlet(element, reader));

            for (final BasinElement element : elements)
                if (isOutletCandidate(element))
                    putOutlet(element, map, () -> findUpstreamOutlet(element, reader, map));

            // putOutlet stores only non-null results, so a reach keeps its first-pass endpoint
            // when none of its linked elements has an entry.
            for (final BasinElement element : elements)
                if (element instanceof ReachElement)
                    putOutlet(element, map, () -> findOutletFromLinks(element, map, t -> true));
        }
        catch (Exception ex)
        {
            // A failure opening the rasters, or one thrown outside putOutlet, is logged, and the
            // map is returned with the entries made before it.
            logger.log(Level.WARNING, "Failed to open rasters for outlet computation", ex);
        }

        return map;
    }

    private static boolean isOutletCandidate(final BasinElement element)
    {
        return ((element instanceof Junction) || (element instanceof ReservoirElement) || (element instanceof Diversion));
    }

    /**
     * Stores the supplier's non-null result under the element's name, replacing any earlier entry
     * for that name. An exception is logged and leaves the map unchanged, so one failing element
     * does not stop the rest.
     */
    private void putOutlet(final BasinElement element,
                           final Map<String, Coordinate> map,
                           final Supplier<Coordinate> supplier)
    {
        try
        {
            final Coordinate coordinate = supplier.get();
            if (null != coordinate)
                map.put(element.getName(), coordinate);
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Failed to find outlet for " + element.getName(), ex);
        }
    }

    /**
     * Cuts the flow-direction grid to the element's bounding box and masks cells within the
     * configured buffer distance of the geometry. It then picks the masked cell with the highest
     * stream value and traces downstream from that cell's centre with FlowTracer over the masked
     * window. Returns null for a missing or empty geometry, or when no masked cell lies on the
     * stream raster.
     */
    private Coordinate findRasterOutlet(final BasinElement element,
                                        final GridFileReader reader,
                                        final RasterFileReader flowDirReader,
                                        final GridGeometry fullCoverage)
    {
        final var geometry = element.getGeometry();
        if ((null == geometry) || geometry.isEmpty())
            return null;

        final var bbox = geometry.getEnvelopeInternal();
        final var coverage = fullCoverage.subset(bbox);
        final var bufferMasks = BufferMasks.builder().
                withGeometry(geometry).
                withBufferDistance(basin.getBufferDistance()).
                withGrid(coverage).
                build();
        final byte[] bufferMask = bufferMasks.getMask();
        // The index counts cells of the window rather than of the stream raster, which is what
        // getCellCenter on the window expects.
        final int maxCellIndex = findMaxCell(reader, coverage, bufferMask);
        if (maxCellIndex < 0)
            return null;

        final var flowDirections = flowDirReader.readBytes(bbox);
        final var coverageMask = Coverage.builder().
                withGrid(coverage).
                withMask(bufferMask).
                build();
        final var flowTracer = FlowTracer.builder().
                withGrid(coverage).
                withFlowDirections(flowDirections).
                withCoverage(coverageMask).
                build();
        final double[] xy = coverage.getCellCenter(maxCellIndex);
        return flowTracer.downstreamPoint(xy[0], xy[1]);
    }

    /**
     * Mask index i is row i / maskCol and column i % maskCol of the window, shifted onto the
     * stream grid by the window's origin offset divided by the window's cell size. Example: an
     * offset of 500 with cells 100 wide gives startCol 5, so with 4 window columns, mask index 7
     * reads stream column 8 in row 1 + startRow. Cells off the stream raster are skipped, and the
     * first of equal maxima is kept.
     */
    private int findMaxCell(final GridFileReader reader,
                            final GridGeometry coverage,
                            final byte[] bufferMask)
    {
        final var streamCoverage = reader.getCoverage();
        final int maskCol = coverage.getColumns();
        final int streamCol = streamCoverage.getColumns();
        final int streamRow = streamCoverage.getRows();
        final int startCol = (int) Math.round((coverage.getOriginX() - streamCoverage.getOriginX()) / coverage.getCellWidth());
        final int startRow = (int) Math.round((coverage.getOriginY() - streamCoverage.getOriginY()) / coverage.getCellHeight());
        int maxIndex = -1;
        // Starting at negative infinity lets any finite value win; NaN never compares greater, so
        // NaN cells are never chosen.
        float maxValue = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < bufferMask.length; i++)
            if (bufferMask[i] == 1)
            {
                final int r = i / maskCol;
                final int c = i % maskCol;
                final int y = r + startRow;
                final int x = c + startCol;
                if ((y >= 0) && (y < streamRow) && (x >= 0) && (x < streamCol))
                {
                    final int index = y * streamCol + x;
                    final float value = reader.valueAt(index);
                    if (value > maxValue)
                    {
                        maxValue = value;
                        maxIndex = i;
                    }
                }
            }
        return maxIndex;
    }

    /**
     * Takes the first endpoint from ReachEndpoints.chooseEndpoints, which is the higher-valued one
     * when both endpoints lie on the raster.
     */
    private Coordinate startOutlet(final BasinElement element,
                                   final GridFileReader reader)
    {
        final Coordinate[] coordinates = lineEndpoints(element, reader);
        return null == coordinates ? null : coordinates[0];
    }

    /**
     * Takes the second endpoint, which is the lower-valued one when both endpoints lie on the
     * raster. When only one endpoint has data, this and startOutlet return the same vertex.
     */
    private Coordinate endOutlet(final BasinElement element,
                                 final GridFileReader reader)
    {
        final Coordinate[] coordinates = lineEndpoints(element, reader);
        return null == coordinates ? null : coordinates[1];
    }

    /**
     * Returns null for a missing, empty or non-lineal geometry, and also when neither endpoint has
     * raster data.
     */
    private Coordinate[] lineEndpoints(final BasinElement element,
                                       final GridFileReader reader)
    {
        final var geometry = element.getGeometry();
        if ((null == geometry) || geometry.isEmpty())
            return null;

        if (geometry instanceof Lineal)
            return ReachEndpoints.chooseEndpoints(geometry, reader);

        return null;
    }

    /**
     * Prefers the lower-valued end of the linked reach. Without a linked reach, or when that reach
     * yields no endpoint, it falls back to the first-pass outlet of a linked subbasin.
     */
    private Coordinate findUpstreamOutlet(final BasinElement element,
                                          final GridFileReader reader,
                                          final Map<String, Coordinate> map)
    {
        final BasinElement linkedElement = element.getLinkedElement();
        if (linkedElement instanceof ReachElement)
        {
            final Coordinate outlet = endOutlet(linkedElement, reader);
            if (null != outlet)
                return outlet;
        }

        return findOutletFromLinks(element, map, t -> t instanceof Subbasin);
    }

    /**
     * Returns the stored outlet of the first linked element, in link order, that passes the
     * predicate and already has a map entry, or null when none does.
     */
    private Coordinate findOutletFromLinks(final BasinElement element,
                                           final Map<String, Coordinate> map,
                                           final Predicate<BasinElement> predicate)
    {
        for (final Link link : element.getLinks())
        {
            final BasinElement downstream = link.getEndpoint().getElement();
            if (predicate.test(downstream))
            {
                final Coordinate coordinate = map.get(downstream.getName());
                if (null != coordinate)
                    return coordinate;
            }
        }
        return null;
    }
}
