package hms.gui.basin;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ToolTipManager;

/**
 * Keeps a long tooltip on screen while the mouse rests on its label, and puts the usual delay back
 * when the mouse leaves.
 */
class TooltipDelayListener extends MouseAdapter {

    /** How long the tooltip stays, in milliseconds, while the mouse is on the label. */
    private static final int LONG_DISMISS_DELAY = 60_000;

    /** The panel whose label is followed. */
    private final OptimizationObjectivePanel panel;

    /** The delay in force before the mouse entered. */
    private int savedDelay = ToolTipManager.sharedInstance().getDismissDelay();

    /**
     * @param panel the panel whose label is followed
     */
    TooltipDelayListener(OptimizationObjectivePanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        savedDelay = ToolTipManager.sharedInstance().getDismissDelay();
        ToolTipManager.sharedInstance().setDismissDelay(LONG_DISMISS_DELAY);
    }

    @Override
    public void mouseExited(MouseEvent event) {
        ToolTipManager.sharedInstance().setDismissDelay(savedDelay);
    }
}
