/*
 * Links the frame's active button to window focus: the button is enabled and selected while the
 * window has focus, and disabled and deselected when it loses focus.
 */
package hms.gui.usgs;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/** Enables and selects the frame's active button while the window has focus. */
class WindowFocusHandler implements WindowFocusListener
{

    final UsgsGageDataQueryFrame panel;

    WindowFocusHandler(UsgsGageDataQueryFrame panel)
    {
        this.panel = panel;
    }

    @Override
    public void windowGainedFocus(WindowEvent ev)
    {
        // Nothing happens while the frame has no active button.
        if (panel.activeButton != null)
        {
            panel.activeButton.setEnabled(true);
            panel.activeButton.setSelected(true);
        }
    }

    @Override
    public void windowLostFocus(WindowEvent ev)
    {
        if (panel.activeButton != null)
        {
            panel.activeButton.setEnabled(false);
            panel.activeButton.setSelected(false);
        }
    }

}
