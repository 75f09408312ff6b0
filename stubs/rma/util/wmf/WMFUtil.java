/*
 * Stand-in for the outside library's Windows metafile helpers: metafiles are not available on this
 * system, so every request reports that.
 */
package rma.util.wmf;

import java.io.IOException;

/**
 * Windows metafile helpers.
 */
public final class WMFUtil
{
    private WMFUtil()
    {
        // Static helpers only.
    }

    /**
     * Would place the metafile on the system clipboard. Metafiles are not available on this
     * system, so this always fails.
     *
     * @param wmf the drawing
     * @param x left of the placed area
     * @param y top of the placed area
     * @param width width of the placed area
     * @param height height of the placed area
     * @param resolution units per inch of the placed area
     * @throws IOException always, because Windows metafiles are not available
     */
    public static void writePlaceableWMFToClipboard(WMF wmf, int x, int y, int width, int height, int resolution)
            throws IOException
    {
        throw new IOException("Windows metafiles are not available on this system");
    }
}
