package hms.gui.basin;

import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ModelParameter;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.basin.BasinModel;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Panel of one entry of paired data used as an objective: its name, how it is entered, its date,
 * time and units, the value or table it holds, and the location and boundary it refers to. The
 * updaters of this package set its title and text and enable its fields on the event dispatch
 * thread.
 */
public class ObjectivePanel extends ElementPanel {

    /** The basin model edited; it tells whether edits may be saved. */
    final transient BasinModel chartPanel;

    /** The kind of data the entry holds. */
    final DataType seriesKind;

    /** The objective row the entry refers to. */
    final transient ObjectiveRow objectiveRow;

    final JLabel titleLabel = new JLabel();
    final ValueField textField = new ValueField(20);
    final ValueField nameField = new ValueField(20);
    final SelectableComboBox<String> entryTypeCombo;
    final ValueField dateField = new ValueField(10);
    final ValueField timeField = new ValueField(10);
    final ValueField endDateField = new ValueField(10);
    final ValueField unitsField = new ValueField(10);
    final ValueField valueField = new ValueField(10);
    final SelectableComboBox<String> pointCombo = new SelectableComboBox<>();
    final SelectableComboBox<String> boundaryCombo = new SelectableComboBox<>();
    final JButton tableButton = new JButton();
    final JButton addButton = new JButton();
    final JButton removeButton = new JButton();

    /**
     * @param basinModel   the basin model edited
     * @param seriesKind   the kind of data the entry holds
     * @param objectiveRow the objective row the entry refers to
     */
    public ObjectivePanel(BasinModel basinModel, DataType seriesKind, ObjectiveRow objectiveRow) {
        this.chartPanel = basinModel;
        this.seriesKind = seriesKind;
        this.objectiveRow = objectiveRow;
        entryTypeCombo = new SelectableComboBox<>(new Vector<>(List.of(
                Messages.getString("PD_EntryType_Manual"), Messages.getString("PD_EntryType_External"))));
        entryTypeCombo.addActionListener(e -> updateDependentState());
        setLayout(FormGridLayout.create(ModelParameter.THREE));
        add(titleLabel);
        add(FormGridLayout.filler());
        add(FormGridLayout.filler());
        row("PD_Name_L", nameField, FormGridLayout.filler());
        row("PD_Description_L", textField, FormGridLayout.filler());
        row("PD_EntryType_L", entryTypeCombo, FormGridLayout.filler());
        row("PD_Date_L", dateField, FormGridLayout.filler());
        row("PD_Time_L", timeField, FormGridLayout.filler());
        row("PD_EndDate_L", endDateField, FormGridLayout.filler());
        row("PD_Units_L", unitsField, FormGridLayout.filler());
        row("PD_Value_L", valueField, tableButton);
        row("PD_Location_L", pointCombo, addButton);
        row("PD_Boundary_L", boundaryCombo, removeButton);
        new ControlStateUpdater(this).run();
    }

    private void row(String key, Component field, Component button) {
        add(new FormLabel(Messages.getString(key), false));
        add(field);
        add(button);
    }

    /**
     * Enables the date, time and units only for manual entry; data read from an external source
     * brings its own.
     */
    void updateDependentState() {
        boolean manual = !Messages.getString("PD_EntryType_External").equals(entryTypeCombo.getSelectedItem());
        dateField.setEnabled(manual);
        timeField.setEnabled(manual);
        endDateField.setEnabled(manual);
        unitsField.setEnabled(manual);
    }

    @Override
    public void dispose() {
        disposed = true;
    }
}
