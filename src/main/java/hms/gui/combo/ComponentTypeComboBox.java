package hms.gui.combo;

/**
 * SKELETON
 */
public class ComponentTypeComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
