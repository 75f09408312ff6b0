package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDouble;
import hec.io.TimeSeriesContainer;

import hms.TemporaryHomeTest;
import hms.gui.widgets.ValueField;
import hms.model.ProjectManager;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.time.TimeWindow;
import hms.util.HecTimeConverter;

import java.time.LocalDateTime;
import java.util.Arrays;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * The editor of a gage, as the explorer shows it for a gage's node: values typed for a time
 * window are kept in the project's record file, where a compute reads them.
 */
class GagePanelTest extends TemporaryHomeTest {

    /** Values typed at an hourly interval reach the gage's record, an empty row as missing. */
    @Test
    void typedValuesAreWrittenToTheProjectRecordFile() {
        ProjectManager manager = new ProjectManager(false);
        manager.createProject("Creek", home.resolve("Creek").toString(), "");
        SeriesRecord gage = DataStore.getGageStore().createGage("Rain", "", GageType.PRECIP_GAGE);
        LocalDateTime start = LocalDateTime.of(2000, 1, 1, 0, 0);
        TimeWindow window = TimeWindow.of(start, start.plusHours(3));
        DataStore.getGageStore().applyTimeRange(gage, window);

        GagePanel panel = new GagePanel(gage, null);
        assertEquals(12, panel.values.getRowCount());

        panel.values.setValueAt("1.5", 3, 1);
        panel.values.setValueAt("4", 7, 1);
        panel.values.setValueAt("0", 11, 1);
        assertTrue(panel.apply());

        TimeSeriesContainer read = gage.getSource().getSeries(window);
        assertEquals("MM", read.getUnits());
        assertEquals("PER-CUM", read.getType());
        // The first row is one interval after the window's start.
        int first = Arrays.binarySearch(read.times, HecTimeConverter.localToHecTime(start.plusMinutes(15)).value());
        assertArrayEquals(new double[] {1.5, 4, 0},
                new double[] {read.values[first + 3], read.values[first + 7], read.values[first + 11]});
        assertEquals(HecDouble.UNDEFINED, read.values[first]);
        assertTrue(gage.getRecordRef().getPathname().contains("/PRECIP-INC/"));
        manager.closeProject();
    }

    /** A place typed is given to the gage, where inverse distance finds it. */
    @Test
    void placeTypedIsGivenToTheGage() {
        ProjectManager manager = new ProjectManager(false);
        manager.createProject("Creek", home.resolve("Creek").toString(), "");
        SeriesRecord gage = DataStore.getGageStore().createGage("Rain", "", GageType.PRECIP_GAGE);
        GagePanel panel = new GagePanel(gage, null);
        JPanel form = (JPanel) panel.getComponent(0);
        ((ValueField) form.getComponent(10)).setText("40.1");
        ((ValueField) form.getComponent(13)).setText("-100.2");
        assertTrue(panel.apply());
        assertEquals(40.1, gage.getLatitude().getDegrees(), 1e-9);
        assertEquals(-100.2, gage.getLongitude().getDegrees(), 1e-9);
        manager.closeProject();
    }
}
