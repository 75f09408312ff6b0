/*
 * Stand-in for the outside plotting library's label: the text of a title, legend item or axis,
 * whose colour and size callers set.
 */
package hec.gfx2d;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * A label whose colour can be given as "red,green,blue" text and whose size is given as the four
 * sizes callers pass.
 */
public class G2dLabel extends JLabel
{
    /**
     * Creates an empty label.
     */
    public G2dLabel()
    {
        super("");
    }

    /**
     * Creates a label.
     *
     * @param text the text
     * @param alignment the horizontal alignment, as for a Swing label
     */
    public G2dLabel(String text, int alignment)
    {
        super(text, alignment);
    }

    /**
     * Sets the text colour.
     *
     * @param rgb the colour as "red,green,blue", each 0 to 255
     */
    public void setForeground(String rgb)
    {
        setForeground(parseColor(rgb));
    }

    /**
     * Sets the font size. This stand-in does not scale fonts with the window: it uses the first
     * size, kept between the second (smallest) and the fourth (largest).
     *
     * @param size the size to use
     * @param smallest the smallest size
     * @param nominal the nominal size, not used here
     * @param largest the largest size
     */
    public void setFontSizes(int size, int smallest, int nominal, int largest)
    {
        setFont(getFont().deriveFont((float) clampSize(size, smallest, largest)));
    }

    /**
     * Keeps a font size between its bounds; bounds in the wrong order leave the size as given.
     */
    static int clampSize(int size, int smallest, int largest)
    {
        return smallest <= largest ? Math.max(smallest, Math.min(largest, size)) : size;
    }

    /**
     * Reads a colour written as "red,green,blue".
     *
     * @param rgb the colour text
     * @return the colour
     * @throws IllegalArgumentException when the text does not hold three numbers
     */
    static Color parseColor(String rgb)
    {
        String[] parts = rgb.split(",");
        if (parts.length != 3)
        {
            throw new IllegalArgumentException("Not a red,green,blue colour: " + rgb);
        }
        return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                Integer.parseInt(parts[2].trim()));
    }
}
