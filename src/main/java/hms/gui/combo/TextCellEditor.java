package hms.gui.combo;

import hms.gui.widgets.ValueField;

/**
 * A text field for a value, sized by its layout, that edits table cells as well as form values.
 */
public class TextCellEditor extends ValueField {

    /**
     * Create an empty field.
     */
    public TextCellEditor() {
        super(0);
    }
}
