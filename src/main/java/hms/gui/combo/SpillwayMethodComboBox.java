package hms.gui.combo;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.reservoir.SpillwayType;

/**
 * Chooses the method of a reservoir spillway, by its name.
 */
public class SpillwayMethodComboBox extends SelectableComboBox<SpillwayType> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public SpillwayMethodComboBox() {
        setModel(new DefaultComboBoxModel<>(SpillwayType.values()));
    }

    /**
     * Show each method by its name, by which it is also selected.
     */
    @Override
    protected String displayText(SpillwayType item) {
        return item == null ? "" : item.getName();
    }

    /**
     * The method chosen.
     *
     * @return the method, or null
     */
    public SpillwayType getSelectedType() {
        return getSelectedValue();
    }
}
