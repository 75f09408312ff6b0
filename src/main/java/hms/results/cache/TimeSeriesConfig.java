/*
 * Holds one time-series output request: the element path, a SeriesDescriptor and an ordered set of
 * option names. Instances come from TimeSeriesConfigBuilder, or from parse, which reads a
 * comma-separated text line. write prints the request back as one indented line. Equality covers
 * all three fields.
 */
package hms.results.cache;

import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeSeriesConfig {
  private final String path;
  private final SeriesDescriptor source;
  private final Set<String> options;


  TimeSeriesConfig(TimeSeriesConfigBuilder builder) {
    this.path = builder.path;
    this.source = builder.source;
    // Keeps the builder's own set rather than a copy, so options added to the same builder after
    // build also show up here.
    this.options = builder.options;
  }

  public static TimeSeriesConfigBuilder builder() {
    return new TimeSeriesConfigBuilder();
  }

  Set<String> getOptions() {
    return options;
  }

  SeriesDescriptor getSource() {
    return this.source;
  }

  public String getPath() {
    return path;
  }
  /**
   * For example, label "outflow" and text "J1,1Hour,1Day,1Hour" give type OUTFLOW, part A "J1" and
   * options {1Hour, 1Day}, with the repeat dropped and the order kept. A label that is not a
   * SeriesType name throws IllegalArgumentException. Text with no comma gives one part, so a
   * warning is logged and null is returned. parse never sets the path.
   */
  static TimeSeriesConfig parse(String elementKindLabel, String text) {
    String[] times = text.split(",");
    int N = times.length;
    TimeSeriesConfig result = null;

    if (N >= 2) {
      SeriesType type = SeriesType.valueOf(elementKindLabel.toUpperCase());
      SeriesDescriptor descriptor = SeriesDescriptor.of(type);
      if (descriptor != null) {
        descriptor.setPartA(times[0]);
      }
      Set<String> optionTemp = new LinkedHashSet<>(Arrays.asList(times).subList(1, N));
      result = TimeSeriesConfig.builder().source(descriptor).options(optionTemp).build();
    } else {
      Logger.getLogger(ElementResults.class.getName()).log(Level.WARNING, () -> "Incorrect number of parts for time series: " + text);
    }
    return result;
  }

  /**
   * Prints the type name, a colon, the descriptor's part C, a comma, then the options joined by
   * commas; source must not be null.
   */
  void write(PrintWriter out) {
    out.print("               ");
    out.print(source.getSeriesType().name());
    out.print(":");
    out.print(source.getPartC());
    out.print(",");
    out.println(String.join(",", options));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TimeSeriesConfig that = (TimeSeriesConfig) o;
    return Objects.equals(path, that.path) && Objects.equals(source, that.source) && Objects.equals(options, that.options);
  }

  @Override
  public int hashCode() {
    return Objects.hash(path, source, options);
  }
}
