/*
 * Describes the GFS gridded source. Its dataset and query URLs are read from message keys and
 * passed through UrlResolver, and each ForecastVariable maps to a field name in the dataset. It
 * reports itself as a forecast source and has a fixed whole-globe extent.
 */
package hms.model.forecast.gridded;

import hms.Messages;
import hms.util.UrlResolver;

import org.locationtech.jts.geom.Envelope;

public class GfsSource implements GriddedSource {

    /**
     * Covers the full longitude range -180 to 180 and the full latitude range -90 to 90.
     */
    private static final Envelope extent = new Envelope(-180, 180, -90, 90);

    private GfsSource() {}

    public static GfsSource create() {
        return new GfsSource();
    }

    @Override
    public String getDatasetUrl() {
        String url = Messages.get("GFS_dataset_URL");
        return new UrlResolver(url).resolve();
    }

    @Override
    public String getQueryUrl() {
        String url = Messages.get("GFS_query_URL");
        return new UrlResolver(url).resolve();
    }

    @Override
    public String getVariableName(ForecastVariable variable) {
        return switch (variable) {
            case PRECIPITATION -> "Precipitation_rate_surface";
            case TEMPERATURE -> "Temperature_surface";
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
        // The importer uses this text as the download file name, so GFS data is written to GFS.nc
        // in the output directory.
        return "GFS";
    }
}
