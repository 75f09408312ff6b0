/*
 * Runnable that enables or disables the editing controls of a ChannelRoutePanel in one pass. With
 * true it enables them all, with two rules. Roughness stays off while the shape combo shows the
 * tabular label. The cross-section combo and button stay off unless the combo's model holds more
 * than one entry. With false it disables every listed control.
 */
package hms.gui.basin;

import hms.Messages;

class EnabledStateUpdater implements Runnable
{

    /**
     * Chosen state; false disables every control without exceptions.
     */
    final boolean enabled;
    final ChannelRoutePanel owner;

    EnabledStateUpdater(final ChannelRoutePanel ownerIn,final boolean enabledin)
    {
        this.owner=ownerIn;
        this.enabled=enabledin;
    }

    @Override
    public void run()
    {
        if (enabled)
        {
            owner.initialConditionCombo.setEnabled(true);
            owner.initialOutflowField.setEnabled(true);
            owner.lengthField.setEnabled(true);
            owner.slopeField.setEnabled(true);
            // The shape combo must have a selected item, since equals is called on it; example:
            // with the tabular label shown, roughness is disabled even though enabled is true.
            if (owner.shapeCombo.getSelectedItem().equals(
                    Messages.getString("HMC_Tabular_L")))
            {
                owner.roughnessField.setEnabled(false);
            }
            else
            {
                owner.roughnessField.setEnabled(true);
            }
            owner.indexFlowField.setEnabled(true);
            owner.indexMethodCombo.setEnabled(true);
            owner.shapeCombo.setEnabled(true);
            owner.diameterField.setEnabled(true);
            owner.widthField.setEnabled(true);
            owner.sideSlopeField.setEnabled(true);
            owner.leftRoughnessField.setEnabled(true);
            owner.rightRoughnessField.setEnabled(true);
            owner.timeStepField.setEnabled(true);
            owner.spaceStepField.setEnabled(true);

            // we only enable this if we have more than 1 cross section defined.
            // If we have none defined, we always have the " None " entry
            // If we have one defined, we have the " None " and
            // the selected curve. There is no reason to use "None",
            // so we can not allow this field to be edited.
            if (owner.crossSectionCombo.getModel().getSize() > 1)
            {
                owner.crossSectionCombo.setEnabled(true);
                owner.crossSectionButton.setEnabled(true);
            }
            else
            {
                // Example: a model holding only the none entry has size 1, so both cross-section
                // controls are disabled.
                owner.crossSectionCombo.setEnabled(false);
                owner.crossSectionButton.setEnabled(false);
            }
        }
        else
        {
            // The disabled branch also covers roughness and both cross-section controls, which the
            // enabled branch sets conditionally.
            owner.initialConditionCombo.setEnabled(false);
            owner.initialOutflowField.setEnabled(false);
            owner.lengthField.setEnabled(false);
            owner.slopeField.setEnabled(false);
            owner.roughnessField.setEnabled(false);
            owner.indexFlowField.setEnabled(false);
            owner.indexMethodCombo.setEnabled(false);
            owner.shapeCombo.setEnabled(false);
            owner.diameterField.setEnabled(false);
            owner.widthField.setEnabled(false);
            owner.sideSlopeField.setEnabled(false);
            owner.leftRoughnessField.setEnabled(false);
            owner.rightRoughnessField.setEnabled(false);
            owner.timeStepField.setEnabled(false);
            owner.spaceStepField.setEnabled(false);
            owner.crossSectionCombo.setEnabled(false);
            owner.crossSectionButton.setEnabled(false);
        }
    }
}
