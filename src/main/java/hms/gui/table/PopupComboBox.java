package hms.gui.table;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Combo box that shows its popup as soon as it gains focus.
 */
public class PopupComboBox<E> extends JComboBox<E> implements FocusListener
{
  /**
   * Creates an empty combo box
   */
  public PopupComboBox()
  {
    super();

    // Each constructor registers the box as its own focus listener; without this the popup would
    // not open on focus.
    addFocusListener(this);
  }

  public PopupComboBox(Vector<E> items)
  {
    super(items);

    addFocusListener(this);
  }

  /**
   * Triggered when the editor pane grabs focus. We force
   * the popup to appear.
   * @param evt event information
   */
  @Override
  public void focusGained(FocusEvent evt)
  {
    showPopup();
  }

  /**
   * Triggered when the editor pane loses focus. Normally ignored.
   * @param evt event information
   */
  @Override
  public void focusLost(FocusEvent evt)
  {
  }
}
