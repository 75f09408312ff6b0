package hms.gui.combo;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.snow.DryMeltMethod;

/**
 * Chooses how the dry melt rate of a temperature-index snowpack is given: a fixed value, an annual pattern or a function of the antecedent temperature index.
 */
public class DryMeltMethodBox extends SelectableComboBox<DryMeltMethod> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    public DryMeltMethodBox() {
        setModel(new DefaultComboBoxModel<>(Arrays.stream(DryMeltMethod.values()).filter(v -> v != DryMeltMethod.UNDEFINED).toArray(DryMeltMethod[]::new)));
    }

    /**
     * Show each choice by its display name, by which it is also selected.
     */
    @Override
    protected String displayText(DryMeltMethod item) {
        return item == null ? "" : item.getDisplayName();
    }
}
