/*
 * Handles relative humidity data for one record. Values for stations, or for data already
 * computed, are read from the record's buffer, while values for other elements are computed
 * through the dew point model and stored in the buffer. valueAt converts that humidity and the
 * record's temperature into a dew point. Basin averaging is delegated to a HumidityAccumulator.
 */
package hms.model.met.dewpoint;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.basin.BasinRate;
import hms.model.data.DataPaths;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.met.MetComponent;
import hms.model.met.MetRecord;
import hms.model.met.MetricType;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title: GridHumidity
 * </p>
 * 
 * <p>
 * Description: Handles humidity records in grids.
 * </p>
 * 
 */
public class GridHumidity extends DewPointData {
	/**
	 * Set by createAccumulator; the reset, basin and time step callbacks all use it, so
	 * createAccumulator must run first.
	 */
	private HumidityAccumulator accumulator;

	public GridHumidity(final MetRecord rec, final int interval) {
		super(rec, interval);
	}

	public GridHumidity(final MetComponent copy, final MetRecord match) {
		super(copy, match);
	}

	@Override
	public DewPointMethod getMethodType() {
		return DewPointMethod.GRID_HUMIDITY;
	}

	@Override
	public MetricType getMetric() {
		return MetricType.RELATIVE_HUMIDITY;
	}

	@Override
	public void refreshOutputs() {
		this.getBuffer().setOutputUnitSystem(this.getUnitSystem());
		this.getBuffer().setSpec(this.getRecord().getModel().getProject().getSpecification().getSeriesSpec());
	}

	@Override
	public void prepare(final AbstractComputeRun project) {
		throw new UnsupportedOperationException();
	}

	@Override
	public double valueAt(final TimeStep ts) {
		final double h = this.computeIndex(ts);
		final double t = this.getRecord().getTemperatureModel().getTemperature(ts);
		return Psychrometrics.dewPointFromHumidity(h, t);
	}

	@Override
	public double computeIndex(final TimeStep ts) {
		final MetRecord rec = this.getRecord();
		final SpatialElement element = rec.getElement();
		final ManagedTimeSeries buf = this.getBuffer();
		double humidity;
		if (element.isStation() || this.isComputed()) {
			humidity = buf.getEndValue(ts);
		} else {
			humidity = rec.getModel().getDewPointModel().computeHumidity(element, ts);
			buf.setEndValue(ts, humidity);
		}
		return humidity;
	}

	@Override
	public double getMinValue() {
		return 0.0;
	}

	@Override
	public double getMaxValue() {
		return 100.0;
	}

	@Override
	public void readSettings(final List<ParameterLine> list) {
	}

	@Override
	public int writeSettings(final PrintWriter configOut) {
		return 0;
	}

	@Override
	public void setSeries(final String aPart, final String bPart, final String fPart) {
		this.getBuffer().setPathnameParts(aPart, bPart, DataPaths.getHumidityPart(), fPart);
	}

	@Override
	public void setTimeWindow(final LocalDateTime ws, final LocalDateTime we, final int mpi) {
		this.getBuffer().setTimeWindow(ws, we, mpi);
	}

	@Override
	public void setInterval(final int mpi) {
		this.getBuffer().setInterval2(mpi);
	}

	@Override
	public List<HmsTimeSeries> getSeries(final String newAPart) {
		final List<HmsTimeSeries> series = new ArrayList<HmsTimeSeries>();
		final HmsTimeSeries buf = this.getBuffer().getWindowedSeries();
		if (buf != null) {
			series.add(buf);
		}
		return series;
	}

	@Override
	public List<SeriesDescriptor> getDataTypes() {
		final List<SeriesDescriptor> vars = new ArrayList<SeriesDescriptor>();
		vars.add(SeriesDescriptor.of(SeriesType.HUMIDITY));
		return vars;
	}

	@Override
	public void createAccumulator() {
		this.accumulator = new HumidityAccumulator(this);
	}

	@Override
	public void resetAccumulator() {
		this.accumulator.reset();
	}

	@Override
	public void onBasinAdded(final BasinRate rate) {
		this.accumulator.onBasinAdded(rate);
	}

	@Override
	public void onTimeStep(final TimeStep ts) {
		this.accumulator.onTimeStep(ts);
	}

	@Override
	public void accumulateBasin(final BasinRate rate) {
		this.accumulator.accumulateBasin(rate);
	}

	@Override
	public void finishTimeStep(final TimeStep ts) {
		this.accumulator.finishTimeStep(ts);
	}
}
