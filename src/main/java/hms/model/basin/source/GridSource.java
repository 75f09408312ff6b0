/*
 * Reads per-element values from the grid behind a DataReference. getValues first fetches raw
 * values, and before that moves any element that carries its own coordinate system into the grid's
 * system through a GridResolver. It then converts each non-NaN value from the unit text of the
 * reference to the requested unit. The resolver belongs to this source and is released by close.
 */
package hms.model.basin.source;

import hms.geo.transform.GridResolver;
import hms.model.SpatialElement;
import hms.model.ModelOption;
import hms.model.basin.SourceType;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collection;

import javax.measure.IncommensurableException;
import javax.measure.Unit;

class GridSource implements ElementValueSource {
    private final DataReference reference;
    private final GridResolver resolver;

    GridSource(DataReference reference) {
        this.reference = reference;
        resolver = new GridResolver();
    }

    @Override
    public String getGridName() {
        return reference.getName();
    }

    @Override
    public DataType getDataType() {
        return reference.getDataType();
    }

    @Override
    public Collection<String> getVariableNames() {
        return reference.getVariableNames();
    }

    @Override
    public boolean isStored() {
        return false;
    }

    @Override
    public double[] getValues(ModelOption option, SpatialElement[] elements, ZonedDateTime dt, Unit<?> unit) {
        var values = fetchValues(elements, dt);
        try {
            // If the reference unit cannot be converted to the requested one, every value becomes
            // NaN instead of returning numbers in the wrong unit.
            var converter = getUnit().getConverterToAny(unit);

            for (int i = 0; i < values.length; i++) {
                double v = values[i];
                // NaN marks a missing value and is kept as it is, so the converter only sees real
                // numbers.
                values[i] = Double.isNaN(v) ? v : converter.convert(v);
            }
        } catch (IncommensurableException ex) {
            Arrays.fill(values, Double.NaN);
        }

        return values;
    }

    private double[] fetchValues(SpatialElement[] elements, ZonedDateTime dt) {
        // An unavailable reference gives an all-NaN array with one entry per element, the same
        // result as EmptySource.
        if (!reference.isAvailable()) {
            var nan = new double[elements.length];
            Arrays.fill(nan, Double.NaN);
            return nan;
        }

        var gridCrs = reference.getGrid().getCrs().getDefinition();

        // elements with their own coordinate system are moved into the grid's one
        for (var i = 0; i < elements.length; ++i) {
            var element = elements[i];
            if (element.hasCrs()) {
                var crs = element.getCrsDefinition();
                var mt = resolver.getTransform(crs, gridCrs);
                // The caller's array is modified in place, so after the call it holds the
                // transformed elements instead of the originals.
                elements[i] = mt.transform(element);
            }
        }

        return reference.getGrid().getValues(elements, dt);
    }

    @Override
    public SourceType getSourceType() {
        return SourceType.STATE_GRID;
    }

    @Override
    public void close() {
        resolver.close();
    }

    private Unit<?> getUnit() {
        // The unit is parsed from the reference's unit text on every call.
        return mil.army.usace.hec.vortex.util.UnitUtil.parse(reference.getUnit());
    }
}
