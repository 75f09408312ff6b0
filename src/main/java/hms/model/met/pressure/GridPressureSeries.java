/*
 * Holds one record's air pressure for a grid-based model. getValue returns the stored end-of-step
 * value when the element is gage-backed or the series value is in use. Otherwise it asks the
 * meteorologic model's pressure model for the element and stores the answer at that step.
 */
package hms.model.met.pressure;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.met.MetRecord;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class GridPressureSeries extends PressureSourceBase
{
  public GridPressureSeries(MetRecord record, int idx)
  {
    super(record, idx);
  }

  public GridPressureSeries(PressureSourceBase other, MetRecord record)
  {
    super(other, record);
  }

  @Override
  public PressureMethod getType()
  {
    return PressureMethod.GRID_PRESSURE;
  }

  @Override
  public double getValue(TimeStep moment)
  {
    MetRecord record = this.getRecord();
    SpatialElement element = record.getElement();
    ManagedTimeSeries series = this.getManagedSeries();
    double result;
    if (element.isGageBacked() || this.usesSeriesValue())
      result = series.getEndValue(moment);
    else
    {
      // The value is written back, so the windowed series returned by getTimeSeries includes every
      // step computed here.
      result = record.getModel().getPressureModel().getPressure(element, moment);
      series.setEndValue(moment, result);
    }
    return result;
  }

  @Override
  double getSeriesValue()
  {
    // Always NaN for this source.
    return Double.NaN;
  }

  @Override
  public void loadRecords(List<ParameterLine> lineList)
  {
  }

  @Override
  public int writeRecords(PrintWriter writer)
  {
    return 0;
  }

  @Override
  public List<HmsTimeSeries> getTimeSeries(String context)
  {
    List<HmsTimeSeries> items = new ArrayList<HmsTimeSeries>();
    HmsTimeSeries series = this.getManagedSeries().getWindowedSeries();
    if (series != null)
      items.add(series);
    return items;
  }

  @Override
  public List<SeriesDescriptor> getDataTypes()
  {
    List<SeriesDescriptor> items = new ArrayList<>();
    SeriesDescriptor d = SeriesDescriptor.of(SeriesType.AIR_PRESSURE);
    items.add(d);
    return items;
  }
}
