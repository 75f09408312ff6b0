package hms.basin.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.ChangeEvent2;
import hms.TemporaryHomeTest;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.DataStore;
import hms.model.met.MetModel2;
import hms.model.project.TimingControl;
import hms.util.MetModelFileReader;
import hms.util.StringUtil;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

/**
 * A control specification copied as the explorer's popup menu does it: the copy is of the control
 * named, not of the one that happens to be open, and takes the description given.
 */
class ElementCopyTaskTest extends TemporaryHomeTest {

    @Test
    void copiesTheNamedControlUnderTheNewNameWithTheDescriptionGiven() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        TimingControl storm = project.createNewControl("Storm", "", true);
        storm.setStartDateTime(LocalDateTime.of(2020, 3, 1, 6, 0));
        storm.setTimeInterval(15);
        project.saveControl();
        // Another control is open when the copy is asked for.
        project.createNewControl("Other", "", true);

        assertEquals(0, new ElementCopyTask(ChangeEvent2.CONTROL, "Storm", "Storm 2", "Copied").execute());

        TimingControl copy = project.openControl("Storm 2");
        assertEquals(LocalDateTime.of(2020, 3, 1, 6, 0), copy.getStartDateTime());
        assertEquals(15, copy.getTimeInterval());
        assertEquals("Copied", copy.description());
        manager.closeProject();
    }

    /**
     * A meteorologic model made in the project and a copy of it read back with no line left
     * unread, the model's own file read as the copy reads it.
     */
    @Test
    void madeAndCopiedMetModelsReadBackWithNoWarning() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        project.createNewMet("Storm", "", false);
        assertEquals(0, new ElementCopyTask(ChangeEvent2.MET, "Storm", "Storm 2", "").execute());

        for (String name : new String[] {"Storm", "Storm 2"}) {
            String file = StringUtil.joinPath(project.projectDirectory(), project.getMetProxy(name).getFileName());
            MetModel2 model = new MetModel2(name, DataStore.instance().getProjectOptions());
            assertEquals(0, new MetModelFileReader().loadModelFile(project, file, model, false, false), name);
        }
        manager.closeProject();
    }
}
