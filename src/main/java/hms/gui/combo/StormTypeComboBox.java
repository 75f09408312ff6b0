package hms.gui.combo;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.met.depthArea.PatternKind;

/**
 * Chooses the kind of temporal pattern of a hypothetical storm.
 */
public class StormTypeComboBox extends SelectableComboBox<PatternKind> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    private StormTypeComboBox() {
        setModel(new DefaultComboBoxModel<>(Arrays.stream(PatternKind.values()).filter(k -> k != PatternKind.UNKNOWN)
                .toArray(PatternKind[]::new)));
    }

    /**
     * Create the combo box with its choices.
     *
     * @return the combo box
     */
    public static StormTypeComboBox create() {
        return new StormTypeComboBox();
    }

    /**
     * Show each choice by its display name, by which it is also selected.
     */
    @Override
    protected String displayText(PatternKind item) {
        return item == null ? "" : item.toString();
    }

    /**
     * Load the combo box with a storm type.
     *
     * @param kind the storm type
     */
    public void select(PatternKind kind) {
        applySelection(kind);
    }

    /**
     * The storm type chosen.
     *
     * @return the storm type, or {@link PatternKind#UNKNOWN} where none is chosen
     */
    public PatternKind getStormType() {
        PatternKind kind = getSelectedValue();
        return kind == null ? PatternKind.UNKNOWN : kind;
    }
}
