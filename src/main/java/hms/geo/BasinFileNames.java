package hms.geo;

import hec.heclib.util.HecDouble;

import hms.fileio.FeatureSet;
import hms.fileio.FeatureSource;
import hms.fileio.SpatialFeature;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.geo.crs.CrsUtils;
import hms.geo.transform.CoordinateTransformer;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.project.ElementType;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.measure.quantity.Area;
import javax.measure.quantity.Length;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Where a basin model keeps the geometry of its elements: one file beside the model's file, of the
 * same name with the suffix {@code .sqlite}, holding the layers "subbasin2d", "reach2d", "outlet"
 * and the layers computed from them. Also brings the elements of a delineation into the model.
 */
public final class BasinFileNames
{
    private BasinFileNames()
    {
    }

    /**
     * @param model a basin model
     * @return its geometry file
     */
    public static Path forModel(BasinModel model)
    {
        return geometryFile(model.getFileName());
    }

    /**
     * @param basin a basin model of the project
     * @return its geometry file
     */
    public static Path forBasin(BasinProxy basin)
    {
        return geometryFile(basin.readFileName());
    }

    /** The geometry file beside a model file of the project. */
    private static Path geometryFile(String modelFile)
    {
        Path file = Paths.get(DataPaths.projectDirectory()).resolve(modelFile == null ? "" : modelFile);
        String name = file.getFileName() == null ? "" : file.getFileName().toString().replaceFirst("\\.[^.]*$", "");
        return file.resolveSibling(name + ".sqlite");
    }

    /** @param model a basin model @return its geometry file, as {@link #forModel(BasinModel)} */
    public static Path fromBasin(BasinModel model)
    {
        return forModel(model);
    }

    /** @param model a basin model @return its geometry file, as {@link #forModel(BasinModel)} */
    public static Path pathOf(BasinModel model)
    {
        return forModel(model);
    }

    /** @param model a basin model @return its geometry file, as {@link #forModel(BasinModel)} */
    public static Path directoryOf(BasinModel model)
    {
        return forModel(model);
    }

    /** @param basin a basin model @return its geometry file, as {@link #forBasin(BasinProxy)} */
    public static Path getAbsolutePath(BasinProxy basin)
    {
        return forBasin(basin);
    }

    /** @param basin a basin model @return its geometry file, as {@link #forBasin(BasinProxy)} */
    public static Path getBasinDataFile(BasinProxy basin)
    {
        return forBasin(basin);
    }

    /** @param basin a basin model @return its geometry file, as {@link #forBasin(BasinProxy)} */
    public static Path getGeometryFile(BasinProxy basin)
    {
        return forBasin(basin);
    }

    /** @param basin a basin model @return its geometry file, as {@link #forBasin(BasinProxy)} */
    public static Path getGisPath(BasinProxy basin)
    {
        return forBasin(basin);
    }

    /**
     * Takes elements out of the model's geometry layers before an edit writes their joined
     * geometry: the features of the named subbasins are removed from "subbasin2d" and those of the
     * named reaches from "reach2d". Other kinds have no layer here.
     *
     * @param model    a basin model
     * @param elements the elements, by name and kind
     */
    public static void setGroupNames(BasinModel model, List<ProjectRef> elements)
    {
        String path = forModel(model).toString();
        if (!CrsUtils.exists(path))
        {
            return;
        }
        for (ElementType type : new ElementType[] { ElementType.SUBBASIN, ElementType.REACH })
        {
            Set<String> names = new HashSet<>();
            elements.stream().filter(r -> type.equals(r.getProject())).forEach(r -> names.add(r.getName()));
            if (names.isEmpty())
            {
                continue;
            }
            String layer = type == ElementType.SUBBASIN ? "subbasin2d" : "reach2d";
            Set<Long> fids = new HashSet<>();
            try (FeatureSource source = FeatureSource.builder().setPath(path).setLayerName(layer).build())
            {
                for (SpatialFeature feature : source.readFeatures())
                {
                    if (names.contains(String.valueOf(feature.getValue("name"))))
                    {
                        fids.add((Long) feature.getValue("fid"));
                    }
                }
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e.getMessage(), e);
            }
            VectorFileWriter.builder().setPath(path).setLayerName(layer).build().deleteFeatures(fids);
        }
    }

    /**
     * Gives the elements of a model read from its file the shapes its geometry file keeps: each
     * feature of the "outlet", "reach2d" and "subbasin2d" layers goes to the element its "name"
     * field names. A model with no geometry file keeps its elements without shapes.
     *
     * @param model     the basin model
     * @param modelFile the file the model was read from
     */
    public static void readGeometries(BasinModel model, String modelFile)
    {
        String path = geometryFile(modelFile).toString();
        if (!CrsUtils.exists(path))
        {
            return;
        }
        for (String layer : new String[] { "outlet", "reach2d", "subbasin2d" })
        {
            try (FeatureSource source = FeatureSource.builder().setPath(path).setLayerName(layer).build())
            {
                for (SpatialFeature feature : source.readFeatures())
                {
                    BasinElement element = model.getElement(String.valueOf(feature.getValue("name")));
                    if (element != null)
                    {
                        element.setGeometry(feature.getGeometry());
                    }
                }
            }
            catch (Exception e)
            {
                // The model is still opened, without the shapes of this layer.
                Logger.getLogger(BasinFileNames.class.getName()).log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    /**
     * Adds the elements a delineation wrote to the model: a subbasin for each feature of the
     * subbasin layer, a reach for each feature of the "reach2d" layer and a junction for each
     * point of the "outlet" layer beside it, each connected to the element its "downstream" field
     * names. Subbasins get their area, and all elements their place on the map and their
     * longitude and latitude. The layers are then copied into the model's geometry file.
     *
     * @param basin  the basin model
     * @param source the subbasin layer of the delineation
     * @param params options of the delineation; none is read here
     * @return the number of elements added
     */
    public static int importElements(BasinProxy basin, DataSource source, Map<String, Object> params)
    {
        BasinModel model = basin.acquire();
        try
        {
            String folder = model.getFiles().getDirectory();
            String wkt = model.getNodeSource().getSpatialReference();
            List<SpatialFeature> subbasins = readLayer(source.GetLayer(0));
            List<SpatialFeature> reaches = readFile(Paths.get(folder, "reach2d.shp").toString());
            List<SpatialFeature> outlets = readFile(Paths.get(folder, "outlet.shp").toString());

            Map<String, BasinElement> created = new HashMap<>();
            Map<BasinElement, String> downstream = new HashMap<>();
            List<SpatialFeature> outletShapes = new ArrayList<>();
            List<SpatialFeature> reachShapes = new ArrayList<>();
            List<SpatialFeature> subbasinShapes = new ArrayList<>();
            try (CoordinateTransformer geographic = CoordinateTransformer.builder().source(wkt).toGeographic().build())
            {
                for (SpatialFeature outlet : outlets)
                {
                    BasinElement junction = add(model, outlet, ElementType.JUNCTION, created, downstream);
                    outletShapes.add(renamed(outlet, junction.getName()));
                    Coordinate c = outlet.getGeometry().getCoordinate();
                    junction.getPosition().setCanvasPosition(c.getX(), c.getY());
                    locate(junction, outlet.getGeometry().getCentroid(), geographic);
                }
                for (SpatialFeature reach : reaches)
                {
                    BasinElement element = add(model, reach, ElementType.REACH, created, downstream);
                    reachShapes.add(renamed(reach, element.getName()));
                    Coordinate[] line = reach.getGeometry().getCoordinates();
                    element.getPosition().setCanvasPosition(line[line.length - 1].getX(), line[line.length - 1].getY());
                    element.getPosition().setFromCanvasPosition(line[0].getX(), line[0].getY());
                    locate(element, reach.getGeometry().getCentroid(), geographic);
                }
                for (SpatialFeature subbasin : subbasins)
                {
                    BasinElement element = add(model, subbasin, ElementType.SUBBASIN, created, downstream);
                    subbasinShapes.add(renamed(subbasin, element.getName()));
                    Point centroid = subbasin.getGeometry().getCentroid();
                    element.getPosition().setCanvasPosition(centroid.getX(), centroid.getY());
                    element.setArea(new HecDouble(area(subbasin.getGeometry(), wkt, model.getUnitSystem())));
                    locate(element, centroid, geographic);
                }
            }
            downstream.forEach((element, name) -> {
                BasinElement target = created.get(name);
                if (target != null)
                {
                    element.setDownstream(target, true);
                }
            });

            String geometryFile = forModel(model).toString();
            write(geometryFile, "outlet", outletShapes, wkt);
            write(geometryFile, "reach2d", reachShapes, wkt);
            write(geometryFile, "subbasin2d", subbasinShapes, wkt);
            return created.size();
        }
        finally
        {
            basin.release();
        }
    }

    /**
     * Adds one element for a feature, under the feature's name or, when the model has an
     * element of that name already, under a new one.
     */
    private static BasinElement add(BasinModel model, SpatialFeature feature, ElementType type,
            Map<String, BasinElement> created, Map<BasinElement, String> downstream)
    {
        String name = String.valueOf(feature.getValue("name"));
        BasinElement element = model.getElement(name) == null
                ? model.createElement(name, type)
                : model.createElement(type);
        element.setGeometry(feature.getGeometry());
        created.put(name, element);
        Object next = feature.getValue("downstream");
        if (next != null && !next.toString().isEmpty())
        {
            downstream.put(element, next.toString());
        }
        return element;
    }

    /** A feature's geometry under the name of the element made for it. */
    private static SpatialFeature renamed(SpatialFeature feature, String name)
    {
        return SpatialFeature.builder()
                .setGeometry(feature.getGeometry())
                .setAttributes(List.of(StringAttribute.of("name", name)))
                .build();
    }

    /** Sets an element's longitude and latitude from a point in the basin's system. */
    private static void locate(BasinElement element, Point point, CoordinateTransformer geographic)
    {
        double[] lonLat = geographic.transform(point.getX(), point.getY());
        element.getLongitude().setValue(lonLat[0]);
        element.getLatitude().setValue(lonLat[1]);
    }

    /** The area of a polygon in square kilometres (unit system 2) or square miles. */
    private static double area(Geometry polygon, String wkt, int unitSystem)
    {
        Unit<Length> unit = CrsUtils.unitOf(wkt);
        Unit<Area> squared = (unit == null ? Units.METRE : unit).multiply(unit == null ? Units.METRE : unit).asType(Area.class);
        Unit<Area> target = unitSystem == 2
                ? MetricPrefix.KILO(Units.METRE).multiply(MetricPrefix.KILO(Units.METRE)).asType(Area.class)
                : USCustomary.MILE.multiply(USCustomary.MILE).asType(Area.class);
        return squared.getConverterTo(target).convert(polygon.getArea());
    }

    /** The features of an open layer: their geometry and their "name" and "downstream" fields. */
    private static List<SpatialFeature> readLayer(Layer layer)
    {
        List<SpatialFeature> features = new ArrayList<>();
        Feature feature = layer.GetNextFeature();
        while (feature != null)
        {
            features.add(SpatialFeature.builder()
                    .setGeometry(GeometryUtil.fromOgr(feature.GetGeometryRef()))
                    .setAttributes(List.of(
                            StringAttribute.of("name", feature.GetFieldAsString("name")),
                            StringAttribute.of("downstream", feature.GetFieldAsString("downstream"))))
                    .build());
            feature = layer.GetNextFeature();
        }
        return features;
    }

    /** The features of a layer file, none when there is no such file. */
    private static List<SpatialFeature> readFile(String path)
    {
        if (!CrsUtils.exists(path))
        {
            return List.of();
        }
        try (FeatureSource source = FeatureSource.builder().setPath(path).build())
        {
            return source.readFeatures();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Writes features into a layer of the geometry file, keeping only their name. The layer is
     * made even without features, as a split later deletes from and adds to each of them.
     */
    private static void write(String path, String layer, List<SpatialFeature> features, String wkt)
    {
        List<SpatialFeature> named = new ArrayList<>();
        for (SpatialFeature feature : features)
        {
            named.add(SpatialFeature.builder()
                    .setGeometry(feature.getGeometry())
                    .setAttributes(List.of(StringAttribute.of("name", String.valueOf(feature.getValue("name")))))
                    .build());
        }
        VectorFileWriter.builder().setPath(path).setLayerName(layer).build().write(FeatureSet.of(named, wkt));
    }
}
