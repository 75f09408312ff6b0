package hms.map.paint;

import java.awt.image.BufferedImage;

/**
 * Holds the image of a layer and whether it is ready
 *
 */
public class LayerImage {

    private BufferedImage image;

    /**
     * flag that tells us if the image is ready for display.
     */
    private boolean ready;

    public LayerImage(LayerPainter layerCompositor, BufferedImage img) {
        // Starts not ready, so renderLayers will not composite a fresh image until setReady(true)
        // marks it painted.
        this.ready = false;
        this.image = img;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Returns the image
     */
    public BufferedImage getImage() {
        return image;
    }
}
