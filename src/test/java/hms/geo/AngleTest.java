package hms.geo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * An angle's degrees, minutes and seconds, as a gage's packed latitude and longitude are read
 * and split.
 */
class AngleTest {

    /**
     * A longitude just west of the prime meridian keeps its sign: its degrees are 0, so the
     * minutes and seconds carry it, and a packed -0° 30' 00" reads as -0.5 degrees.
     */
    @Test
    void angleBetweenMinusOneAndZeroKeepsItsSign() {
        Angle angle = new Angle(null);
        angle.setDegrees(-0.5);
        assertArrayEquals(new int[] {0, -30, 0}, angle.getDms());
        angle.setDegrees(-0.99999);
        assertArrayEquals(new int[] {-1, 0, 0}, angle.getDms());
        angle.setDegrees(-10.5);
        assertArrayEquals(new int[] {-10, 30, 0}, angle.getDms());

        assertEquals(0, angle.setFromPacked(-3000));
        assertEquals(-0.5, angle.getDegrees(), 1e-9);
        angle.setFromPacked(-1234530);
        assertEquals(-123.758333, angle.getDegrees(), 1e-6);
    }
}
