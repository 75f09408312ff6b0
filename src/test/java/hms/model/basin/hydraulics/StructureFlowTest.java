package hms.model.basin.hydraulics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecDoubleArray;

import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The discharge rules of a reservoir's outflow structures, in SI units, each worked by hand.
 */
class StructureFlowTest {

    private static final double G = 9.80665;
    private static final LocalDateTime T0 = LocalDateTime.of(2020, 1, 1, 0, 0);

    /** A broad-crested spillway with its crest at 100 m, 10 m long, coefficient 1.7. */
    private static Weir weir() {
        Weir weir = new Weir(null);
        weir.setCrest("100");
        weir.setLength("10");
        weir.setCoef("1.7");
        return weir;
    }

    @Test
    void broadCrestedSpillwayPassesWeirFlowReducedByTheTailwater() {
        Weir weir = weir();
        // Q = C L H^1.5 = 1.7 * 10 * 2^1.5 = 48.0833.
        assertEquals(48.0833, weir.getFlow(102.0), 1e-4);
        assertEquals(0.0, weir.getFlow(99.5), 0.0);
        // A tailwater 1.5 m over the crest: 48.0833 * (1 - (1.5/2)^1.5)^0.385 = 48.0833 * 0.66788 = 32.1137.
        weir.setLimit(101.5);
        assertEquals(32.1137, weir.getFlow(102.0), 1e-3);
    }

    @Test
    void sluiceGatePassesWeirSluiceOrOrificeFlowByItsLipAndTailwater() {
        Weir weir = weir();
        weir.setGateMethod(GateMethod.SLUICE, 1);
        Gate gate = weir.getGate(1);
        gate.setWidth("4");
        gate.setGateCoefficient("0.6");
        gate.setOrificeCoefficient("0.8");
        FixedOpeningControl control = new FixedOpeningControl(gate);
        control.getGateOpening().setValue(1.0, 2);
        gate.setGateControl(control);

        // Free sluice flow under the 1 m opening with 3 m of head: 0.6 * 4 * 1 * sqrt(2 g 3).
        assertEquals(0.6 * 4 * Math.sqrt(2 * G * 3), weir.getFlow(103.0), 1e-6);
        // Below the lip, critical-depth weir flow through the bay: (2/3)^1.5 sqrt(g) 4 0.5^1.5.
        assertEquals(Math.pow(2.0 / 3.0, 1.5) * Math.sqrt(G) * 4 * Math.pow(0.5, 1.5), weir.getFlow(100.5), 1e-6);
        // A tailwater over the opening drowns it: 0.8 * 4 * sqrt(2 g (3 - 1.5)).
        weir.setLimit(101.5);
        assertEquals(0.8 * 4 * Math.sqrt(2 * G * 1.5), weir.getFlow(103.0), 1e-6);
        // A closed gate passes nothing.
        control.getGateOpening().setValue(0.0, 2);
        assertEquals(0.0, weir.getFlow(103.0), 0.0);
    }

    @Test
    void ogeeCoefficientFollowsTheDesignHeadAndTheApproachDepth() {
        Bridge ogee = new Bridge(null);
        ogee.setElev("100");
        ogee.setLength("20");
        ogee.setDesign("2");
        ogee.setDepth("3");
        ogee.setLoss("0");
        ogee.setAbutCount("2");
        // At the design head over a deep approach C = 2.18, and two concrete abutments shorten
        // the crest to 20 - 2 * 0.1 * 2 = 19.6: Q = 2.18 * 19.6 * 2^1.5 = 120.853.
        assertEquals(120.853, ogee.getFlow(102.0), 1e-3);
        // At half the design head C = 2.18 * 0.5^0.12, over 20 - 0.2 = 19.8 m.
        assertEquals(2.18 * Math.pow(0.5, 0.12) * 19.8, ogee.getFlow(101.0), 1e-6);
        // An approach half the design head deep lowers C0 to 1.71 + 0.47 * 0.5 = 1.945.
        ogee.setDepth("1");
        assertEquals(1.945 * 19.6 * Math.pow(2.0, 1.5), ogee.getFlow(102.0), 1e-6);
    }

    @Test
    void pumpRunsBetweenItsSwitchElevations() {
        RatingTable curve = new RatingTable("Pump Curve", DataType.STAGE_FLOW_TABLE);
        curve.setValues(new HecDoubleArray(new double[]{0, 10}), new HecDoubleArray(new double[]{5, 2}));
        DataStore.getDataSource().add(curve);
        HeadDischargePump pump = new HeadDischargePump(null);
        List<ParameterLine> lines = new ArrayList<>();
        for (String record : new String[]{"Number Of Units: 2", "Intake Elevation: 100", "Discharge Elevation: 110",
                "Switch On Elevation: 105", "Switch Off Elevation: 102", "Head-Discharge Table: Pump Curve"}) {
            lines.add(ParameterLine.parse(record, false, false));
        }
        pump.readProperties(lines);

        pump.setStage(106.0, T0);
        // Two units against a head of 110 - 106 = 4: 2 * (5 - 0.3 * 4) = 7.6.
        assertEquals(7.6, pump.getDischarge(106.0), 1e-9);
        // Between the switch elevations the pump keeps running, then stops at the switch-off.
        pump.setStage(103.0, T0.plusHours(1));
        assertEquals(2 * (5 - 0.3 * 7), pump.getDischarge(103.0), 1e-9);
        pump.setStage(101.5, T0.plusHours(2));
        assertEquals(0.0, pump.getDischarge(101.5), 0.0);
        // Below the switch-on elevation it stays off.
        pump.setStage(104.0, T0.plusHours(3));
        assertEquals(0.0, pump.getDischarge(104.0), 0.0);
    }

    /**
     * A pump needs its switch elevations, but may leave out its minimum run and rest times, which
     * its editor shows optional.
     */
    @Test
    void pumpMayLeaveOutItsMinimumTimesButNotItsSwitchElevations() {
        HeadDischargePump pump = new HeadDischargePump(null);
        List<ParameterLine> lines = new ArrayList<>();
        for (String record : new String[]{"Number Of Units: 1", "Intake Elevation: 100", "Discharge Elevation: 110",
                "Switch Off Elevation: 102", "Equipment Head Loss: 0"}) {
            lines.add(ParameterLine.parse(record, false, false));
        }
        pump.readProperties(lines);
        assertEquals(1, pump.countProblems());
        pump.setOnElevation("105");
        assertEquals(0, pump.countProblems());
    }

    @Test
    void overtopBreachOpensFromItsTriggerAlongItsProgression() {
        DamBreach breach = new DamBreach(null);
        List<ParameterLine> lines = new ArrayList<>();
        for (String record : new String[]{"Top Elevation: 110", "Bottom Elevation: 100", "Bottom Width: 20",
                "Left Side Slope: 1", "Right Side Slope: 1", "Trigger Type: Elevation", "Trigger Elevation: 109",
                "Development Time: 2", "Progression Type: Linear"}) {
            lines.add(ParameterLine.parse(record, false, false));
        }
        breach.readProperties(lines);

        breach.setStage(108.0, T0);
        assertEquals(0.0, breach.getFlow(108.0), 0.0);
        breach.setStage(109.5, T0.plusHours(1));
        // One hour after the trigger the breach is half developed: bottom at 105, 10 m wide, so
        // with 4.5 m of head Q = 1.7 * 10 * 4.5^1.5 + 1.35 * 1 * 4.5^2.5.
        breach.updateAt(T0.plusHours(2));
        assertEquals(1.7 * 10 * Math.pow(4.5, 1.5) + 1.35 * Math.pow(4.5, 2.5), breach.getFlow(109.5), 1e-6);
    }
}
