package hms.gui.combo;

import javax.swing.DefaultComboBoxModel;

import hms.gui.widgets.SelectableComboBox;
import hms.model.met.depthArea.DepthMode;

/**
 * Chooses how the depth of a hypothetical storm is spread over the area: uniform or variable.
 */
public class DistributionChooser extends SelectableComboBox<DepthMode> {

    /**
     * Create the combo box with its choices; the first is selected.
     */
    private DistributionChooser() {
        setModel(new DefaultComboBoxModel<>(DepthMode.values()));
    }

    /**
     * Create the combo box with its choices.
     *
     * @return the combo box
     */
    public static DistributionChooser create() {
        return new DistributionChooser();
    }

    /**
     * Show each choice by its display name, by which it is also selected.
     */
    @Override
    protected String displayText(DepthMode item) {
        return item == null ? "" : item.getLabel();
    }

    /**
     * The distribution chosen.
     *
     * @return the distribution, or null
     */
    public DepthMode getSelected() {
        return getSelectedValue();
    }
}
