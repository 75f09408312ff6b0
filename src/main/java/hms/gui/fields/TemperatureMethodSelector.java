package hms.gui.fields;

/**
 * SKELETON
 */
public class TemperatureMethodSelector extends hms.gui.widgets.SelectableComboBox<String> {

}
