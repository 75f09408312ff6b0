/*
 * Checks that renaming four gages rewrites every reference to them in an imported basin, both in
 * the saved file and in objects held in memory. Each gage is created with the suffix " A" and
 * renamed to " B" through a NodeEditCommand whose node type is derived from its gage type. The
 * file carries the source, subbasin, reservoir and sink references. The reach sediment settings
 * and a mesh boundary are set in code on the model acquired from the proxy.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.NodeType;
import hms.basin.task.NodeEditCommand;
import hms.model.Project;
import hms.model.basin.boundary.BoundaryCondition;
import hms.model.basin.discretization.UnstructuredDiscretization;
import hms.model.basin.erosion.ReachSedimentSettings;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.util.TaskRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A gage renamed from the explorer is renamed in the basin models that read it: the sink that
 * observes it, the source that sends its flow, a Smith Parlange loss's temperature gage, a reach's
 * sediment temperature gage, a mesh boundary's gages and a reservoir's tailwater stage,
 * release and percent inflow gages.
 */
class ScheduledRunTest {

    @TempDir
    Path dir;

    @Test
    void renamedGageReachesTheElementsThatReadIt() throws Exception {
        Project project = new Project("Pond", dir.resolve("Pond.hms").toString(), "", null, null);
        // Map.of gives no fixed iteration order, so the gages are created and renamed in varying
        // order; each gage has its own name, so the order does not change what is checked.
        Map<String, GageType> gages = Map.of("Gauge", GageType.FLOW_GAGE, "Air", GageType.TEMPERATURE_GAGE,
                "Tail", GageType.STAGE_GAGE, "Share", GageType.PERCENT);
        gages.forEach((name, type) -> DataStore.getGageManager().createGage(name + " A", "", type));
        Path file = dir.resolve("In.basin");
        Files.writeString(file, String.join("\n", "Basin: In", "End:", "",
                "Source: Inflow", "     Downstream: Outlet", "     Flow Method: Gage Flow", "     Flow Gage: Gauge A", "End:", "",
                "Subbasin: Field", "     Downstream: Stream", "     LossRate: Smith Parlange", "     Temperature Gage: Air A", "End:", "",
                "Reach: Stream", "     Downstream: Pond", "End:", "",
                "Reservoir: Pond", "     Downstream: Outlet", "     Route: Outflow Structures",
                "     Tailwater:", "     Condition: Stage Gage", "     Stage Gage: Tail A", "     End Tailwater:",
                "     Additional Release: Gage Release", "     Release Gage: Gauge A", "     End Additional Release:",
                "     Sediment Method: Brune Variable Trap", "     Percent Annual Inflow Gage Name: Share A", "End:", "",
                "Sink: Outlet", "     Observed Hydrograph Gage: Gauge A", "End:", ""));
        BasinProxy holder = project.importBasin(file.toString(), "Pond");
        // The live model is held so that the reach sediment and mesh boundary settings, which the
        // file does not carry, can be set on it; it stays acquired until the release submitted
        // below.
        BasinModel model = holder.acquire();
        ReachSedimentSettings sediment = ((ReachElement) model.getElement("Stream")).getSedimentSettings();
        sediment.setTemperatureGage("Air A");
        BoundaryCondition boundary = new BoundaryCondition("Edge", 0, 0, 0, 0);
        // The boundary reads the same stage gage as the reservoir tailwater, so one rename must
        // reach both.
        boundary.setStageGageName("Tail A");
        ((Subbasin) model.getElement("Field")).setDiscretization(UnstructuredDiscretization.builder()
                .setFilePath(dir.resolve("Field.gpkg").toString()).setBasins(List.of(boundary)).build());

        gages.forEach((name, type) -> new NodeEditCommand(NodeType.fromGageType(type), name + " A", name + " B", Optional.empty()).run());
        // The release runs as a task after the queued renames, and get() waits for it before the
        // file is read.
        TaskRunner.submit(holder::release).get();

        String written = Files.readString(dir.resolve("Pond.basin"));
        assertTrue(written.contains("Observed Hydrograph Gage: Gauge B"), written);
        assertTrue(written.contains("Flow Gage: Gauge B"), written);
        assertTrue(written.contains("Temperature Gage: Air B"), written);
        // These two are checked on the objects themselves, not in the file.
        assertEquals("Air B", sediment.getTemperatureGage());
        assertEquals("Tail B", boundary.getStageGageName());
        // The condition line and the renamed gage must be adjacent, with the file's five-space
        // indent, inside the tailwater block.
        assertTrue(written.contains("Condition: Stage Gage\n     Stage Gage: Tail B"), written);
        // Gauge A is read by the source, the release and the sink, so a single rename has to reach
        // all three.
        assertTrue(written.contains("Release Gage: Gauge B"), written);
        assertTrue(written.contains("Percent Annual Inflow Gage Name: Share B"), written);
    }
}
