/*
 * Describes the RTMA gridded source. Its URLs are read from message keys and resolved by
 * UrlResolver, and its variable names point at a 1-hour accumulated precipitation field and an
 * analysis temperature field. It is the one source here that reports itself as not a forecast,
 * which changes how the importer treats its download start and the forecast date.
 */
package hms.model.forecast.gridded;

import hms.Messages;
import hms.util.UrlResolver;

import org.locationtech.jts.geom.Envelope;

public class RtmaSource implements GriddedSource {

    private static final Envelope extent = new Envelope(
            -130.123, -60.866, 20.179, 52.818
    );

    private RtmaSource() {}

    public static RtmaSource create() {
        return new RtmaSource();
    }

    @Override
    public String getDatasetUrl() {
        String url = Messages.get("RTMA_dataset_URL");
        // Carriage returns and line feeds are stripped from the resolved dataset URL; the query
        // URL is returned exactly as resolved.
        return new UrlResolver(url).resolve().replace("\n", "").replace("\r", "");
    }

    @Override
    public String getQueryUrl() {
        String url = Messages.get("RTMA_query_URL");
        return new UrlResolver(url).resolve();
    }

    @Override
    public String getVariableName(ForecastVariable variable) {
        return switch (variable) {
            case PRECIPITATION -> "Total_precipitation_Forecast_altitude_above_msl_1_Hour_Accumulation";
            case TEMPERATURE -> "Temperature_Analysis_height_above_ground";
            default -> throw new IllegalArgumentException("Variable not recognized");
        };
    }

    /**
     * RTMA is only analysis data, not forecast
     * @return false
     */
    @Override
    public boolean isForecast() {
        // In the importer, false makes the download start no earlier than lookbackDays before now,
        // and keeps this source from setting the forecast date.
        return false;
    }

    @Override
    public Envelope getExtent() {
        return extent;
    }

    @Override
    public String toString() {
        // The importer names the downloaded file after this text, so RTMA data goes to RTMA.nc.
        return "RTMA";
    }
}
