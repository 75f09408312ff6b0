/*
 * Holds one record's wind speed state under a grid-driven met model, with its own managed series.
 * valueAt either replays the stored series or asks the model's wind controller and records the
 * answer. The series stores km/h and valueAt returns m/s. Path parts and time window are forwarded
 * to the series, with the C part fixed to the wind speed part. The state reads no parameter lines
 * and writes none.
 */
package hms.model.met.wind;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataPaths;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.met.MetComponent;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class GridWindState extends WindMethodBase {

    public GridWindState(MetRecord record, int depth) {
        super(record, depth);
    }

    public GridWindState(MetComponent other, MetRecord record) {
        super(other, record);
    }

    @Override
    public WindSpeedMethod getMethod() {
        return WindSpeedMethod.GRID_WIND;
    }

    /**
     * Output units come from the record's model and the results manager from the model's run, so
     * this must run after the record is attached to it.
     */
    @Override
    public void configure() {
        ManagedTimeSeries series = getSeries();
        series.setOutputUnitSystem(getUnitSystem());
        series.setSpec(getRecord().getModel().getProject().getSpecification().getSeriesSpec());
    }

    @Override
    public double getDefaultValue() {
        // Ten, the same value WindGridMet.fallbackValue returns.
        return 10.0;
    }

    @Override
    public double valueAt(TimeStep step) {
        double result;
        MetRecord record = getRecord();
        SpatialElement element = record.getElement();
        ManagedTimeSeries series = getSeries();
        // Derived elements and pass-through states read back what was already stored, for example
        // a stored 36 km/h gives 36 / 3.6 = 10 m/s.
        if (element.isDerived() || isPassThrough()) {
            result = series.getEndValue(step) / 3.6;
        } else {
            MeteorologicModel owner = record.getParent();
            // Otherwise the value comes from the model's wind controller, such as
            // WindGridMet.valueAt, already in m/s.
            result = owner.getWindModel().valueAt(element, step);
            // stored in km/h, returned in m/s
            series.setEndValue(step, result * 3.6);
        }
        return result;
    }

    @Override
    public void applyLines(List<ParameterLine> lines) { /* Does nothing */}

    @Override
    public synchronized int writeModifiedInfo2(PrintWriter out) {
        return 0;
    }

    @Override
    public void setPathParts(String a, String b, String f) {
        ManagedTimeSeries series = getSeries();
        // The caller's A, B and F parts are kept, and C is always the wind speed part.
        series.setPathnameParts(a, b, DataPaths.windSpeedPart(), f);
    }

    @Override
    public void setTimeWindow(LocalDateTime start, LocalDateTime end,
                              int count) {
        ManagedTimeSeries series = getSeries();
        series.setTimeWindow(start, end, count);
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries(String basin) {
        List<HmsTimeSeries> out = new ArrayList<>();
        // The basin argument is ignored, and the list holds the windowed series or is empty when
        // there is none.
        HmsTimeSeries series = getSeries().getWindowedSeries();
        if (series != null) {
            out.add(series);
        }
        return out;
    }

    @Override
    public List<SeriesDescriptor> getSeriesDescriptors() {
        List<SeriesDescriptor> result = new java.util.ArrayList<>();
        result.add(SeriesDescriptor.of(SeriesType.WIND_SPEED));
        return result;
    }
}
