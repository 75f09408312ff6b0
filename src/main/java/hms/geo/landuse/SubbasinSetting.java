package hms.geo.landuse;

/**
 * The values a land-use analysis found for one subbasin, as text.
 */
public interface SubbasinSetting
{
    /** @return the subbasin's name */
    String getName();

    /** @return the first value */
    String getPrimary();

    /** @return the second value */
    String getSecondary();

    /** @return the third value */
    String getTertiary();
}
