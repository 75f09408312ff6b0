package hms.model.data.units;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.data.ParameterUnits;
import hms.model.data.grid.DataType;

import javax.measure.IncommensurableException;
import javax.measure.UnconvertibleException;
import javax.measure.Unit;

import org.junit.jupiter.api.Test;

/** Degree-day units count temperature differences, so they convert by the degree size alone. */
class DegreeDayUnitsTest {

    /** One inch per Fahrenheit degree-day is 25.4 * 1.8 millimetres per Celsius degree-day. */
    @Test
    void meltRateConvertsBetweenSystems() throws IncommensurableException, UnconvertibleException {
        ParameterUnits units = ParameterUnits.forParameter(DataType.MELT_RATE_ATI);
        Unit<?> english = units.defaultUnit();
        Unit<?> metric = units.units().stream().filter(u -> !u.equals(english)).findFirst().orElseThrow();
        assertEquals(45.72, english.getConverterToAny(metric).convert(1.0), 1e-9);
    }

    /** A Fahrenheit degree-day of cold content is five ninths of a Celsius one, with no offset. */
    @Test
    void coldContentIndexHasNoOffset() throws IncommensurableException, UnconvertibleException {
        ParameterUnits units = ParameterUnits.forParameter(DataType.COLD_CONTENT_ATI);
        Unit<?> english = units.defaultUnit();
        Unit<?> metric = units.units().stream().filter(u -> !u.equals(english)).findFirst().orElseThrow();
        assertEquals(0.0, english.getConverterToAny(metric).convert(0.0), 1e-12);
        assertEquals(5.0, english.getConverterToAny(metric).convert(9.0), 1e-9);
    }
}
