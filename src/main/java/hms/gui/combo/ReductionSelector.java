package hms.gui.combo;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.met.depthArea.ReductionType;

/**
 * Chooses how the depth of a hypothetical storm is reduced with the area it covers.
 */
public class ReductionSelector extends SelectableComboBox<ReductionType> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    private ReductionSelector() {
        setModel(new DefaultComboBoxModel<>(Arrays.stream(ReductionType.values()).filter(t -> t != ReductionType.UNDEFINED)
                .toArray(ReductionType[]::new)));
    }

    /**
     * Create the combo box with its choices.
     *
     * @return the combo box
     */
    public static ReductionSelector create() {
        return new ReductionSelector();
    }

    /**
     * Show each choice by its display name, by which it is also selected.
     */
    @Override
    protected String displayText(ReductionType item) {
        return item == null ? "" : item.toString();
    }

    /**
     * The reduction chosen.
     *
     * @return the reduction, or {@link ReductionType#UNDEFINED} where none is chosen
     */
    public ReductionType getSelected() {
        ReductionType type = getSelectedValue();
        return type == null ? ReductionType.UNDEFINED : type;
    }
}
