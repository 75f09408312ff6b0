package hms.model.met.radiation.longwave;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.met.cloud.CloudCover;

import org.junit.jupiter.api.Test;

/**
 * The longwave rules of the Stefan-Boltzmann, Satterlund and Shapiro methods, checked against
 * values worked by hand for air at 25 C (298.15 K) with a vapor pressure of 1.7053 kPa, the
 * saturation pressure at a dew point of 15 C.
 */
class SkyLongwaveTest {

    private static final double KELVIN = 298.15;
    private static final double VAPOR_PRESSURE = 1.7053462;

    /**
     * A black body at 298.15 K radiates 5.670374e-8 x 298.15^4 = 448.08 W/m2.
     */
    @Test
    void stefanBoltzmannTakesTheAirAsABlackBody() {
        assertEquals(448.08, SkyLongwave.emission(KELVIN, 1.0), 0.01);
    }

    /**
     * Satterlund: 17.053 mb to the power 298.15 / 2016 = 0.14789 is 1.5211, so the emissivity is
     * 1.08 (1 - exp(-1.5211)) = 0.84407 and the sky gives 0.84407 x 448.08 = 378.20 W/m2.
     */
    @Test
    void satterlundEmissivityComesFromVaporPressureAndTemperature() {
        double emissivity = SkyLongwave.satterlundEmissivity(VAPOR_PRESSURE, KELVIN);
        assertEquals(0.84407, emissivity, 1e-5);
        assertEquals(378.20, SkyLongwave.emission(KELVIN, emissivity), 0.01);
    }

    /**
     * Half of each of the three layers, overlapping at random, cover 1 - 0.5^3 = 0.875 of the sky.
     * The clouds radiate as black bodies, so the sky's emissivity is 0.84407 x 0.125 + 0.875 =
     * 0.98051 and it gives 439.34 W/m2. A missing layer counts as clear: 0.4 and 0.2 alone cover
     * 1 - 0.6 x 0.8 = 0.52.
     */
    @Test
    void shapiroCloudLayersRaiseTheSkysEmissivity() {
        double fraction = SkyLongwave.cloudFraction(new CloudCover(0.5, 0.5, 0.5));
        assertEquals(0.875, fraction, 1e-12);
        double emissivity = SkyLongwave.skyEmissivity(SkyLongwave.satterlundEmissivity(VAPOR_PRESSURE, KELVIN), fraction);
        assertEquals(439.34, SkyLongwave.emission(KELVIN, emissivity), 0.01);

        assertEquals(0.52, SkyLongwave.cloudFraction(new CloudCover(0.4, Double.NaN, 0.2)), 1e-12);
    }
}
