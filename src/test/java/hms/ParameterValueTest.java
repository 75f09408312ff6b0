package hms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Parsing, range checks and unit conversion of parameter values, as the model files and computations use them. */
class ParameterValueTest {

    /** Text that is no number is refused with -3 and leaves the value; a value outside the range is kept and flagged. */
    @Test
    void parsingReportsStatus() {
        ParameterValue percent = new ParameterValue(ParameterKind.PERCENT, 2);
        assertEquals(0, percent.parse("12.5", 1));
        assertEquals(-3, percent.parse("abc", 1));
        assertEquals(12.5, percent.value());
        assertEquals(1, percent.parse("150", 0));
        assertEquals(-1, percent.setValue(-1.0, 0));
        assertEquals(0, percent.parse(" ", 0));
        assertFalse(percent.isDefined());
    }

    /** Decimals that were written are kept, so writing a value back loses no digit. */
    @Test
    void formatKeepsWrittenDecimals() {
        ParameterValue value = new ParameterValue();
        value.parse("0.125", 2);
        assertEquals("0.125", value.format(2));
        value.parse("3", 2);
        assertEquals("3.00", value.format(2));
    }

    /** A value in US customary units is converted to SI for computation, and the range is checked in SI. */
    @Test
    void usValuesAreComputedInSi() {
        ParameterValue flow = new ParameterValue(ParameterKind.FLOW, 1);
        flow.setValue(100.0, 1);
        assertEquals(2.8316846592, flow.getComputeValue().value(), 1e-9);
        assertEquals("CFS", flow.getUnits());
        ParameterValue depth = new ParameterValue(0.0, 300.0, 2, UnitDimension.LENGTH_SHORT, "MM", "IN");
        depth.setUnitSystem(1);
        depth.setValue(12.0, 1);
        assertEquals(1, depth.checkRange());
        assertTrue(depth.isAbove(11.0));
    }
}
