package hms.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.util.HashMap;

import hms.Hms;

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
    * Open a project file as the current project.
    *
    * @param parent the window that asked, or null
    * @param path the path of the project file
    * @return {@link ProjectOpenResult#OPENED} where the project is open now, else
    *         {@link ProjectOpenResult#FAILED}; the reason went to the message list
    */
   public static ProjectOpenResult openProject(Component parent, String path) {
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
