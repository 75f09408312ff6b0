/*
 * Describes the HRRR gridded source. Its dataset and query URLs are read from message keys and
 * resolved by UrlResolver. Precipitation maps to a 1-hour accumulated surface field and
 * temperature to a height-above-ground field. It reports itself as a forecast source and has a
 * fixed longitude and latitude box as its extent.
 */
package hms.model.forecast.gridded;

import hms.Messages;
import hms.util.UrlResolver;

import org.locationtech.jts.geom.Envelope;

public class HrrrSource implements GriddedSource {

    /**
     * Envelope takes x1, x2, y1, y2, so this spans longitude -130.123 to -60.866 and latitude
     * 20.179 to 52.818, the same box RtmaSource uses.
     */
    private static final Envelope extent = new Envelope(
            -130.123, -60.866, 20.179, 52.818
    );

    private HrrrSource() {}

    public static HrrrSource create() {
        return new HrrrSource();
    }

    @Override
    public String getDatasetUrl() {
        String url = Messages.get("HRRR_dataset_URL");
        return new UrlResolver(url).resolve();
    }

    @Override
    public String getQueryUrl() {
        String url = Messages.get("HRRR_query_URL");
        return new UrlResolver(url).resolve();
    }

    @Override
    public String getVariableName(ForecastVariable variable) {
        return switch (variable) {
            case PRECIPITATION -> "Total_precipitation_surface_1_Hour_Accumulation";
            case TEMPERATURE -> "Temperature_height_above_ground";
            default -> throw new IllegalArgumentException("Variable not recognized");
        };
    }

    @Override
    public boolean isForecast() {
        return true;
    }

    @Override
    public Envelope getExtent() {
        return extent;
    }

    @Override
    public String toString() {
        // The importer names the downloaded file after this text, so HRRR data goes to HRRR.nc.
        return "HRRR";
    }
}
