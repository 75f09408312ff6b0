package hms.gui.basin;

import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.FormColumns;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;

import java.awt.Component;

/**
 * Panel of a zonal optimization run: its name and two pairs of values with the two selections
 * they apply to. The updaters of this package fill its fields on the event dispatch thread.
 */
public class OptimizationPanel extends BasinElementPanelBase {

    ValueField nameField;
    ValueField firstField;
    ValueField secondField;
    SelectableComboBox<String> firstSelector;
    SelectableComboBox<String> secondSelector;
    ValueField pairFirstField;
    ValueField pairSecondField;

    /** Set once the panel is released, so field updates queued before that are dropped. */
    volatile boolean suppressUpdates;

    /**
     * Builds the panel's fields.
     */
    public OptimizationPanel() {
        super();
        nameField = new ValueField(20);
        firstField = new ValueField(10);
        secondField = new ValueField(10);
        firstSelector = new SelectableComboBox<>();
        secondSelector = new SelectableComboBox<>();
        pairFirstField = new ValueField(10);
        pairSecondField = new ValueField(10);
        setLayout(FormGridLayout.create(FormColumns.THREE));
        row("OptimizationPanel_Name_L", nameField);
        row("OptimizationPanel_First_L", firstField);
        row("OptimizationPanel_Second_L", secondField);
        row("OptimizationPanel_FirstSelector_L", firstSelector);
        row("OptimizationPanel_SecondSelector_L", secondSelector);
        row("OptimizationPanel_PairFirst_L", pairFirstField);
        row("OptimizationPanel_PairSecond_L", pairSecondField);
    }

    private void row(String key, Component field) {
        add(new FormLabel(Messages.getString(key), false));
        add(field);
        add(createSpacer());
    }

    @Override
    public void dispose() {
        suppressUpdates = true;
        disposed = true;
    }
}
