package hms.gui;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

import hms.Messages;
import hms.gui.widgets.DssFileFilter;
import hms.model.ProjectManager;

/**
 * Lets the user choose a project file and opens it as the current project. The choice starts
 * in the default project folder of the program's settings.
 */
public class OpenProjectDialog {

   /** The window the chooser is shown over. */
   private final Frame owner;

   /** The program's project manager. */
   private final ProjectManager engine;

   /**
    * Create the dialog.
    *
    * @param owner the window the chooser is shown over
    * @param engine the program's project manager
    */
   public OpenProjectDialog(Frame owner, ProjectManager engine) {
      this.owner = owner;
      this.engine = engine;
   }

   /**
    * Show the chooser, and open the project chosen.
    */
   public void display() {
      JFileChooser chooser = new JFileChooser();
      DssFileFilter filter = new DssFileFilter();
      filter.setExtension("hms");
      filter.setDescription(Messages.getString("OpenPrj_PrjFiles") + " (*.hms)");
      chooser.addChoosableFileFilter(filter);
      chooser.setFileFilter(filter);
      chooser.setDialogTitle(Messages.getString("OpenPrj_SelectPrjFile"));
      String folder = engine.programSettings().getProjectsHome();
      if (folder != null && new File(folder).isDirectory()) {
         chooser.setCurrentDirectory(new File(folder));
      }
      if (chooser.showDialog(owner, Messages.getString("OpenPrj_Select")) == JFileChooser.APPROVE_OPTION) {
         ProjectOpener.openProject(owner, chooser.getSelectedFile().getPath());
      }
   }
}
