package hms.geo.data.catalog;

import java.util.Locale;
import java.util.Set;

/**
 * Finds the catalog of a source file for a group and some elements.
 */
public class CatalogLookup
{
    private final String source;
    private String group;
    private Set<String> ids = Set.of();

    CatalogLookup(String source)
    {
        this.source = source;
    }

    /** @param group the group of the records, such as "discretization" @return this look-up */
    public CatalogLookup group(String group)
    {
        this.group = group;
        return this;
    }

    /** @param ids the elements whose records are meant @return this look-up */
    public CatalogLookup ids(Set<String> ids)
    {
        this.ids = ids;
        return this;
    }

    /**
     * @return a {@link DssCatalog} when the source is a record file (.dss); null for any other
     *     source, whose features the vector readers list
     */
    public DssCatalog build()
    {
        return source != null && source.toLowerCase(Locale.ROOT).endsWith(".dss") ? new DssCatalog(source, group, ids) : null;
    }
}
