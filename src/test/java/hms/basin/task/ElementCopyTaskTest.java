package hms.basin.task;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecDoubleArray;
import hec.io.TimeSeriesContainer;

import hms.NodeType;
import hms.TemporaryHomeTest;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinProxy;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.gage.GageType;
import hms.model.data.gage.RecordUnits;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataType;
import hms.model.data.time.TimeWindow;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.TimingControl;
import hms.util.HecTimeConverter;
import hms.util.MetModelFileReader;
import hms.util.StringUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

/**
 * Components copied as the explorer's popup menus do it. A control specification copied is the
 * control named, not the one that happens to be open, and takes the description given.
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

        assertEquals(0, new ElementCopyTask(NodeType.CONTROL, "Storm", "Storm 2", "Copied").execute());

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
        assertEquals(0, new ElementCopyTask(NodeType.MET, "Storm", "Storm 2", "").execute());

        for (String name : new String[] {"Storm", "Storm 2"}) {
            String file = StringUtil.joinPath(project.projectDirectory(), project.getMetProxy(name).getFileName());
            MeteorologicModel model = new MeteorologicModel(name, DataStore.instance().getProjectOptions());
            assertEquals(0, new MetModelFileReader().loadModelFile(project, file, model, false, false), name);
        }
        manager.closeProject();
    }

    /**
     * A basin model and a meteorologic model copied under the name of another of their kind make
     * no copy, and the other keeps its own description.
     */
    @Test
    void copyToATakenNameLeavesTheOtherModelsDescription() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        project.createNewBasin("Creek", "above the dam", false);
        project.createNewBasin("Valley", "the other valley", false);
        project.createNewMet("Storm", "storm of March", false);
        project.createNewMet("Dry", "no rain", false);

        assertEquals(0, new ElementCopyTask(NodeType.BASIN, "Creek", "Valley", "above the dam").execute());
        assertEquals(0, new ElementCopyTask(NodeType.MET, "Storm", "Dry", "storm of March").execute());

        BasinProxy valley = project.getBasinProxy("Valley");
        assertEquals("the other valley", valley.acquire().description());
        valley.release();
        MetFile dry = project.getMetProxy("Dry");
        assertEquals("no rain", dry.acquireModel().description());
        dry.release();
        manager.closeProject();
    }

    /**
     * A basin model and a meteorologic model imported from files that describe them, copied as
     * their popups do it with the project's descriptions: the copies hold the files' descriptions.
     */
    @Test
    void copiesOfImportedModelsKeepTheirFilesDescriptions() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        Path basinFile = home.resolve("Dam.basin");
        Files.writeString(basinFile, "Basin: Dam\n     Description: above the dam\nEnd:\n");
        Path metFile = home.resolve("Storm.met");
        Files.writeString(metFile, "Meteorology: Storm\n     Description: storm of March\nEnd:\n");
        project.importBasin(basinFile.toString(), "");
        project.importMet(metFile.toString(), "");

        assertEquals(0, new ElementCopyTask(NodeType.BASIN, "Dam", "Dam 2",
                project.getBasinProxy("Dam").readDescription()).execute());
        assertEquals(0, new ElementCopyTask(NodeType.MET, "Storm", "Storm 2",
                project.getMetProxy("Storm").getDescription()).execute());

        BasinProxy copy = project.getBasinProxy("Dam 2");
        assertEquals("above the dam", copy.acquire().description());
        copy.release();
        MetFile met = project.getMetProxy("Storm 2");
        assertEquals("storm of March", met.acquireModel().description());
        met.release();
        manager.closeProject();
    }

    /**
     * A gage with typed values copied as its popup does it, under its folder's kind: the copy
     * reads the original's values from its own record and takes the description given.
     */
    @Test
    void copiesATypedGageWithItsValues() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        manager.createProject("Creek", home.resolve("Creek").toString(), "");
        assertEquals(0, new TimeSeriesGageWriteTask("G1", "", GageType.PRECIP_GAGE).execute());
        LocalDateTime start = LocalDateTime.of(2000, 1, 1, 0, 0);
        TimeSeriesContainer typed = new TimeSeriesContainer();
        typed.times = new int[] {HecTimeConverter.localToHecTime(start.plusMinutes(15)).value(),
            HecTimeConverter.localToHecTime(start.plusMinutes(30)).value()};
        typed.values = new double[] {1.5, 2.5};
        typed.numberValues = 2;
        typed.setType("PER-CUM");
        RecordUnits writer = RecordUnits.forRecord(DataStore.getGageStore().findGage("G1", GageType.PRECIP_GAGE));
        writer.setUnits("MM");
        writer.setInterval(15);
        assertEquals(0, writer.addSeries(typed));

        assertEquals(0, new ElementCopyTask(NodeType.fromGageType(GageType.PRECIP_GAGE), "G1", "G2", "Rain").execute());

        SeriesRecord copy = DataStore.getGageStore().findGage("G2", GageType.PRECIP_GAGE);
        assertEquals("Rain", copy.getPartB());
        TimeSeriesContainer read = copy.getSource().getSeries(TimeWindow.of(start.plusMinutes(15), start.plusMinutes(30)));
        assertArrayEquals(new double[] {1.5, 2.5}, read.getValues());
        manager.closeProject();
    }

    /** A paired data table copied under its folder's kind holds the original's rows. */
    @Test
    void copiesAPairedDataTableWithItsRows() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        manager.createProject("Creek", home.resolve("Creek").toString(), "");
        RatingTable pond = (RatingTable) DataStore.getPairedDataStore().createPairedData("Pond", "", DataType.ELEVATION_AREA_TABLE);
        pond.setValues(new HecDoubleArray(new double[] {100, 101, 102}), new HecDoubleArray(new double[] {0, 5, 12}));

        assertEquals(0, new ElementCopyTask(NodeType.EA_FUNCTION, "Pond", "Pond 2", "Copied").execute());

        RatingTable copy = DataStore.getPairedData("Pond 2", DataType.ELEVATION_AREA_TABLE);
        assertEquals("Copied", copy.getDescription());
        assertEquals(8.5, copy.interpolate(101.5, 0), 1e-9);
        manager.closeProject();
    }
}
