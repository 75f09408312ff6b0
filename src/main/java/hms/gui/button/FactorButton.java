package hms.gui.button;

import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import hms.Icons;
import hms.gui.MChooserDialog;
import hms.gui.combo.FunctionSelector;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;

/**
 * The button beside a {@link FunctionSelector}: it opens the chooser of the project's paired
 * data tables of the selector's type, with their descriptions, and selects the chosen table in
 * the selector.
 */
public class FactorButton extends JButton {

    /** The size of the square button, in pixels. */
    private static final int SIZE = 20;

    /** The selector the button serves. */
    private final FunctionSelector selector;

    /**
     * Create a button.
     *
     * @param selector the selector the button serves
     */
    public FactorButton(FunctionSelector selector) {
        super(Icons.get("DIALOG_PairedDataChooser"));
        this.selector = selector;
        Dimension size = new Dimension(SIZE, SIZE);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
        addActionListener(e -> choose());
    }

    /**
     * Open the chooser of the tables; with no table of the type there is nothing to choose.
     */
    private void choose() {
        Map<String, String> prompts = new LinkedHashMap<>();
        for (DataRecord table : DataStore.get().getTables(selector.getDataType())) {
            prompts.put(table.getName(), table.getDescription());
        }
        if (prompts.isEmpty()) {
            return;
        }
        new MChooserDialog(JOptionPane.getFrameForComponent(this), MChooserDialog.PD_TYPE, selector,
                prompts).showDialog();
    }
}
