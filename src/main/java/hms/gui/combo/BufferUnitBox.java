package hms.gui.combo;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.geo.BufferUnit;

/**
 * Chooses the unit of the buffer distance around a basin in the search for gages.
 */
public class BufferUnitBox extends SelectableComboBox<BufferUnit> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public BufferUnitBox() {
        setModel(new DefaultComboBoxModel<>(BufferUnit.values()));
    }

    /**
     * Show each choice by its display name, by which it is also selected.
     */
    @Override
    protected String displayText(BufferUnit item) {
        return item == null ? "" : item.getDisplayName();
    }

    /**
     * The unit chosen.
     *
     * @return the unit, or null
     */
    public BufferUnit selectedUnit() {
        return getSelectedValue();
    }
}
