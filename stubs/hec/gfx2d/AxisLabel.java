/*
 * Stand-in for the outside plotting library's axis label: the title text beside an axis.
 */
package hec.gfx2d;

/**
 * The title beside an axis of a viewport. The viewport draws it with the label's text, colour and
 * font; vertical axes draw it turned on its side.
 */
public class AxisLabel extends G2dLabel
{
    /**
     * Creates an empty axis label in the viewport's default size.
     */
    public AxisLabel()
    {
        setFont(getFont().deriveFont(12.0f));
    }
}
