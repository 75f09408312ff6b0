/*
 * Loads a reach whose channel loss uses percolation, edits the rate in the channel loss panel and
 * checks the change flag for the channel loss node type before and after typing. A freshly built
 * panel reports no change, and apply must then write the typed rate into the reach's channel loss.
 */
package hms.gui.basin.element.loss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.NodeType;
import hms.gui.widgets.ValueField;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.channelloss.PercolationChannelLoss;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A reach's channel loss as the explorer edits it below the tree.
 */
class ChannelLossBasinPanelTest {

    @TempDir
    Path dir;

    /** A rate typed counts as a change, which the explorer then writes to the reach. */
    @Test
    void rateTypedIsAChangeTheExplorerWrites() throws IOException {
        new Project("Creek", dir.resolve("Creek.hms").toString(), "", null, null);
        Path file = dir.resolve("Routing.basin");
        // The file sets the rate to 0.01, which the test later replaces with 0.02.
        Files.writeString(file, String.join("\n", "Basin: Routing", "End:", "", "Reach: Perc", "     Route: Muskingum",
                "     Channel Loss: Percolation", "     Channel Loss Percolation Rate: 0.01", "     End Channel Loss:", "End:", ""));
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        ReachElement reach = (ReachElement) basin.getElement("Perc");
        ChannelLossBasinPanel panel = new ChannelLossBasinPanel(reach, basin);
        assertFalse(panel.hasChanges(NodeType.CHANNELLOSS));

        // The rate is the panel's first ValueField, so a field placed before it would change which
        // value the test edits.
        ValueField rate = (ValueField) Arrays.stream(panel.getComponents()).filter(ValueField.class::isInstance)
                .findFirst().orElseThrow();
        rate.setText("0.02");
        assertTrue(panel.hasChanges(NodeType.CHANNELLOSS));
        panel.apply();
        // The rate is read back from the reach through copyParameter, after a cast to the
        // percolation type the file named.
        assertEquals(0.02, ((PercolationChannelLoss) reach.getChannelLoss()).copyParameter().getValue().value(), 1e-12);
        panel.dispose();
    }
}
