package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Rebuilds the cross-section combo list from the data store. It keeps the previous selection and
 * any typed text where it can.
 */
class CrossSectionListRefresher implements Runnable {

    final ChannelRoutePanel owner;


    CrossSectionListRefresher(ChannelRoutePanel ownerIn)
    {
        this.owner=ownerIn;
    }

    @Override
    public void run()
    {

        if (owner.disposed)
            return;

        // Captured before setModel, which replaces both the list and its selection.
        String currentlySelected = (String) owner.crossSectionCombo.getSelectedItem();
        // save the currently selected curve in case we want to re-use it

        String currentlyTyped = owner.crossSectionCombo.selectedText();

        List<DataRecord> curves = DataStore.getInstance().getRecords(
                DataType.DISTANCE_ELEVATION_TABLE);
        Vector<String> allcurves = new Vector<>(curves.size());
        for (int i = 0; i < curves.size(); ++i)
        {
            DataRecord cross = curves.get(i);
            allcurves.add(cross.getName());
        }

        // Sorted first, then the none entry is inserted at index 0, so it stays first whatever the
        // sort order.
        Collections.sort(allcurves, DataPaths.comparator());

        // also add a " none " entry to the cross-section combo box
        allcurves.add(0, Messages.getString("HND_Xsect_None"));
        owner.crossSectionCombo.setModel(new DefaultComboBoxModel<>(allcurves));

        if (currentlySelected == null || currentlySelected.length() <= 0)
        {
            // If there is no currently selected - none, that is what you want
            owner.crossSectionCombo.setSelectedItem(Messages.getString("HND_Xsect_None"));
            owner.crossSectionCombo.setCurrentItem(Messages.getString("HND_Xsect_None"));
        }
        else
        {
            // select the Previously selected curve
            owner.crossSectionCombo.setSelectedItem(currentlySelected);
            // if the previously selected cross section now does not exist,
            // select the " none " entry
            if (owner.crossSectionCombo.getSelectedItem() == null)
            {
                owner.crossSectionCombo.setSelectedItem(Messages.getString("HND_Xsect_None"));
                owner.crossSectionCombo.setCurrentItem(Messages.getString("HND_Xsect_None"));
            }
        }

        // Applied last, so typed text overrides the editor text set by the selection steps above.
        if (currentlyTyped != null && currentlyTyped.length() > 0)
        {
            // now also replace any text that was present in the combo box
            // with that text
            owner.crossSectionCombo.setCurrentItem(currentlyTyped);
        }

        // Enabling depends on the list size, so it is recomputed after the model is replaced.
        owner.updateEnabledState(true);
    }
}
