package hms.gui.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import hms.AppVersion;
import hms.Messages;

/**
 * The menu action that shows the details of the running program's build: its version, build
 * number, type and build time.
 */
public class ShowDetailsAction extends AbstractAction {

   /**
    * Create the action.
    */
   public ShowDetailsAction() {
      super(Messages.getString("ForeCombined_Menu_Details_L"));
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      Component source = e.getSource() instanceof Component c ? c : null;
      String details = String.join("\n", AppVersion.getVersion(), AppVersion.getBuild(),
            AppVersion.getType(), AppVersion.getTime());
      JOptionPane.showMessageDialog(source, details, (String) getValue(NAME),
            JOptionPane.INFORMATION_MESSAGE);
   }
}
