package hms.gui.button;

/**
 * SKELETON
 */
public class ChooserButton extends javax.swing.JButton {

}
