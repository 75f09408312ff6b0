/*
 * Stand-in for the outside map library's label item: a text drawn on a map.
 */
package hec.map;

/**
 * A label drawn on a map. Callers find the labelled element by the label's text.
 */
public class MapLabelItem
{
    /** The text shown on the map. */
    private final String text;

    /**
     * Creates the label.
     *
     * @param text the text shown on the map
     */
    public MapLabelItem(String text)
    {
        this.text = text;
    }

    /**
     * Returns the text shown on the map.
     *
     * @return the label text
     */
    public String getText()
    {
        return text;
    }
}
