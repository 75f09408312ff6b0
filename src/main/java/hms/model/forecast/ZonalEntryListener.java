/*
 * Callbacks raised when zonal optimization entries are removed or changed.
 */
package hms.model.forecast;

interface ZonalEntryListener {
    void onRemoved();

    void onUpdated();
}
