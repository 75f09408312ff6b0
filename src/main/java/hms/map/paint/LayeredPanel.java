package hms.map.paint;

import hec.map.LocalPt;

import hms.map.layer.LayerStack;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * LayeredPanel paints multiple layers to a local cache, then takes that
 * composition and draws it to the screen by using the
 * {@link #paintComponent(java.awt.Graphics)} function.
 * <p/>
 * The cache exists as a bufferedImage and can be enabled/disabled
 * using the {@link #setCacheEnabled(boolean)} function.
 * <p/>
 * LayeredPanels also support Overlay instances
 */
public abstract class LayeredPanel extends javax.swing.JPanel {
    /**
     * Declare a static logger
     */
    private static Logger logger = Logger.getLogger(LayeredPanel.class.getName());

    /**
     * The default background color, taken from a plain JPanel.
     * */
    public static final Color BACKGROUND_COLOR = new JPanel().getBackground();

    /** layer painter for this panel */
    private final LayerCompositor layers;
    private boolean cacheEnabled;
    private boolean usingCache;

    private boolean printing;

    /** image cache */
    private BufferedImage cachedImage;
    private long minDelay;
    private long maxDelay;
    /**
     * Volatile because onLayerChange reads it later inside invokeLater. Every refresh and paint
     * bumps it, so a queued layer change can tell whether the panel moved on.
     */
    private volatile int paintCount;
    private final RepaintListener repaintListener;
    private Set<Overlay> overlays;
    protected LayerStack layer;

    /**
     * basic constructor
     */
    public LayeredPanel() {
        // No Swing double buffering; the compositor's buffer image and the cached image do the
        // buffering.
        super(false);

        this.cacheEnabled = true;
        this.usingCache = false;
        this.printing = false;
        this.cachedImage = null;
        this.minDelay = 50;
        this.maxDelay = 1000;
        this.paintCount = 0;
        this.overlays = new HashSet();
        repaintListener = new RepaintListener(this);

        this.layer = new LayerStack();

        this.setOpaque(false);

        // The compositor is a LayerPainter filled with the default panel background.
        this.layers = new LayerPainter(BACKGROUND_COLOR);


        this.layers.addRepaintListener(repaintListener);

        this.addComponentListener(new PanelComponentListener(this));
    }


    /**
     * Releases resources held by the layer compositor. After release has been called,
     * no calls should be made on the LayeredPanel or LayerCompositor
     * except release
     */
    public void release() {
        // Dispose first, then clear layers, then drop the repaint listener; after this only
        // release may be called again.
        this.layers.dispose();
        this.layers.clearLayers();

        this.layers.removeRepaintListener(repaintListener);
    }


    /**
     * Refreshes the panel (receives data to redraw from layers, etc)
     */
    public boolean refreshLayers() {
        // Bumped before waiting, so an onLayerChange queued before this call keeps the cached
        // image.
        this.paintCount++;
        // Waits with no practical time limit. Any exception is logged and reported as false.
        try {
            //wait for the layers (forever)
            return layers.waitForLayers(Long.MAX_VALUE);
        } catch (Exception e) {
            logger.log(Level.WARNING, e, e::getMessage);
        }
        return false;
    }

    /**
     * allows altering the cached image.
     *
     * @see #getCachedImage()
     */
    public void setCachedImage(BufferedImage newImage) {
        cachedImage = newImage;
    }

    /**
     * return the internal cached image for this layeredPanel, so it can be reused later.
     */
    public BufferedImage getCachedImage() {
        return cachedImage;
    }

    /**
     * Sets whether the cache is enabled or disabled. if it becomes disabled, the
     * refreshLayers function will be called.
     */
    public void setCacheEnabled(boolean enabled) {
        if (this.cacheEnabled!=enabled) {
            this.cacheEnabled = enabled;
            // usingCache is set by paintComponent while the cache is disabled, so re-enabling
            // repaints only if that path was taken.
            if (this.cacheEnabled && this.usingCache) {
                repaint();
            } else if (!enabled) {
                //layers need to be refreshed, so the refreshLayers function is used
                this.refreshLayers();
            }
        }
    }

    /**
     * Returns the LayerCompositor held by this panel
     */
    public LayerCompositor getLayers() {
        return layers;
    }


    /**
     * Sets the printing flag while the panel is printed.
     */
    @Override
    public void print(Graphics g) {
        try {
            printing = true;
            // The flag is cleared in finally so a failed print does not leave the panel in print
            // mode.
            super.print(g);
        } finally {
            printing = false;
        }
    }

    /**
     * Tests whether a layer is hit at the given point.
     */
    protected boolean hitTest(LocalPt p, int mask, Component c) {
        return layer.hitTest(p, c);
    }

    /**
     * Paints the layers and overlays, using the layer cache where possible.
     * While printing, all visible layers are painted directly to the graphics.
     *
     * @param g displayed component graphics
     */
    @Override
    protected void paintComponent(Graphics g) {
        boolean success = true;
        boolean overlaysPainted = false;
        boolean cachedImageAlreadyDrawn = false;

        // Runs before any early return, so the LayerStack is prepared on every paint.
        this.layer.prepare();

        try {
            if (!printing) {
                if (!cacheEnabled) {
                    // With the cache disabled, the compositor buffer is drawn as is and no render
                    // starts. The finally block still runs and draws the cached image and overlays
                    // over it.
                    usingCache = true;
                    try {
                        g.drawImage(layers.getBufferImage(),
                                0, 0, null);

                        overlaysPainted = true;
                    } catch (Exception e) {
                        logger.log(Level.WARNING, e, e::getMessage);
                    }
                    return;
                } else {
                    usingCache = false;
                    // A cache hit ends the paint; the finally block adds the overlays.
                    if(layers.tryDrawCached(g, this)) {
                        overlaysPainted = true;
                        return;
                    }
                }
            }

            // Reached only on a cache miss or while printing.
            refreshLayers();

            //rebuild the paint layers when needed
            if (layers.isDirty() || layers.getPaintLayers().isEmpty()) {

                // Runs when the compositor is dirty or has no paint layers, so an empty list from
                // buildLayers causes a rebuild on every uncached paint.
                layers.clearLayers();
                List<PaintLayer> paintLayerList = null;
                paintLayerList = buildLayers();
                // Delays are set before the new layers are handed over.
                layers.setDelays(minDelay, maxDelay);
                layers.setPaintLayers(paintLayerList);
            }
            if (!printing) {
                //if theres a cached image, then we should use it as a basis
                // for the next paint cycle.
                if (cachedImage != null) {
                    // Seeds the buffer with the last cached frame, so the render starts from it
                    // instead of a blank background.
                    Graphics2D cacheG = (Graphics2D) layers.getBufferImage().getGraphics();
                    cacheG.drawImage(cachedImage, 0, 0, null);
                    cacheG.dispose();
                    cachedImageAlreadyDrawn = true;
                }

                paintCount++;
                // Starts a render; overlays are not painted on this path.
                layers.drawTo(g, this);
            } else {
                //printing: fill the clip region and paint every visible layer directly
                Rectangle r = g.getClipBounds();
                g.setColor(layers.getBackgroundColor());
                // Only the clip region is filled, so just the printed area is covered.
                g.fillRect(r.x, r.y, r.width, r.height);

                for (PaintLayer currentPaintLayer : layers.getPaintLayers()) {
                    if (currentPaintLayer.isVisible()) {
                        currentPaintLayer.paint(g);
                    }
                }
                overlaysPainted = true;
            }
        } catch (Exception e) {
            success = false;

            //then display this in the log file
             Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                    "Exception during paint", e);
        } finally {
            // If the cache was not copied into the buffer or the paint failed, the cached frame is
            // drawn straight to g so the last good image stays visible.
            if (cachedImage != null &&
                    (!cachedImageAlreadyDrawn || !success)) {
                g.drawImage(cachedImage, 0, 0, null);
            }

            if (overlaysPainted) {
                paintOverlays(success, g);
            }

            // The LayerStack is painted last, over everything else, on every path.
            paintLayers(g);
        }
    }

    protected void paintOverlays(boolean success, Graphics g) {

        // Nothing is painted after a failed paint. Overlays sit in a HashSet, so their order among
        // themselves is not fixed.
        if (success) {
            overlays.forEach((overlay) -> {
                overlay.paint(g);
            });
        }
    }

    /** paint layers */
    public void paintLayers(Graphics g) {
        layer.paint(g);
    }

    protected abstract List<PaintLayer> buildLayers() throws Exception;

    /**
     * Handles a component event: refreshes the layers and the cache, then repaints.
     *
     * @param ce The event which occurred
     * @see #refreshLayers()
     */
    protected void onComponentEvent(ComponentEvent ce) {
        refreshLayers();
        paintOverlays(false, null);
        refreshCache();
        repaint();
    }

    /**
     * Called on a property change. Does nothing by default.
     *
     * @param pce The event which occurred
     */
    protected void onPropertyChange(PropertyChangeEvent pce) {

    }

    /**
     * Called when a layer changes. Drops the cached image, unless the panel
     * was painted again in the meantime, and repaints.
     *
     * @param pce The event which occurred
     * @see #refreshCache()
     * @see #onPropertyChange(PropertyChangeEvent)
     */
    protected void onLayerChange(PropertyChangeEvent pce) {
        // Example: count 7 is captured here. If refreshLayers or refreshCache runs before the
        // queued task, the count is 8 and the cached image is kept.
        final int lastCount = paintCount;
        SwingUtilities.invokeLater(() -> {
            if (lastCount == paintCount) {
                cachedImage = null;
                //flush the cached image, so a new one will be created during paintComponent.
            }
            repaint();
        });
    }

    /**
     * Called when a model changes. Does nothing by default.
     *
     * @param pce The event which occurred
     * @see #refreshCache()
     * @see #onPropertyChange(PropertyChangeEvent)
     */
    protected void onModelChange(PropertyChangeEvent pce) {

    }

    /**
     * Called when a source changes. Does nothing by default.
     *
     * @see #buildLayers()
     */
    protected void onSourceChange(PropertyChangeEvent pce) {

    }

    /**
     * Called when a state changes. Does nothing by default.
     *
     * @see #onLayerChange(PropertyChangeEvent)
     * @see #onModelChange(PropertyChangeEvent)
     */
    protected void onStateChange(PropertyChangeEvent pce) {

    }


    /**
     * Copies the layer buffer into the cache image if caching is enabled,
     * no cache image exists and the buffer matches the panel size.
     */
    public void refreshCache() {
        paintCount++;
        // Only fills an empty cache; an existing cached image stays until onLayerChange or
        // setCachedImage drops it.
        if (cacheEnabled && cachedImage==null) {
            BufferedImage image = layers.getBufferImage();
            //if this is same size, and its not null, use it as the cache.
            if (image != null && image.getWidth()==this.getWidth() && image.getHeight()==this.getHeight()) {
                // The copy is a separate ARGB image, so later renders into the buffer leave the
                // cache unchanged. Sizes must match exactly; e.g. an 800x600 buffer on a 1024x768
                // panel is not cached.
                cachedImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = cachedImage.createGraphics();
                g.drawImage(image, 0, 0, null);
                g.dispose();
            }
        }
        // Runs even when nothing was copied.
        layers.reset();
    }

    public void addOverlay(Overlay o) {
        // A Set, so adding the same overlay twice keeps one entry.
        overlays.add(o);
    }

    public void removeOverlay(Overlay o) {
        overlays.remove(o);
    }
}
