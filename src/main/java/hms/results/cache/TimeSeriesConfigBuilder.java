package hms.results.cache;

import hms.model.data.SeriesDescriptor;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Options accumulate across addOptions calls and collapse duplicates while keeping insertion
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

  public TimeSeriesConfigBuilder setSource(SeriesDescriptor source) {
    this.source = source;
    return this;
  }

  public TimeSeriesConfigBuilder addOptions(Set<String> options) {
    this.options.addAll(options);
    return this;
  }

  /**
   * The config keeps this builder's option set itself, so options added later through this builder
   * also appear in configs already built.
   */
  public TimeSeriesConfig build() {
    return new TimeSeriesConfig(this);
  }
}
