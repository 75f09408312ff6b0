package hms.gui.button;

import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import hms.Icons;
import hms.gui.MChooserDialog;
import hms.gui.combo.GridCombo;
import hms.model.data.DataStore;
import hms.model.data.grid.DataReference;

/**
 * The button beside a {@link GridCombo}: it opens the chooser of the project's grids of the
 * combo's type, with their descriptions, and selects the chosen grid in the combo.
 */
public class ChooserButton extends JButton {

    /** The size of the square button, in pixels. */
    private static final int SIZE = 20;

    /** The combo the button serves. */
    private final GridCombo combo;

    /**
     * Create a button.
     *
     * @param combo the combo the button serves
     */
    public ChooserButton(GridCombo combo) {
        super(Icons.get("DIALOG_PairedDataChooser"));
        this.combo = combo;
        Dimension size = new Dimension(SIZE, SIZE);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
        addActionListener(e -> choose());
    }

    /**
     * Open the chooser of the grids; with no grid of the type there is nothing to choose.
     */
    private void choose() {
        Map<String, String> prompts = new LinkedHashMap<>();
        for (DataReference grid : DataStore.getGridStore().getGridsOf(combo.getDataType())) {
            prompts.put(grid.getName(), grid.getDescription());
        }
        if (prompts.isEmpty()) {
            return;
        }
        new MChooserDialog(JOptionPane.getFrameForComponent(this), MChooserDialog.GRID_TYPE, combo,
                prompts).showDialog();
    }
}
