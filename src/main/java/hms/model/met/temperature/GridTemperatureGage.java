/*
 * Supplies temperatures for one met record by asking the meteorologic model's temperature model
 * and keeping each answer in the temperature series. For gridded elements, once the data source
 * reports it is cached, values are read back from that series instead of being computed again.
 * Daily minimum, maximum and mean come straight from their daily series. The source reads and
 * writes no parameters of its own.
 */
package hms.model.met.temperature;

import hms.util.ParameterLine;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.ManagedTimeSeries;
import hms.model.met.MetRecord;
import hms.results.cache.TimeSeriesResultsManager;

import java.io.PrintWriter;
import java.util.List;

public class GridTemperatureGage extends MetDataSource {
  public GridTemperatureGage(MetRecord record, int timeStepMinutes) {
    super(record, timeStepMinutes);
  }

  public GridTemperatureGage(GridTemperatureGage original, MetRecord record) {
    super(original, record);
  }

  @Override
  public TemperatureMethod getTemperatureType() {
    return TemperatureMethod.GRID_TEMPERATURE;
  }

  @Override
  public void updateTemperatures() {
    // Gives all four series the same output unit system and the same results writer, taken from
    // the record's compute run specification.
    int outputUnits = this.getOutputUnitSystem();
    TimeSeriesResultsManager cache = this.getRecord().getComputeRun().getSpecification().getResultWriter();

    this.getTemperatureSeries().setOutputUnitSystem(outputUnits);
    this.getTemperatureSeries().setResults(cache);

    this.getDailyMinSeries().setOutputUnitSystem(outputUnits);
    this.getDailyMinSeries().setResults(cache);

    this.getDailyMaxSeries().setOutputUnitSystem(outputUnits);
    this.getDailyMaxSeries().setResults(cache);

    this.getDailyMeanSeries().setOutputUnitSystem(outputUnits);
    this.getDailyMeanSeries().setResults(cache);
  }

  @Override
  public double getTemperature(TimeStep ts) {
    MetRecord record = this.getRecord();
    SpatialElement element = record.getElement();
    ManagedTimeSeries series = this.getTemperatureSeries();
    double temp;

    // Use the stored value for gridded elements once cached; otherwise ask the model and store it.
    if (element.isGridded()) {
      // Non-gridded elements never take this branch, so they always recompute and overwrite the
      // stored value; gridded elements recompute only while isCached() is false.
      if (this.isCached()) {
        temp = series.getEndValue(ts);
        return temp;
      }
    }
    temp = record.getModel().getTemperatureModel().getTemperature(element, ts);
    // Storing the value at ts is what later cached reads for gridded elements return.
    series.setEndValue(ts, temp);
    return temp;
  }

  @Override
  public double getMinTemperature(TimeStep ts) {
    return this.getDailyMinSeries().getDailyValue(ts);
  }

  @Override
  public double getMaxTemperature(TimeStep ts) {
    return this.getDailyMaxSeries().getDailyValue(ts);
  }

  @Override
  public double getDailyValue(TimeStep ts) {
    return this.getDailyMeanSeries().getDailyValue(ts);
  }

  @Override
  double getMinLimit() {
    // No numeric lower limit is given; callers receive NaN.
    return Double.NaN;
  }

  @Override
  public double getMaxLimit() {
    return 1.6;
  }

  @Override
  public void readParametersEx(List<ParameterLine> lines) {
  }

  @Override
  public synchronized int writeParameters(PrintWriter writer) {
    return 0;
  }

}
