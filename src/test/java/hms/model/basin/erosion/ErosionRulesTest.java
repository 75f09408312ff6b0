package hms.model.basin.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.ParameterValue;
import hms.UnitDimension;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/**
 * The rules the erosion and transport computations rest on, against values worked by hand.
 */
class ErosionRulesTest {

    /**
     * A fresh, whole burn raises the factor of 3 by 3; half a burn with one earlier event on the
     * day of the burn raises it by 3·0.5·0.5; an event before the burn or four years after sees an
     * unburned watershed.
     */
    @Test
    void pakLeeFireFactorFollowsBurnShareAgeAndEarlierEvents() {
        LocalDate burn = LocalDate.of(2020, 6, 1);
        assertEquals(6.0, new BurnSeverityModel(burn, 1.0).getFireFactor(burn, 0), 1e-12);
        assertEquals(3.75, new BurnSeverityModel(burn, 0.5).getFireFactor(burn, 1), 1e-12);
        assertEquals(3.0, new BurnSeverityModel(burn, 1.0).getFireFactor(burn.minusDays(1), 0), 1e-12);
        assertEquals(3.0, new BurnSeverityModel(burn, 1.0).getFireFactor(burn.plusYears(5), 0), 1e-12);
    }

    /**
     * A depth of 1 m on a slope of 0.001 over 1 mm grains of specific gravity 2.65 gives a Shields
     * stress θ = 0.001/(1.65·0.001) = 0.60606 and Meyer-Peter and Mueller's φ = 8·(θ - 0.047)^1.5
     * = 3.34409, so a load of 3.34409·√(1.65·9.81·0.001³)·2650 = 1.12746 kg/s per m. On a slope of
     * 0.00005 the stress stays below 0.047 and nothing moves.
     */
    @Test
    void meyerPeterMuellerMovesGrainsOnlyAboveTheCriticalStress() {
        CapacityTransport transport = new CapacityTransport(null, SedimentTransportMethod.MEYER_PETER_MUELLER);
        assertEquals(1.12746, transport.unitRate(2.0, 1.0, 0.001, 0.001, 2.65, 1.0e-6), 1e-4);
        assertEquals(0.0, transport.unitRate(2.0, 1.0, 0.00005, 0.001, 2.65, 1.0e-6), 1e-12);
    }

    /**
     * Build-up and wash-off solids of 100 LB/MI are 100·0.45359237/1.609344 = 28.1849 KG/KM, and
     * 28.1849 KG/KM is 100 LB/MI again; each value is converted from its own unit system.
     */
    @Test
    void buildUpSolidsConvertFromTheirOwnUnitSystem() {
        ParameterValue solids = new ParameterValue(BuildUpWashOffParameter.INITIAL_SOLIDS, 0.0, 1.0e6, 3,
                UnitDimension.OTHER_DIMENSION, "KG/KM", "LB/MI");
        solids.setSampler(BuildUpWashOffParameter.INITIAL_SOLIDS);
        solids.set(100.0);
        solids.setUnitSystem(1);
        assertEquals(28.1849, solids.getSiValue().value(), 1e-4);
        solids.set(28.1849);
        solids.setUnitSystem(2);
        assertEquals(100.0, solids.getEnglishValue().value(), 1e-3);
    }

    /**
     * Fine sand of 0.1 mm at a volume concentration of 0.1 settles slower than in clear water, by
     * (1 - 0.1)^n with n between 2.41 and 5.95.
     */
    @Test
    void hinderedSettlingSlowsFineSandByTheConcentration() {
        SettlingVelocityBase settling = SettlingVelocityBase.create(SettlingMethod.KUMBHAKAR, null);
        settling.setCoefficient(0.1);
        double clear = ComponentType.STOKES.fallVelocity(0.0001, 20.0, 2.65);
        double hindered = settling.computeVelocity(ComponentType.STOKES, 1.0, 0.0001, 20.0);
        assertTrue(hindered >= clear * Math.pow(0.9, 5.95) && hindered < clear * Math.pow(0.9, 2.41),
                "hindered " + hindered + " of clear " + clear);
    }
}
