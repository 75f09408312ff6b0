package hms.basin.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.fileio.FeatureSet;
import hms.fileio.FeatureSource;
import hms.geo.BasinSplitter;
import hms.fileio.SpatialFeature;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.geo.Terrain;
import hms.geo.BasinFileNames;
import hms.grid.GridGeometry;
import hms.gui.basin.TerrainPanel;
import hms.grid.raster.GdalRasterWriter;
import hms.grid.raster.RasterFileReader;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.GriddedDiscretization;
import hms.model.data.DataStore;
import hms.model.project.ElementType;
import hms.shading.ReconditioningTile;
import hms.shading.TerrainReconditioner;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComboBox;

import mil.army.usace.hec.vortex.geo.WktFactory;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A GeoTIFF of a valley 5 cells wide and 6 long, draining south along its middle column, is
 * imported as the terrain of a basin model and the model is delineated through the tasks, with
 * one outlet at the foot of the valley and one half way up.
 */
class TerrainDelineationTest {

    @TempDir
    Path dir;

    private String savedHome;
    private ProjectManager manager;
    private Project project;
    private BasinProxy basin;

    @BeforeEach
    void createProjectWithTerrain() throws Exception {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
        manager = new ProjectManager(false);
        project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");

        String dem = dir.resolve("valley.tif").toString();
        GridGeometry grid = GridGeometry.builder().originX(500000).originY(4600600).cellWidth(100)
                .cellHeight(-100).cols(5).rows(6).projection(WktFactory.fromEpsg(26915)).build();
        try (GdalRasterWriter writer = GdalRasterWriter.builder().path(dem).coverage(grid).noDataValue(-9999).build()) {
            for (int i = 0; i < grid.getCellCount(); i++) {
                // The corner cell of the top row has no data.
                writer.setCell(i, i == 0 ? -9999 : 100 + 5 * Math.abs(i % 5 - 2) + (5 - i / 5));
            }
        }
        DataStore.getBasinSource().create("Valley");
        assertEquals(0, new TerrainImportTask(null, "Valley", dem).call());
        basin = project.createNewBasin("Valley", "", false);
    }

    @AfterEach
    void closeProject() {
        manager.closeProject();
        System.setProperty("user.home", savedHome);
    }

    @Test
    void importedTerrainIsDelineatedIntoSubbasinsAndReach() throws Exception {
        BasinModel model = basin.acquire();
        model.getNodeSource().addNode("Lower", "", 500250, 4600050);
        model.getNodeSource().addNode("Upper", "", 500250, 4600350);

        assertEquals(0, new DelineateTask(null, basin).call());

        BasinElement lower = model.getElement("Lower");
        BasinElement upper = model.getElement("Upper");
        BasinElement reach = upper.getDownstream();
        assertEquals(ElementType.REACH, reach.getElementType());
        assertSame(lower, reach.getDownstream());
        assertEquals(2, model.getElementsOfType(ElementType.SUBBASIN).size());
        assertSame(upper, model.getElement("Subbasin-2").getDownstream());

        // A model delineated once is not delineated again.
        assertEquals(-1, new DelineateTask(null, basin).call());
        assertEquals(2, model.getElementsOfType(ElementType.SUBBASIN).size());
        basin.release();
    }

    /**
     * A basin model named unlike any terrain is delineated from the terrain chosen in its editor.
     */
    @Test
    void terrainChosenInEditorIsDelineated() throws Exception {
        BasinProxy main = project.createNewBasin("Main", "", false);
        BasinModel model = main.acquire();
        TerrainPanel editor = new TerrainPanel(model);
        JComboBox<?> terrains = (JComboBox<?>) Arrays.stream(editor.getComponents())
                .filter(JComboBox.class::isInstance).findFirst().orElseThrow();
        terrains.setSelectedItem("Valley");
        assertTrue(editor.apply());
        model.getNodeSource().addNode("Lower", "", 500250, 4600050);

        assertEquals(0, new DelineateTask(null, main).call());
        assertEquals(ElementType.SUBBASIN, model.getElement("Subbasin-1").getElementType());
        editor.release();
        main.release();
    }

    /**
     * The two subbasins of the delineated valley merge into one that drains to the outlet, the
     * junction and reach between them go, and the subbasin layer exported holds the merged one.
     */
    @Test
    void mergedSubbasinsReplaceTheirElementsAndExport() throws Exception {
        BasinModel model = basin.acquire();
        model.getNodeSource().addNode("Lower", "", 500250, 4600050);
        model.getNodeSource().addNode("Upper", "", 500250, 4600350);
        assertEquals(0, new DelineateTask(null, basin).call());
        BasinElement reach = model.getElement("Upper").getDownstream();
        BasinElement[] subbasins = model.getElementsOfType(ElementType.SUBBASIN).toArray(BasinElement[]::new);

        assertEquals(0, new ElementMergeTask(basin, subbasins).call());

        List<BasinElement> merged = model.getElementsOfType(ElementType.SUBBASIN);
        assertEquals(1, merged.size());
        assertSame(model.getElement("Lower"), merged.get(0).getDownstream());
        assertNull(model.getElement("Upper"));
        assertNull(model.getElement(reach.getName()));

        String file = dir.resolve("subbasins.shp").toString();
        LayerTask.builder().setBasin(model).setLayerName("subbasin2d").setDestination(file).build().run();
        List<SpatialFeature> features = FeatureSource.builder().setPath(file).setLayerName("subbasins").build()
                .readFeatures();
        assertEquals(1, features.size());
        assertEquals(merged.get(0).getName(), features.get(0).getValue("name"));
        basin.release();
    }

    /**
     * The subbasin delineated at the foot of the valley is split half way up: two subbasins of
     * its whole area take its place, the upper one draining through a new reach.
     */
    @Test
    void subbasinSplitAtPointReplacesItWithUpperAndLower() throws Exception {
        BasinModel model = basin.acquire();
        model.getNodeSource().addNode("Lower", "", 500250, 4600050);
        assertEquals(0, new DelineateTask(null, basin).call());
        BasinElement whole = model.getElementsOfType(ElementType.SUBBASIN).get(0);

        BasinSplitter.builder().setBasin(basin).setName(whole.getName()).setType(ElementType.SUBBASIN)
                .setPoint(new Coordinate(500250, 4600350)).setDistance(Double.NaN).build().split();

        List<BasinElement> parts = model.getElementsOfType(ElementType.SUBBASIN);
        assertEquals(2, parts.size());
        assertNull(model.getElement(whole.getName()));
        assertEquals(whole.getArea().getValue().value(),
                parts.get(0).getArea().getValue().value() + parts.get(1).getArea().getValue().value(), 1e-9);
        assertEquals(ElementType.REACH, parts.get(0).getDownstream().getElementType());
        assertSame(model.getElement("Lower"), parts.get(1).getDownstream());
        basin.release();
    }

    /**
     * The reach between the two outlets, split at one of its inner nodes, gives two parts that
     * each run on down the valley, and neither visits the split node twice.
     */
    @Test
    void reachSplitAtNodeGivesTwoStraightParts() throws Exception {
        BasinModel model = basin.acquire();
        model.getNodeSource().addNode("Lower", "", 500250, 4600050);
        model.getNodeSource().addNode("Upper", "", 500250, 4600350);
        assertEquals(0, new DelineateTask(null, basin).call());
        BasinElement reach = model.getElement("Upper").getDownstream();
        Coordinate[] nodes = reach.getGeometry().getCoordinates();
        assertTrue(nodes.length > 2);

        BasinSplitter.builder().setBasin(basin).setName(reach.getName()).setType(ElementType.REACH)
                .setPoint(nodes[nodes.length / 2]).setDistance(Double.NaN).build().split();

        for (BasinElement part : model.getElementsOfType(ElementType.REACH)) {
            Coordinate[] points = part.getGeometry().getCoordinates();
            for (int i = 1; i < points.length; i++) {
                assertTrue(points[i].y < points[i - 1].y, Arrays.toString(points));
            }
        }
        basin.release();
    }

    /**
     * Slope and aspect of a cell on the valley's west side, by hand: it falls 5 per 100 eastward
     * and 1 per 100 southward, so the slope is atan(0.051) = 2.92 degrees, facing 101.3 degrees.
     */
    @Test
    void terrainSlopeAndAspectFollowTheValleySides() throws Exception {
        Terrain terrain = DataStore.findBasin("Valley");
        terrain.computeSlopeAspect();

        assertTrue(terrain.hasSlopeAspect());
        String folder = Path.of(terrain.getFilePath()).getParent().toString();
        try (RasterFileReader slope = RasterFileReader.open(folder + "/Valley.slope.tif");
                RasterFileReader aspect = RasterFileReader.open(folder + "/Valley.aspect.tif")) {
            assertEquals(Math.toDegrees(Math.atan(Math.hypot(0.05, 0.01))), slope.getCell(1, 11), 1e-4);
            assertEquals(Math.toDegrees(Math.atan2(0.05, -0.01)), aspect.getCell(1, 11), 1e-4);
            assertEquals(-9999, slope.getCell(1, 0));
        }
    }

    /**
     * Shading on midsummer's day writes a raster for each hour from the one before sunrise. A wall
     * 600 m high down the middle of a plain shades the plain west of it just after sunrise, when
     * the sun stands low in the east-northeast, and nothing at solar noon.
     */
    @Test
    void terrainShadingCastsTheWallsShadowWestAtSunrise() throws Exception {
        String dem = dir.resolve("wall.tif").toString();
        GridGeometry grid = GridGeometry.builder().originX(500000).originY(4600600).cellWidth(100)
                .cellHeight(-100).cols(5).rows(6).projection(WktFactory.fromEpsg(26915)).build();
        try (GdalRasterWriter writer = GdalRasterWriter.builder().path(dem).coverage(grid).noDataValue(-9999).build()) {
            for (int i = 0; i < grid.getCellCount(); i++) {
                writer.setCell(i, i % 5 == 3 ? 700 : 100);
            }
        }
        DataStore.getBasinSource().create("Wall");
        assertEquals(0, new TerrainImportTask(null, "Wall", dem).call());
        Terrain terrain = DataStore.findBasin("Wall");
        terrain.computeShading(List.of(172), Quantities.getQuantity(1000, Units.METRE));

        assertTrue(terrain.hasSolarShading());
        Path folder = Path.of(terrain.getFilePath()).resolveSibling("Wall.shading");
        // The first hour, 4 o'clock, is before sunrise; the second is 5 o'clock, the ninth noon.
        try (RasterFileReader sunrise = RasterFileReader.open(folder.resolve("day172_hour2.tif").toString());
                RasterFileReader noon = RasterFileReader.open(folder.resolve("day172_hour9.tif").toString())) {
            assertEquals(0, sunrise.getCell(1, 12));
            assertEquals(10000, sunrise.getCell(1, 14));
            assertEquals(10000, noon.getCell(1, 12));
        }
    }

    /**
     * A stream line 20 m east of the centres of the valley's west column is burnt in: the cells it
     * runs through sink by the total and final amounts, those whose centres lie within the one
     * buffer of a cell's width by the buffer's share, those further by nothing.
     */
    @Test
    void reconditionedTerrainSinksAlongTheStream() throws Exception {
        String line = dir.resolve("stream.shp").toString();
        VectorFileWriter.builder().setPath(line).build().write(FeatureSet.of(List.of(SpatialFeature.builder()
                .setGeometry(new GeometryFactory().createLineString(new Coordinate[] {
                    new Coordinate(500070, 4600550), new Coordinate(500070, 4600050)}))
                .setAttributes(List.of(StringAttribute.of("name", "stream"))).build()), WktFactory.fromEpsg(26915)));
        String dem = DataStore.findBasin("Valley").getFilePath();
        String out = dir.resolve("reconditioned.tif").toString();

        TerrainReconditioner.builder().path(dem).projection(out)
                .tiles(List.of(new ReconditioningTile(line, 1, -20, -5))).build().run();

        try (RasterFileReader before = RasterFileReader.open(dem); RasterFileReader after = RasterFileReader.open(out)) {
            assertEquals(before.getCell(1, 10) - 25, after.getCell(1, 10), 1e-4);
            assertEquals(before.getCell(1, 11) - 10, after.getCell(1, 11), 1e-4);
            assertEquals(before.getCell(1, 12), after.getCell(1, 12), 1e-4);
        }
    }

    /**
     * The streams identified on the delineated valley are exported as lines, the longest down its
     * middle column to the outlet, and the gridded subbasin's cells, kept in the model's geometry file, as one
     * layer of all the cells.
     */
    @Test
    void identifiedStreamsAndDiscretizationExport() throws Exception {
        BasinModel model = basin.acquire();
        model.getNodeSource().addNode("Lower", "", 500250, 4600050);
        assertEquals(0, new DelineateTask(null, basin).call());
        String geometryFile = BasinFileNames.forModel(model).toString();
        List<SpatialFeature> cells = List.of(0, 300).stream().map(y -> SpatialFeature.builder()
                .setGeometry(new GeometryFactory().toGeometry(new Envelope(500000, 500500, 4600000 + y, 4600300 + y)))
                .setAttributes(List.of(StringAttribute.of("subbasin", "Subbasin-1"))).build()).toList();
        VectorFileWriter.builder().setPath(geometryFile).setLayerName("discretization").build()
                .write(FeatureSet.of(cells, WktFactory.fromEpsg(26915)));
        ((Subbasin) model.getElement("Subbasin-1")).setDiscretization(GriddedDiscretization.fromPath(geometryFile));

        String streams = dir.resolve("streams.shp").toString();
        LayerTask.builder().setBasin(model).setLayerName("Identified Streams").setDestination(streams).build().run();
        String discretization = dir.resolve("cells.shp").toString();
        LayerTask.builder().setBasin(model).setLayerName("discretization").setDestination(discretization).build().run();

        List<Geometry> lines = FeatureSource.builder().setPath(streams).build().getGeometries();
        Geometry stem = lines.stream().max(Comparator.comparingDouble(Geometry::getLength)).orElseThrow();
        assertEquals(new Coordinate(500250, 4600550), stem.getCoordinates()[0]);
        assertEquals(new Coordinate(500250, 4600050), stem.getCoordinates()[5]);
        assertEquals(300000, FeatureSource.builder().setPath(discretization).build().getGeometries().stream()
                .mapToDouble(Geometry::getArea).sum(), 1e-6);
        basin.release();
    }

    @Test
    void outletOverCellWithoutDataStopsDelineation() throws Exception {
        BasinModel model = basin.acquire();
        model.getNodeSource().addNode("Lower", "", 500250, 4600050);
        model.getNodeSource().addNode("Corner", "", 500050, 4600550);

        assertEquals(-1, new DelineateTask(null, basin).call());

        assertTrue(model.getElementsOfType(ElementType.SUBBASIN).isEmpty());
        assertNull(model.getElement("Lower"));
        basin.release();
    }
}
