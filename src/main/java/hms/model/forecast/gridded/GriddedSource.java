package hms.model.forecast.gridded;

import org.locationtech.jts.geom.Envelope;

/**
 * A server dataset of gridded weather that a forecast can be imported from: where its description
 * and its subset service are, what it calls each variable, whether it forecasts or only analyses,
 * and the area it covers.
 */
public interface GriddedSource {

    /**
     * @return the address of the dataset's description, which tells the times it holds
     */
    String getDatasetUrl();

    /**
     * @return the address of the dataset's subset service, which answers a query with a NetCDF
     *     file
     */
    String getQueryUrl();

    /**
     * @param variable a variable of the forecast
     * @return the name the dataset gives the variable
     */
    String getVariableName(ForecastVariable variable);

    /**
     * @return true for a forecast, false for a dataset of analyses only
     */
    boolean isForecast();

    /**
     * @return the longitude and latitude bounds the dataset covers
     */
    Envelope getExtent();
}
