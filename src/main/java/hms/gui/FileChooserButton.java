package hms.gui;

/**
 * SKELETON
 */
public class FileChooserButton extends javax.swing.JButton {

}
