package hms.map.layer.gridded.raster;

import hec.map.LocalPt;

import hms.map.MapView;
import hms.map.color.RasterDisplayProperties;
import hms.map.layer.MapLayer;
import hms.map.layer.grid.GridIndex;
import hms.map.layer.grid.cell.ElementIndex;
import hms.model.basin.Subbasin;
import hms.model.data.SpatialVariableType;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.locationtech.jts.geom.Geometry;

/**
 * The spatial results of one variable, shown as a raster on the map: each cell of a subbasin
 * that wrote the variable is filled with the color of its value at one time step. The display
 * properties are kept per variable, so a variable keeps the colors the user gave it while its
 * layer is made anew for each run or time step.
 */
public class RasterLayer extends MapLayer {

    /** The color scheme of a variable whose colors were never set. */
    private static final String DEFAULT_SCHEME = "Default";

    private static final Map<SpatialVariableType, RasterDisplayProperties> PROPERTIES = new ConcurrentHashMap<>();

    /** The values a results file holds where none was written. */
    private static final float MISSING = -1.0e30f;

    private final SpatialVariableType variableType;

    /** The view that places the cells; null for a layer that only holds the variable's colors. */
    private final MapView view;

    /** The areas of the subbasins' results, numbered as the grid index numbers them. */
    private final List<Geometry> areas = new ArrayList<>();

    /** The value of each area at the step drawn; NaN where the variable has none. */
    private final List<Float> values = new ArrayList<>();

    /** The smallest and largest value of the variable over all its steps. */
    private float min = Float.POSITIVE_INFINITY;
    private float max = Float.NEGATIVE_INFINITY;

    private final GridIndex gridIndex;
    private final ElementIndex elementIndex;

    /**
     * A layer that draws nothing, for editing the variable's colors.
     *
     * @param variableType the variable shown
     */
    public RasterLayer(SpatialVariableType variableType) {
        this(null, variableType, List.of(), Map.of(), 0);
    }

    /**
     * @param view the map that draws the layer
     * @param variableType the variable shown
     * @param subbasins the subbasins of the map, in the order their cells are numbered
     * @param series the variable's values by subbasin name: each step's row of the subbasin's
     *        cells, one row after the other
     * @param step the step drawn, from 0
     */
    public RasterLayer(MapView view, SpatialVariableType variableType, List<Subbasin> subbasins,
            Map<String, float[]> series, int step) {
        super(RasterLayer.class.getName());
        this.view = view;
        this.variableType = variableType;
        this.gridIndex = new GridIndex(subbasins);
        this.elementIndex = new ElementIndex(subbasins);
        for (Subbasin subbasin : subbasins) {
            List<Geometry> cells = GridIndex.areasOf(subbasin);
            float[] rows = series.get(subbasin.getName());
            for (int i = 0; i < cells.size(); i++) {
                int at = step * cells.size() + i;
                areas.add(cells.get(i));
                values.add(rows == null || at >= rows.length || rows[at] < MISSING ? Float.NaN : rows[at]);
            }
            // The colors spread over the values of every step, so that steps compare.
            for (int i = 0; rows != null && i < rows.length; i++) {
                if (rows[i] >= MISSING) {
                    min = Math.min(min, rows[i]);
                    max = Math.max(max, rows[i]);
                }
            }
        }
    }

    /**
     * @return the variable shown
     */
    public SpatialVariableType getVariableType() {
        return variableType;
    }

    /**
     * @return the display properties of the variable, which an editor changes
     */
    public RasterDisplayProperties getDisplayProperties() {
        return properties(variableType);
    }

    /**
     * @return the index of the cells drawn, by their place on the map
     */
    public GridIndex getGridIndex() {
        return gridIndex;
    }

    /**
     * @return the index of the cells drawn, by their subbasin
     */
    public ElementIndex getElementIndex() {
        return elementIndex;
    }

    /**
     * Fills each cell that has a value at the step with the variable's color for the value.
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        RasterDisplayProperties properties = getRenderProperties();
        for (int i = 0; i < areas.size(); i++) {
            float value = values.get(i);
            if (areas.get(i) != null && !Float.isNaN(value)) {
                g2.setColor(properties.colorOf(max > min ? (value - min) / (max - min) : 0.0));
                g2.fill(view.toShape(areas.get(i)));
            }
        }
    }

    /**
     * @return false: the cells are picked by the grid index, not by a click on the layer
     */
    @Override
    public boolean hitTest(LocalPt p, Component c) {
        return false;
    }

    /**
     * @return the display properties the raster is rendered with: the variable's
     */
    public RasterDisplayProperties getRenderProperties() {
        return properties(variableType);
    }

    /**
     * @param type a variable
     * @return the symbology the variable is colored with
     */
    public static String getSymbology(SpatialVariableType type) {
        return properties(type).getType();
    }

    /**
     * @param typeName the name of a variable's constant
     * @return the name of the color scheme the variable is colored with
     */
    public static String getColorScheme(String typeName) {
        return properties(SpatialVariableType.valueOf(typeName)).getColorScheme();
    }

    private static RasterDisplayProperties properties(SpatialVariableType type) {
        return PROPERTIES.computeIfAbsent(type, t -> new RasterDisplayProperties(
                RasterDisplayProperties.SYMBOLOGY_LINEAR, RasterDisplayProperties.SYMBOLOGY_LINEAR, DEFAULT_SCHEME));
    }
}
