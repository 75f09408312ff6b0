package hms.gui.form;

import hms.gui.widgets.ValueField;

/**
 * The field of an editor form that holds the path of a file. It remembers the path it was
 * loaded with, so the form can tell whether the user chose another file.
 */
public class PathField extends ValueField {

   /**
    * Create an empty field.
    *
    * @param columns the width of the field in characters
    */
   public PathField(int columns) {
      super(columns);
   }

   /**
    * Load the field with a path, which becomes the path changes are compared with.
    *
    * @param path the path, or null for none
    */
   public void setPath(String path) {
      setValue(path);
   }

   /**
    * The path in the field, without surrounding spaces.
    *
    * @return the path
    */
   public String getPath() {
      return getText().trim();
   }

   /**
    * Whether the user changed the path since the field was loaded.
    *
    * @return true where changed
    */
   public boolean isPathModified() {
      return isModified();
   }
}
