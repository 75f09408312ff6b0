package hms.geo.discretization.query;

import hms.fileio.FeatureSource;
import hms.fileio.Hdf5GeometryReader;
import hms.fileio.SpatialFeature;
import hms.fileio.StringAttribute;
import hms.geo.GeometryUtil;
import hms.geo.LayerNameMap;
import hms.geo.discretization.DiscretizationElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The cells of one subbasin's discretization, read from a layer of a geometry file: the features
 * whose name field (for the "discretization" layer, "subbasin") holds the subbasin's name; from a
 * mesh file, the cells of the subbasin's flow area.
 */
public class DiscretizationQuery
{
    private final List<DiscretizationElement> elements = new ArrayList<>();
    private final String spatialReference;

    DiscretizationQuery(DiscretizationQueryBuilder builder)
    {
        String nameField = new LayerNameMap().getOrDefault(builder.layer, "name");
        try (FeatureSource source = FeatureSource.builder().setPath(builder.path).setLayerName(builder.layer)
                .setIdField(nameField).setIds(Set.of(builder.element)).build())
        {
            spatialReference = source.getSpatialReferenceWkt();
            // A mesh file holds the cells of the named subbasin's flow area as shapes alone.
            if (source instanceof Hdf5GeometryReader)
            {
                source.getGeometryWkbMap().values().forEach(wkb -> elements.add(new DiscretizationElement(
                        GeometryUtil.fromWkb(wkb), List.of(StringAttribute.of(nameField, builder.element)))));
                return;
            }
            for (SpatialFeature feature : source.readFeatures())
            {
                if (feature.getAttribute(nameField) != null && builder.element.equals(String.valueOf(feature.getValue(nameField))))
                {
                    List<StringAttribute> attributes = new ArrayList<>();
                    feature.getAttributes().forEach(a -> attributes.add(StringAttribute.of(a.getName(), String.valueOf(a.getValue()))));
                    elements.add(new DiscretizationElement(feature.getGeometry(), attributes));
                }
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * @return a builder naming the subbasin, the layer and the file
     */
    public static DiscretizationQueryBuilder builder()
    {
        return new DiscretizationQueryBuilder();
    }

    /** @return the coordinate system of the layer */
    public String getSpatialReference()
    {
        return spatialReference;
    }

    /** @return the subbasin's cells */
    public List<DiscretizationElement> getElements()
    {
        return elements;
    }
}
