/*
 * Splits one subbasin or reach of a basin model at a chosen point, updating both the model's
 * element network and the subbasin2d and reach2d feature layers of the basin's vector file. The
 * constructor reads the flow-direction raster over the element's envelope once and builds a masked
 * flow tracer, which split and getSplitGeometries then reuse. Every use of the model sits between
 * acquire and a release in a finally block. A subbasin becomes an upstream and a downstream
 * subbasin. Then either an existing reach near the split line's outlet is cut and its parts
 * rewired, or a new reach is added along the split line. A reach becomes two parts at the vertex
 * nearest the split point, with optional junctions between pieces when the junction_insert setting
 * is true.
 */
package hms.geo;

import hec.heclib.util.HecDouble;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.grid.GridGeometry;
import hms.grid.flow.FlowTracer;
import hms.geo.grid.mask.BufferMasks;
import hms.grid.Coverage;
import hms.grid.raster.RasterFileReader;
import hms.geo.naming.JunctionIds;
import hms.geo.crs.CrsUtils;
import hms.hydrology.geometry.OutletFlowPath;
import hms.hydrology.geometry.ReachSplitter;
import hms.hydrology.geometry.SplitSubbasin;
import hms.fileio.SpatialFeature;
import hms.fileio.FeatureSet;
import hms.fileio.FeatureSource;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.model.ModelElement;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.project.ElementType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.measure.UnitConverter;
import javax.measure.quantity.Area;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Each instance is bound to one element and one split point; only the constructor reads the
 * raster, so split and getSplitGeometries work from the tracer it stored.
 */
public class BasinSplitter {

    private static final Logger LOGGER = Logger.getLogger(BasinSplitter.class.getName());
    private final BasinProxy basin;
    private final String elementName;
    private final ElementType elementType;
    /**
     * Point chosen for the split; the reach branch of split snaps it to the nearest vertex, while
     * getSplitGeometries passes it on unchanged.
     */
    private final Coordinate splitPoint;
    /**
     * NaN selects a search radius of half a flow-direction cell width in split; any other value is
     * used directly, both for snapping and as the minimum reach part length.
     */
    private final double splitDistance;
    /**
     * Element geometry captured at construction; the subbasin split and both previews use it,
     * while the reach branch of split reads the element's geometry again.
     */
    private Geometry geometry;
    /**
     * Flow tracer over the element's envelope, masked by a buffer around the geometry; every
     * splitter below receives it as its flow direction.
     */
    private FlowTracer parameters;

    /**
     * Reads flow directions only inside the element's bounding envelope and builds a byte mask
     * buffered around the geometry in the model's spatial reference. The grid bytes, the mask and
     * the tracer are all built on the same coverage returned for that envelope. The proxy is
     * released in finally whether construction succeeds or fails.
     */
    BasinSplitter(BasinSplitterBuilder builder) {
        this.basin = builder.basin;
        this.elementName = builder.name;
        this.elementType = builder.type;
        this.splitPoint = builder.point;
        this.splitDistance = builder.distance;
        BasinModel model = basin.acquire();
        String path = model.getFiles().getFlowDirectionPath();
        try (RasterFileReader reader = RasterFileReader.open(path)) {
            BasinElement element = model.getElement(elementName);
            this.geometry = element.getGeometry();
            Envelope envelope = geometry.getEnvelopeInternal();
            byte[] flowDirs = reader.readGrid(envelope);
            GridGeometry coverage = reader.coverageQuery().forEnvelope(envelope);
            byte[] bufferMask = BufferMasks.builder()
                    .geometry(geometry)
                    .spatialRef(model.getSettings().getSpatialRef())
                    .coverage(coverage)
                    .build()
                    .toBytes();
            Coverage coverageBuilder = Coverage.builder()
                    .coverage(coverage)
                    .mask(bufferMask)
                    .build();
            this.parameters = FlowTracer.builder()
                    .coverage(coverage)
                    .flowDirs(flowDirs)
                    .mask(coverageBuilder)
                    .build();
        } catch (IOException ex) {
            // An IOException here is logged and rethrown unchecked, so no half-built splitter is returned.
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            throw new UncheckedIOException(ex);
        } finally {
            basin.release();
        }
    }

    public static BasinSplitterBuilder builder() {
        return new BasinSplitterBuilder();
    }

    /**
     * All work runs between acquire and the release in finally, so an exception anywhere still
     * releases the proxy. Throws IOException when a feature layer cannot be read, and
     * IllegalStateException when a reach has no vertex within the search radius. Element types
     * other than subbasin and reach change nothing.
     */
    public void split() throws IOException {
        BasinModel model = basin.acquire();
        try {
        // Path of the vector file whose subbasin2d and reach2d layers are read, pruned and
        // appended to below.
        String path = BasinFileNames.fromBasin(model).toString();
        String spatialRef = model.getSettings().getSpatialRef();
        double searchRadius;
        // Example: a cell width of 30 with distance NaN gives a radius of 15; a distance of 50
        // gives 50.
        if (Double.isNaN(splitDistance)) {
            searchRadius = parameters.grid().getCellWidth() / 2.0;
        } else {
            searchRadius = splitDistance;
        }
        // Junction insertion is off unless the setting exists; when present it is cast to boolean,
        // so it must hold a Boolean value.
        boolean junctionInsert = model.getSettings().hasProperty("junction_insert") ? (boolean) model.getSettings().getProperty("junction_insert") : false;

            BasinElement element = model.getElement(elementName);

            if (this.elementType.equals(ElementType.SUBBASIN)) {

                // Split subbasin
                SplitSubbasin subbasinSplit = SplitSubbasin.builder()
                        .setSubbasin(geometry)
                        .setFlowDirection(parameters)
                        .setSplitPoint(splitPoint)
                        .build();

                // Delete parent subbasin and create 2 sub subbasins
                List<SpatialFeature> subbasins = new ArrayList<>();
                try (FeatureSource source = FeatureSource.builder().setPath(path).setLayerName("subbasin2d").build()) {
                    subbasins.addAll(source.readFeatures());
                } catch (Exception ex) {
                    // Any failure while opening or reading the layer is rethrown as an IOException
                    // carrying the formatted message with the file path.
                    throw new IOException(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, new Object[] {path}), ex);
                }
                // Only the first feature named after the split subbasin is marked for deletion; if
                // none matches, the set stays empty.
                Set<Long> fids = new HashSet<>();
                subbasins.stream()
                         .filter(s -> s.getValue("name").equals(elementName))
                         .findFirst()
                         .ifPresent(s -> fids.add((Long) s.getValue("fid")));
                VectorFileWriter writer = VectorFileWriter.builder().setPath(path).setLayerName("subbasin2d").build();
                writer.deleteFeatures(fids);
                // The list is reused for output, so only the two new subbasins are written; the
                // old features were read only to find the fid.
                subbasins = new ArrayList<>();

                // Upstream subbasin
                Geometry upSubbasin = subbasinSplit.getUpstream();
                String upName = model.generateName(ElementType.SUBBASIN, "Subbasin-");
                // The copy starts from the parent subbasin and then gets its own name, area and
                // canvas position.
                BasinElement upstream = model.copyElement(element);
                upstream.setName(upName);
                // Area units are the square of the spatial reference's linear unit. Example: with
                // metres, a piece of 5,000,000 square metres is stored as 5 in a metric model;
                // unit systems other than 1 and 2 keep the area copied from the parent.
                Unit linearUnit = CrsUtils.unitOf(spatialRef);
                Unit areaUnit = linearUnit.multiply(linearUnit).asType(Area.class);
                // Unit system 2 is metric, 1 is US customary
                if (model.getUnitSystem() == 2) {
                    UnitConverter areaConverter = areaUnit.getConverterTo(MetricPrefix.KILO(Units.METRE).multiply(MetricPrefix.KILO(Units.METRE)).asType(Area.class));
                    upstream.setArea(new HecDouble(areaConverter.convert(upSubbasin.getArea())));
                } else if (model.getUnitSystem() == 1) {
                    UnitConverter areaConverter = areaUnit.getConverterTo(USCustomary.MILE.multiply(USCustomary.MILE).asType(Area.class));
                    upstream.setArea(new HecDouble(areaConverter.convert(upSubbasin.getArea())));
                }
                // The subbasin's canvas position is the centroid of its new polygon.
                Point centroid = upSubbasin.getCentroid();
                upstream.getPosition().setCanvasPosition(centroid.getX(), centroid.getY());
                subbasins.add(SpatialFeature.builder()
                        .geometry(upSubbasin)
                        .attribute(StringAttribute.of("name", upName))
                        .build());

                // Downstream subbasin
                Geometry downSubbasin = subbasinSplit.getDownstream();
                String downName = model.generateName(ElementType.SUBBASIN, "Subbasin-");
                BasinElement downstream = model.copyElement(element);
                downstream.setName(downName);
                if (model.getUnitSystem() == 2) {
                    UnitConverter areaConverter = areaUnit.getConverterTo(MetricPrefix.KILO(Units.METRE).multiply(MetricPrefix.KILO(Units.METRE)).asType(Area.class));
                    downstream.setArea(new HecDouble(areaConverter.convert(downSubbasin.getArea())));
                } else if (model.getUnitSystem() == 1) {
                    UnitConverter areaConverter = areaUnit.getConverterTo(USCustomary.MILE.multiply(USCustomary.MILE).asType(Area.class));
                    downstream.setArea(new HecDouble(areaConverter.convert(downSubbasin.getArea())));
                }
                // Only the downstream subbasin inherits the parent's outflow; the upstream
                // subbasin is wired further down to a reach or junction.
                downstream.connectTo(element.getOutflow(), true);
                centroid = downSubbasin.getCentroid();
                downstream.getPosition().setCanvasPosition(centroid.getX(), centroid.getY());

                subbasins.add(SpatialFeature.builder()
                        .geometry(downSubbasin)
                        .attribute(StringAttribute.of("name", downName))
                        .build());

                writer.write(FeatureSet.of(subbasins, spatialRef));

                // Split any overlapping reaches
                List<SpatialFeature> reaches = new ArrayList<>();
                // Only reach features whose name matches a reach element in the model take part in
                // the outlet search.
                try (FeatureSource source = FeatureSource.builder().setPath(path).setLayerName("reach2d").build()) {
                    List<String> names = model.getElements().ofType(ElementType.REACH).stream().map(ModelElement::getName).toList();
                    reaches.addAll(source.readFeatures().stream().filter(f -> names.contains((String) f.getValue("name"))).toList());
                } catch (Exception ex) {
                    throw new IOException(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, new Object[] {path}), ex);
                }
                List<Geometry> geometries = reaches.stream().map(SpatialFeature::getGeometry).collect(Collectors.toList());
                // A non-null outlet point selects cutting an existing reach there; a null one
                // selects adding a new reach along the split line.
                OutletFlowPath outletFlow = OutletFlowPath.builder()
                        .setFlowDirection(parameters)
                        .setReaches(geometries)
                        .setOutletPath(subbasinSplit.getSplitLine())
                        .setSearchDistance(searchRadius)
                        .build();

                List<String> reachSplitted = new ArrayList<>();
                List<SpatialFeature> newReaches = new ArrayList<>();
                // The fid set is reused; clearing drops the subbasin fid so only the cut reach is
                // deleted from reach2d.
                fids.clear();
                if (outletFlow.getOutletPoint() != null) {
                    SpatialFeature outletObject = null;
                    List<SpatialFeature> outletReaches = reaches.stream()
                            .filter(f -> f.getGeometry().intersects(outletFlow.getOutletPoint().buffer(1)))
                            .collect(Collectors.toList());
                    int numberReaches = outletReaches.size();
                    if (numberReaches > 1) {
                        List<String> names = outletReaches.stream().map(f -> (String) f.getValue("name")).collect(Collectors.toList());
                        List<String> elementNames = model.getElements().all().stream().map(ModelElement::getName).collect(Collectors.toList());
                        names.sort(Comparator.comparingInt(elementNames::indexOf));
                        // With several candidates, the last one in reach-layer order is the one
                        // cut.
                        outletObject = outletReaches.get(numberReaches - 1);
                    } else if (numberReaches == 1) {
                        outletObject = outletReaches.get(0);
                    }

                    if (outletObject != null) {
                        // Split the reach
                        ReachSplitter reachSplitter = ReachSplitter.builder()
                                .setFlowDirection(parameters)
                                .setReach(outletObject.getGeometry())
                                .setSplitCoordinate(outletFlow.getOutletPoint().getCoordinate())
                                .setMinLength(searchRadius)
                                .build();

                        // The original reach is marked for deletion, and its name goes into the
                        // change notification.
                        fids.add((Long) outletObject.getValue("fid"));
                        String name = (String) outletObject.getValue("name");
                        reachSplitted.add(name);
                        BasinElement reachObject = model.getElement(name);

                        // Slot 0 holds the upstream part, slot 1 the downstream part and slot 2
                        // the new reach along the flow path; the connection cases below are chosen
                        // by which slots are filled.
                        BasinElement[] reach = new BasinElement[3];

                        Geometry upstreamReach = reachSplitter.getUpstreamPart();
                        if (upstreamReach != null) {
                            String newName = model.generateName(ElementType.REACH, "Reach-");
                            BasinElement upstreamReachObject = model.copyElement(reachObject);
                            reach[0] = upstreamReachObject;
                            upstreamReachObject.setName(newName);
                            // Reversing puts the part's last vertex first, so the canvas position
                            // is its last vertex and the from-position its first; every new reach
                            // here uses the same pattern.
                            Coordinate[] pointArray = upstreamReach.reverse().getCoordinates();
                            upstreamReachObject.getPosition().setCanvasPosition(pointArray[0].getX(), pointArray[0].getY());
                            upstreamReachObject.getPosition().setFromCanvasPosition(pointArray[pointArray.length - 1].getX(), pointArray[pointArray.length - 1].getY());
                            // Every element that flowed into the original reach now flows into the
                            // upstream part.
                            reachObject.getInflows().forEach(r -> {
                                r.setOutflowNumber(r.getOutflowNumber());
                                r.connectTo(upstreamReachObject, true);
                            });
                            newReaches.add(SpatialFeature.builder()
                                    .geometry(upstreamReach)
                                    .attribute(StringAttribute.of("name", newName))
                                    .build());
                        }

                        Geometry downstreamReach = reachSplitter.getDownstreamPart();
                        if (downstreamReach != null) {
                            String newName = model.generateName(ElementType.REACH, "Reach-");
                            BasinElement downstreamReachObject = model.copyElement(reachObject);
                            reach[1] = downstreamReachObject;
                            downstreamReachObject.setName(newName);
                            Coordinate[] pointArray = downstreamReach.reverse().getCoordinates();
                            downstreamReachObject.getPosition().setCanvasPosition(pointArray[0].getX(), pointArray[0].getY());
                            downstreamReachObject.getPosition().setFromCanvasPosition(pointArray[pointArray.length - 1].getX(), pointArray[pointArray.length - 1].getY());
                            // The downstream part takes over the original reach's alternate
                            // outflow.
                            downstreamReachObject.connectTo(reachObject.getAlternateOutflow(), true);
                            newReaches.add(SpatialFeature.builder()
                                    .geometry(downstreamReach)
                                    .attribute(StringAttribute.of("name", newName))
                                    .build());
                        }

                        if (outletFlow.getFlowPath() != null) {
                            Geometry shortestPath = outletFlow.getFlowPath();
                            String newName = model.generateName(ElementType.REACH, "Reach-");
                            // Unlike the copies above, createElement gives this reach fresh
                            // properties rather than those of the cut reach.
                            BasinElement shortestPathObject = model.createElement(ElementType.REACH);
                            reach[2] = shortestPathObject;
                            shortestPathObject.setName(newName);
                            Coordinate[] pointArray = shortestPath.reverse().getCoordinates();
                            shortestPathObject.getPosition().setCanvasPosition(pointArray[0].getX(), pointArray[0].getY());
                            shortestPathObject.getPosition().setFromCanvasPosition(pointArray[pointArray.length - 1].getX(), pointArray[pointArray.length - 1].getY());
                            // With junction insertion, the upstream subbasin drains into a new
                            // junction at the reach's from-position, and that junction feeds the
                            // flow-path reach.
                            if (junctionInsert) {
                                BasinElement junctionObject = model.createElement(JunctionIds.next(model), ElementType.JUNCTION);
                                junctionObject.getPosition().setCanvasPosition(shortestPathObject.getPosition().getFromCanvasX(), shortestPathObject.getPosition().getFromCanvasY());
                                // Connect the upstream subbasin to the junction and the junction to the reach
                                upstream.connectTo(junctionObject, true);
                                junctionObject.connectTo(shortestPathObject, true);
                            } else {
                                upstream.connectTo(shortestPathObject, true);
                            }
                            newReaches.add(SpatialFeature.builder()
                                    .geometry(shortestPath)
                                    .attribute(StringAttribute.of("name", newName))
                                    .build());
                        }

                        // Handle connections between multiple reach parts
                        if (reach[0] != null && reach[1] != null && reach[2] != null) {
                            if (junctionInsert) {
                                BasinElement junctionObject = model.createElement(JunctionIds.next(model), ElementType.JUNCTION);
                                junctionObject.getPosition().setCanvasPosition(reach[0].getPosition().getCanvasX(), reach[0].getPosition().getCanvasY());
                                reach[0].connectTo(junctionObject, true);
                                reach[2].connectTo(junctionObject, true);
                                junctionObject.connectTo(reach[1], true);
                            } else {
                                reach[0].connectTo(reach[1], true);
                                reach[2].connectTo(reach[1], true);
                            }
                        } else if (reach[0] != null && reach[1] != null) {
                            if (junctionInsert) {
                                BasinElement junctionObject = model.createElement(JunctionIds.next(model), ElementType.JUNCTION);
                                junctionObject.getPosition().setCanvasPosition(reach[0].getPosition().getCanvasX(), reach[0].getPosition().getCanvasY());
                                reach[0].connectTo(junctionObject, true);
                                junctionObject.connectTo(reach[1], true);
                                upstream.connectTo(junctionObject, true);
                            } else {
                                reach[0].connectTo(reach[1], true);
                                upstream.connectTo(reach[1], true);
                            }
                        } else if (reach[0] != null && reach[2] != null) {
                            reach[0].connectTo(reachObject.getOutflow(), true);
                            reach[2].connectTo(reachObject.getOutflow(), true);
                        } else if (reach[0] == null && reach[1] != null && reach[2] != null) {
                            List<BasinElement> inflows = reachObject.getInflows();
                            if (inflows.size() == 1 && inflows.get(0).getElementType().equals(ElementType.JUNCTION)) {
                                BasinElement junctionObject = inflows.get(0);
                                junctionObject.setOutflowNumber(junctionObject.getOutflowNumber());
                                junctionObject.connectTo(reach[1], true);
                                reach[2].connectTo(junctionObject, true);
                            } else {
                                reachObject.getInflows().forEach(r -> {
                                    r.setOutflowNumber(r.getOutflowNumber());
                                    r.connectTo(reach[1], true);
                                });
                                reach[2].connectTo(reach[1], true);
                            }
                        }
                    }
                } else {
                    // No outlet point: a new reach follows the split line and drains to the parent
                    // subbasin's outflow, and the upstream subbasin drains into it, through a
                    // junction when insertion is on.
                    Geometry shortestPath = subbasinSplit.getSplitLine();
                    String reachName = model.generateName(ElementType.REACH, "Reach-");
                    BasinElement reach = model.createElement(ElementType.REACH);
                    reach.setName(reachName);
                    Coordinate[] pointArray = shortestPath.reverse().getCoordinates();
                    reach.getPosition().setCanvasPosition(pointArray[0].getX(), pointArray[0].getY());
                    reach.getPosition().setFromCanvasPosition(pointArray[pointArray.length - 1].getX(), pointArray[pointArray.length - 1].getY());
                    reach.connectTo(element.getOutflow(), true);
                    if (junctionInsert) {
                        BasinElement junction = model.createElement(JunctionIds.next(model), ElementType.JUNCTION);
                        junction.getPosition().setCanvasPosition(reach.getPosition().getFromCanvasX(), reach.getPosition().getFromCanvasY());
                        upstream.connectTo(junction, true);
                        junction.connectTo(reach, true);
                    } else {
                        upstream.connectTo(reach, true);
                    }
                    newReaches.add(SpatialFeature.builder()
                            .geometry(shortestPath)
                            .attribute(StringAttribute.of("name", reachName))
                            .build());
                }

                // Delete reach and write to file
                VectorFileWriter reachWriter = VectorFileWriter.builder().setPath(path).setLayerName("reach2d").build();
                // fids holds the cut reach's fid, or is empty when no reach was cut; the deletion
                // runs before the new pieces are written.
                reachWriter.deleteFeatures(fids);
                reachWriter.write(FeatureSet.of(newReaches, spatialRef));
                // Listeners get each cut reach's name plus the split subbasin's name.
                reachSplitted.add(elementName);
                model.notifyChanged(reachSplitted);
            } else if (this.elementType.equals(ElementType.REACH)) {

                Geometry geometry = element.getGeometry();
                double minDistance = Double.MAX_VALUE;
                Coordinate splitCoordinate = null;
                // Snaps the split point to the nearest vertex strictly inside the search radius;
                // points along segments between vertices are not considered. Example: a radius of
                // 15 and vertices at distances 20, 12 and 9 pick the vertex at 9; if every vertex
                // is 15 or farther, splitCoordinate stays null and the split is refused below.
                for (Coordinate c : geometry.getCoordinates()) {
                    double distance = c.distance(splitPoint);
                    if (distance < minDistance && distance < searchRadius) {
                        minDistance = distance;
                        splitCoordinate = c;
                    }
                }
                if (splitCoordinate != null) {
                    ReachSplitter reachSplitter = ReachSplitter.builder()
                            .setFlowDirection(parameters)
                            .setReach(geometry)
                            .setSplitCoordinate(splitCoordinate)
                            .setMinLength(searchRadius)
                            .build();

                    List<SpatialFeature> reaches = new ArrayList<>();
                    BasinElement[] reach = new BasinElement[2];

                    Geometry upRch = reachSplitter.getUpstreamPart();
                    if (upRch != null) {
                        String upRchName = model.generateName(ElementType.REACH, "Reach-");
                        BasinElement newRch = model.copyElement(element);
                        reach[0] = newRch;
                        newRch.setName(upRchName);
                        // Every element that flowed into the original reach now flows into the
                        // upstream part.
                        element.getInflows().forEach(r -> {
                            r.setOutflowNumber(r.getOutflowNumber());
                            r.connectTo(newRch, true);
                        });
                        Coordinate[] pointArray = upRch.reverse().getCoordinates();
                        newRch.getPosition().setCanvasPosition(pointArray[0].getX(), pointArray[0].getY());
                        newRch.getPosition().setFromCanvasPosition(pointArray[pointArray.length - 1].getX(), pointArray[pointArray.length - 1].getY());
                        reaches.add(SpatialFeature.builder()
                                .geometry(upRch)
                                .attribute(StringAttribute.of("name", upRchName))
                                .build());
                    }

                    Geometry dnRch = reachSplitter.getDownstreamPart();
                    if (dnRch != null) {
                        String dnRchName = model.generateName(ElementType.REACH, "Reach-");
                        BasinElement newRch = model.copyElement(element);
                        reach[1] = newRch;
                        newRch.setName(dnRchName);
                        // The downstream part takes over the original reach's alternate outflow.
                        newRch.connectTo(element.getAlternateOutflow(), true);
                        Coordinate[] pointArray = dnRch.reverse().getCoordinates();
                        newRch.getPosition().setCanvasPosition(pointArray[0].getX(), pointArray[0].getY());
                        newRch.getPosition().setFromCanvasPosition(pointArray[pointArray.length - 1].getX(), pointArray[pointArray.length - 1].getY());
                        reaches.add(SpatialFeature.builder()
                                .geometry(dnRch)
                                .attribute(StringAttribute.of("name", dnRchName))
                                .build());
                    }

                    // The two parts are linked only when both exist, through a junction at the
                    // upstream part's canvas position when insertion is on.
                    if (reach[0] != null && reach[1] != null) {
                        if (junctionInsert) {
                            BasinElement junctionObject = model.createElement(JunctionIds.next(model), ElementType.JUNCTION);
                            junctionObject.getPosition().setCanvasPosition(reach[0].getPosition().getCanvasX(), reach[0].getPosition().getCanvasY());
                            reach[0].connectTo(junctionObject, true);
                            junctionObject.connectTo(reach[1], true);
                        } else {
                            reach[0].connectTo(reach[1], true);
                        }
                    }

                    // Delete reach and write to file
                    Set<Long> fids = new HashSet<>();
                    // Any one feature carrying the reach's name supplies the fid to delete; an
                    // unmatched name leaves the set empty.
                    try (FeatureSource source = FeatureSource.builder().setPath(path).setLayerName("reach2d").build()) {
                        source.readFeatures()
                              .stream()
                              .filter(f -> element.getName().equals(f.getValue("name")))
                              .findAny()
                              .ifPresent(f -> fids.add((Long) f.getValue("fid")));
                    } catch (Exception ex) {
                        throw new IOException(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, new Object[] {path}), ex);
                    }
                    VectorFileWriter writer = VectorFileWriter.builder().setPath(path).setLayerName("reach2d").build();
                    writer.deleteFeatures(fids);
                    writer.write(FeatureSet.of(reaches, spatialRef));
                    // Only the original reach name is reported, not the names of the new parts.
                    model.notifyChanged(Collections.singletonList(element.getName()));
                } else {
                    throw new IllegalStateException("Split point is not on reach");
                }
            }
        } finally {
            basin.release();
        }
    }

    /**
     * Builds the same splitters as split without touching the model or files. A subbasin yields
     * upstream, downstream and split line in that order. A reach yields its upstream and
     * downstream parts as returned, using the unsnapped split point and no minimum length, so a
     * null part becomes a null entry. Any other type yields an empty list.
     */
    public List<Geometry> getSplitGeometries() {
        List<Geometry> list = new ArrayList<>();
        if (elementType.equals(ElementType.SUBBASIN)) {
            SplitSubbasin subbasinSplit = SplitSubbasin.builder()
                    .setSubbasin(geometry)
                    .setFlowDirection(parameters)
                    .setSplitPoint(splitPoint)
                    .build();
            list.add(subbasinSplit.getUpstream());
            list.add(subbasinSplit.getDownstream());
            list.add(subbasinSplit.getSplitLine());
        } else if (elementType.equals(ElementType.REACH)) {
            ReachSplitter reachSplitter = ReachSplitter.builder()
                    .setReach(geometry)
                    .setFlowDirection(parameters)
                    .setSplitCoordinate(splitPoint)
                    .build();
            list.add(reachSplitter.getUpstreamPart());
            list.add(reachSplitter.getDownstreamPart());
        }
        return list;
    }
}
