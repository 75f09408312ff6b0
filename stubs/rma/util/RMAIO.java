/*
 * Stand-in for the outside utility library's text and file helpers: only the text helpers that
 * the program calls.
 */
package rma.util;

/**
 * Text helpers.
 */
public final class RMAIO
{
    private RMAIO()
    {
        // Static helpers only.
    }

    /**
     * Replaces every occurrence of a text, for example to turn back slashes of a path into forward
     * slashes.
     *
     * @param text the text to change; null gives null
     * @param target the text to find
     * @param replacement the text put in its place
     * @return the changed text
     */
    public static String replace(String text, String target, String replacement)
    {
        return text == null ? null : text.replace(target, replacement);
    }

    /**
     * Reads a whole number, falling back to a default when the text is missing or not a number.
     *
     * @param text the text to read, surrounding blanks allowed
     * @param defaultValue the value returned when the text is not a number
     * @return the number, or the default
     */
    public static int parseInt(String text, int defaultValue)
    {
        if (text == null)
        {
            return defaultValue;
        }
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }
}
