/*
 * Shows the localized yes and no labels in that order; the labels are public so callers can
 * compare selected text against them.
 */
package hms.gui.combo;

import javax.swing.DefaultComboBoxModel;

import hms.Messages;
import hms.gui.widgets.SelectableComboBox;

/**
 * Yes/no chooser for a boolean option.
 */
public class YesNoChooser extends SelectableComboBox<String> {
    public static final String yesLabel = Messages.get("Basin_Yes");
    public static final String noLabel = Messages.get("Basin_No");

    public YesNoChooser() {
        String[] items = { yesLabel, noLabel };
        setModel(new DefaultComboBoxModel<>(items));
    }
}
