package hms.gui;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

/**
 * The button beside a file path field. It remembers the file last chosen with it, under a key
 * of its owner's choosing, so the next choice starts in the same folder, also after a restart.
 * It can open the file chooser itself and put the chosen path into a target field.
 */
public class FileChooserButton extends JButton {

   /** The longest key the preferences store takes. */
   private static final int MAX_KEY_LENGTH = Preferences.MAX_KEY_LENGTH;

   /** The key the last file is remembered under, or null to remember it for this run only. */
   private String key;

   /** The file last chosen, or null. */
   private File selectedFile;

   /** The filter of the chooser the button opens itself, or null for all files. */
   private FileFilter fileFilter;

   /** The field the chosen path goes into by {@link #showDialog()}, or null. */
   private JTextComponent targetField;

   /**
    * Create a button without an icon.
    */
   public FileChooserButton() {
      super();
   }

   /**
    * Create a button with an icon.
    *
    * @param icon the icon
    */
   public FileChooserButton(Icon icon) {
      this();
      setIcon(icon);
   }

   /**
    * Remember the chosen file under a key, and load the file remembered under it.
    *
    * @param key the key, such as the owner's class name and the purpose of the file
    */
   public void setKey(String key) {
      this.key = key.length() > MAX_KEY_LENGTH ? Integer.toHexString(key.hashCode()) : key;
      String stored = preferences().get(this.key, null);
      if (stored != null) {
         selectedFile = new File(stored);
      }
   }

   /**
    * Remember the chosen file under a key; the same as {@link #setKey(String)}.
    *
    * @param key the key
    */
   public void setPreferenceKey(String key) {
      setKey(key);
   }

   /**
    * Remember the chosen file under a key; the same as {@link #setKey(String)}.
    *
    * @param key the key
    */
   public void setSettingsKey(String key) {
      setKey(key);
   }

   /**
    * Remember the chosen file under a key; the same as {@link #setKey(String)}.
    *
    * @param key the key
    */
   public void setChooserKey(String key) {
      setKey(key);
   }

   /**
    * Remember the chosen file under a key; the same as {@link #setKey(String)}.
    *
    * @param key the key
    */
   public void setDialogTitle(String key) {
      setKey(key);
   }

   /**
    * Remember the chosen file under a key; the same as {@link #setKey(String)}.
    *
    * @param key the key
    */
   public void setTitle(String key) {
      setKey(key);
   }

   /**
    * Remember a chosen file, also under the key where one is set.
    *
    * @param file the file
    */
   public void setSelectedFile(File file) {
      this.selectedFile = file;
      if (key != null && file != null) {
         preferences().put(key, file.getAbsolutePath());
      }
   }

   /**
    * Remember a chosen file; the same as {@link #setSelectedFile(File)}.
    *
    * @param file the file
    */
   public void setFile(File file) {
      setSelectedFile(file);
   }

   /**
    * Remember a chosen file; the same as {@link #setSelectedFile(File)}.
    *
    * @param file the file
    */
   public void setLastSelection(File file) {
      setSelectedFile(file);
   }

   /**
    * Remember a chosen file; the same as {@link #setSelectedFile(File)}.
    *
    * @param file the file
    */
   public void setCurrentLocation(File file) {
      setSelectedFile(file);
   }

   /**
    * The file last chosen.
    *
    * @return the file, or null
    */
   public File getSelectedFile() {
      return selectedFile;
   }

   /**
    * The file last chosen; the same as {@link #getSelectedFile()}.
    *
    * @return the file, or null
    */
   public File getLastSelection() {
      return selectedFile;
   }

   /**
    * The file last chosen; the same as {@link #getSelectedFile()}.
    *
    * @return the file, or null
    */
   public File getCurrentLocation() {
      return selectedFile;
   }

   /**
    * The folder a chooser starts in: the folder of the file last chosen.
    *
    * @return the folder, or null for the chooser's default
    */
   public File getDirectory() {
      if (selectedFile == null) {
         return null;
      }
      return selectedFile.isDirectory() ? selectedFile : selectedFile.getParentFile();
   }

   /**
    * The folder a chooser starts in; the same as {@link #getDirectory()}.
    *
    * @return the folder, or null
    */
   public File getStartDirectory() {
      return getDirectory();
   }

   /**
    * Set the filter of the chooser the button opens itself.
    *
    * @param filter the filter, or null for all files
    */
   public void setFileFilter(FileFilter filter) {
      this.fileFilter = filter;
   }

   /**
    * Set the field that {@link #showDialog()} puts the chosen path into.
    *
    * @param field the field
    */
   public void setTargetField(JTextComponent field) {
      this.targetField = field;
   }

   /**
    * Open the chooser, starting in the folder of the file last chosen, and put the chosen path
    * into the target field.
    */
   public void showDialog() {
      JFileChooser chooser = new JFileChooser(getDirectory());
      if (fileFilter != null) {
         chooser.setFileFilter(fileFilter);
      }
      if (chooser.showOpenDialog(getTopLevelAncestor()) == JFileChooser.APPROVE_OPTION) {
         File file = chooser.getSelectedFile();
         if (targetField != null) {
            targetField.setText(file.getAbsolutePath());
         }
         setSelectedFile(file);
      }
   }

   /**
    * The store of remembered files.
    *
    * @return the preferences node
    */
   private static Preferences preferences() {
      return Preferences.userNodeForPackage(FileChooserButton.class);
   }
}
