/*
 * Stand-in for the outside window helper library: brings a window to the front of the desktop.
 */
package rma.swing;

import java.awt.Frame;
import java.awt.Window;

/**
 * Window helpers.
 */
public final class WindowUtilities
{
    private WindowUtilities()
    {
        // Static helpers only.
    }

    /**
     * Brings the window in front of the other windows and asks for the focus. A frame that is
     * minimised is restored first, because a minimised frame stays hidden behind toFront.
     *
     * @param window the window to raise
     */
    public static void toFront(Window window)
    {
        if (window instanceof Frame frame && (frame.getExtendedState() & Frame.ICONIFIED) != 0)
        {
            frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
        }
        window.toFront();
        window.requestFocus();
    }
}
