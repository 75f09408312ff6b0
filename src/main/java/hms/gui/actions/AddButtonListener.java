package hms.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Add button listener for the time window dialog
 */
class AddButtonListener implements ActionListener
{
  /**
   * Also runs when Enter presses the default button; validation may still stop the add.
   */
  final TimeWindowDialog owner;

  /**
   * Constructor
   * @param win Owner
   */
  AddButtonListener(TimeWindowDialog win)
  {
    owner=win;
  }

  /**
   * Handles add events.
   * @param e Action event.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    owner.addEntry(e);
  }
}
