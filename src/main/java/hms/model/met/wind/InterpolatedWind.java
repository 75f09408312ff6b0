/*
 * Wraps a wind speed state whose kind, array-backed or grid-backed, is picked later by
 * rebuildDelegate. Path parts and the time window are remembered here so they can be replayed onto
 * a freshly built delegate. Value, default, loading and series calls forward to the delegate.
 * setValue and setExpectedCount fill the delegate's sample array only when it is an ArrayWind.
 * Until a delegate exists, getSeries falls back to this object's own series and isPassThrough
 * reports false.
 */
package hms.model.met.wind;

import hms.model.TimeStep;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.met.MetComponent;
import hms.model.met.MetRecord;
import hms.model.met.interp.InterpolationTarget;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class InterpolatedWind extends WindMethodBase
        implements InterpolationTarget {
    /**
     * Null until rebuildDelegate runs or a copy constructor copies one, and setLoading,
     * getDefaultValue and valueAt need it set.
     */
    private WindMethodBase delegate;
    /**
     * A null pathA means no path parts were given yet, so rebuildDelegate skips replaying them.
     */
    private String pathA = null;
    private String pathB = null;
    private String pathC = null;
    /**
     * A null startTime means no time window was given, so rebuildDelegate skips replaying it.
     */
    private LocalDateTime startTime = null;
    private LocalDateTime endTime = null;
    private int interval = 0;

    public InterpolatedWind(MetRecord record, int depth) {
        super(record, depth);
    }

    public InterpolatedWind(MetComponent other, MetRecord record) {
        super(other, record);
        if (other instanceof InterpolatedWind) {
            InterpolatedWind source = (InterpolatedWind) other;
            if (source.delegate != null) {
                // The copy keeps the source delegate's kind, and any delegate that is not an
                // ArrayWind is copied as a GridWindState.
                if (source.delegate instanceof ArrayWind) {
                    this.delegate = new ArrayWind(
                            (ArrayWind) source.delegate, record);
                } else {
                    this.delegate =
                            new GridWindState(source.delegate, record);
                }
            }
        }
    }

    WindMethodBase getDelegate() {
        return this.delegate;
    }

    @Override
    public WindSpeedMethod getMethod() {
        return WindSpeedMethod.INTERPOLATED_WIND;
    }

    @Override
    public void setLoading(boolean newState) {
        this.delegate.setLoading(newState);
    }

    @Override
    public boolean isPassThrough() {
        // False while no delegate exists, so callers can ask before one is built.
        return this.delegate != null && this.delegate.isPassThrough();
    }

    @Override
    public double getDefaultValue() {
        return this.delegate.getDefaultValue();
    }

    @Override
    public double valueAt(TimeStep step) {
        return this.delegate.valueAt(step);
    }

    @Override
    public void applyLines(List<ParameterLine> lines) { }

    @Override
    public int writeModifiedInfo2(PrintWriter out) {
        return 0;
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries(String type) {
        List<HmsTimeSeries> result = new ArrayList<>();
        HmsTimeSeries series = getSeries().getWindowedSeries();
        if (series != null) {
            result.add(series);
        }
        return result;
    }

    @Override
    public List<SeriesDescriptor> getSeriesDescriptors() {
        List<SeriesDescriptor> result = new java.util.ArrayList<>();
        result.add(SeriesDescriptor.of(SeriesType.WIND_SPEED));
        return result;
    }

    public void rebuildDelegate(boolean grid) {
        if (grid) {
            // Both kinds are given the shared series, and the path parts and time window then
            // replay onto the new delegate so they apply to that series.
            this.delegate = new GridWindState(getRecord(), getUnitSystem());
            this.delegate.setSeries(getSharedSeries());
        } else {
            this.delegate = new ArrayWind(getRecord(), getUnitSystem());
        }
        this.delegate.setSeries(getSharedSeries());
        // The stored window has the same order and values as the last setTimeWindow call, for
        // example start, end and count 24.
        if (this.pathA != null) {
            this.delegate.setPathParts(this.pathA, this.pathB, this.pathC);
        }
        if (this.startTime != null) {
            this.delegate.setTimeWindow(this.startTime, this.endTime
                    , this.interval);
        }
    }

    @Override
    public void setValue(int index, float newValue) {
        if (this.delegate instanceof ArrayWind) {
            ArrayWind array = (ArrayWind) this.delegate;
            // Writes the sample at index into the array delegate, and the call is ignored when the
            // delegate is grid-backed.
            array.values.set(index, newValue);
        }
    }

    @Override
    public void setExpectedCount(int numSamples) {
        if (this.delegate instanceof ArrayWind) {
            ArrayWind array = (ArrayWind) this.delegate;
            // Sizes the sample array so later setValue calls have slots to fill.
            array.values.setSize(numSamples);
        }
    }

    @Override
    public void setPathParts(String objectName, String elementName
            , String forcastName) {
        // Stored even when there is no delegate, so a later rebuildDelegate can apply them.
        this.pathA = objectName;
        this.pathB = elementName;
        this.pathC = forcastName;
        if (this.delegate != null) {
            this.delegate.setPathParts(objectName, elementName, forcastName);
        }
    }

    @Override
    public void setTimeWindow(LocalDateTime start, LocalDateTime end
            , int interval) {
        // Kept for replay in the same way as the path parts.
        this.startTime = start;
        this.endTime = end;
        this.interval = interval;
        if (this.delegate != null) {
            this.delegate.setTimeWindow(start, end, interval);
        }
    }

    @Override
    public ManagedTimeSeries getSeries() {
        // Whatever the delegate owns wins, so getTimeSeries reports the delegate's series once one
        // exists.
        if (this.delegate != null) {
            return this.delegate.getSeries();
        } else {
            return super.getSeries();
        }
    }
}
