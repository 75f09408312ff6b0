package hms.util.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.Project;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.time.TimeWindow;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The time window dialog's task adds the typed window to the gage, beside the ones it has.
 */
class AddTimeWindowTaskTest {

    @TempDir
    Path dir;

    @AfterEach
    void closeProject() {
        DataStore.clear();
        DataStore.setProject(null);
    }

    /** A window typed as the dialog passes its texts is added to the gage's windows. */
    @Test
    void typedWindowIsAdded() {
        DataStore.setProject(new Project("Storm", dir.resolve("Storm.hms").toString(), "", null, new HashMap<>()));
        SeriesRecord gage = DataStore.getGageStore().createGage("Gage 1", "", GageType.PRECIP_GAGE);
        int before = gage.getWindows().size();

        AddTimeWindowTask task = new AddTimeWindowTask("Gage 1", GageType.PRECIP_GAGE);
        task.setStart("01JAN2020", "00:00");
        task.setEnd("02JAN2020", "00:00");
        task.run();

        assertEquals(before + 1, gage.getWindows().size());
        assertEquals(TimeWindow.of(LocalDateTime.of(2020, 1, 1, 0, 0), LocalDateTime.of(2020, 1, 2, 0, 0)).getLocalStart(),
                gage.getWindows().get(gage.getWindows().size() - 1).getLocalStart());
    }
}
