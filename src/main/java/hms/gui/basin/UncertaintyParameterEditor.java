package hms.gui.basin;

import hms.Messages;
import hms.gui.table.EditableTableModel;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ModelParameter;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.gage.SeriesRecord;

import java.awt.Component;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JTable;

/**
 * Editor of how one parameter of an uncertainty analysis is sampled: the sampler, the simple
 * distribution with its bounds and parameters, the monthly distribution with its parameters and a
 * table of a time series for each month, and the time series the time-series sampler reads. The
 * tasks of this package fill its fields on the event dispatch thread.
 */
public class UncertaintyParameterEditor extends BasinElementPanelBase {

    /** The label of the sampler that draws the parameter together with others. */
    static final String COPULA_SAMPLER_LABEL = Messages.getString("UncertaintyParm_Sampler_Copula");

    SelectableComboBox<String> samplerCombo;
    SelectableComboBox<String> distributionCombo;
    ValueField minimumField;
    ValueField maximumField;
    ValueField firstParameterField;
    ValueField secondParameterField;
    SelectableComboBox<String> monthlyDistributionCombo;
    ValueField firstMonthlyParameterField;
    ValueField secondMonthlyParameterField;
    SelectableComboBox<String> firstComboBox;
    SelectableComboBox<String> secondComboBox;
    SelectableComboBox<String> thirdComboBox;
    SelectableComboBox<String> fourthComboBox;
    SelectableComboBox<String> pathCombo;
    ValueField pathField;
    JTable monthlyTable;

    /**
     * Builds the editor's fields.
     */
    public UncertaintyParameterEditor() {
        super();
        samplerCombo = new SelectableComboBox<>(new Vector<>(List.of(
                Messages.getString("UncertaintyParm_Sampler_Simple"),
                Messages.getString("UncertaintyParm_Sampler_Monthly"),
                Messages.getString("UncertaintyParm_Sampler_Dependent"),
                Messages.getString("UncertaintyParm_Sampler_SpecifiedRandomIndependent"),
                Messages.getString("UncertaintyParm_Sampler_SpecifiedRandomSame"),
                Messages.getString("UncertaintyParm_Sampler_SpecifiedSequence"),
                Messages.getString("UncertaintyParm_Sampler_TimeSeries"),
                COPULA_SAMPLER_LABEL)));
        samplerCombo.addActionListener(e -> updateMonthlyControls());
        distributionCombo = new SelectableComboBox<>();
        minimumField = new ValueField(10);
        maximumField = new ValueField(10);
        firstParameterField = new ValueField(10);
        secondParameterField = new ValueField(10);
        monthlyDistributionCombo = new SelectableComboBox<>(new Vector<>(List.of(
                Messages.getString("UncertaintyParm_Monthly_User"),
                Messages.getString("UncertaintyParm_Monthly_Weibull"))));
        firstMonthlyParameterField = new ValueField(10);
        secondMonthlyParameterField = new ValueField(10);
        firstComboBox = new SelectableComboBox<>();
        secondComboBox = new SelectableComboBox<>();
        thirdComboBox = new SelectableComboBox<>();
        fourthComboBox = new SelectableComboBox<>();
        pathCombo = new SelectableComboBox<>(getPathNames());
        pathField = new ValueField(20);

        Object[][] months = new Object[12][2];
        for (int i = 0; i < 12; i++) {
            months[i][0] = Month.of(i + 1).getDisplayName(TextStyle.SHORT, Locale.getDefault());
            months[i][1] = "";
        }
        EditableTableModel model = new EditableTableModel(months, new String[] {
                Messages.getString("UncertaintyParm_Month_L"), Messages.getString("UncertaintyParm_Series_L")});
        model.setColumnEditable(false, 0);
        monthlyTable = new JTable(model);

        setLayout(FormGridLayout.create(ModelParameter.THREE));
        row("UncertaintyParm_Sampler_L", samplerCombo);
        row("UncertaintyParm_Distribution_L", distributionCombo);
        row("UncertaintyParm_Minimum_L", minimumField);
        row("UncertaintyParm_Maximum_L", maximumField);
        row("UncertaintyParm_First_L", firstParameterField);
        row("UncertaintyParm_Second_L", secondParameterField);
        row("UncertaintyParm_MonthlyDistribution_L", monthlyDistributionCombo);
        row("UncertaintyParm_First_L", firstMonthlyParameterField);
        row("UncertaintyParm_Second_L", secondMonthlyParameterField);
        row("UncertaintyParm_Path_L", pathCombo);
        row("UncertaintyParm_PathName_L", pathField);
        row("UncertaintyParm_Monthly_L", monthlyTable);
        updateMonthlyControls();
    }

    private void row(String key, Component field) {
        add(new FormLabel(Messages.getString(key), false));
        add(field);
        add(createSpacer());
    }

    /**
     * @return the names of the project's gages, sorted; a time-series sampler reads one of them
     */
    Vector<String> getPathNames() {
        Vector<String> names = new Vector<>();
        for (SeriesRecord gage : DataStore.timeSeries().getGages()) {
            names.add(gage.getName());
        }
        names.sort(DataPaths.nameComparator());
        return names;
    }

    /**
     * Enables the monthly fields only while the monthly sampler is chosen.
     */
    void updateMonthlyControls() {
        boolean monthly = Messages.getString("UncertaintyParm_Sampler_Monthly")
                .equals(samplerCombo.getSelectedItem());
        monthlyDistributionCombo.setEnabled(monthly);
        firstMonthlyParameterField.setEnabled(monthly);
        secondMonthlyParameterField.setEnabled(monthly);
        monthlyTable.setEnabled(monthly);
    }

    /**
     * Shows the monthly table again after its series changed.
     */
    void updateMonthlyTable() {
        ((EditableTableModel) monthlyTable.getModel()).fireTableDataChanged();
        monthlyTable.repaint();
    }
}
