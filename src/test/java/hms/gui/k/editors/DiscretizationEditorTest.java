package hms.gui.k.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import hms.fileio.FeatureSet;
import hms.fileio.SpatialFeature;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxy;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.ElementType;
import hms.model.basin.discretization.FileSpecifiedDiscretization;
import hms.model.data.DataStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import mil.army.usace.hec.vortex.geo.WktFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.io.WKTReader;

/** A subbasin's discretization chosen and its cell file given in the program. */
class DiscretizationEditorTest {

    @TempDir
    Path dir;

    private String savedHome;

    @BeforeEach
    void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", savedHome);
        DataStore.clear();
    }

    /**
     * A cell file in the project's folder, given in the editor of a file-specified discretization,
     * is saved as a link relative to the project, so the project moved to another folder and
     * reopened finds the subbasin's two cells in the moved file.
     */
    @Test
    void cellFileGivenInTheEditorIsKeptWhenTheProjectMovesAndReopens() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        Path basinFile = dir.resolve("Creek.basin");
        Files.writeString(basinFile, String.join("\n", "Basin: Creek", "     Unit System: Metric",
                "     Version: 4.13", "End:", "", "Subbasin: Upland", "     Area: 1.6", "End:", ""));
        BasinProxy basin = project.importBasin(basinFile.toString(), "Creek");
        String cells = dir.resolve("Creek").resolve("upland.sqlite").toString();
        WKTReader shapes = new WKTReader();
        List<SpatialFeature> features = List.of(
                SpatialFeature.builder().setGeometry(shapes.read("POLYGON ((0 0, 1000 0, 1000 1000, 0 1000, 0 0))"))
                        .setAttributes(List.of(StringAttribute.of("subbasin", "Upland"))).build(),
                SpatialFeature.builder().setGeometry(shapes.read("POLYGON ((1000 0, 1600 0, 1600 1000, 1000 1000, 1000 0))"))
                        .setAttributes(List.of(StringAttribute.of("subbasin", "Upland"))).build());
        VectorFileWriter.builder().setPath(cells).setLayerName("discretization").build()
                .write(FeatureSet.of(features, WktFactory.fromEpsg(26915)));

        Subbasin upland = (Subbasin) basin.acquire().getElement("Upland");
        upland.discretizationElement(ElementType.FILE_SPECIFIED);
        DiscretizationEditor editor = new DiscretizationEditor(upland);
        editor.setPathToFile(cells);
        editor.compute();
        basin.release();
        assertEquals(0, project.saveAll());
        manager.closeProject();
        Files.move(dir.resolve("Creek"), dir.resolve("Moved"));

        project = manager.openProject("Creek", dir.resolve("Moved").toString(), "", new HashMap<>());
        Subbasin reopened = (Subbasin) project.getBasinProxy("Creek").acquire().getElement("Upland");

        assertEquals(ElementType.FILE_SPECIFIED, reopened.getDiscretization().getType());
        assertEquals(dir.resolve("Moved").resolve("upland.sqlite").toString(), reopened.getDiscretization().getFilePath());
        assertEquals(2, reopened.getCells().size());
        project.getBasinProxy("Creek").release();
        manager.closeProject();
    }

    /**
     * A cell file that the subbasin takes while its editor is open is followed by the editor even
     * when the file is not on disk, so nothing shows as pending and compute keeps that file.
     */
    @Test
    void aCellFileTheSubbasinTakesIsFollowedWhenItIsNotOnDisk() {
        Subbasin upland = new Subbasin(new BasinModel("Creek"));
        upland.discretizationElement(ElementType.FILE_SPECIFIED);
        DiscretizationEditor editor = new DiscretizationEditor(upland);
        String missing = dir.resolve("elsewhere").resolve("upland.sqlite").toString();

        upland.setDiscretization(new FileSpecifiedDiscretization(missing));

        assertFalse(editor.isPathToFileChanged());
        editor.compute();
        assertEquals(missing, upland.getDiscretization().getFilePath());
    }
}
