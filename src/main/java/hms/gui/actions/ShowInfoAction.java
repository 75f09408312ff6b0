package hms.gui.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import hms.AppVersion;
import hms.Messages;

/**
 * The menu action that shows which version of the program is running.
 */
public class ShowInfoAction extends AbstractAction {

   /**
    * Create the action.
    */
   public ShowInfoAction() {
      super(Messages.getString("ForeCombined_Menu_Info_L"));
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      Component source = e.getSource() instanceof Component c ? c : null;
      JOptionPane.showMessageDialog(source, AppVersion.getVersion(), (String) getValue(NAME),
            JOptionPane.INFORMATION_MESSAGE);
   }
}
