package hms.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Close button listener for the time window dialog
 */
class CloseButtonListener implements ActionListener
{
  /**
   * Closing hides the dialog, drops its series reference and disposes it.
   */
  final TimeWindowDialog owner;

  /**
   * Constructor
   * @param win Owner
   */
  CloseButtonListener(TimeWindowDialog win)
  {
    owner=win;
  }

  /**
   * Performs on close actions.
   * @param e Action event.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    owner.closeWindow();
  }
}
