package hms.gui.combo;

/**
 * SKELETON
 */
public class PrecipMethodComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
