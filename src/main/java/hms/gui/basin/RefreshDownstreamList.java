/*
 * Rebuilds a panel's downstream combo on the event thread, keeping the user's choice and the
 * combo's original value. It records the current selection and original value, replaces the model,
 * reselects the recorded name and puts the original value back, then recomputes the enabled
 * states.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.BasinElement;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataPaths;
import hms.model.project.ElementType;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class RefreshDownstreamList
    implements Runnable
{
    final BasinElementPanel panel;

    RefreshDownstreamList(BasinElementPanel aPanel)
    {
        this.panel   = aPanel;
    }


    @Override
    public void run()
    {
        // A queued run can execute after the panel is disposed; it then leaves the panel
        // untouched.
        if (this.panel.disposed)
        {
            return;
        }

        if (this.panel.downstreamCombo != null)
        {
            // Captured before setModel replaces the list and its selection.
            String selectedDownstream = (String)
                    this.panel.downstreamCombo.getSelectedItem();

            String editorDownstream = (String) this.panel.downstreamCombo.getOriginalValue();
            // For a non-sink, candidates are elements that are neither upstream of this one nor
            // sources; among subbasins, only kinematic-wave ones are listed. A sink gets only the
            // no-downstream entry.
            if (!this.panel.element.getElementType().equals(ElementType.SINK))
            {
                List<BasinElement> l = this.panel.basin.getElements(ElementType.UNSPECIFIED);
                Vector<String> v = new Vector<>();
                for (int i = 0; i < l.size(); i++)
                {
                    BasinElement e = l.get(i);
                    if (this.panel.element.isUpstreamElement(e.getName()))
                    {
                        continue;
                    }

                    if (!e.getElementType().equals(ElementType.SOURCE))
                    {
                        if (e.getElementType().equals(ElementType.SUBBASIN))
                        {
                            Subbasin ee = (Subbasin) e;
                            if (ee.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE))
                            {
                                v.add(e.getName());
                            }
                        }
                        else
                        {
                            v.add(e.getName());
                        }
                    }
                }
                // Sorting first keeps the no-downstream label at index 0.
                Collections.sort(v, DataPaths.getNameComparator());
                v.add(0, Messages.getString("Element_No_Downstream_Name"));
                this.panel.downstreamCombo.setModel(
                        new DefaultComboBoxModel<>(v));
            }
            else
            {
                Vector<String> v = new Vector<>();
                v.add(Messages.getString("Element_No_Downstream_Name"));
                this.panel.downstreamCombo.setModel(
                        new DefaultComboBoxModel<>(v));
            }

            // Example: selection "Reach-2" is reselected if it is still listed. If the combo then
            // has no selection, or nothing was selected before, both the selection and the
            // original value fall back to the no-downstream label.
            if ((selectedDownstream != null) &&
                    (selectedDownstream.length() > 0))
            {
                this.panel.downstreamCombo.setSelectedItem(selectedDownstream);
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

            // Restoring the earlier original value keeps an unsaved choice counted as modified:
            // original "J1" with selection "J2" still differs after the rebuild.
            if ((editorDownstream != null) && (editorDownstream.length() > 0))
            {
                this.panel.downstreamCombo.setOriginalValue(editorDownstream);
            }

            if (this.panel.element.getElementType().equals(ElementType.SINK))
            {
                this.panel.downstreamCombo.setEnabled(false);
            }
            else
            {
                this.panel.downstreamCombo.setEnabled(true);
            }

            // Recomputes the states from save permission and list size, which can override the
            // plain enable just above.
            this.panel.setControlsEnabled(true);
        }
    }
}
