package hms.gui.basin;

import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ModelParameter;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

/**
 * Panel of the distribution an uncertain parameter is sampled from: a simple distribution with up to
 * six values, or a monthly one with two. The updaters of this package fill its fields on the event
 * dispatch thread.
 */
public class UncertaintyPanel extends BasinElementPanelBase {

    SelectableComboBox<String> simpleDistributionCombo;
    ValueField simpleFirstField;
    ValueField simpleSecondField;
    ValueField simpleThirdField;
    ValueField simpleFourthField;
    ValueField simpleFifthField;
    ValueField simpleSixthField;
    SelectableComboBox<String> distributionCombo;
    ValueField firstParamField;
    ValueField secondParamField;

    /**
     * Builds the panel's fields.
     */
    public UncertaintyPanel() {
        super();
        simpleDistributionCombo = new SelectableComboBox<>(new Vector<>(List.of(
                Messages.getString("UncertaintyParm_Simple_Beta"),
                Messages.getString("UncertaintyParm_Simple_Exponential"))));
        simpleFirstField = new ValueField(10);
        simpleSecondField = new ValueField(10);
        simpleThirdField = new ValueField(10);
        simpleFourthField = new ValueField(10);
        simpleFifthField = new ValueField(10);
        simpleSixthField = new ValueField(10);
        distributionCombo = new SelectableComboBox<>(new Vector<>(List.of(
                Messages.getString("UncertaintyParm_Monthly_Beta"),
                Messages.getString("UncertaintyParm_Monthly_Exponential"),
                Messages.getString("UncertaintyParm_Monthly_Gamma"),
                Messages.getString("UncertaintyParm_Monthly_Gumbel"),
                Messages.getString("UncertaintyParm_Monthly_LogNormal"),
                Messages.getString("UncertaintyParm_Monthly_Normal"),
                Messages.getString("UncertaintyParm_Monthly_Triangular"),
                Messages.getString("UncertaintyParm_Monthly_Uniform"))));
        firstParamField = new ValueField(10);
        secondParamField = new ValueField(10);
        refreshFields();
    }

    /**
     * Lays the fields out again.
     */
    void refreshFields() {
        removeAll();
        setLayout(FormGridLayout.create(ModelParameter.THREE));
        row("UncertaintyParm_Distribution_L", simpleDistributionCombo);
        for (ValueField field : List.of(simpleFirstField, simpleSecondField, simpleThirdField,
                simpleFourthField, simpleFifthField, simpleSixthField)) {
            row("UncertaintyParm_Value_L", field);
        }
        row("UncertaintyParm_MonthlyDistribution_L", distributionCombo);
        row("UncertaintyParm_First_L", firstParamField);
        row("UncertaintyParm_Second_L", secondParamField);
        refreshState();
        revalidate();
        repaint();
    }

    private void row(String key, Component field) {
        add(new FormLabel(Messages.getString(key), false));
        add(field);
        add(createSpacer());
    }

    /**
     * Enables a value field only while it holds a value or follows one that does, so the fields a
     * distribution does not use stay idle.
     */
    void refreshState() {
        boolean previous = true;
        for (ValueField field : List.of(simpleFirstField, simpleSecondField, simpleThirdField,
                simpleFourthField, simpleFifthField, simpleSixthField)) {
            field.setEnabled(previous);
            previous = !field.getText().isEmpty();
        }
    }
}
