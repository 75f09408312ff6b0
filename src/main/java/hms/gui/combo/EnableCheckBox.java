package hms.gui.combo;

import javax.swing.JCheckBox;

/**
 * The check box that turns a part of a model on or off. It remembers the state it was loaded
 * with, so the editor can tell whether the user changed it.
 */
public class EnableCheckBox extends JCheckBox {

    /** The state the box was loaded with. */
    private boolean originalSelected;

    /**
     * Load the box with a state, which becomes the state changes are compared with.
     *
     * @param selected true for on
     */
    public void setOriginalSelected(boolean selected) {
        setSelected(selected);
        originalSelected = selected;
    }

    /**
     * Whether the box is on.
     *
     * @return true where checked
     */
    public boolean isChecked() {
        return isSelected();
    }

    /**
     * Whether the user changed the state since the box was loaded.
     *
     * @return true where changed
     */
    public boolean isModified() {
        return isSelected() != originalSelected;
    }
}
