package hms.map.paint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Paints all layers of the map via a separate thread.
 */
public class LayerPainter extends LayerPaintBase {

    private static Logger logger = Logger.getLogger(LayerPainter.class.getName());
    /**
     * maps to store layer images
     */
    final Map<String, LayerImage> layerImages;
    /**
     * snapshot image, cleared when a new render starts
     */
    BufferedImage snapshot;
    /**
     * dirty flag, set by markStale().
     */
    private boolean stale;
    /**
     * flag to signal a full redraw of the layers
     */
    boolean fullRedraw;

    /**
     * creates the layer painter
     */
    public LayerPainter() {
        super();
        // Starts with fullRedraw set, so the first startRender renders instead of reusing the
        // buffer.
        layerImages = new LayerImageMap(this);
        snapshot = null;
        stale = false;
        fullRedraw = true;
    }

    public LayerPainter(Color background) {
        super(background);
        layerImages = new LayerImageMap(this);
        snapshot = null;
        stale = false;
        fullRedraw = true;
    }

    /**
     * gets the image for the layer at this index
     */
    @Override
    public BufferedImage getLayerImage(int index) {
        // An out-of-range index, or a layer that has no image yet, gives null.
        if (index < 0 || index >= paintLayers.size()) {
            return null;
        }
        LayerImage img = layerImages.get(paintLayers.get(index).getId());
        if (img == null) {
            return null;
        }
        return img.getImage();
    }

    /**
     * backing method for getting the buffer graphics
     */
    @Override
    protected Graphics2D getBufferGraphics() {
        return super.getBufferGraphics();
    }

    /**
     * marks the image of the given layer as not ready and the backing image as stale.
     */
    @Override
    public void invalidateLayer(String layerId) {
        try {
            // While image and layer counts differ, nothing is marked. prepareBuffers creates the
            // missing images, and those start not ready anyway.
            if (layerImages.size() != paintLayers.size()) {
                //not all the layers have images yet.
                return;
            }
            //we do this to reset the layer image.
            for (int i = 0; i < paintLayers.size(); i++) {
                // Only the first layer with a matching id is handled.
                if (paintLayers.get(i).getId().equals(layerId)) {
                    LayerImage image = layerImages.get(layerId);
                    if (image != null) {
                        image.setReady(false);
                    }
                    //mark as stale
                    markStale();
                    return;
                }
            }
        } catch (Exception e) {
            // Failures are logged only at FINEST.
            Logger.getLogger(getClass().getName()).log(Level.FINEST, "Exception in setLayerInvalid", e);
        }
    }

    /**
     * marks the backing image as stale. this triggers a repaint of the backing image.
     */
    @Override
    public void markStale() {
        // Picked up by tryDrawCached, which re-composites, or by startRender, which forces a full
        // redraw.
        stale = true;
    }

    /**
     * tries to draw the cached image.
     */
    @Override
    public boolean tryDrawCached(Graphics g, Component component) {
        // await(0) checks the latch without blocking. While a render is running, the buffer is
        // shown only if showPartial is set.
        try {
            // if not in a status where we can start drawing.
            if (drawLatch != null &&
                    !drawLatch.await(0, TimeUnit.MILLISECONDS) && !showPartial) {
                return false;
            }
            // A buffer that is missing, invalidated or sized differently from the component is
            // never shown.
            if (invalidated || buffer == null ||
                    buffer.getWidth() != component.getWidth() ||
                    buffer.getHeight() != component.getHeight()) {
                return false;
            }

            //if there is a new request to redraw, go do it!
            if (stale) {
                // stale is cleared only after a successful composite, so a failed attempt is
                // retried on the next call.
                if (!renderLayers()) {
                    return false;
                } else {
                    stale = false;
                }
            }
            //then paint the current rendered image to the screen
            g.drawImage(buffer, 0, 0, null);
            return true;

        } catch (Exception ex) {
            logger.log(Level.WARNING, ex, ex::getMessage );
            // On failure the rendering flag is turned off.
            setRendering(false);
        }
        return false;
    }

    /**
     * if there's a drawing going on, wait till the drawing is over or times out
     */
    @Override
    public boolean awaitDrawing() {
        // With no latch there is nothing to wait for, so the result is true. Otherwise waits at
        // most 3000 ms; false on timeout or interrupt.
        boolean result = true;
        if (drawLatch != null) {
            try {
                result = drawLatch.await(3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                Logger.getLogger(LayerPainter.class.getName()).log(Level.FINE, "Draw thread interrupted while waiting for it to complete.", ex);
                result = false;
            }
        }
        return result;
    }

    private boolean renderLayers() {
        // Composites only when every visible layer image is ready; hidden layers may stay not
        // ready. Otherwise returns false without touching the buffer.
        if (!layersMatchSize(components.get(this))) {
            return false;
        }

        for (int i = 0; i < paintLayers.size(); i++) {
            PaintLayer pl = paintLayers.get(i);
            if (pl.isVisible()) {
                LayerImage li = layerImages.get(pl.getId());
                if (li == null || !li.isReady()) {
                    return false;
                }
            }
        }
        //all images are now ready to go

        //then paint from each layerimage to the final image.
        Graphics2D g = buffer.createGraphics();

        try {
            // Background first, then layers in list order, so later layers end up on top.
            Rectangle r = new Rectangle(0, 0, buffer.getWidth(), buffer.getHeight());
            g.setColor(getBackgroundColor());
            g.fillRect(r.x, r.y, r.width, r.height);
            for (int i = 0; i < paintLayers.size(); i++) {
                PaintLayer pl = paintLayers.get(i);
                if (pl.isVisible()) {
                    LayerImage li = layerImages.get(pl.getId());
                    g.drawImage(li.getImage(), 0, 0, null);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
            return false;
        } finally {
            g.dispose();
        }
        return true;
    }

    /**
     * Starts a render of the layers for the given component.
     *
     * @param snapshotGraphics
     * @param component
     * @throws Exception
     */
    @Override
    public void drawTo(Graphics snapshotGraphics, Component component) throws Exception {
        // drawing stays true for the whole call, because startRender restores the value it found.
        drawing = true;
        try {
            setComponent(component);
            beginDraw();
            startRender(snapshotGraphics, false);
        } finally {
            drawing = false;
        }
    }

    /**
     * Starts rendering, either on the calling thread or on a new thread.
     *
     * @param snapshotGraphics
     * @param usingSnapshot
     * @throws Exception
     */
    public void startRender(Graphics snapshotGraphics, boolean usingSnapshot) throws Exception {
        // Saved and restored so a call from drawTo leaves drawing as drawTo set it.
        boolean wasDrawing = drawing;
        drawing = true;
        //eliminate any drawing going on
        setRendering(false);
        try {
            // if not in a status where we can start drawing.
            if (drawLatch != null &&
                    !drawLatch.await(0, TimeUnit.MILLISECONDS)) {
                // While the previous render's latch is still up, the request is dropped, not
                // queued.
                return;
            }

            snapshot = null;
            // Bumping the version makes BackgroundPainters created for earlier renders skip their
            // run.
            paintVersion++;

            // One latch per render. It is counted down below on the fast path, or when startRender
            // fails.
            drawLatch = new CountDownLatch(1);
            panning = false; //not panning.
            for (PaintLayer pl : paintLayers) {
                pl.setPanning(panning);
            }
            targetGraphics = (Graphics2D) snapshotGraphics.create();

            Component component = components.get(this);
            // Must run before the fullRedraw check, since a size change is one reason to redraw.
            boolean sizesDontMatch = prepareBuffers(invalidated);

            //then check for the conditions wherein you WANT to redraw the frame.
            if (stale || invalidated ||
                    sizesDontMatch) {
                fullRedraw = true;
            }

            //ok now draw what has been populated in here so far
            snapshotGraphics.drawImage(buffer, 0, 0, null);

            renderGraphics = (Graphics2D) buffer.getGraphics();

            Rectangle r = new Rectangle(0, 0, component.getWidth(), component.getHeight());
            renderGraphics.setClip(r);

            // Both flags are cleared only after they were folded into fullRedraw.
            stale = false;
            invalidated = false;
            // Fast path only on the event dispatch thread without a full redraw: the buffer is
            // drawn as is and the latch is released at once.
            if (!fullRedraw && SwingUtilities.isEventDispatchThread()) {
                //the buffer is still useful, so just draw it.
                targetGraphics.drawImage(buffer, 0, 0, null);
                targetGraphics.dispose();
                drawLatch.countDown();

            } else {
                RenderTask renderTask = new RenderTask(this, this);

                if (usingSnapshot) {
                    // usingSnapshot renders on the calling thread. Otherwise a new thread renders
                    // into the buffer with rendering flagged.
                    renderTask.run();
                } else {
                    Thread renderThread = new Thread(renderTask, "PaintHelper - rendering to private paintbuffer");
                    setRendering(true);
                    renderThread.start();
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, e, e::getMessage);
            // The latch is released before rethrowing, so later tryDrawCached and startRender
            // calls are not blocked by a render that never started.
            if (drawLatch != null) {
                drawLatch.countDown();
            }
            throw e;
        } finally {
            drawing = wasDrawing;
        }
    }

    private boolean layersMatchSize(Component component) {
        // True only if the buffer and every layer image match the component size and each layer
        // has an image. Example: an 800x600 component and buffer with one 640x480 layer image
        // gives false. Duplicate layer ids leave fewer images than layers, so this stays false.
        if (buffer == null ||
                buffer.getWidth() != component.getWidth() ||
                buffer.getHeight() != component.getHeight()) {
            return false;
        }

        //if the counts differ, not all of the layer images have been generated yet.
        if (paintLayers.size() != layerImages.size()) {
            return false;
        }

        /*
         * each layer needs an image with the component's dimensions
         */
        for (PaintLayer pl : paintLayers) {
            LayerImage li = layerImages.get(pl.getId());
            if (li == null) {
                return false;
            }

            BufferedImage cli = li.getImage();

            if (cli.getWidth() != component.getWidth() ||
                    cli.getHeight() != component.getHeight()) {
                return false;
            }
        }
        return true;
    }

    private boolean prepareBuffers(boolean force) {
        // Returns true if the buffers were recreated or any layer image must be repainted.
        boolean result = false;
        Component component = components.get(this);
        GraphicsConfiguration conf = this.getBufferGraphics().getDeviceConfiguration();
        //then remove the extra layers that are not there anymore
        List<String> keysToRemove = new ArrayList<>();
        // Stale keys are collected first and removed afterwards, so the map is not modified while
        // its entries are iterated.
        for (Map.Entry<String, LayerImage> en : layerImages.entrySet()) {
            boolean existsInPaintLayers = false;
            for (PaintLayer pl : paintLayers) {
                if (pl.getId().equals(en.getKey())) {
                    existsInPaintLayers = true;
                    break;
                }
            }
            if (!existsInPaintLayers) {
                keysToRemove.add(en.getKey());
            }
        }

        for (String key : keysToRemove) {
            //remove this from layerimages
            layerImages.remove(key);
        }

        //then add new values for the layers that are not present in layermaps.
        for (PaintLayer pl : paintLayers) {
            LayerImage lic = layerImages.get(pl.getId());
            if (lic == null) {
                // New layer images are translucent and start not ready.
                BufferedImage image = conf.createCompatibleImage(component.getWidth(), component.getHeight(), BufferedImage.TRANSLUCENT);
                lic = new LayerImage(this, image);
                layerImages.put(pl.getId(), lic);
            }
        }

        if (!layersMatchSize(component)) {
            //declare layer size incongruence.
            result = true;

            // On any mismatch the buffer is recreated opaque and cleared to the background. Every
            // layer image is replaced, including those just added above.
            buffer = conf.createCompatibleImage(component.getWidth(), component.getHeight());
            Graphics2D eg = (Graphics2D) buffer.getGraphics();
            eg.setBackground(background);
            eg.clearRect(0, 0, buffer.getWidth(), buffer.getHeight());
            eg.dispose();
            layerImages.clear();
            for (PaintLayer pl : paintLayers) {
                BufferedImage image = conf.createCompatibleImage(component.getWidth(), component.getHeight(), BufferedImage.TRANSLUCENT);
                LayerImage lic = new LayerImage(this, image);
                layerImages.put(pl.getId(), lic);
            }
        } else {
            for (PaintLayer pl : paintLayers) {
                LayerImage lic = layerImages.get(pl.getId());
                if (lic == null) {
                    result = true;
                    continue;
                }
                // A layer reporting itself invalid gets its image repainted.
                if (!pl.isValid()) {
                    //then mark this image as invalid, it needs refreshing
                    lic.setReady(false);
                    result = true;
                }
            }


            /*
             * blank out every layer image that is not ready,
             * or all of them when force is true.
             */
            for (LayerImage lic : layerImages.values()) {
                // With force set, every image is cleared, ready or not.
                if (lic.isReady() && !force) {
                    continue;
                }
                //mark a layer as NOT ready
                lic.setReady(false);
                BufferedImage image = lic.getImage();
                Graphics2D g = (Graphics2D) image.getGraphics();
                // Alpha 0, so the cleared pixels are fully transparent and do not cover lower
                // layers.
                Color transparent = new Color(255, 255, 255, 0);
                g.setBackground(transparent);
                g.clearRect(0, 0, image.getWidth(), image.getHeight());
                g.dispose();

            }
        }
        return result;
    }

    protected BufferedImage getSnapshot() {
        return snapshot;
    }

    @Override
    public void dispose() {
        super.dispose();
        layerImages.clear();
        if (targetGraphics != null) {
            targetGraphics.dispose();
        }
    }
}
