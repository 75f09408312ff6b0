/*
 * A precipitation gage that reports its type as a subbasin gage; each constructor passes its
 * values on to PrecipGage.
 */
package hms.model.data;

public class SubbasinGage extends PrecipGage {

    public SubbasinGage(String aName, int aStyle, PrecipGageGroup aSourceGroup, double lat, double lon, double elev, double area) {
        super(aName, aStyle, aSourceGroup, lat, lon, elev, area);
    }

    public SubbasinGage(String anID, int aDataNumber, PrecipGageGroup aSourceGroup) {

        // Latitude, longitude, elevation and area all start at zero.
        this(anID, aDataNumber, aSourceGroup, 0.0, 0.0, 0.0, 0.0);
    }

    public SubbasinGage(SubbasinGage gage,
            PrecipGageGroup aSourceGroup) {
        super(gage, aSourceGroup);
    }

    /**
     * Returns element type (subbasin).
     *
     * @return element type.
     */
    @Override
    public PrecipGageType getGageType() {
        return PrecipGageType.SUBBASIN;
    }
}
