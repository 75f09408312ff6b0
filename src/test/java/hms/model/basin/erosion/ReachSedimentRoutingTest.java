package hms.model.basin.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.util.ParameterLine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sediment of a reach read from a .basin file, routed through a short event by the reach's
 * sediment settings, checked against values worked by hand. The basin model divides its sediment
 * into the four classes clay, silt, sand and gravel.
 */
class ReachSedimentRoutingTest {

    private static final String BASIN = String.join("\n",
            "Basin: Storm",
            "     Version: 4.11",
            "End:",
            "",
            "Reach: Channel",
            "     Downstream: Outlet",
            "     Route: None",
            "End:",
            "",
            "Sink: Outlet",
            "End:",
            "");

    /** An hour, in seconds. */
    private static final double HOUR = 3600.0;

    @TempDir
    Path dir;

    private ReachSedimentSettings settings;

    @BeforeEach
    void loadReach() throws IOException {
        new Project("Storm", dir.resolve("Storm.hms").toString(), "", null, null);
        Path file = dir.resolve("Storm.basin");
        Files.writeString(file, BASIN);
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        basin.getSedimentBasin().setSoilProfile(new SimpleGradation());
        ReachElement reach = assertInstanceOf(ReachElement.class, basin.getElement("Channel"));
        settings = reach.getSedimentSettings();
    }

    /**
     * A run that starts with an empty reach.
     */
    private InflowData emptyReach() {
        SoilProfile profile = settings.getElement().getSoilProfile();
        return new InflowData() {
            @Override
            public GrainClassValues getInitialState(int run) {
                return new GrainClassValues(profile);
            }

            @Override
            public GrainClassValues getOutflowState(int run) {
                return new GrainClassValues(profile);
            }
        };
    }

    /**
     * @param clay the clay arriving
     * @param sand the sand arriving
     * @return the grid of a step's inflow
     */
    private GrainClassValues inflow(double clay, double sand) {
        GrainClassValues grid = new GrainClassValues(settings.getElement().getSoilProfile());
        grid.set(0, clay);
        grid.set(2, sand);
        return grid;
    }

    /**
     * A bed 10 m wide over 1 m of channel gives s0 = 10 m² / 10 m = 1, so a retention time of an
     * hour and a step of an hour give the coefficient c = 3600 / (1·1·3600 + 1800) = 2/3. Hour 1,
     * 9 t of clay into an empty reach: storage 2/3·9 = 6, outflow min(6/2, 9) = 3, storage
     * carried 2·3 - 0 = 6, and 9 - 3 = 6 t stay in the inflow. Hour 2, 3 t: storage
     * 2/3·3 + 1/3·6 = 4, outflow min((4 + 6)/2, 3) = 3, storage 6 - 6 = 0, and 3 + 6 - 3 = 6 t
     * stay. Hour 3, nothing arrives: the outflow is 0 and the 6 t of the last hour stay. Sand with
     * a retention time of two hours, c = 3600 / 9000 = 0.4: 10 t in hour 1 give a storage of 4
     * and an outflow of 2, and 8 t stay.
     */
    @Test
    void linearReservoirRoutesEachClassWithItsRetentionTime() {
        settings.setBedWidth("10");
        settings.setChannel(1.0, 0.001, 0.03);
        settings.setType(SedimentRoutingMethod.LINEAR_RESERVOIR);
        SedimentRouter router = assertInstanceOf(SedimentRouter.class, settings.getTypeSource());
        List<ParameterLine> lines = new ArrayList<>();
        for (String hours : new String[] { "1", "1", "2", "1", "1", "1" }) {
            lines.add(ParameterLine.of("SedimentRetentionTime", hours));
        }
        router.readLines(lines);
        assertEquals(0, router.validate());
        router.initialize(1, emptyReach());

        double[][] steps = { { 9.0, 10.0 }, { 3.0, 0.0 }, { 0.0, 0.0 } };
        double[] clayOut = { 3.0, 3.0, 0.0 };
        double[] clayLeft = { 6.0, 6.0, 6.0 };
        for (int i = 0; i < steps.length; i++) {
            GrainClassValues in = inflow(steps[i][0], steps[i][1]);
            GrainClassValues out = new GrainClassValues(settings.getElement().getSoilProfile());
            assertEquals(0, router.route(0, HOUR, in, out));
            assertEquals(clayOut[i], out.get(0), 1e-9, "clay outflow of hour " + (i + 1));
            assertEquals(clayLeft[i], in.get(0), 1e-9, "clay left in hour " + (i + 1));
            if (i == 0) {
                assertEquals(2.0, out.get(2), 1e-9, "sand outflow of hour 1");
                assertEquals(8.0, in.get(2), 1e-9, "sand left in hour 1");
            }
        }
    }

    /**
     * With a travel time of an hour, an attenuation of 0.2 and a step of an hour, D = 2·1·0.8 + 1
     * = 2.6 h, so C0 = (1 - 0.4)/2.6, C1 = (1 + 0.4)/2.6 and C2 = (1.6 - 1)/2.6. 13 t of clay in
     * hour 1 leave 0.6/2.6·13 = 3 t; nothing in hour 2 leaves 1.4/2.6·13 + 0.6/2.6·3 = 7.692308 t.
     * The sand has no travel time and passes through.
     */
    @Test
    void muskingumRoutesEachClassWithItsTravelTimeAndAttenuation() {
        settings.setType(SedimentRoutingMethod.MUSKINGUM);
        hms.model.basin.sediment.MuskingumSedimentRouting muskingum =
                assertInstanceOf(hms.model.basin.sediment.MuskingumSedimentRouting.class, settings.getTypeSource());
        muskingum.setTravel(GrainSizeGroup.CLAY, "1");
        muskingum.setAttenuation(GrainSizeGroup.CLAY, "0.2");
        muskingum.initialize(1, emptyReach());

        GrainClassValues out = new GrainClassValues(settings.getElement().getSoilProfile());
        muskingum.route(0, HOUR, inflow(13.0, 5.0), out);
        assertEquals(3.0, out.get(0), 1e-9);
        assertEquals(5.0, out.get(2), 1e-9);
        muskingum.route(0, HOUR, inflow(0.0, 0.0), out);
        assertEquals(1.4 / 2.6 * 13.0 + 0.6 / 2.6 * 3.0, out.get(0), 1e-9);
    }

    /**
     * A reach whose routing has no channel gives a transport method no flow depth, slope or
     * roughness, so the method would carry none of the load: it is refused before the run, while
     * the same reach without a transport method passes.
     */
    @Test
    void transportMethodWithoutAChannelIsRefusedBeforeTheRun() {
        ReachElement reach = settings.getElement();
        reach.getBasinModel().setSedimentRouting(true);
        reach.setSedimentEnabled(true);
        settings.getBasinData().setFallVelocity(ComponentType.RUBEY);
        assertEquals(0, reach.validateElement());
        settings.getBasinData().setTransportMethod(SedimentTransportMethod.LAURSEN_COPELAND);
        assertEquals(1, reach.validateElement());
    }
}
