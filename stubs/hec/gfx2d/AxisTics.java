/*
 * Stand-in for the outside plotting library's axis tics: the tic marks and numbers along an axis.
 */
package hec.gfx2d;

import java.awt.Color;
import java.awt.Font;

/**
 * The colour and font of the tic marks and tic numbers along an axis of a viewport.
 */
public class AxisTics
{
    /** Colour of marks and numbers. */
    private Color color = Color.BLACK;

    /** Font of the numbers. */
    private Font font = new Font(Font.DIALOG, Font.PLAIN, 10);

    /**
     * Sets the colour of marks and numbers.
     *
     * @param rgb the colour as "red,green,blue"
     */
    public void setAxisTicColor(String rgb)
    {
        color = G2dLabel.parseColor(rgb);
    }

    /**
     * Sets the size of the numbers, as {@link G2dLabel#setFontSizes(int, int, int, int)} does.
     *
     * @param size the size to use
     * @param smallest the smallest size
     * @param nominal the nominal size, not used here
     * @param largest the largest size
     */
    public void setFontSizes(int size, int smallest, int nominal, int largest)
    {
        font = font.deriveFont((float) G2dLabel.clampSize(size, smallest, largest));
    }

    /**
     * @return colour of marks and numbers
     */
    Color getColor()
    {
        return color;
    }

    /**
     * @return font of the numbers
     */
    Font getFont()
    {
        return font;
    }
}
