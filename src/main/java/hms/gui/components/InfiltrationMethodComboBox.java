package hms.gui.components;

/**
 * SKELETON
 */
public class InfiltrationMethodComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
