package hms.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.io.File;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.convert.MigrationDialogs;
import hms.convert.MigrationRunner;
import hms.model.VersionChecker;
import hms.model.VersionStatus;

/**
 * Opens a project file for a command or a menu, with a wait cursor on the window meanwhile.
 */
public final class ProjectOpener {

   /**
    * Not created: the class holds only a static helper.
    */
   private ProjectOpener() {
   }

   /**
    * Open a project file as the current project. A project saved by a newer version is not
    * opened. The project's data files of an older version are migrated first: a user who opens
    * the project from the window is asked, while a command's open migrates them at once and
    * reports each file in the message list.
    *
    * @param parent the window that asked, or null
    * @param path the path of the project file
    * @return {@link ProjectOpenResult#OPENED} where the project is open now,
    *         {@link ProjectOpenResult#INCOMPATIBLE} for a project of a newer version, else
    *         {@link ProjectOpenResult#FAILED}; the reason went to the message list
    */
   public static ProjectOpenResult openProject(Component parent, String path) {
      if (VersionChecker.checkVersion(path).status() == VersionStatus.NEWER) {
         String name = new File(path).getName().replaceFirst("\\.hms$", "");
         ErrorProcessor.notifyError(16060, new Object[] {name, AppVersion.getVersionString(2)},
               ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return ProjectOpenResult.INCOMPATIBLE;
      }
      if (SwingUtilities.isEventDispatchThread()) {
         Window owner = parent == null ? null
               : parent instanceof Window window ? window : SwingUtilities.getWindowAncestor(parent);
         MigrationDialogs.migrateFile(owner, path);
      } else {
         MigrationRunner.migrateFileOrFolder(path);
      }
      Cursor cursor = parent == null ? null : parent.getCursor();
      if (parent != null) {
         parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      }
      try {
         return Hms.hmsEngine().openProject(new File(path), new HashMap<>()) != null
               ? ProjectOpenResult.OPENED : ProjectOpenResult.FAILED;
      } finally {
         if (parent != null) {
            parent.setCursor(cursor);
         }
      }
   }
}
