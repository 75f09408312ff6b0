package hms.gui.button;

/**
 * SKELETON
 */
public class FactorButton extends javax.swing.JButton {

}
