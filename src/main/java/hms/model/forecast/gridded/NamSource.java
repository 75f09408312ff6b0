/*
 * Describes the NAM gridded source. Its dataset and query URLs are read from message keys and
 * resolved by UrlResolver. Precipitation maps to a 3-hour accumulated surface field and
 * temperature to a height-above-ground field. It reports itself as a forecast source and has a
 * fixed longitude and latitude box as its extent.
 */
package hms.model.forecast.gridded;

import hms.Messages;
import hms.util.UrlResolver;

import org.locationtech.jts.geom.Envelope;

public class NamSource implements GriddedSource {

    /**
     * Envelope takes x1, x2, y1, y2, so this spans longitude -152.986 to -49.309 and latitude
     * 12.124 to 61.352, a wider box than HRRR and RTMA use.
     */
    private static final Envelope extent = new Envelope(
            -152.986, -49.309, 12.124, 61.352
    );

    private NamSource() {}

    public static NamSource create() {
        return new NamSource();
    }

    @Override
    public String getDatasetUrl() {
        String url = Messages.get("NAM_dataset_URL");
        return new UrlResolver(url).resolve();
    }

    @Override
    public String getQueryUrl() {
        String url = Messages.get("NAM_query_URL");
        return new UrlResolver(url).resolve();
    }

    @Override
    public String getVariableName(ForecastVariable variable) {
        return switch (variable) {
            case PRECIPITATION -> "Total_precipitation_surface_3_Hour_Accumulation";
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
        // The importer names the downloaded file after this text, so NAM data goes to NAM.nc.
        return "NAM";
    }
}
