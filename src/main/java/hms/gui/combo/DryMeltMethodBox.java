package hms.gui.combo;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.snow.BasinSnapshot;

/**
 * Chooses how the dry melt rate of a temperature-index snowpack is given: a fixed value, an annual pattern or a function of the antecedent temperature index.
 */
public class DryMeltMethodBox extends SelectableComboBox<BasinSnapshot> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public DryMeltMethodBox() {
        setModel(new DefaultComboBoxModel<>(Arrays.stream(BasinSnapshot.values()).filter(v -> v != BasinSnapshot.UNDEFINED).toArray(BasinSnapshot[]::new)));
    }

    /**
     * Show each choice by its display name, by which it is also selected.
     */
    @Override
    protected String displayText(BasinSnapshot item) {
        return item == null ? "" : item.getDisplayName();
    }
}
