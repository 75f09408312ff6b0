package hms.results.cache;

import hms.model.data.SeriesType;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts each SeriesType into one of three requirement levels. Two fixed lists are built once when
 * the class is initialized. classify checks the absolute minimum list first, then the conditional
 * list, and returns OPTIONAL for any type found in neither, including null. isConditionalMinimum
 * asks the conditional list alone.
 */
public enum TimeSeriesRequirement {
  MINIMUM, CONDITIONAL ,OPTIONAL;
  /**
   * The static lists are filled after the enum constants exist, and classify reads them only once
   * class initialization has finished.
   */
  private static final List<SeriesType> absoluteMinimumTimeSeries = absoluteMinimumSeries();
  private static final List<SeriesType> conditionalMinimumTimeSeries= conditionalMinimumSeries();

  public static TimeSeriesRequirement classify(SeriesType type) {
    // The minimum list is checked first, so a type listed in both lists would come out as MINIMUM.
    // The lists are searched one entry at a time.
    if (absoluteMinimumTimeSeries.contains(type)) {
      return MINIMUM;
    } else if (conditionalMinimumTimeSeries.contains(type)) {
      return CONDITIONAL;
    }
    return OPTIONAL;
  }

  /**
   * Lists precipitation, temperature, humidity, wind, pressure, radiation, cloud cover, potential
   * evapotranspiration, flows and sediment types. Repeated entries do not change the result of
   * contains.
   */
  private static List<SeriesType> absoluteMinimumSeries() {
    List<SeriesType> temp = new ArrayList<SeriesType>();

    temp.add(SeriesType.INCREMENTAL_PRECIP);

    temp.add(SeriesType.AIR_TEMPERATURE);
    temp.add(SeriesType.DAILY_AVERAGE_TEMPERATURE);
    temp.add(SeriesType.DAILY_MINIMUM_TEMPERATURE);
    temp.add(SeriesType.DAILY_MAXIMUM_TEMPERATURE);
    temp.add(SeriesType.DEW_POINT_TEMPERATURE);
    temp.add(SeriesType.HUMIDITY);
    temp.add(SeriesType.WIND_SPEED);
    temp.add(SeriesType.AIR_PRESSURE);

    temp.add(SeriesType.NET_RADIATION);
    temp.add(SeriesType.LONG_WAVE_RADIATION);
    temp.add(SeriesType.SHORT_WAVE_RADIATION);
    temp.add(SeriesType.CLOUD_COVER);

    temp.add(SeriesType.POTENTIAL_ET);

    temp.add(SeriesType.COMBINED_INFLOW);
    temp.add(SeriesType.OUTFLOW);
    temp.add(SeriesType.DIVERTED_FLOW);
    temp.add(SeriesType.AUXILIARY_FLOW);
    temp.add(SeriesType.INCREMENTAL_PRECIP);
    temp.add(SeriesType.DIVERTED_SEDIMENT);
    temp.add(SeriesType.DIVERTED_SEDIMENT);
    temp.add(SeriesType.OBSERVED_SEDIMENT);

    temp.add(SeriesType.LOCAL_FLOW);
    temp.add(SeriesType.COMBINED_UNREGULATED_INFLOW);

    temp.add(SeriesType.UNREGULATED_DIVERTED_FLOW);
    temp.add(SeriesType.UNREGULATED_OUTFLOW);

    return temp;
  }

  /**
   * Lists the stage, snow-water-equivalent, reservoir elevation and observed-data types.
   */
  private static List<SeriesType> conditionalMinimumSeries() {
    List<SeriesType> temp = new ArrayList<SeriesType>();
    temp.add(SeriesType.STAGE);
    temp.add(SeriesType.SWE);
    temp.add(SeriesType.RESERVOIR_ELEVATION);
    temp.add(SeriesType.OBSERVED_FLOW);
    temp.add(SeriesType.OBSERVED_INFLOW);
    temp.add(SeriesType.OBSERVED_RESERVOIR_ELEVATION);
    temp.add(SeriesType.OBSERVED_STORAGE);
    temp.add(SeriesType.OBSERVED_STAGE);
    temp.add(SeriesType.OBSERVED_SWE);
    return temp;
  }

  /**
   * This is true for exactly the types for which classify returns CONDITIONAL, because no type
   * appears in both lists.
   */
  public static boolean isConditionalMinimum(SeriesType type) {
    return conditionalMinimumTimeSeries.contains(type);
  }
}
