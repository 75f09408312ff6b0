package hms.gui.button;

/**
 * SKELETON
 */
public class DataChooserButton extends javax.swing.JButton {

}
