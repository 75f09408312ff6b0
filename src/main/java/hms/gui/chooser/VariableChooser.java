package hms.gui.chooser;

/**
 * SKELETON
 */
public class VariableChooser extends javax.swing.JButton {

}
