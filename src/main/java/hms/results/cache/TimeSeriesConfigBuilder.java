package hms.results.cache;

import hms.model.data.SeriesDescriptor;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Options accumulate across options calls and collapse duplicates while keeping insertion
 * order.
 */
public class TimeSeriesConfigBuilder {
  String path;
  SeriesDescriptor source;
  final Set<String> options = new LinkedHashSet<>();

  public TimeSeriesConfigBuilder setPath(String path) {
    this.path = path;
    return this;
  }

  public TimeSeriesConfigBuilder source(SeriesDescriptor source) {
    this.source = source;
    return this;
  }

  /**
   * Same as {@link #source(SeriesDescriptor)}.
   *
   * @param descriptor the kind of series
   * @return this builder
   */
  public TimeSeriesConfigBuilder descriptor(SeriesDescriptor descriptor) {
    return source(descriptor);
  }

  /**
   * Same as {@link #source(SeriesDescriptor)}.
   *
   * @param descriptor the kind of series
   * @return this builder
   */
  public TimeSeriesConfigBuilder series(SeriesDescriptor descriptor) {
    return source(descriptor);
  }

  /**
   * Same as {@link #source(SeriesDescriptor)}.
   *
   * @param descriptor the kind of series
   * @return this builder
   */
  public TimeSeriesConfigBuilder timeSeries(SeriesDescriptor descriptor) {
    return source(descriptor);
  }

  /**
   * Same as {@link #setPath(String)}: the element the series belongs to.
   *
   * @param element the element's name
   * @return this builder
   */
  public TimeSeriesConfigBuilder element(String element) {
    return setPath(element);
  }

  public TimeSeriesConfigBuilder options(Set<String> options) {
    this.options.addAll(options);
    return this;
  }

  /**
   * Same as {@link #options(Set)}: the output controls the series is written under.
   *
   * @param controls the names of the controls
   * @return this builder
   */
  public TimeSeriesConfigBuilder controls(Set<String> controls) {
    return options(controls);
  }

  /**
   * Same as {@link #options(Set)}: the output intervals the series is written at.
   *
   * @param intervals the names of the intervals
   * @return this builder
   */
  public TimeSeriesConfigBuilder intervals(Set<String> intervals) {
    return options(intervals);
  }

  /**
   * The config keeps this builder's option set itself, so options added later through this builder
   * also appear in configs already built.
   */
  public TimeSeriesConfig build() {
    return new TimeSeriesConfig(this);
  }
}
