package hms.gui.chooser;

/**
 * SKELETON
 */
public class PatternChooser extends javax.swing.JButton {

}
