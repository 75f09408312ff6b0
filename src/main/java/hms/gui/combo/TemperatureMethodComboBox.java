package hms.gui.combo;

/**
 * SKELETON
 */
public class TemperatureMethodComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
