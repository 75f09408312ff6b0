package hms.map.paint;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Paints the layer images that are not ready and composites all visible layer images into the
 * painter's buffer. On its own thread it shows its progress once it runs longer than the
 * painter's delays; it always ends by releasing the render's latch and telling the listeners, so
 * the panel drops the picture it cached for the render and repaints.
 *
 * @see LayerPainter#startRender(java.awt.Graphics, boolean)
 */
class RenderTask implements Runnable {

    private static final Logger logger = Logger.getLogger(RenderTask.class.getName());

    private final LayerPainter painter;
    private final LayerPaintBase owner;

    /**
     * @param painter the painter whose layers are rendered
     * @param owner the compositor whose listeners hear that the render ended
     */
    RenderTask(LayerPainter painter, LayerPaintBase owner) {
        this.painter = painter;
        this.owner = owner;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        int version = painter.getPaintVersion();
        CountDownLatch latch = painter.drawLatch;
        // Only a render on its own thread is flagged; one on the caller's thread is never stopped.
        boolean ownThread = painter.isRenderActive();
        ArrayDeque<BufferedImage> finished = new ArrayDeque<>();
        BackgroundPainter progress = null;
        boolean complete = false;
        try {
            for (PaintLayer pl : painter.paintLayers) {
                if (version != painter.getPaintVersion() || (ownThread && !painter.isRenderActive())) {
                    return;
                }
                LayerImage li = painter.layerImages.get(pl.getId());
                if (!pl.isVisible() || li == null) {
                    continue;
                }
                if (!li.isReady()) {
                    painter.snapshot = li.getImage();
                    Graphics2D g = li.getImage().createGraphics();
                    try {
                        pl.paint(g);
                    } finally {
                        g.dispose();
                    }
                    li.setReady(true);
                }
                finished.add(li.getImage());

                long elapsed = System.currentTimeMillis() - start;
                if (ownThread && elapsed >= painter.minDelay) {
                    if (progress == null) {
                        progress = new BackgroundPainter(version, painter, finished);
                    }
                    progress.flushPending();
                    if (elapsed >= painter.maxDelay && !painter.showPartial) {
                        // From now on the panel shows the buffer as far as it is composited.
                        composite();
                        painter.showPartial = true;
                        SwingUtilities.invokeLater(progress);
                    }
                }
            }
            composite();
            painter.fullRedraw = false;
            complete = true;
        } catch (Exception e) {
            logger.log(Level.WARNING, e, e::getMessage);
        } finally {
            if (!complete) {
                // The layers left not ready are painted by the next render.
                painter.markStale();
            }
            painter.renderGraphics.dispose();
            painter.setRendering(false);
            latch.countDown();
            owner.fire(LayerCompositor.LAYER);
        }
    }

    /**
     * Fills the buffer with the background and draws the ready images of the visible layers over
     * it, bottom first, with the render's graphics of the buffer.
     */
    private void composite() {
        Graphics2D g = painter.renderGraphics;
        BufferedImage buffer = painter.buffer;
        g.setColor(painter.getBackgroundColor());
        g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        for (PaintLayer pl : painter.paintLayers) {
            LayerImage li = painter.layerImages.get(pl.getId());
            if (pl.isVisible() && li != null && li.isReady()) {
                g.drawImage(li.getImage(), 0, 0, null);
            }
        }
    }
}
