package hms.map;

import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.MapLabelItem;

import hms.Hms;
import hms.Messages;
import hms.basin.task.ElementMergeTask;
import hms.basin.task.LayerTask;
import hms.geo.GeometryUtil;
import hms.gui.explorer.ProjectListTreeNode;
import hms.map.layer.ElementLayer;
import hms.map.layer.GeometryLayer;
import hms.map.layer.NodeLayer;
import hms.map.layer.gridded.raster.RasterLayer;
import hms.map.paint.LayerCompositor;
import hms.map.paint.PaintLayer;
import hms.model.CanvasPosition;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.boundary.BoundaryCondition;
import hms.model.basin.layer.LayerFeatureEntry;
import hms.model.basin.network.TerrainNode;
import hms.model.data.DataStore;
import hms.model.project.ElementType;
import hms.util.TaskRunner;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/**
 * The map of one basin model: the features of its map layer files, its elements and the nodes of
 * its terrain network. The active tool selects, moves, pans and splits with the mouse; the wheel
 * zooms. The first paint after the basin has something to show fits the view to the whole basin.
 */
public class MapPanel extends MapView {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(MapPanel.class.getName());

    /** Colors of the map layer files and of the preview of a split. */
    private static final Color FEATURE_COLOR = new Color(110, 110, 110);
    private static final Color PREVIEW_COLOR = new Color(220, 0, 0);
    /** The distance, in pixels, between new elements placed side by side. */
    private static final int PLACE_SPACING = 60;

    /** The basin model shown, released on close. */
    private final BasinProxy basin;
    /** The acquired model; null after close. */
    private BasinModel model;
    /** Draws and hit tests the elements. */
    private final ElementLayer elementLayer;
    /** Draws and hit tests the nodes of the terrain network. */
    private final NodeLayer nodeLayer;
    /** The features of the map layer files, read once each, by entry name. */
    private final Map<String, PaintLayer> fileLayers = new HashMap<>();
    /** The time slider's step of the spatial results, drawn under the elements; null while none. */
    private RasterLayer raster;
    /** The preview of a split, in the layer stack while shown. */
    private GeometryLayer preview;
    /** The boundary of a 2D connection selected on the map, or null. */
    private BoundaryCondition selectedBoundary;
    /** False while a tool draws the map itself. */
    private boolean paintEnabled = true;
    /** What the basin showed when the view was last fitted to it; null before the first fit. */
    private Envelope fitted;

    /**
     * Opens the map of a basin model. The model stays acquired until {@link #close()}.
     *
     * @param basin the basin model
     */
    public MapPanel(BasinProxy basin) {
        this.basin = basin;
        this.model = basin.acquire();
        this.elementLayer = new ElementLayer(this);
        this.nodeLayer = new NodeLayer(this);
    }

    /**
     * @return the basin model shown, or null after {@link #close()}
     */
    public BasinModel getModel() {
        return model;
    }

    /**
     * Makes a tool the mouse handler of the map.
     *
     * @param tool the tool
     */
    public void setActiveTool(MapInteractionTool tool) {
        setMouseHandler(tool);
        setCursor(tool.getCursor());
    }

    /**
     * @param tool the tool; as {@link #setActiveTool(MapInteractionTool)}
     */
    public void setInteractionTool(MapInteractionTool tool) {
        setActiveTool(tool);
    }

    @Override
    protected List<PaintLayer> buildLayers() {
        List<PaintLayer> list = new ArrayList<>();
        if (model != null) {
            for (LayerFeatureEntry entry : model.getLayout().getEntries()) {
                PaintLayer layer = fileLayers.computeIfAbsent(entry.getName(), k -> readLayer(entry));
                if (layer != null) {
                    list.add(layer);
                }
            }
        }
        // A map made anew, as when it is opened again, draws the step the time slider shows.
        if (raster == null && Hms.hmsFrame() != null) {
            raster = Hms.hmsFrame().getResultsView().rasterFor(this);
        }
        if (raster != null) {
            list.add(raster);
        }
        list.add(elementLayer);
        list.add(nodeLayer);
        return list;
    }

    /**
     * Draws the spatial results of a time step in place of those drawn before.
     *
     * @param layer the results, or null to draw none
     */
    public void showRaster(RasterLayer layer) {
        raster = layer;
        getLayers().clearLayers();
        refresh();
    }

    /**
     * @return the spatial results drawn, or null
     */
    public RasterLayer getRaster() {
        return raster;
    }

    /**
     * Reads the features of one map layer file.
     *
     * @return the layer, or null when the file cannot be read
     */
    private PaintLayer readLayer(LayerFeatureEntry entry) {
        DataSource source = ogr.Open(entry.getFile(), 0);
        if (source == null) {
            logger.log(Level.WARNING, () -> "Map layer file not read: " + entry.getFile());
            return null;
        }
        try {
            Layer layer = entry.getFeature() == null ? source.GetLayer(0) : source.GetLayer(entry.getFeature());
            if (layer == null) {
                return null;
            }
            List<Geometry> geometries = new ArrayList<>();
            for (Feature f = layer.GetNextFeature(); f != null; f = layer.GetNextFeature()) {
                if (f.GetGeometryRef() != null) {
                    geometries.add(GeometryUtil.fromOgr(f.GetGeometryRef()));
                }
            }
            return new GeometryLayer(this, "file:" + entry.getName(), geometries, FEATURE_COLOR);
        } finally {
            source.delete();
        }
    }

    /**
     * Paints the map. While painting is off, as during a pan, the composited buffer that the tool
     * draws into is shown as it is.
     */
    @Override
    protected void paintComponent(Graphics g) {
        if (getWidth() > 0 && getHeight() > 0 && (fitted == null || !fitted.contains(basinExtent()))) {
            // The resize event that sets the view's size may come after the first paint. A basin
            // with nothing to show yet is fitted on a later paint, once it has; one that outgrew
            // the fit, as outlets do once delineated into subbasins, is fitted again.
            getViewport().setViewRect(new LocalRect(getX(), getY(), getWidth(), getHeight()));
            if (fitToBasin()) {
                getLayers().invalidate();
            }
        }
        if (!paintEnabled) {
            g.drawImage(getLayers().getBufferImage(), 0, 0, null);
            paintContent(g);
            return;
        }
        super.paintComponent(g);
    }

    /**
     * @param enabled false while a tool draws the map itself
     */
    public void setPaintEnabled(boolean enabled) {
        paintEnabled = enabled;
    }

    /**
     * Waits for a running render to end, so the buffer holds a whole picture before a tool copies
     * it.
     */
    public void suspendLayers() {
        getLayers().awaitDrawing();
    }

    /**
     * @return the compositor of the map's layers
     */
    public LayerCompositor getLayeredPanel() {
        return getLayers();
    }

    /**
     * @return a copy of the composited picture
     */
    public BufferedImage captureImage() {
        BufferedImage buffer = getLayers().getBufferImage();
        BufferedImage copy = new BufferedImage(buffer.getWidth(), buffer.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = copy.createGraphics();
        g.drawImage(buffer, 0, 0, null);
        g.dispose();
        return copy;
    }

    /**
     * Draws the element that the active tool drags, at its current place.
     *
     * @param g the graphics drawn on
     */
    public void paintOverlay(Graphics2D g) {
        if (getMouseHandler() instanceof MapInteractionTool tool && tool.activeTool != null
                && tool.activeTool.getTarget() instanceof BasinElement element) {
            elementLayer.paintElement(g, element);
        }
    }

    /**
     * Draws what the panel shows over the composited picture: the overlays and the layer stack.
     *
     * @param g the graphics drawn on
     */
    public void paintContent(Graphics g) {
        paintOverlays(true, g);
        paintLayers(g);
    }

    /**
     * Shows the geometries a split would make, over the map, until {@link #clearGeometries()}.
     *
     * @param geometries the geometries, in model coordinates
     */
    public void showGeometries(List<Geometry> geometries) {
        clearGeometries();
        preview = new GeometryLayer(this, "preview", geometries, PREVIEW_COLOR);
        layer.add(preview);
        repaint();
    }

    /**
     * Takes the preview of a split off the map.
     */
    public void clearGeometries() {
        if (preview != null) {
            layer.remove(preview);
            preview = null;
            repaint();
        }
    }

    /**
     * Shows a popup for the clicked point: while a run is selected, the plot of its spatial
     * results there; the merge of the selected subbasins or reaches into one; and, once the basin
     * is delineated, the export of its element layers to a file.
     *
     * @param pt the clicked point of the panel
     * @param modifiers the modifiers of the click
     * @param c the component clicked
     */
    public void showPopup(LocalPt pt, int modifiers, Component c) {
        if (model == null) {
            return;
        }
        JPopupMenu menu = DataStore.getRun() == null ? new JPopupMenu()
                : new SpatialResultsMenu(this, model).createPopupMenu(getViewport().lp2wp(pt));
        List<BasinElement> selection = getSelection();
        if (selection.size() > 1) {
            JMenuItem merge = new JMenuItem(Messages.getString("MapPanel_Merge"));
            merge.addActionListener(e -> TaskRunner.submit(
                    new ElementMergeTask(basin, selection.toArray(BasinElement[]::new))));
            menu.add(merge);
        }
        if (model.getFiles().isReady()) {
            JMenu export = new JMenu(Messages.getString("MapPanel_ExportLayer"));
            // The element layers that the layer task writes from the model's own elements, the
            // subbasins' discretization cells and the streams that the terrain's rasters identify.
            for (String layerName : List.of("subbasin2d", "reach2d", "junction", "discretization",
                    "Identified Streams")) {
                JMenuItem item = new JMenuItem(layerName);
                item.addActionListener(e -> exportLayer(layerName));
                export.add(item);
            }
            menu.add(export);
        }
        if (menu.getComponentCount() > 0) {
            menu.show(c, pt.x, pt.y);
        }
    }

    /**
     * Asks for a file and writes a layer of the basin model to it.
     *
     * @param layerName the layer
     */
    private void exportLayer(String layerName) {
        JFileChooser chooser = new JFileChooser(DataStore.getPreferences().getLastDirectory());
        chooser.setSelectedFile(new File(layerName + ".shp"));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            LayerTask task = LayerTask.builder().setBasin(model).setLayerName(layerName)
                    .setDestination(chooser.getSelectedFile().getPath()).build();
            TaskRunner.submit(task);
        }
    }

    /**
     * @param point a point of the panel
     * @return the node of the terrain network drawn there, or null
     */
    public TerrainNode nodeAt(Point point) {
        return nodeLayer.nodeAt(point);
    }

    /**
     * @param point a point of the panel
     * @return the element drawn there, or null
     */
    public BasinElement elementAt(Point point) {
        return elementLayer.elementAt(point);
    }

    /**
     * Puts a new element where the view shows it: at the view's centre, or after the elements
     * already drawn there, to the right and then a row lower. A reach's upstream end goes up to its left, so the reach is
     * drawn as a line. The element can then be dragged to its place.
     *
     * @param element the element, of this map's basin model
     */
    public void placeElement(BasinElement element) {
        CanvasPosition location = element.getLocation();
        if (model == null || location == null) {
            return;
        }
        // Past the view's right edge the search goes on from the left, a row lower.
        Point point = new Point(getWidth() / 2, getHeight() / 2);
        for (int tries = 0; tries < 100 && isTaken(point, element); tries++) {
            point.translate(PLACE_SPACING, 0);
            if (point.x >= getWidth()) {
                point.setLocation(PLACE_SPACING / 2, point.y + PLACE_SPACING);
            }
        }
        Point2D place = screenToModel(point.x, point.y, null);
        if (element.getElementType() == ElementType.REACH) {
            Point2D from = screenToModel(point.x - PLACE_SPACING, point.y - PLACE_SPACING, null);
            location.setAllPositions(place.getX(), place.getY(), from.getX(), from.getY());
        } else {
            location.setCanvasPosition(place.getX(), place.getY());
        }
        getLayeredPanel().invalidateLayer(ElementLayer.class.getName());
        repaint();
    }

    /**
     * @return true when another element's symbol is drawn near the point of the panel
     */
    private boolean isTaken(Point point, BasinElement element) {
        for (BasinElement other : model.getElementList()) {
            CanvasPosition pos = other.getLocation();
            if (other != element && pos != null
                    && modelToScreen(pos.getCanvasX(), pos.getCanvasY(), null).distance(point) < PLACE_SPACING / 2.0) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param point a point of the panel
     * @return the boundary of a 2D connection drawn there, or null
     */
    public BoundaryCondition boundaryAt(Point point) {
        return elementLayer.boundaryAt(point);
    }

    /**
     * @param point a point of the panel
     * @return the element name written there, or null
     */
    public MapLabelItem labelAt(Point point) {
        return elementLayer.labelAt(point);
    }

    /**
     * @return the boundary selected on the map, or null
     */
    public BoundaryCondition getSelectedBoundary() {
        return selectedBoundary;
    }

    /**
     * Selects a boundary of a 2D connection on the map.
     *
     * @param bc the boundary
     * @param mask the modifiers of the click
     */
    public void selectBoundary(BoundaryCondition bc, int mask) {
        selectedBoundary = bc;
        updateSelection();
    }

    /**
     * @param element an element
     * @return true when the element is selected
     */
    public boolean isSelected(BasinElement element) {
        return element.isSelected();
    }

    /**
     * @return the selected elements, in the model's order
     */
    public List<BasinElement> getSelection() {
        return model == null ? List.of() : model.getElementList().stream().filter(BasinElement::isSelected).toList();
    }

    /**
     * Changes the selection by a click: with control the element toggles, with shift it joins
     * the selection, and otherwise it becomes the only element selected. A click on no element
     * clears the selection. A single selected element is selected in the explorer too, which
     * shows its editor.
     *
     * @param element the element clicked, or null
     * @param mask the modifiers of the click
     */
    public void selectElement(BasinElement element, int mask) {
        if (model == null) {
            return;
        }
        boolean ctrl = (mask & InputEvent.CTRL_DOWN_MASK) != 0;
        boolean shift = (mask & InputEvent.SHIFT_DOWN_MASK) != 0;
        if (element == null || (!ctrl && !shift)) {
            model.getElementList().forEach(e -> e.setSelected(false));
        }
        if (element != null) {
            element.setSelected(!ctrl || !element.isSelected());
        }
        selectedBoundary = null;
        updateSelection();

        List<BasinElement> selection = getSelection();
        if (selection.size() == 1 && Hms.hmsFrame() != null) {
            var tree = Hms.hmsFrame().getExplorer().getTree();
            ProjectListTreeNode node = tree.findBasinElementNode(basin.readName(), selection.get(0).getName());
            if (node != null) {
                tree.setSelectionPath(new TreePath(node.getPath()));
            }
        }
    }

    /**
     * Draws the selection anew after it changed in the model.
     */
    public void updateSelection() {
        getLayers().invalidateLayer(elementLayer.getId());
        repaint();
    }

    /**
     * Draws every layer anew after the model changed.
     */
    public void refresh() {
        getLayers().invalidate();
        setCachedImage(null);
        repaint();
    }

    /**
     * Draws every layer anew at the view as it is now, after the view moved.
     */
    public void refreshView() {
        refreshLayers();
        refreshCache();
        repaint();
    }

    /**
     * Shows the whole basin: its element geometries and places and its nodes.
     */
    public void updateView() {
        fitToBasin();
        refresh();
    }

    /**
     * Fits the view to the basin's element geometries and places and its nodes.
     *
     * @return false when the basin has nothing to show, which leaves the view as it is
     */
    private boolean fitToBasin() {
        Envelope extent = basinExtent();
        if (extent.isNull()) {
            return false;
        }
        fitted = new Envelope(extent);
        // A margin, so symbols and names at the edge stay inside the view.
        extent.expandBy(Math.max(extent.getWidth(), extent.getHeight()) * 0.05);
        zoomTo(extent);
        return true;
    }

    /**
     * @return the box around the basin's element geometries and places and its nodes; empty
     *         while there is nothing to show
     */
    private Envelope basinExtent() {
        Envelope extent = new Envelope();
        if (model == null) {
            return extent;
        }
        for (BasinElement element : model.getElementList()) {
            if (element.getGeometry() != null) {
                extent.expandToInclude(element.getGeometry().getEnvelopeInternal());
            }
            CanvasPosition pos = element.getLocation();
            if (pos != null) {
                extent.expandToInclude(pos.getCanvasX(), pos.getCanvasY());
            }
        }
        extent.expandToInclude(model.getNodeSource().getProjectedBounds());
        return extent;
    }

    /**
     * Reads the map layer files anew and builds the paint layers again, after layers were added
     * to the basin model.
     */
    public void updateLayers() {
        fileLayers.clear();
        getLayers().clearLayers();
        refresh();
    }

    /**
     * Shows the basin model anew after it was changed outside the map, layers included.
     */
    public void reload() {
        updateLayers();
    }

    /**
     * Closes the map: rendering stops and the basin model is released.
     */
    public void close() {
        if (model == null) {
            return;
        }
        clearGeometries();
        setMouseHandler(null);
        release();
        model = null;
        basin.release();
    }
}
