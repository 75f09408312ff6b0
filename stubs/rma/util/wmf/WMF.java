/*
 * Stand-in for the outside library's Windows metafile: Windows metafiles are not available on
 * this system, so a graph drawn for one is kept as a plain image instead.
 */
package rma.util.wmf;

import java.awt.image.BufferedImage;

/**
 * The target of a graph drawn for the clipboard. It holds the drawing as an image; it cannot be
 * turned into a Windows metafile here (see {@link WMFUtil}).
 */
public class WMF
{
    /** The drawing, or null before anything has been drawn. */
    private BufferedImage image;

    /**
     * Returns the image the drawing goes to, creating it at the given size the first time.
     *
     * @param width width in pixels
     * @param height height in pixels
     * @return the image
     */
    public BufferedImage getImage(int width, int height)
    {
        if (image == null)
        {
            image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        }
        return image;
    }
}
