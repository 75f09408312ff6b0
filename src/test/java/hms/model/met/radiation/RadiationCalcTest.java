package hms.model.met.radiation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.TimeStep;
import hms.model.met.MetricType;
import hms.model.project.RunInfo;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

/**
 * The FAO-56 radiation rules the FAO-56 shortwave and longwave methods compute with, checked
 * against the worked examples of FAO Irrigation and Drainage Paper 56 and against values worked by
 * hand. One megajoule per square metre per day is 1 / 0.0864 watts per square metre.
 */
class RadiationCalcTest {

    /** Watts per square metre to megajoules per square metre per day. */
    private static final double MJ_PER_DAY = 0.0864;

    /** A run of one step from a start. */
    private static TimeStep firstStep(LocalDateTime start, int minutes) {
        return TimeStep.first(new RunInfo() {
            @Override
            public LocalDateTime getStartTime() {
                return start;
            }

            @Override
            public LocalDateTime getEndTime() {
                return start.plusMinutes(minutes);
            }

            @Override
            public int getInterval() {
                return minutes;
            }

            @Override
            public ZonedDateTime getSimStart() {
                return null;
            }
        });
    }

    /**
     * FAO-56 Example 8: at 20 degrees south on 3 September (day 246) the day's extraterrestrial
     * radiation is 32.2 MJ/m2 and the day has 11.7 hours of daylight (Example 9).
     */
    @Test
    void dailyExtraterrestrialRadiationAndDaylightFollowExample8() {
        double ra = RadiationCalc.extraterrestrial(LocalDateTime.of(2019, 9, 3, 0, 0), 1440, -20.0, 0.0, 0.0);
        assertEquals(32.2, ra * MJ_PER_DAY, 0.05);
        assertEquals(11.7, RadiationCalc.daylightHours(246, -20.0), 0.05);
    }

    /**
     * An hour around midnight gets no extraterrestrial radiation: the sun is below the horizon.
     */
    @Test
    void theNightHourGetsNoRadiation() {
        double ra = RadiationCalc.extraterrestrial(LocalDateTime.of(2019, 9, 3, 23, 30), 60, -20.0, 0.0, 0.0);
        assertEquals(0.0, ra, 0.0);
    }

    /**
     * FAO-56 Example 10: Rio de Janeiro, 22.9 degrees south, mid May (day 135), with 220 hours of
     * sunshine in the month, 7.1 a day: Ra = 25.1 MJ/m2, N = 10.9 h, and the Angstrom formula gives
     * Rs = (0.25 + 0.50 x 7.1 / 10.9) x 25.1 = 14.5 MJ/m2.
     */
    @Test
    void shortwaveFromSunshineHoursFollowsExample10() {
        RadiationParams site = new RadiationParams();
        site.setLatitude(-22.9);
        site.setLongitude(-43.2);
        site.setBaseValue(-43.2);
        site.setSunshineHours(220.0 / 31.0);

        double rs = RadiationCalc.computeShortwave(firstStep(LocalDateTime.of(2019, 5, 15, 0, 0), 1440), site);

        assertEquals(14.5, rs * MJ_PER_DAY, 0.05);
    }

    /**
     * Air at 25 C with a dew point of 15 C: ea = 0.6108 exp(17.27 x 15 / 252.3) = 1.7053 kPa, the
     * net emissivity is 0.34 - 0.14 x sqrt(1.7053) = 0.15718, and sigma T^4 at 298.16 K is
     * 448.13 W/m2, so the clear sky's net outgoing longwave is 70.44 W/m2.
     */
    @Test
    void clearSkyLongwaveUsesTheDewPointsVaporPressure() {
        RadiationParams air = new RadiationParams();
        air.setUnits(2);
        air.setMethod(MetricType.DEW_POINT);
        air.setTemperature(25.0);
        air.setDewPoint(15.0);

        assertEquals(1.7053, air.getVaporPressure(), 1e-4);
        assertEquals(70.44, RadiationCalc.computeClearSky(air), 0.01);
    }
}
