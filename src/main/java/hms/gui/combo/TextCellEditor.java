package hms.gui.combo;

/**
 * SKELETON
 */
public class TextCellEditor extends javax.swing.JTextField {

}
