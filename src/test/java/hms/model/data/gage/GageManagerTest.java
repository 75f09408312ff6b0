package hms.model.data.gage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.Project;
import hms.model.data.DataStore;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A gage manager tells its attached observers of a renamed gage. */
class GageManagerTest {

    @TempDir
    Path dir;

    @AfterEach
    void closeProject() {
        DataStore.setProject(null);
    }

    /**
     * An observer detached while an earlier one handles the rename, as the gage group of a met
     * model that the rename's count unloads, is not told; one still attached is.
     */
    @Test
    void anObserverDetachedDuringARenameIsNotTold() {
        DataStore.setProject(new Project("Storm", dir.resolve("Storm.hms").toString(), "", null, new HashMap<>()));
        GageManager manager = DataStore.getGageManager();
        manager.createGage("Rain", "", GageType.PRECIP_GAGE);
        List<String> told = new ArrayList<>();
        List<GageObserver> unloaded = new ArrayList<>();
        new GageObserver(manager) {
            @Override
            public void onGageRenamed(String oldName, SeriesRecord gage) {
                unloaded.forEach(GageObserver::detach);
            }
        };
        unloaded.add(new GageObserver(manager) {
            @Override
            public void onGageRenamed(String oldName, SeriesRecord gage) {
                told.add("detached " + gage.getName());
            }
        });
        new GageObserver(manager) {
            @Override
            public void onGageRenamed(String oldName, SeriesRecord gage) {
                told.add(oldName + " to " + gage.getName());
            }
        };

        manager.updateGage("Rain", "Storm", GageType.PRECIP_GAGE);

        assertEquals(List.of("Rain to Storm"), told);
    }
}
