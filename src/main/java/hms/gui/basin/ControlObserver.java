package hms.gui.basin;

import hms.model.project.TimingControl;
import hms.model.project.TimingControlListener;

import java.time.LocalDateTime;

/**
 * Follows a control specification for its panel: a new name, description, start or end shows in
 * the panel, and a new interval shows all values again.
 */
class ControlObserver extends TimingControlListener {

    /** The panel updated; null once detached. */
    private ControlPanel panel;

    /**
     * @param source  unused
     * @param control the control specification listened to
     * @param panel   the panel updated
     */
    ControlObserver(ControlPanel source, TimingControl control, ControlPanel panel) {
        super(control);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onNameChanged(String name) {
        if (panel != null) {
            panel.setNameLabel(name);
        }
    }

    @Override
    public void onDescriptionChanged(String description) {
        if (panel != null) {
            panel.setDescription(description);
        }
    }

    @Override
    public void onStartDateTimeChanged(LocalDateTime startDateTime) {
        if (panel != null) {
            panel.updateStartFields();
        }
    }

    @Override
    public void onEndDateTimeChanged(LocalDateTime endDateTime) {
        if (panel != null) {
            panel.updateEndFields();
        }
    }

    @Override
    public void onIntervalChanged(int interval) {
        if (panel != null) {
            panel.refresh();
        }
    }
}
