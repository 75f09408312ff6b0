/*
 * Sends interpolated values straight to one target per record, for layouts with no gridded basins;
 * value i of each write goes to components.get(i).
 */
package hms.model.met.interp;

import hms.geo.adjust.PointSet;
import hms.model.met.MetRecord;

import java.time.LocalDateTime;
import java.util.List;
import java.util.function.Function;

public class ListDispatcher<T extends MetRecord> implements GridSink {
    private final List<T> components;
    private final Function<T, InterpolationTarget> toTarget;

    public ListDispatcher(List<T> components, Function<T, InterpolationTarget> converter) {
        this.components = components;
        this.toTarget = converter;
    }

    @Override
    public void applyPoints(PointSet points, String gridSource, int count) {
        components.forEach(c -> toTarget.apply(c).setExpectedCount(count));
    }

    @Override
    public void write(float[] values, int row, int col, LocalDateTime time) {
        // The row is used as the target's value index; col and time are not used.
        for (int i = 0; i < components.size(); i++) {
            toTarget.apply(components.get(i)).setValue(row, values[i]);
        }
    }

    @Override
    public void finish() {
    }
}
