package hms.gui.combo;

/**
 * SKELETON
 */
public class DataChooser extends hms.gui.widgets.SelectableComboBox<String> {

}
