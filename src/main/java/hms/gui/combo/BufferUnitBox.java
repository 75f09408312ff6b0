package hms.gui.combo;

/**
 * SKELETON
 */
public class BufferUnitBox extends hms.gui.widgets.SelectableComboBox<String> {

}
