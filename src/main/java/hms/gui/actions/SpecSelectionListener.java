package hms.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Specification selection listener for the time window dialog
 */
class SpecSelectionListener implements ActionListener
{
  /**
   * Receives every combo action event, including events fired by programmatic selection, and
   * forwards each one.
   */
  final TimeWindowDialog owner;

  /**
   * Constructor
   * @param win Owner
   */
  SpecSelectionListener(TimeWindowDialog win)
  {
    owner=win;
  }

  /**
   * Handles specification changes.
   * @param e Action event.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    owner.onSpecChanged();
  }
}
