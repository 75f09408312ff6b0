package hms.gui.components;

/**
 * SKELETON
 */
public class FallVelocityComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
