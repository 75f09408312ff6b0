/*
 * Deferred form of the enable rules in BasinElementPanel.setControlsEnabled, run on the Swing
 * event thread. With enabled true, the description widgets are turned on, and the downstream
 * widgets only for a non-sink whose list holds more than the no-downstream entry. With false, all
 * four widgets are turned off.
 */
package hms.gui.basin;

import hms.model.project.ElementType;

class EnableStateUpdate
    implements Runnable
{
    /**
     * Holds the save permission captured when the update was queued; it is not re-read when run
     * executes.
     */
    final boolean           enabled;
    final BasinElementPanel panel;

    EnableStateUpdate(BasinElementPanel panel, boolean enabled)
    {
        this.panel   = panel;
        this.enabled = enabled;
    }

    @Override
    public void run()
    {
        if (this.enabled)
        {
            this.panel.descriptionField.setEnabled(true);
            this.panel.descriptionButton.setEnabled(true);
            if (this.panel.element.getElementType().equals(ElementType.SINK))
            {
                this.panel.downstreamCombo.setEnabled(false);
                this.panel.downstreamButton.setEnabled(false);
            }
            else if (this.panel.downstreamCombo.getModel().getSize() > 1)
            {
                this.panel.downstreamCombo.setEnabled(true);
                this.panel.downstreamButton.setEnabled(true);
            }
            else
            {
                this.panel.downstreamCombo.setEnabled(false);
                this.panel.downstreamButton.setEnabled(false);
            }
        }
        else
        {
            this.panel.descriptionField.setEnabled(false);
            this.panel.descriptionButton.setEnabled(false);

            this.panel.downstreamCombo.setEnabled(false);
            this.panel.downstreamButton.setEnabled(false);
        }
    }
}
