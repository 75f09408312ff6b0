package hms.basin.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.TemporaryHomeTest;
import hms.model.ProjectManager;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.time.TimeWindow;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A time window deleted from its node in the explorer: the node's label names the window that
 * the task takes off its gage's list, and the gage's other windows stay.
 */
class ApplyDataSourceTaskTest extends TemporaryHomeTest {

    @Test
    void theWindowNamedByItsNodeIsTakenOffItsGage() throws Exception {
        new ProjectManager(false).createProject("Creek", home.resolve("Creek").toString(), "");
        SeriesRecord gage = DataStore.getGageStore().createGage("Inflow", "", GageType.FLOW_GAGE);
        LocalDateTime start = LocalDateTime.of(2000, 1, 1, 0, 0);
        TimeWindow first = TimeWindow.of(start, start.plusDays(1));
        TimeWindow second = TimeWindow.of(start.plusYears(1), start.plusYears(1).plusDays(1));
        DataStore.getGageStore().applyTimeRange(gage, first);
        DataStore.getGageStore().applyTimeRange(gage, second);

        ApplyDataSourceTask task = new ApplyDataSourceTask("Inflow", GageType.FLOW_GAGE);
        task.setValue(second.getLabel());

        assertEquals(0, task.call());
        assertEquals(List.of(first), List.copyOf(gage.getWindows()));
    }
}
