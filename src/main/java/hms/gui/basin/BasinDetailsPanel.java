/*
 * Shows a subbasin's discretization details as a read-only two-column form: the inherited basin
 * and description rows, then the discretization's file name and its connection count. All values
 * are copied into the fields once, in the constructor. Neither added field can be edited, so apply
 * has nothing to store and reports success.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.data.TextSize;

/**
 * Panel editing the properties of one basin element.
 */
public class BasinDetailsPanel extends BasinEditPanel {

    /**
     * Create panel.
     *
     * @param basinModel The current basin model.
     * @param basin The current basin that contains this element as a child.
     */
    public BasinDetailsPanel(Subbasin basinModel, BasinModel basin) {
        // Must run first, because the basin and description labels and values added at the end
        // come from the superclass.
        super(basinModel, basin);

        // Grid of five rows and two columns: column 0 holds labels and column 1 holds values,
        // which matches the add order at the end where each label is followed by its value.
        FormGridLayout layout = new FormGridLayout(5, 2);
        layout.setColumnWidth(0, 0.75);
        layout.setColumnWidth(1, 0.5);
        layout.setColumnAlignment(0, FormGridLayout.LABEL_ALIGNMENT);
        layout.setColumnAlignment(1, FormGridLayout.FIELD_ALIGNMENT);
        layout.setRowAlignment(0, FormGridLayout.ROW_ALIGNMENT);
        layout.setRowAlignment(1, FormGridLayout.ROW_ALIGNMENT);
        layout.setRowAlignment(2, FormGridLayout.ROW_ALIGNMENT);
        layout.setRowAlignment(3, FormGridLayout.ROW_ALIGNMENT);
        layout.setRowAlignment(4, FormGridLayout.ROW_ALIGNMENT);
        layout.setInsets(12, 4, 4, 4);
        layout.setHorizontalGap(2);
        layout.setVerticalGap(4);
        layout.setCellHorizontalAlignment(0, 0, FormGridLayout.CELL_ALIGNMENT);
        layout.setCellHorizontalAlignment(1, 0, FormGridLayout.CELL_ALIGNMENT);
        layout.setCellHorizontalAlignment(2, 0, FormGridLayout.CELL_ALIGNMENT);
        layout.setCellHorizontalAlignment(3, 0, FormGridLayout.CELL_ALIGNMENT);
        layout.setCellHorizontalAlignment(4, 0, FormGridLayout.CELL_ALIGNMENT);
        layout.setCellVerticalAlignment(0, 0, FormGridLayout.CELL_ALIGNMENT);
        // Weight 0 keeps the label column at its set width, while weight 1 gives all extra
        // horizontal space to the value column when the panel widens.
        layout.setColumnWeight(0, 0.0);
        layout.setColumnWeight(1, 1.0);

        FormLabel fileLabel = new FormLabel(Messages.getString("File_L"), false);
        fileLabel.setToolTipText(Messages.getString("File_TT"));
        ValueField fileValue =
                new ValueField(TextSize.FILE.getUnitLabel());
        // Display-only, like the connections field, so apply() has nothing to write back.
        fileValue.setEditable(false);

        FormLabel connectionsLabel = new FormLabel(Messages.getString("NumberOfConnections_L"), false);
        connectionsLabel.setToolTipText(Messages.getString("NumberOfConnections_TT"));
        ValueField connectionsValue =
                new ValueField(TextSize.CONNECTIONS.getUnitLabel());
        connectionsValue.setEditable(false);

        // Both values are read from the element's discretization here, so the fields show what it
        // held when the panel was built. The count is turned into text with String.valueOf because
        // setValue is given a string.
        Discretization basinElement = basinModel.getBasinElement();
        fileValue.setValue(basinElement.getFileName());
        connectionsValue.setValue(String.valueOf(basinElement.getConnectionCount()));


        // Components go in row order, label then value, so each pair fills one row of the
        // two-column grid.
        setLayout(layout);
        add(basinLabel);
        add(basinValue);
        add(descriptionLabel);
        add(descriptionValue);
        add(fileLabel);
        add(fileValue);
        add(connectionsLabel);
        add(connectionsValue);
    }

    /**
     * Can this panel stores its contents?
     */
    @Override
    public boolean apply() {
        return true; // always successful, we have nothing we can change
    }
}
