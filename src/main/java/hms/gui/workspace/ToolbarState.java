package hms.gui.workspace;

import hms.Hms;

/**
 * Whether the map tools of the toolbar may be chosen now: only while the main window shows a
 * basin map and is not busy with a task.
 */
final class ToolbarState {

    /** Not created: the class holds only the static test. */
    private ToolbarState() {
    }

    /**
     * @return true when a tool can be applied, that is when a map is open and the window is not
     *         busy
     */
    static boolean isEnabled() {
        MainFrame frame = Hms.hmsFrame();
        return frame != null && !frame.getMainPanel().isBusy() && frame.getMapPanel() != null;
    }
}
