package hms.gui.chooser;

/**
 * SKELETON
 */
public class FlowGageChooser extends javax.swing.JButton {

}
