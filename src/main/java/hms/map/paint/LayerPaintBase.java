package hms.map.paint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The state a layer compositor shares with its render task: the buffer, the paint layers, the
 * latch of the running render and the flags that decide when the layers are painted anew.
 */
public abstract class LayerPaintBase implements LayerCompositor {

    /**
     * The component each painter draws for. The keys are weak, so a painter that is dropped
     * without dispose does not keep its component.
     */
    static final Map<LayerPaintBase, Component> components = Collections.synchronizedMap(new WeakHashMap<>());

    /** The color under the layers. */
    protected Color background;

    /** The composited picture. */
    protected volatile BufferedImage buffer;

    /** Counted down when the running render ends; null before the first render. */
    protected volatile CountDownLatch drawLatch;

    /** True while a render is being started. */
    protected boolean drawing;

    /** True when every layer image has to be painted anew. */
    protected volatile boolean invalidated;

    /** The paint layers, bottom first. Read by the render thread while the event thread may replace them. */
    protected final List<PaintLayer> paintLayers = new CopyOnWriteArrayList<>();

    /** Raised by each render; a task of an older render stops showing its progress. */
    protected volatile int paintVersion;

    /** True while the view is panned. */
    protected boolean panning;

    /** The buffer's graphics, which the render task composites with. */
    protected Graphics2D renderGraphics;

    /** True once a long render shows its partly composited buffer. */
    protected volatile boolean showPartial;

    /** The graphics the render was asked for by. */
    protected Graphics2D targetGraphics;

    /** Milliseconds a render runs before its progress is drawn. */
    protected long minDelay = 50;

    /** Milliseconds a render runs before the partly composited buffer is shown. */
    protected long maxDelay = 1000;

    private volatile boolean rendering;
    private volatile boolean dirty = true;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    /**
     * Creates the base with a white background.
     */
    protected LayerPaintBase() {
        this(Color.WHITE);
    }

    /**
     * @param background the color under the layers
     */
    protected LayerPaintBase(Color background) {
        this.background = background;
    }

    @Override
    public Color getBackgroundColor() {
        return background;
    }

    @Override
    public BufferedImage getBufferImage() {
        BufferedImage image = buffer;
        if (image == null) {
            // Made opaque and filled, so drawing it before the first render shows the background.
            Component component = getComponent();
            int width = component == null ? 1 : Math.max(1, component.getWidth());
            int height = component == null ? 1 : Math.max(1, component.getHeight());
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(background);
            g.fillRect(0, 0, width, height);
            g.dispose();
            buffer = image;
        }
        return image;
    }

    @Override
    public BufferedImage getBuffer() {
        return getBufferImage();
    }

    /**
     * @return a new graphics of the buffer
     */
    protected Graphics2D getBufferGraphics() {
        return getBufferImage().createGraphics();
    }

    /**
     * @return the component the layers are drawn for, or null
     */
    public Component getComponent() {
        return components.get(this);
    }

    /**
     * @param component the component the layers are drawn for
     */
    public void setComponent(Component component) {
        components.put(this, component);
    }

    /**
     * @return the number of the latest render
     */
    public int getPaintVersion() {
        return paintVersion;
    }

    /**
     * @return a new graphics to show a render's progress on: the component's own, or else one of
     *         the graphics the render was asked for by. The caller disposes it.
     */
    public Graphics getTargetGraphics() {
        Component component = getComponent();
        Graphics g = component == null ? null : component.getGraphics();
        if (g == null) {
            g = targetGraphics != null ? targetGraphics.create() : getBufferGraphics();
        }
        return g;
    }

    /**
     * @return true while a render has not ended
     */
    public boolean isPainting() {
        CountDownLatch latch = drawLatch;
        return latch != null && latch.getCount() > 0;
    }

    /**
     * @return true while a render on its own thread may go on
     */
    public boolean isRenderActive() {
        return rendering;
    }

    /**
     * @param rendering false stops a render running on its own thread after its current layer
     */
    public void setRendering(boolean rendering) {
        this.rendering = rendering;
    }

    /**
     * Readies a new render: the partly composited buffer of the last one is no longer shown.
     */
    protected void beginDraw() {
        showPartial = false;
    }

    @Override
    public List<PaintLayer> getPaintLayers() {
        return paintLayers;
    }

    @Override
    public void setPaintLayers(List<PaintLayer> layers) {
        paintLayers.clear();
        paintLayers.addAll(layers);
        dirty = false;
        // Images kept under the same ids belong to the layers replaced.
        invalidated = true;
    }

    @Override
    public void clearLayers() {
        paintLayers.clear();
        dirty = true;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setDelays(long minDelay, long maxDelay) {
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
    }

    @Override
    public boolean waitForLayers(long timeout) throws InterruptedException {
        CountDownLatch latch = drawLatch;
        return latch == null || latch.await(timeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public void invalidate() {
        invalidated = true;
    }

    @Override
    public void reset() {
        invalidated = true;
        showPartial = false;
    }

    @Override
    public void addRepaintListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    @Override
    public void removeRepaintListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    /**
     * Tells the repaint listeners of a change.
     *
     * @param name {@link #LAYER}
     */
    protected void fire(String name) {
        support.firePropertyChange(name, null, paintVersion);
    }

    @Override
    public void dispose() {
        rendering = false;
        components.remove(this);
        buffer = null;
        dirty = true;
    }
}
