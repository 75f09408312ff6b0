package hms.geo.data.catalog;

/** Shell, being written. */
public class CatalogRegistry {
}
