package hms.gui.chooser;

import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import hms.Icons;
import hms.gui.MChooserDialog;
import hms.gui.combo.FlowGageField;
import hms.model.data.DataStore;
import hms.model.data.gage.SeriesRecord;

/**
 * The button beside a {@link FlowGageField}: it opens the chooser of the project's gages of the
 * field's type and selects the chosen gage in the field.
 */
public class FlowGageChooser extends JButton {

    /** The size of the square button, in pixels. */
    private static final int SIZE = 20;

    /** The field the button serves. */
    private final FlowGageField field;

    /**
     * Create a button.
     *
     * @param field the field the button serves
     */
    public FlowGageChooser(FlowGageField field) {
        super(Icons.get("DIALOG_GageChooser"));
        this.field = field;
        Dimension size = new Dimension(SIZE, SIZE);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
        addActionListener(e -> choose());
    }

    /**
     * Open the chooser of the gages; with no gage of the type there is nothing to choose.
     */
    private void choose() {
        Map<String, String> prompts = new LinkedHashMap<>();
        for (SeriesRecord gage : DataStore.getGageManager().getRecords(field.getGageType())) {
            prompts.put(gage.getName(), "");
        }
        if (prompts.isEmpty()) {
            return;
        }
        new MChooserDialog(JOptionPane.getFrameForComponent(this), MChooserDialog.GAGE_TYPE, field,
                prompts).showDialog();
    }
}
