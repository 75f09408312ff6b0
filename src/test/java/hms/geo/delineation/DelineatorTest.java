/*
 * Builds a project with one basin model, writes a small sloped terrain raster and two outlet
 * points into the basin's files, runs the delineator on them and imports the subbasin layer it
 * writes back into the model. Both tests use the delineate helper for this setup, between
 * acquiring the model and releasing it. The second test then releases and acquires the model
 * again, so its checks see what the files kept rather than the objects already in memory.
 */
package hms.geo.delineation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import hms.TemporaryHomeTest;
import hms.geo.BasinFileNames;
import hms.grid.GridGeometry;
import hms.grid.raster.GdalRasterWriter;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinFiles;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.ElementType;
import hms.model.basin.discretization.UnstructuredDiscretization;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;

import mil.army.usace.hec.vortex.geo.WktFactory;

import org.gdal.ogr.DataSource;
import org.junit.jupiter.api.Test;

/**
 * A basin model is delineated from a valley 5 cells wide and 6 long that drains south along its
 * middle column, with one outlet at its foot and one half way up: the valley splits into two
 * subbasins, joined by a reach between the two outlet junctions.
 */
class DelineatorTest extends TemporaryHomeTest {

    @Test
    void valleySplitsAtTheOutlets() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        BasinProxy basin = project.createNewBasin("Valley", "", false);
        // The model stays acquired until the release below, and the project is closed only after
        // that release.
        BasinModel model = basin.acquire();
        int count = delineate(basin, model);

        // Five elements are expected, matching the five looked up below: two outlet junctions, the
        // reach between them and two subbasins.
        assertEquals(5, count);
        BasinElement lower = model.getElement("Lower");
        BasinElement upper = model.getElement("Upper");
        BasinElement reach = upper.getDownstream();
        assertSame(lower, reach.getDownstream());
        // 300 m is the distance between the centres of the Upper cell (row 2) and the Lower cell
        // (row 5), three 100 m cells apart.
        assertEquals(300.0, reach.getGeometry().getLength(), 1e-6);
        for (String name : new String[] { "Subbasin-1", "Subbasin-2" }) {
            // 150000 m² is 15 cells of 100 m by 100 m, half of the grid's 30 cells, so each
            // subbasin holds three of the six rows.
            assertEquals(150000.0, model.getElement(name).getGeometry().getArea(), 1e-6);
        }
        // The subbasin at the foot drains to the lower outlet and the one above it to the upper
        // outlet, so the reach carries the upper part's flow down.
        assertSame(lower, model.getElement("Subbasin-1").getDownstream());
        assertSame(upper, model.getElement("Subbasin-2").getDownstream());
        basin.release();
        manager.closeProject();
    }

    /**
     * Saved and read again, the delineated model keeps its shapes, places, terrain, coordinate
     * system and a subbasin's link to its mesh.
     */
    @Test
    void delineatedBasinReopensWithItsMap() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        BasinProxy basin = project.createNewBasin("Valley", "", false);
        BasinModel model = basin.acquire();
        delineate(basin, model);
        // The basin name is set only here, so reading it back below shows that the node source's
        // name is saved.
        model.getNodeSource().setBasinName("Valley");
        double x = model.getElement("Subbasin-2").getPosition().getCanvasX();
        String mesh = home.resolve("Creek").resolve("Creek.hdf").toString();
        ((Subbasin) model.getElement("Subbasin-2")).setDiscretization(UnstructuredDiscretization.builder()
                .setFilePath(mesh).setBasins(new ArrayList<>()).build());
        // This release is meant to save the edits; the assertions after the next acquire check
        // what the reopened model read.
        basin.release();

        BasinModel reopened = basin.acquire();
        assertEquals(150000.0, reopened.getElement("Subbasin-2").getGeometry().getArea(), 1e-6);
        assertEquals(300.0, reopened.getElement("Upper").getDownstream().getGeometry().getLength(), 1e-6);
        assertEquals(x, reopened.getElement("Subbasin-2").getPosition().getCanvasX(), 1e-6);
        assertEquals("Valley", reopened.getNodeSource().getBasinName());
        assertEquals(WktFactory.fromEpsg(26915), reopened.getSpatialReference().getProjection());
        assertEquals(WktFactory.fromEpsg(26915), reopened.getNodeSource().getSpatialReference());
        Discretization discretization = ((Subbasin) reopened.getElement("Subbasin-2")).getDiscretization();
        assertEquals(ElementType.UNSTRUCTURED, discretization.getType());
        assertEquals(mesh, discretization.getFilePath());
        basin.release();
        manager.closeProject();
    }

    /** Delineates the valley into the model and brings its elements in; the number of elements. */
    private static int delineate(BasinProxy basin, BasinModel model) throws Exception {
        BasinFiles files = model.getFiles();
        // The basin's folder may not exist yet for a new project, and the raster and the
        // delineated layers are written under it.
        Files.createDirectories(Path.of(files.getDirectory()));

        // The negative cell height puts the origin at the top-left corner, so the grid covers x
        // 500000 to 500500 and y 4600000 to 4600600, with row 0 at the top.
        GridGeometry grid = GridGeometry.builder().originX(500000).originY(4600600).cellWidth(100)
                .cellHeight(-100).cols(5).rows(6).projection(WktFactory.fromEpsg(26915)).build();
        // Closing the writer at the end of this block finishes the raster before the delineator
        // reads it.
        try (GdalRasterWriter dem = GdalRasterWriter.builder().path(files.getElevationPath()).coverage(grid).noDataValue(-9999).build()) {
            for (int i = 0; i < grid.getCellCount(); i++) {
                // The elevation is 100 plus 5 per column away from the middle column plus 1 per
                // row above the bottom. For example, cell 0 (row 0, column 0) is 115 and cell 27
                // (row 5, column 2) is the low point at 100, so water runs to the middle column
                // and then south.
                dem.setCell(i, 100 + 5 * Math.abs(i % 5 - 2) + (5 - i / 5));
            }
        }
        // 500250, 4600050 is the centre of column 2, row 5, the valley's lowest cell.
        model.getNodeSource().addNode("Lower", "", 500250, 4600050);
        // 500250, 4600350 is the centre of column 2, row 2, half way up the middle column.
        model.getNodeSource().addNode("Upper", "", 500250, 4600350);

        Delineator delineator = new Delineator();
        delineator.setModel(model);
        delineator.run();
        // The delineator writes its subbasins to the "subbasin2d" layer, so that layer is made
        // active before it is opened for reading.
        files.setActiveLayer("subbasin2d");
        DataSource subbasins = files.openDataSource(false);
        int count = BasinFileNames.importElements(basin, subbasins, Map.of());
        // delete() frees the GDAL data source's native handle once the elements are imported.
        subbasins.delete();
        return count;
    }
}
