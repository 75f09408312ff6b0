package hms.model.met.temperature;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.util.ParameterLine;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A gage's temperature carried to an element's elevation by a fixed lapse rate read from the
 * temperature block.
 */
class FixedLapseRateTest {

    /**
     * A rate of -6.5 degrees per 1000 m takes 10 C at a gage at 500 m to 10 - 6.5 x 1.2 = 2.2 C at
     * 1700 m, and to 10 + 6.5 x 0.3 = 11.95 C at 200 m.
     */
    @Test
    void temperatureFallsWithElevationAtTheReadRate() {
        FixedLapseRateMethod lapse = new FixedLapseRateMethod(null);
        ParameterLine line = ParameterLine.of("LapseRate", "-6.5");
        lapse.apply(List.of(line));

        assertEquals(true, line.done);
        assertEquals(2.2, lapse.adjust(10.0, 1700.0 - 500.0), 1e-9);
        assertEquals(11.95, lapse.adjust(10.0, 200.0 - 500.0), 1e-9);
    }
}
