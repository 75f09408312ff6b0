package hms.geo.discretization;

import hms.fileio.StringAttribute;

import java.util.List;

import org.locationtech.jts.geom.Geometry;

/**
 * One cell of a subbasin's discretization, as its layer holds it: its outline and its fields.
 */
public class DiscretizationElement
{
    private final Geometry geometry;
    private final List<StringAttribute> attributes;

    /**
     * @param geometry   the cell's outline
     * @param attributes its fields, as text
     */
    public DiscretizationElement(Geometry geometry, List<StringAttribute> attributes)
    {
        this.geometry = geometry;
        this.attributes = attributes;
    }

    /** @return the cell's outline */
    public Geometry getGeometry()
    {
        return geometry;
    }

    /** @return the cell's fields, as text */
    public List<StringAttribute> getAttributes()
    {
        return attributes;
    }
}
