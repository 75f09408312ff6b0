package hms.gui.actions;

/**
 * SKELETON
 */
public class ShowInfoAction extends javax.swing.AbstractAction {
public void actionPerformed(java.awt.event.ActionEvent e) {}
}
