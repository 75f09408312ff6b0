package hms.map.paint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Composites the images of a panel's paint layers into one buffer image, which the panel draws
 * to the screen. Layers are rendered off the event thread; the panel hears through its repaint
 * listener when the picture changed.
 *
 * @see LayeredPanel
 */
public interface LayerCompositor {

    /** Name of the change told when a render ended, so the layer images changed. */
    String LAYER = "layer";

    /**
     * @return the buffer the layers are composited into; made at the component's size on first use
     */
    BufferedImage getBufferImage();

    /**
     * @return the buffer the layers are composited into, as {@link #getBufferImage()}
     */
    BufferedImage getBuffer();

    /**
     * @return the color the buffer is filled with under the layers
     */
    Color getBackgroundColor();

    /**
     * @return the paint layers, bottom first
     */
    List<PaintLayer> getPaintLayers();

    /**
     * Replaces the paint layers. Every layer image is painted anew on the next render.
     *
     * @param layers the layers, bottom first
     */
    void setPaintLayers(List<PaintLayer> layers);

    /**
     * Drops the paint layers, so the panel builds them anew before its next render.
     */
    void clearLayers();

    /**
     * @return true while the paint layers have to be built anew
     */
    boolean isDirty();

    /**
     * @param minDelay milliseconds a render runs before its progress is shown
     * @param maxDelay milliseconds a render runs before the partly rendered buffer is shown
     */
    void setDelays(long minDelay, long maxDelay);

    /**
     * Waits until the running render, if any, has ended.
     *
     * @param timeout most milliseconds to wait
     * @return true when no render is running any more
     * @throws InterruptedException when the wait is interrupted
     */
    boolean waitForLayers(long timeout) throws InterruptedException;

    /**
     * Waits a short while for the running render, if any, to end.
     *
     * @return false when the render did not end in time or the wait was interrupted
     */
    boolean awaitDrawing();

    /**
     * Starts a render of the layers for the given component.
     *
     * @param snapshotGraphics the graphics the component is painted with
     * @param component the component the layers are drawn for
     * @throws Exception when the render could not start
     */
    void drawTo(Graphics snapshotGraphics, Component component) throws Exception;

    /**
     * Draws the composited buffer, if it is complete and fits the component.
     *
     * @return true when the buffer was drawn
     */
    boolean tryDrawCached(Graphics g, Component component);

    /**
     * @param index the position of a paint layer
     * @return the image of that layer, or null
     */
    BufferedImage getLayerImage(int index);

    /**
     * Marks the image of one paint layer for painting anew.
     *
     * @param layerId the id of the paint layer
     */
    void invalidateLayer(String layerId);

    /**
     * Marks every layer image for painting anew, as after the view moved.
     */
    void invalidate();

    /**
     * Marks the buffer for compositing anew from the layer images.
     */
    void markStale();

    /**
     * Marks every layer image for painting anew and ends the showing of a partly rendered buffer.
     */
    void reset();

    /**
     * @param listener told of the changes named {@link #LAYER}
     */
    void addRepaintListener(PropertyChangeListener listener);

    /**
     * @param listener a listener no longer told
     */
    void removeRepaintListener(PropertyChangeListener listener);

    /**
     * Stops rendering and lets go of the buffer and component.
     */
    void dispose();
}
