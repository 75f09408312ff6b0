package hms.gui.reachsed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.Messages;
import hms.gui.k.editors.DefaultReachSediment;
import hms.gui.widgets.ValueField;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.erosion.ReachSedimentSettings;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.PercentDepositionLimit;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A reach's sediment settings as its sediment tab sets them, saved in the basin file and read
 * back: the water temperature from a gage, also as the reach table sets it, and a deposition
 * limit chosen with its percent; an average temperature typed in the tab counts as a change; a
 * bed width out of range is refused.
 */
class ReachSedimentFileTest {

    @TempDir
    Path dir;

    private BasinModel basin;

    @BeforeEach
    void loadBasin() throws IOException {
        new Project("Creek", dir.resolve("Creek.hms").toString(), "", null, null);
        Path file = dir.resolve("Creek.basin");
        Files.writeString(file, String.join("\n", "Basin: Creek", "     Enable Sediment Routing: Yes", "End:", "",
                "Reach: Channel", "     Downstream: Outlet", "     Route: None", "     Bed Width: 10",
                "     Sediment Router: Muskingum", "     End Sediment Router: Muskingum", "End:", "",
                "Sink: Outlet", "End:", ""));
        basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
    }

    /** @return the reach's sediment settings after the basin is saved and read again */
    private ReachSedimentSettings savedAndReadAgain() {
        String copy = dir.resolve("Copy.basin").toString();
        assertEquals(0, basin.saveToPath(copy));
        BasinModel read = BasinModel.load(copy, dir.toString(), 2, false, false);
        return assertInstanceOf(ReachElement.class, read.getElement("Channel")).getSedimentSettings();
    }

    @Test
    void temperatureGageIsKept() {
        ReachSedimentSettings settings = ((ReachElement) basin.getElement("Channel")).getSedimentSettings();
        settings.setTemperatureFromGage(true);
        settings.setTemperatureGage("Water");
        ReachSedimentSettings read = savedAndReadAgain();
        assertTrue(read.isTemperatureFromGage());
        assertEquals("Water", read.getTemperatureGage());
    }

    @Test
    void temperatureGageChosenInTheReachTableIsKept() {
        ReachSedimentSettings settings = ((ReachElement) basin.getElement("Channel")).getSedimentSettings();
        DefaultReachSediment row = new DefaultReachSediment(settings.getTypeSource());
        row.setTemperatureMethod(Messages.getString("ReachSed_TempMethod_Gage"));
        row.setTemperatureGage("Water");
        row.compute();
        assertEquals("Water", savedAndReadAgain().getTemperatureGage());
    }

    @Test
    void depositionPercentChosenInTheTabIsKept() {
        ReachSedPanel tab = new ReachSedPanel((ReachElement) basin.getElement("Channel"));
        // Rows of a label, an editor and a filler: grade curve, erosion limit, deposition limit.
        JComboBox<?> limit = (JComboBox<?>) tab.getComponents()[7];
        limit.setSelectedIndex(2);
        // The user-specified limit's percent row comes next; type and percent are applied at once.
        ((ValueField) tab.getComponents()[10]).setText("30");
        tab.apply();
        PercentDepositionLimit percents = assertInstanceOf(PercentDepositionLimit.class,
                savedAndReadAgain().getDepositionLimit());
        assertEquals(30.0, percents.getFraction(GrainSizeGroup.SAND).getDouble(), 1e-9);
    }

    @Test
    void averageTemperatureEditedInTheTabCountsAsChange() {
        ReachSedPanel tab = new ReachSedPanel((ReachElement) basin.getElement("Channel"));
        ((JComboBox<?>) tab.getComponents()[7]).setSelectedItem(Messages.getString("ReachSed_DepositionLimit_EffDepth"));
        tab.apply();
        // The average temperature row follows the temperature method row.
        ((ValueField) tab.getComponents()[13]).setText("12");
        assertTrue(tab.isModified());
    }

    @Test
    void bedWidthOutOfRangeIsRefused() {
        ReachSedimentSettings settings = ((ReachElement) basin.getElement("Channel")).getSedimentSettings();
        assertTrue(settings.setBedWidth("-5") != 0);
        assertEquals(10.0, savedAndReadAgain().getBedWidth().getDouble(), 1e-9);
    }
}
