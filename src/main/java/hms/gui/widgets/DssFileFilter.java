package hms.gui.widgets;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * The filter of a file chooser that shows folders and the files with given extensions: by
 * default the record files with the extension "dss".
 */
public class DssFileFilter extends FileFilter {

   /** The extensions shown, lower case and without the dot. */
   private final List<String> extensions = new ArrayList<>();

   /** The description shown in the chooser. */
   private String description;

   /**
    * Create a filter for record files.
    */
   public DssFileFilter() {
      this("dss");
   }

   /**
    * Create a filter for one extension.
    *
    * @param extension the extension, without the dot
    */
   public DssFileFilter(String extension) {
      addExtension(extension);
      this.description = "*." + extension;
   }

   /**
    * Create a filter for several extensions.
    *
    * @param extensions the extensions, without the dot
    * @param description the description shown in the chooser
    */
   public DssFileFilter(String[] extensions, String description) {
      for (String extension : extensions) {
         addExtension(extension);
      }
      this.description = description;
   }

   /**
    * Show files with one more extension.
    *
    * @param extension the extension, without the dot
    */
   public void addExtension(String extension) {
      String ext = extension.toLowerCase(Locale.ROOT);
      if (!extensions.contains(ext)) {
         extensions.add(ext);
      }
   }

   /**
    * Show files with this extension only.
    *
    * @param extension the extension, without the dot
    */
   public void setExtension(String extension) {
      extensions.clear();
      addExtension(extension);
   }

   /**
    * Set the description shown in the chooser.
    *
    * @param description the description
    */
   public void setDescription(String description) {
      this.description = description;
   }

   @Override
   public String getDescription() {
      return description;
   }

   @Override
   public boolean accept(File file) {
      if (file.isDirectory()) {
         return true;
      }
      String name = file.getName();
      int dot = name.lastIndexOf('.');
      return dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
   }
}
