package hms.gui.combo;

/**
 * SKELETON
 */
public class GroundMethodBox extends hms.gui.widgets.SelectableComboBox<String> {

}
