package hms.gui.actions;

/**
 * SKELETON
 */
public class ShowDetailsAction extends javax.swing.AbstractAction {
public void actionPerformed(java.awt.event.ActionEvent e) {}
}
