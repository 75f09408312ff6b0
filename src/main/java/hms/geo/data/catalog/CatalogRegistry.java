package hms.geo.data.catalog;

/**
 * Finds the catalogs of the files that hold the cells of gridded elements.
 */
public final class CatalogRegistry
{
    private static final CatalogRegistry INSTANCE = new CatalogRegistry();

    private CatalogRegistry()
    {
    }

    /**
     * @return the registry
     */
    public static CatalogRegistry instance()
    {
        return INSTANCE;
    }

    /**
     * @param source a file holding the cells of gridded elements
     * @return a look-up of its catalog
     */
    public CatalogLookup lookup(String source)
    {
        return new CatalogLookup(source);
    }
}
