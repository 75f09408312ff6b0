/*
 * Turns mouse gestures on a map panel into node or element drags, panning, selection and opening
 * an editor. A press picks a drag tool for a node or element under the cursor. Later drags either
 * move that tool's target or, after the pointer moves 5 pixels with no tool hit, start a pan. Pans
 * and element drags paint from snapshot images into the panel's buffer and straight to the screen
 * while normal painting is off. The release commits the move or shifts the view origin, then
 * clears that state and turns painting back on. A single click selects a boundary or element; a
 * double click opens the element's editor.
 */
package hms.map;

import hec.map.LocalPt;
import hec.map.MapLabelItem;
import hec.map.WorldPt;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.BasinElementEditor;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.explorer.ProjectListTreeNode;
import hms.map.paint.LayeredPanel;
import hms.model.basin.BasinElement;
import hms.model.basin.boundary.BoundaryCondition;
import hms.model.basin.discretization.ElementType;
import hms.model.basin.network.TerrainNode;
import hms.util.TaskRunner;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Breaks up mapPanel mouse related logic into a separate class.
 * 
 **/
public class MapInteractionTool extends MouseController {

    private static Logger logger = Logger.getLogger(MapInteractionTool.class.getName());
    private Cursor pointerCursor;
    /**
     * Set by moveTool, so a release commits a move only after at least one drag step, not after a
     * plain click.
     */
    private boolean dragged = false;
    /**
     * True from startPan until the release; read through isPanning so subclasses can change the
     * rule.
     */
    private boolean panning = false;
    /**
     * Press location, moved to each drag point by moveTool; chooseTool looks up elements at it.
     */
    Point dragStart = null;
    /**
     * Null when the press hit nothing, once a pan starts, or when the chosen tool did not hit at
     * the press point.
     */
    DragTool activeTool = null;
    int gestureState = 0;

    public MapInteractionTool() {
        super();
        ImageIcon pointer = Icons.get("MAP_Cursor_Pointer");
        // The point (11, 5) is the hotspot inside the cursor image that marks the click location.
        pointerCursor = Toolkit.getDefaultToolkit().createCustomCursor(pointer.getImage(), new Point(11, 5), "Pointer Cursor");

    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!(e.getSource() instanceof MapPanel)) {
            return;
        }
        MapPanel mapPanel = (MapPanel) e.getSource();
        // This must be set before chooseTool, because the element lookup there uses dragStart.
        dragStart = new Point(e.getX(), e.getY());
        // A node hit wins over an element hit at the same point. When nothing is hit, no tool is
        // active.
        activeTool = null;
        // Subclasses may override chooseTool to pick no tool at all.
        chooseTool(e, mapPanel);

        // show the popup menu on a right click or popup trigger
        LocalPt l_pt = new LocalPt(e.getX(), e.getY());
        if ((e.getButton() == MouseEvent.BUTTON3) || e.isPopupTrigger()) {
            // The popup is shown whatever tool was chosen, and before the left-button handling.
            mapPanel.showPopup(l_pt, e.getModifiers(), e.getComponent());
        }
        if (e.getButton() == MouseEvent.BUTTON1) {
            // With no tool hit, the press point is kept and the tool dropped; a non-null
            // pressPoint is what lets mouseDragged turn this press into a pan.
            if (activeTool == null || !activeTool.hitsElement(e.getPoint(), mapPanel)) {
                pressPoint = e.getPoint();
                activeTool = null;
            }

            // Reset on each left press, so a later release without movement commits nothing.
            dragged = false;
        }
    }

    /**
     * A node under the point takes precedence; only when there is none is an element at dragStart
     * checked, and the matching move tool is created for it.
     */
    void chooseTool(MouseEvent e, MapPanel mapPanel) {
        TerrainNode node = mapPanel.nodeAt(e.getPoint());
        if (node != null) {
            activeTool = new ElementMoveTool(this, node);
        } else if (mapPanel.elementAt(dragStart) != null) {
            activeTool = new BasinElementMoveTool(this, mapPanel.elementAt(dragStart));
        }
    }

    /**
     * Freezes the map for panning: layers and painting are suspended, and a copy of the current
     * image (the cached image, or the layered buffer when none is cached) is kept as mapSnapshot.
     * The pan buffer is sized to the panel; double buffering is switched on only while the
     * snapshot is taken and is then restored.
     */
    private void startPan(MapPanel mapPanel, Point start_pt) {
        mapPanel.suspendLayers();
        mapPanel.setPaintEnabled(false);
        panning = true;
        activeTool = null;
        mapPanel.setCursor(getCursor());

        panAnchor = start_pt;
        panStarted = true;
        boolean isDB = mapPanel.isDoubleBuffered();
        mapPanel.setDoubleBuffered(true);

        // A one-pixel image of the background colour, stretched over the whole pan buffer later to
        // fill areas the shifted snapshot leaves uncovered.
        colorSample = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        colorSample.setRGB(0, 0, LayeredPanel.BACKGROUND_COLOR.getRGB());

        BufferedImage buffer = mapPanel.getCachedImage();
        if (buffer == null) {
            buffer = mapPanel.getLayeredPanel().getBuffer();
        }
        // A separate copy, so later drawing into the layered buffer does not change what the pan
        // shifts.
        mapSnapshot = new BufferedImage(mapPanel.getWidth(), mapPanel.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = mapSnapshot.createGraphics();
        g2d.drawImage(buffer, 0, 0, null);

        g2d.dispose();

        panBuffer = new BufferedImage(mapPanel.getWidth(), mapPanel.getHeight(), BufferedImage.TYPE_INT_ARGB);
        mapPanel.setDoubleBuffered(isDB);
    }

    /**
     * Screen point where the pan began; this is the original press point, not the point that
     * crossed the threshold.
     */
    private Point panAnchor;
    private Point dragPoint;

    private BufferedImage mapSnapshot = null;
    private BufferedImage colorSample = null;
    private BufferedImage panBuffer = null;
    /**
     * While true, continuePan skips moves under 5 pixels from the anchor; it is cleared at the
     * first move it paints.
     */
    private boolean panStarted = false;

    /**
     * Set on a left press with no tool hit and cleared on release or when a pan starts; while set
     * it also blocks wheel handling.
     */
    private Point pressPoint = null;

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!(e.getSource() instanceof MapPanel)) {
            return;
        }
        MapPanel mapPanel = (MapPanel) e.getSource();
        // Cleared first so a later drag cannot start a pan without a new press.
        pressPoint = null;
        // A pan takes precedence; a drag is committed only when not panning.
        if (isPanning()) {
            endPan(mapPanel, e.getPoint());
        } else if (dragged) {

            // The final layered buffer is copied into the overlay image and cached on the panel.
            // This happens only when the sizes still match, for example when the panel was not
            // resized during the drag.
            if (overlayBuffer != null) {
                BufferedImage mainImg = mapPanel.getLayeredPanel().getBuffer();
                if (overlayBuffer.getWidth() == mainImg.getWidth() && overlayBuffer.getHeight() == mainImg.getHeight()) {
                    Graphics2D gg = (Graphics2D) overlayBuffer.createGraphics();
                    gg.drawImage(mainImg, 0, 0, null);
                    gg.dispose();
                    mapPanel.setCachedImage(overlayBuffer);
                }
            }

            releaseTool(e, mapPanel);
        }
        // These resets run on every release, including plain clicks, so the next gesture starts
        // with no overlay, no pan and painting enabled.
        panning = false;
        dragged = false;
        overlayActive = false;
        savedImage = null;
        overlayBuffer = null;
        mapPanel.setPaintEnabled(true);

    }

    private void releaseTool(MouseEvent e, MapPanel mapPanel) {
        if (activeTool != null) {
            activeTool.commitMove(e.getPoint(), mapPanel);
        }
    }

    private void endPan(MapPanel mapPanel, Point panPt) {
        // Returns without touching the view when no pan snapshot was taken.
        if (mapPanel == null || mapSnapshot == null) {
            return;
        }

        mapSnapshot = null;
        colorSample = null;
        dragPoint = panPt;

        // if we didn't move enough to actually do the pan then skip it
        if (Math.abs(panAnchor.x - dragPoint.x) <= 3 && Math.abs(panAnchor.y - dragPoint.y) <= 3) {
            panBuffer = null;
            mapPanel.setPaintEnabled(true);
            mapPanel.refreshView();
        } else {
            WorldPt origin = mapPanel.getView().getOrigin();
            WorldPt dragPoint_wpt = mapPanel.toWorld(dragPoint);
            WorldPt panStart_wpt = mapPanel.toWorld(panAnchor);

            // The origin moves opposite to the drag in world units, so the content follows the
            // pointer. For example, drag easting 500 minus start easting 400 gives 100, so
            // origin.e drops by 100.
            origin.e -= dragPoint_wpt.e - panStart_wpt.e;
            origin.n -= dragPoint_wpt.n - panStart_wpt.n;

            mapPanel.getView().setOrigin(origin, true);
            mapPanel.getLayeredPanel().invalidate();

            BufferedImage snap = mapPanel.getLayeredPanel().getBuffer();
            // The new image is cached only when the pan buffer matches the layered buffer's size.
            if (panBuffer != null && panBuffer.getWidth() == snap.getWidth() && panBuffer.getHeight() == snap.getHeight()) {
                Graphics2D gg = (Graphics2D) panBuffer.createGraphics();
                gg.drawImage(snap, 0, 0, null);
                gg.dispose();
                mapPanel.setCachedImage(panBuffer);
            }
            panBuffer = null;

            mapPanel.setPaintEnabled(true);
            mapPanel.refreshView();
        }
        // Puts back this tool's cursor after the pan, whichever branch ran.
        mapPanel.setCursor(getCursor());
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!(e.getSource() instanceof MapPanel)) {
            return;
        }
        MapPanel mapPanel = (MapPanel) e.getSource();
        // The order matters: an active pan wins, then a tool drag; only a pending press with no
        // tool can start a pan.
        if (isPanning()) {
            continuePan(e.getPoint(), mapPanel);
        } else if (activeTool != null) {
            moveTool(e.getPoint(), mapPanel);
        } else if (pressPoint != null) {
            int dx = e.getPoint().x - pressPoint.x;
            int dy = e.getPoint().y - pressPoint.y;
            // Example: a press at (10,10) dragged to (14,12) gives dx 4, dy 2, so no pan yet; at
            // (15,12) dx is 5 and the pan starts.
            if (Math.abs(dx) >= 5 || Math.abs(dy) >= 5) {
                // The pan is anchored at the press point, so the shift is measured from where the
                // button went down.
                startPan(mapPanel, pressPoint);
                pressPoint = null;
                continuePan(e.getPoint(), mapPanel);
            }
        }
        // The superclass receives every drag event, whichever branch ran above.
        super.mouseDragged(e);
    }

    /**
     * When this returns true, drags go to continuePan and releases to endPan.
     */
    boolean isPanning() {
        return panning;
    }

    /**
     * Used only for basin element drags: savedImage is the map captured once at the start, and
     * overlayBuffer is the per-step composite.
     */
    private BufferedImage overlayBuffer;
    private BufferedImage savedImage;

    private boolean overlayActive = false;

    private void moveTool(Point mousePt, MapPanel mapPanel) {
        // On the first step of a basin element drag, layers, caching and painting are switched off
        // and the map is captured once; node drags skip this and rely on the tool's own repaint.
        if (!overlayActive && activeTool instanceof BasinElementMoveTool) {
            overlayActive = true;
            mapPanel.suspendLayers();
            mapPanel.setCachedImage((BufferedImage) null);
            mapPanel.setPaintEnabled(false);
            savedImage = mapPanel.captureImage();
            overlayBuffer = new BufferedImage(mapPanel.getWidth(), mapPanel.getHeight(), BufferedImage.TYPE_INT_ARGB);
        }

        activeTool.moveElement(mousePt, mapPanel);

        // Each step redraws the saved map plus the overlay, copies that into the layered buffer,
        // paints the panel content over it and draws the result straight to the screen.
        if (overlayActive) {
            Graphics2D gg = overlayBuffer.createGraphics();
            gg.drawImage(savedImage, 0, 0, null);
            mapPanel.paintOverlay(gg);
            gg.dispose();

            Graphics2D gbuf = (Graphics2D) mapPanel.getLayeredPanel().getBuffer().getGraphics();
            gbuf.drawImage(overlayBuffer, 0, 0, null);
            gbuf.dispose();

            gg = overlayBuffer.createGraphics();
            mapPanel.paintContent((Graphics) gg);
            gg.dispose();

            // The panel's graphics may be null, for example when it is not displayable; then
            // nothing is drawn this step.
            gbuf = (Graphics2D) mapPanel.getGraphics();
            if (gbuf != null) {
                gbuf.drawImage(overlayBuffer, 0, 0, null);
                gbuf.dispose();
            }
        }

        targetMoved(activeTool.getTarget());

        if (dragStart == null) {
            dragStart = new Point();
        }
        // Tracks the latest drag point for use on the next step.
        dragStart.setLocation(mousePt);
        dragged = true;

    }

    private void continuePan(Point panPt, MapPanel mapPanel) {

        dragPoint = panPt;
        // Points outside the panel are ignored, leaving the last painted frame in place.
        if (!mapPanel.contains(dragPoint)) {
            return;
        }

        int dx = dragPoint.x - panAnchor.x;
        int dy = dragPoint.y - panAnchor.y;

        if (Math.abs(dx) < 5 && Math.abs(dy) < 5 && panStarted) {
            return;
        }
        panStarted = false;

        // fill with the background color, then draw the snapshot shifted by the drag offset
        Graphics2D gg = panBuffer.createGraphics();
        // Drawing the 1x1 sample stretched over the full buffer fills it with the background
        // colour.
        gg.drawImage(colorSample, 0, 0, panBuffer.getWidth(), panBuffer.getHeight(), 0, 0, 1, 1, null);

        // The snapshot is drawn offset by the drag distance, so the map appears to move with the
        // pointer.
        gg.drawImage(mapSnapshot, dx, dy, null);
        gg.dispose();

        Graphics2D gbuf = (Graphics2D) mapPanel.getLayeredPanel().getBuffer().getGraphics();
        gbuf.drawImage(panBuffer, 0, 0, null);
        gbuf.dispose();

        gg = panBuffer.createGraphics();
        mapPanel.paintContent((Graphics) gg);
        gg.dispose();

        gbuf = (Graphics2D) mapPanel.getGraphics();
        if (gbuf != null) {
            gbuf.drawImage(panBuffer, 0, 0, null);
            gbuf.dispose();
        }
    }

    /**
     * On a single-processor machine the task runs later on the event thread and must be a
     * Runnable; otherwise it goes to TaskRunner and must be a Callable.
     */
    private void runAsync(Object task) {
        if (Runtime.getRuntime().availableProcessors() < 2) {
            SwingUtilities.invokeLater((Runnable) task);
        } else {
            TaskRunner.submit((Callable) task);
        }

    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (!(e.getSource() instanceof MapPanel)) {
            return;
        }
        MapPanel mapPanel = (MapPanel) e.getSource();
        // Right clicks are ignored here because the popup was already shown on press.
        if (e.getButton() == MouseEvent.BUTTON3 || e.isPopupTrigger()) {
            return;

        }

        // A single click tries a boundary first, then an element, then a map label whose text
        // names an element.
        if (e.getClickCount() == 1) {
            // boundaries are selected in the tree and on the map
            BoundaryCondition bc = mapPanel.boundaryAt(e.getPoint());
            if (bc != null) {
                this.selectInTree(bc);
                mapPanel.selectBoundary(bc, e.getModifiersEx());
                return;
            }
            int mask = e.getModifiersEx();

            boolean byLabel = false;
            BasinElement element = null;

            element = mapPanel.elementAt(e.getPoint());
            if (element == null) {
                MapLabelItem label = mapPanel.labelAt(e.getPoint());
                if (label != null) {
                    element = mapPanel.getModel().findElementByLabel(label.getText());
                    byLabel = true;
                }
            }

            if (element == null) {
                // A click on empty space passes null with the modifier mask to the panel's
                // selection.
                mapPanel.selectElement(null, mask);
            } else {
                selectElement(mapPanel, mask, element, byLabel);
            }

        } else if (e.getClickCount() == 2) {
            BasinElement element = mapPanel.elementAt(e.getPoint());
            if (element == null) {
                return;
            }

            String m = mapPanel.getModel().name();
            String name = element.getName();
            Point pt = new Point(e.getXOnScreen(), e.getYOnScreen());

            // The editor opens at the click's screen position; focus is requested later on the
            // event thread, after the editor is showing.
            BasinElementEditor editor = Hms.hmsDialogManager().openEditor(m, name, pt);
            if (editor != null) {
                SwingUtilities.invokeLater(() -> {
                    JComponent comp = (JComponent) editor.getComponent(0);
                    comp.requestFocusInWindow();

                });
            }
        }

    }

    /**
     * Every branch hands the element and the modifier mask, which carries the Shift and Ctrl
     * state, to the panel. Label hits go straight through without checking the current selection.
     */
    private void selectElement(MapPanel mapPanel, int mask, BasinElement element, boolean byLabel) {
        if (byLabel) {
            mapPanel.selectElement(element, mask);
            return;
        }

        if (!mapPanel.isSelected(element)) {
            boolean replace = (mask & InputEvent.SHIFT_DOWN_MASK) != InputEvent.SHIFT_DOWN_MASK
                    && (mask & InputEvent.CTRL_DOWN_MASK) != InputEvent.CTRL_DOWN_MASK;
            mapPanel.selectElement(element, mask);
        } else {

            if ((mask & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK) {
                mapPanel.selectElement(element, mask);
            } else if ((mask & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK) {
                mapPanel.selectElement(element, mask);
            } else {
                boolean deselect = mapPanel.getSelection().size() > 1;
                mapPanel.selectElement(element, mask);

            }

        }
    }

    /**
     * Selects the project, then walks down from the currently selected tree node through the
     * element name, the unstructured type key, the connections label and the boundary label. If
     * any child lookup returns null, the Optional chain stops and the selection is left as it was.
     * It relies on a selection path existing in the first tree after selectProject.
     */
    private void selectInTree(BoundaryCondition bc) {
        if (bc == null) {
            return;
        }
        String project = Hms.hmsFrame().getProject().name();
        ExplorerPanel pane = Hms.hmsFrame().getExplorer();
        pane.selectProject(project);

        String elementName = bc.getElement().getName();
        String elementType = ElementType.UNSTRUCTURED.getKey();
        String dischargeTS = Messages.get("TDW_Element_TwoDConnections");
        String boundary = bc.getLabel();

        TreeSelectionModel tsm = pane.getTree(0).getSelectionModel();

        Optional.of((ProjectListTreeNode) tsm.getSelectionPath().getLastPathComponent())
                .map(n -> n.child(elementName))
                .map(n -> n.child(elementType))
                .map(n -> n.child(dischargeTS))
                .map(n -> n.child(boundary))
                .ifPresent(n -> tsm.setSelectionPath(new TreePath(n.getPath())));

    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // The wheel is ignored during a pan, or while a press may still become one, so the view
        // does not change under the snapshot.
        if (panning || pressPoint != null) {
            return;
        }

        super.mouseWheelMoved(e);
    }

    @Override
    public Cursor getCursor() {
        return pointerCursor;
    }

}
