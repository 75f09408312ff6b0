package hms;

import hms.gui.DialogClient;
import hms.model.project.ComputeType;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The program's shutdown with result windows open.
 */
class HmsTest extends TemporaryHomeTest {

    @AfterEach
    void stopEngine() {
        Hms.shutdownEngine();
    }

    /**
     * A result window closes on the event thread after it is asked to, so its close may run after
     * the interface shut down; it still leaves the dialog manager then.
     */
    @Test
    void aWindowClosedAfterTheInterfaceShutDownLeavesTheDialogManager() throws Exception {
        new Hms(false, false);
        DialogClient window = new DialogClient() {
            @Override
            public String getDescription() {
                return "Outlet";
            }

            @Override
            public String getCategory() {
                return "";
            }

            @Override
            public String getName() {
                return "";
            }

            @Override
            public String getProjectName() {
                return "Run 1";
            }

            @Override
            public ComputeType getProjectType() {
                return ComputeType.RUN;
            }
        };
        Hms.hmsDialogManager().register(window);
        Hms.shutdownInterface();
        // What a time-series table's close runs on the event thread.
        SwingUtilities.invokeAndWait(() -> Hms.hmsDialogManager().removeDialog(window));
    }
}
