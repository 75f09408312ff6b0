package hms.gui.combo;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.reservoir.BranchType;

/**
 * Chooses whether a reservoir outlet discharges into the main branch or an auxiliary branch.
 */
public class DirectionSelector extends SelectableComboBox<BranchType> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public DirectionSelector() {
        setModel(new DefaultComboBoxModel<>(BranchType.values()));
    }

    /**
     * Show each choice by its display name, by which it is also selected.
     */
    @Override
    protected String displayText(BranchType item) {
        return item == null ? "" : item.toString();
    }

    /**
     * A branch is selected by its code.
     */
    @Override
    protected boolean matches(BranchType item, Object value) {
        return String.valueOf(item.code()).equals(String.valueOf(value)) || super.matches(item, value);
    }
}
