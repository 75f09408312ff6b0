/*
 * Deferred form of BasinElementPanel.selectDownstream(false). On the event thread it selects the
 * given target name in the downstream combo and records it as the original value. An empty name,
 * or a name that leaves the combo with no selection, sets both to the no-downstream label instead.
 * Nothing happens once the panel is disposed.
 */
package hms.gui.basin;

import hms.Messages;

class SetDownstreamSelection
    implements Runnable
{
    final String            text;
    final BasinElementPanel panel;

    SetDownstreamSelection(BasinElementPanel panel, String text)
    {
        this.panel   = panel;
        this.text  = text;
    }

    @Override
    public void run()
    {
        if (this.panel.disposed)
        {
            return;
        }

        if (this.text.length() > 0)
        {
            this.panel.downstreamCombo.setSelectedItem(this.text);
            this.panel.downstreamCombo.setOriginalValue(this.text);
            if (this.panel.downstreamCombo.getSelectedItem() == null)
            {
                this.panel.downstreamCombo.setSelectedItem(
                        Messages.getString("Element_No_Downstream_Name"));
                this.panel.downstreamCombo.setOriginalValue(
                        Messages.getString("Element_No_Downstream_Name"));
            }
        }
        else
        {
            this.panel.downstreamCombo.setSelectedItem(
                    Messages.getString("Element_No_Downstream_Name"));
            this.panel.downstreamCombo.setOriginalValue(
                    Messages.getString("Element_No_Downstream_Name"));
        }
    }
}
