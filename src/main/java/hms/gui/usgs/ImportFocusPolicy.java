package hms.gui.usgs;

import java.awt.Component;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Window;

/**
 * Focus traversal policy without an initial component, so no control
 * receives focus automatically when the window opens.
 */
class ImportFocusPolicy extends DefaultFocusTraversalPolicy
{

    final UsgsGageDataQueryFrame panel;

    ImportFocusPolicy(UsgsGageDataQueryFrame panel)
    {
        this.panel = panel;
    }

    /**
     * Only the initial component changes. Tab traversal order otherwise stays the default.
     */
    @Override
    public Component getInitialComponent(Window w)
    {
        /* No default focus item */
        return null;
    }

}
