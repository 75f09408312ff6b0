package hms.map.layer.gridded.raster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.map.LocalRect;
import hec.map.WorldPt;

import hms.fileio.FeatureSet;
import hms.fileio.SpatialFeature;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.map.MapPanel;
import hms.map.layer.grid.cell.CellLookup;
import hms.model.GridCell;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.FileSpecifiedDiscretization;
import hms.model.basin.network.NodeArea;
import hms.model.basin.network.NodeGroup;
import hms.model.data.SpatialVariableType;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mil.army.usace.hec.vortex.geo.WktFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.WKTReader;

/**
 * The time slider's step drawn on the map: a subbasin of two cells, read from the cell file
 * its discretization names, beside a subbasin of one area, and the plot of a cell finding the
 * cell clicked.
 */
class RasterLayerTest {

    @TempDir
    Path dir;

    /**
     * Over two steps the upland cells hold 1 and 3 mm, then 2 and 6 mm: the second step fills them
     * with the variable's colors at a fifth and at the whole of the way from 1 to 6 mm, and leaves
     * the lowland, which wrote no values, undrawn. A point in the second cell is the upland's
     * second cell, in column 1 and row 0, and the upland's group of areas holds it.
     */
    @Test
    void stepFillsEachCellWithTheColorOfItsValueAndAClickFindsTheCell() throws Exception {
        String file = dir.resolve("Creek.sqlite").toString();
        WKTReader shapes = new WKTReader();
        List<SpatialFeature> cells = new ArrayList<>();
        for (String cell : new String[] {"POLYGON ((0 0, 100 0, 100 100, 0 100, 0 0))",
                "POLYGON ((100 0, 200 0, 200 100, 100 100, 100 0))"}) {
            cells.add(SpatialFeature.builder().setGeometry(shapes.read(cell))
                    .setAttributes(List.of(StringAttribute.of("subbasin", "Upland"))).build());
        }
        VectorFileWriter.builder().setPath(file).setLayerName("discretization").build().write(FeatureSet.of(cells, WktFactory.fromEpsg(26915)));
        BasinModel model = new BasinModel("Creek");
        Subbasin lowland = new Subbasin(model);
        lowland.setName("Lowland");
        lowland.setGeometry(new GeometryFactory().toGeometry(new Envelope(0.0, 200.0, -100.0, 0.0)));
        Subbasin upland = new Subbasin(model);
        upland.setName("Upland");
        upland.setDiscretization(new FileSpecifiedDiscretization(file));
        model.registerElements(List.of(lowland, upland));
        MapPanel panel = new MapPanel(new BasinProxy(model));
        panel.getViewport().setViewRect(new LocalRect(0, 0, 200, 200));
        panel.zoomTo(new Envelope(new Coordinate(-50.0, -150.0), new Coordinate(250.0, 150.0)));

        RasterLayer layer = new RasterLayer(panel, SpatialVariableType.INC_PRECIP, List.of(lowland, upland),
                Map.of("Upland", new float[] {1f, 3f, 2f, 6f}), 1);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        layer.paint(g);
        g.dispose();

        assertEquals(layer.getRenderProperties().colorOf(0.2).getRGB(), pixel(panel, image, 50.0, 50.0));
        assertEquals(layer.getRenderProperties().colorOf(1.0).getRGB(), pixel(panel, image, 150.0, 50.0));
        assertEquals(0, pixel(panel, image, 100.0, -50.0));
        assertEquals(2, layer.getGridIndex().indexOf(new WorldPt(150.0, 50.0)));
        assertEquals(1, layer.getElementIndex().indexOf("Upland"));
        assertEquals(2, layer.getElementIndex().countOf("Upland"));
        NodeGroup group = (NodeGroup) model.getNetwork().getNodes().get(1);
        NodeArea area = group.getChildren().get(1);
        assertEquals("Upland", area.getName());
        assertTrue(area.getShape().contains(new GeometryFactory().createPoint(new Coordinate(150.0, 50.0))));
        // The plot's label names the cell clicked by its column and row in the grid of 100 m cells.
        GridCell cell = CellLookup.cellsFor(upland).get(1);
        assertTrue(cell.getGeometry().contains(new GeometryFactory().createPoint(new Coordinate(150.0, 50.0))));
        assertEquals(1.0, cell.getColumn());
        assertEquals(0.0, cell.getRow());
    }

    /**
     * @return the color drawn where the map shows a model point
     */
    private static int pixel(MapPanel panel, BufferedImage image, double x, double y) {
        Point2D pt = panel.modelToScreen(x, y, null);
        return image.getRGB((int) pt.getX(), (int) pt.getY());
    }
}
