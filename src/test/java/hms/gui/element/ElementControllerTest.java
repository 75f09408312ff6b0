package hms.gui.element;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.Hms;
import hms.TemporaryHomeTest;
import hms.gui.ComputePanel;
import hms.gui.k.editors.BasinTypeContext;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.basin.transform.TransformMethod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A global parameter table of a basin model, as the Parameters menu opens it, and the compute
 * panel at its foot, which both hold the basin model while they are open.
 */
class ElementControllerTest extends TemporaryHomeTest {

    private BasinProxy basin;

    @BeforeEach
    void openBasin() throws Exception {
        Path file = home.resolve("Network.basin");
        Files.writeString(file, String.join("\n", "Basin: Network", "End:", "", "Subbasin: Upland",
                "     Downstream: Outlet", "     Area: 10", "     Transform: Clark",
                "     Time of Concentration: 3", "     Storage Coefficient: 4", "End:", "", "Sink: Outlet", "End:", ""));
        // The panels watch the program's project manager, as in the running program.
        new Hms(false, false);
        Project project = Hms.hmsEngine().createProject("Creek", home.resolve("Creek").toString(), "");
        basin = project.importBasin(file.toString(), "Network");
    }

    @AfterEach
    void stopEngine() {
        Hms.shutdownEngine();
    }

    /** A table closed while the basin's map holds the model leaves the model loaded for the map. */
    @Test
    void aClosedTableLeavesTheModelToTheMapThatHoldsIt() {
        BasinModel held = basin.acquire();
        for (int i = 0; i < 2; i++) {
            new ElementController(basin, new BasinTypeContext(basin, TransformMethod.CLARK, List.of())).dispose();
        }
        assertTrue(basin.isLoaded());
        assertSame(held, basin.acquire());
        basin.release();
        basin.release();
    }

    /**
     * A compute panel whose release is the basin's last unloads it, which its basin listener
     * hears while the panel is still stopping.
     */
    @Test
    void aComputePanelHoldingTheLastUseOfItsBasinClosesWithoutFault() {
        basin.acquire();
        ComputePanel panel = new ComputePanel(basin);
        basin.release();
        assertDoesNotThrow(panel::dispose);
        assertFalse(basin.isLoaded());
    }
}
