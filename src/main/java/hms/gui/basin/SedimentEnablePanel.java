/*
 * Edits one element's sediment on/off flag with a labelled check box. The box is loaded from the
 * element at construction and on reload, and each click fires a "save" property-change event to
 * listeners. apply and applyWithConfirm write the choice back to the element. When the element's
 * parent model is not editable, no components are returned and both apply methods do nothing.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.combo.EnableCheckBox;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.model.basin.BasinElement;
import hms.model.basin.ReachElement;
import hms.model.basin.ReservoirElement;
import hms.model.basin.Subbasin;
import hms.model.data.DataStore;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SedimentEnablePanel
         implements
            ComponentEditor,
            Applyable,
            PropertyChangeSource,
            Reloadable
{
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * The element whose sediment flag is edited; its parent model's editability decides whether
     * the panel is locked.
     */
    private final BasinElement basin;
    private final String titleKey;
    private final String tooltipKey;

    private FormLabel       titleLabel;
    private EnableCheckBox  enableCheckBox;

    public SedimentEnablePanel(BasinElement basin)
    {
        super();

        this.basin = basin;

        // The keys must be set before createComponents reads them; an element that is not a reach,
        // subbasin or reservoir gets empty keys.
        this.titleKey = getTitleKey();
        this.tooltipKey = getTooltipKey();

        this.createComponents();
    }

    private void createComponents()
    {
        this.titleLabel = new FormLabel(Messages.getString(this.titleKey));
        this.titleLabel.setToolTipText(Messages.getString(this.tooltipKey));

        this.enableCheckBox = new EnableCheckBox();
        this.syncCheckBox();

        this.enableCheckBox.addActionListener(e -> this.fireSaveEvent());
    }


    @Override
    public void reload()
    {
        this.syncCheckBox();
    }

    /**
     * Loads the element's current flag into the check box as its original selection.
     */
    private void syncCheckBox()
    {
        boolean enabled = this.basin.isSedimentEnabled();
        this.enableCheckBox.setOriginalSelected(enabled);
    }


    /**
     * Returns an empty array when locked, so no sediment row appears; otherwise the label, the
     * check box and a row filler for the form grid.
     */
    @Override
    public Component[] getComponents()
    {
        if (this.isLocked())
        {
            return new Component[] { };
        }

        return new Component[] { this.titleLabel,
                                 this.enableCheckBox,
                                 FormGridLayout.createRowFiller() };
    }


    @Override
    public boolean isModified()
    {
        return this.enableCheckBox.isModified();
    }


    @Override
    public void apply()
    {
        if (this.isLocked())
        {
            return;
        }

        boolean enabled = this.enableCheckBox.isChecked();
        this.basin.setSedimentEnabled(enabled);
    }


    /**
     * Returns early when locked, or when the box already matches the element, so unchanged input
     * never shows a dialog. Turning sediment on never asks. Only NO_OPTION cancels: closing the
     * dialog returns CLOSED_OPTION, so the change is then applied.
     */
    public void applyWithConfirm(BasinElementPanel panel, String message)
    {
        if (this.isLocked())
        {
            return;
        }

        boolean enabled = this.enableCheckBox.isChecked();
        if (enabled == this.basin.isSedimentEnabled())
        {
            return;
        }

        // Turning sediment off may ask for confirmation; on "no" the check box is restored
        if ( !enabled &&
             DataStore.getInstance().isConfirmationEnabled() &&
               (JOptionPane.showConfirmDialog(panel,
                                              message,
                                              this.basin.getName(),
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.QUESTION_MESSAGE) ==
                JOptionPane.NO_OPTION) )
        {
            // Deferred so the check box is reset after the current event has finished.
            SwingUtilities.invokeLater(this::syncCheckBox);
            return;
        }

        this.basin.setSedimentEnabled(enabled);
    }

    /**
     * Changes only the check box's enabled state; the label is left as it is.
     */
    void setEnabled(boolean enabled)
    {
        this.enableCheckBox.setEnabled(enabled);
    }

    /**
     * Locked whenever the element's parent model reports it is not editable.
     */
    private boolean isLocked()
    {
        return !this.basin.getParentModel().isEditable();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        this.changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * PropertyChangeSupport skips only equal non-null values, so this fires even with both values
     * null; listeners see the property name "save".
     */
    private void fireSaveEvent()
    {
        this.changeSupport.firePropertyChange("save", null, null);
    }

    /**
     * Checked in this order; an element matching none of the three types gets an empty key.
     */
    private String getTitleKey() {
        if (this.basin instanceof ReachElement) {
            return "ElementReach_EnableSedimentTransport_L";
        }
        if (this.basin instanceof Subbasin) {
            return "ElementSubbasin_Erosion_L";
        }
        if (this.basin instanceof ReservoirElement) {
            return "ElementReservoir_SedEnable_L";
        }

        return "";
    }

    private String getTooltipKey() {
        if (this.basin instanceof ReachElement) {
            return "ElementReach_EnableSedimentTransport_TT";
        }
        if (this.basin instanceof Subbasin) {
            return "ElementSubbasin_Erosion_TT";
        }
        if (this.basin instanceof ReservoirElement) {
            return "ElementReservoir_SedEnable_TT";
        }

        return "";
    }

}
