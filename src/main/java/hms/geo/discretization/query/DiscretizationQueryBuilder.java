package hms.geo.discretization.query;

/**
 * Names what a {@link DiscretizationQuery} reads.
 */
public class DiscretizationQueryBuilder
{
    String element;
    String layer;
    String path;

    /** @param element the subbasin's name @return this builder */
    public DiscretizationQueryBuilder forElement(String element)
    {
        this.element = element;
        return this;
    }

    /** @param layer the layer of the cells @return this builder */
    public DiscretizationQueryBuilder forLayer(String layer)
    {
        this.layer = layer;
        return this;
    }

    /** @param path the geometry file of the basin model @return this builder */
    public DiscretizationQueryBuilder inFile(String path)
    {
        this.path = path;
        return this;
    }

    /**
     * Reads the cells.
     *
     * @return the query's result
     * @throws IllegalStateException when the file can't be read
     */
    public DiscretizationQuery build()
    {
        return new DiscretizationQuery(this);
    }
}
