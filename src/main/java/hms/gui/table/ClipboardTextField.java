package hms.gui.table;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JTextField;

/**
 * The ClipboardTextField only accepts single-line clipboard pastes and clears
 * its placeholder text the first time it asks for input.
 */
public class ClipboardTextField extends JTextField implements Placeholder
{
  /**
   * Starts true so the first clearPlaceholder call empties the field.
   */
  private boolean clearOnFocus = true;

  /**
   * Restore the placeholder and mark it so that it will be cleared if the focus is given to this component
   */
  @Override
  public void restorePlaceholder()
  {
    clearOnFocus = true;
  }

  /**
   * Allow the placeholder to be cleared due to this component asking for input focus.
   */
  @Override
  public void clearPlaceholder()
  {
    // Only the first call after construction or restorePlaceholder clears the text; later calls
    // keep what was typed.
    if (clearOnFocus)
    {
      this.setText("");
    }
    clearOnFocus = false;
  }

  /**
   * Pastes text from clipboard to replace what is currently in the edit box.
   * Overrides standard JTextComponent.paste so as to limit paste data to one line
   */
  @Override
  public void paste()
  {
    Transferable contents = getToolkit().getSystemClipboard().getContents(this);
    if (contents == null)
    {
      return;
    }
    try
    {
      // Clipboard contents that are not text, or cannot be read, end in the empty catches and
      // leave the field unchanged.
      String datastr = (String) contents.getTransferData(DataFlavor.stringFlavor);

      boolean nomulti = false;
      String newline = System.getProperty("line.separator");
      // Tests the platform separator and then CR LF, LF and CR. Any line break found after the
      // first character blocks the whole paste.
      if (newline != null && newline.length() > 0 && datastr.indexOf(newline, 1) > 0)
      {
        nomulti = true;
      }
      if (datastr.indexOf("\r\n", 1) > 0)
      {
        nomulti = true;
      }
      else if (datastr.indexOf("\n", 1) > 0)
      {
        nomulti = true;
      }
      else if (datastr.indexOf("\r", 1) > 0)
      {
        nomulti = true;
      }

      if (nomulti == false)
      {
        // The standard paste reads the clipboard again itself.
        super.paste();
      }
    }
    catch (UnsupportedFlavorException e)
    {
    }
    catch (IOException e)
    {
    }
  }
}
