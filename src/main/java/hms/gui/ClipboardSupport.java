package hms.gui;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

/**
 * A window whose content takes part in copy, paste and delete through the clipboard.
 */
public interface ClipboardSupport {

   /**
    * Whether there is something to copy now.
    *
    * @return true where copying is possible
    */
   boolean canCopy();

   /**
    * Whether the content on the clipboard can be pasted.
    *
    * @param content the content on the clipboard
    * @return true where pasting is possible
    */
   boolean canPaste(Transferable content);

   /**
    * Whether there is something to delete now.
    *
    * @return true where deleting is possible
    */
   boolean canDelete();

   /**
    * Copy the selection to the clipboard.
    *
    * @param clipboard the clipboard
    */
   void onCopy(Clipboard clipboard);

   /**
    * Paste the content of the clipboard.
    *
    * @param clipboard the clipboard
    */
   void onPaste(Clipboard clipboard);

   /**
    * Delete the selection.
    *
    * @param input the content being deleted
    */
   void onDelete(Transferable input);
}
