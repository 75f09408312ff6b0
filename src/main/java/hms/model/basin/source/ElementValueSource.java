/*
 * Common contract for a per-option value provider: it reports grid metadata and whether its values
 * are persisted, and returns one value per spatial element, for a given time, in a requested unit.
 */
package hms.model.basin.source;

import hms.model.SpatialElement;
import hms.model.ModelOption;
import hms.model.basin.SourceType;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;

import java.time.ZonedDateTime;
import java.util.Collection;

import javax.measure.Unit;

interface ElementValueSource {

    /**
     * A null reference yields an EmptySource, so callers always get a source, one whose values are
     * all NaN.
     */
    static ElementValueSource create(DataReference reference) {
        return (reference == null)
                ? new EmptySource()
                : new GridSource(reference);
    }

    String getGridName();

    DataType getDataType();

    Collection<String> getVariableNames();

    boolean isStored();

    double[] getValues(ModelOption option, SpatialElement[] elements, ZonedDateTime dt, Unit<?> unit);

    SourceType getSourceType();

    void close();

}
