package hms.gui.basin;

import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ModelParameter;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.basin.BasinModel;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Panel of a zonal optimization run: its name, the basin models it compares, and two pairs of
 * values with the two selections they apply to. The updaters of this package fill its fields on
 * the event dispatch thread, and the basin selection listener keeps the basin choices valid.
 */
public class OptimizationPanel extends BasinElementPanelBase {

    /** The entry that selects no basin model. */
    static final String NO_SELECTION = SelectableComboBox.NONE;

    ValueField nameField;
    SelectableComboBox<String> basinCombo;
    SelectableComboBox<String> secondaryBasinCombo;
    SelectableComboBox<String> tertiaryBasinCombo;
    ValueField firstField;
    ValueField secondField;
    SelectableComboBox<String> firstSelector;
    SelectableComboBox<String> secondSelector;
    ValueField pairFirstField;
    ValueField pairSecondField;

    /** Set while the panel changes its own selections, so their listeners stay quiet. */
    volatile boolean suppressListeners;

    /** Set once the panel is released, so field updates queued before that are dropped. */
    volatile boolean suppressUpdates;

    private final transient BasinModel basinModel;
    private transient BasinSelectionListener basinListener;

    /**
     * @param basinModel the basin model whose zone configurations are chosen
     */
    public OptimizationPanel(BasinModel basinModel) {
        super();
        this.basinModel = basinModel;
        nameField = new ValueField(20);
        basinCombo = new SelectableComboBox<>();
        secondaryBasinCombo = new SelectableComboBox<>();
        tertiaryBasinCombo = new SelectableComboBox<>();
        firstField = new ValueField(10);
        secondField = new ValueField(10);
        firstSelector = new SelectableComboBox<>();
        secondSelector = new SelectableComboBox<>();
        pairFirstField = new ValueField(10);
        pairSecondField = new ValueField(10);
        beginUpdate();
        setLayout(FormGridLayout.create(ModelParameter.THREE));
        row("OptimizationPanel_Name_L", nameField);
        row("OptimizationPanel_Basin_L", basinCombo);
        row("OptimizationPanel_SecondBasin_L", secondaryBasinCombo);
        row("OptimizationPanel_ThirdBasin_L", tertiaryBasinCombo);
        row("OptimizationPanel_First_L", firstField);
        row("OptimizationPanel_Second_L", secondField);
        row("OptimizationPanel_FirstSelector_L", firstSelector);
        row("OptimizationPanel_SecondSelector_L", secondSelector);
        row("OptimizationPanel_PairFirst_L", pairFirstField);
        row("OptimizationPanel_PairSecond_L", pairSecondField);
        basinListener = new BasinSelectionListener(this, basinModel);
    }

    private void row(String key, Component field) {
        add(new FormLabel(Messages.getString(key), false));
        add(field);
        add(createSpacer());
    }

    /**
     * Fills the three basin lists again with the basin model's zone configurations, the none entry
     * first. The selections are set again by the caller.
     */
    void beginUpdate() {
        Vector<String> names = new Vector<>();
        basinModel.getBasins().forEach(basin -> names.add(basin.getName()));
        names.sort(String.CASE_INSENSITIVE_ORDER);
        names.add(0, NO_SELECTION);
        boolean quiet = suppressListeners;
        suppressListeners = true;
        try {
            for (SelectableComboBox<String> combo : List.of(basinCombo, secondaryBasinCombo, tertiaryBasinCombo)) {
                Object selected = combo.getSelectedItem();
                combo.setModel(new DefaultComboBoxModel<>(names));
                combo.setSelectedItem(selected == null ? NO_SELECTION : selected);
            }
        } finally {
            suppressListeners = quiet;
        }
    }

    @Override
    public void dispose() {
        if (basinListener != null) {
            basinListener.detach();
            basinListener = null;
        }
        suppressUpdates = true;
        disposed = true;
    }
}
