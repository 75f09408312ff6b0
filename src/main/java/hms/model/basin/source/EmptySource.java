/*
 * Placeholder source for an option with no data: it names no grid, reports UNKNOWN data type and
 * NONE source type, stores nothing, and answers every value request with NaN.
 */
package hms.model.basin.source;

import hms.model.SpatialElement;
import hms.model.ModelOption;
import hms.model.basin.SourceType;
import hms.model.data.grid.DataType;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.measure.Unit;

class EmptySource implements ElementValueSource {

    @Override
    public String getGridName() {
        return "";
    }

    @Override
    public DataType getDataType() {
        return DataType.UNKNOWN;
    }

    @Override
    public Collection<String> getVariableNames() {
        return Collections.emptyList();
    }

    @Override
    public boolean isStored() {
        return false;
    }

    @Override
    public double[] getValues(ModelOption option, SpatialElement[] elements, ZonedDateTime dt, Unit<?> unit) {
        // The array has one entry per element so callers can index it in step with their element
        // array; option, time and unit are ignored because every entry is NaN.
        var values = new double[elements.length];
        Arrays.fill(values, Double.NaN);

        return values;
    }

    @Override
    public SourceType getSourceType() {
        return SourceType.NONE;
    }

    /**
     * Nothing to release, so the registry may close it when replacing it with no effect.
     */
    @Override
    public void close() {
    }
}
