/*
 * Turns ProgramSettings notifications into frame updates. General updates and a locale change
 * rebuild the workspace pane's message styles. Each boolean setting (visibility, fullscreen,
 * selected-frame notification, lock and view-only) is forwarded to its own apply method on the
 * controller. None of the handlers checks for a null controller, so a notification after detach
 * throws a NullPointerException to the caller.
 */
package hms.gui.workspace;

import hms.model.ProgramSettingsListener;
import hms.model.ProgramSettings;

import java.util.Locale;

/**
 * Subscribes to {@link ProgramSettings} change notifications.
 */
class FrameSettingsAdapter extends ProgramSettingsListener {

    private MainFrameController controller;

    FrameSettingsAdapter(MainFrameController controller,
            ProgramSettings settings) {
        super(settings);
        this.controller = controller;
    }

    /**
     * Release references before setting out of scope.
     */
    @Override
    public void detach() {
        super.detach();
        this.controller = null;
    }

    @Override
    public void onUpdated() {
        this.controller.workspacePane().updateStyles();
    }

    @Override
    public void onLocaleChanged(Locale locale) {
        // The locale argument is not used; the styles are rebuilt from the current settings.
        this.controller.workspacePane().updateStyles();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        this.controller.applyVisibleSetting(visible);
    }

    @Override
    public void onEnabledChanged(boolean fullscreen) {
        this.controller.applyFullscreenSetting(fullscreen);
    }

    @Override
    public void onSelectionChanged(boolean selectedFrameNotification) {
        this.controller.applySelectedFrameNotificationSetting(selectedFrameNotification);
    }

    @Override
    public void onLockChanged(boolean lock) {
        this.controller.applyLockSetting(lock);
    }

    @Override
    public void onReadOnlyChanged(boolean viewOnly) {
        this.controller.applyViewOnlySetting(viewOnly);
    }
}
