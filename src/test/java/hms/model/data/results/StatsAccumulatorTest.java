package hms.model.data.results;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

/** The running statistics of a subbasin's sediment concentration. */
class StatsAccumulatorTest {

    /** A run whose subbasin yields no sediment reports a maximum concentration of zero. */
    @Test
    void concentrationsOfZeroHaveAMaximumOfZero() {
        StatsAccumulator concentration = new StatsAccumulator(LocalDateTime.of(2020, 1, 1, 0, 0), 60);
        concentration.addAll(new double[] {0.0, 0.0, 0.0});
        assertEquals(0.0, concentration.getMaximum());
    }
}
