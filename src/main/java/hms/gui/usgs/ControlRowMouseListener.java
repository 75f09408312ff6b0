package hms.gui.usgs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This listens to mouse events on the control table of
 * controls from which a user may make their selection.
 */
class ControlRowMouseListener extends MouseAdapter
{
  final ControlChooserDialog dialog;

  /**
   * Constructor
   * @param d the control chooser dialog
   */
  ControlRowMouseListener(ControlChooserDialog d)
  {
    this.dialog = d;
  }

  /**
   * Listen for a double click. If we catch one, execute the same code which would
   * be executed if someone pushed the OK button.
   *
   * @param mouseEvent the mouse event
   */
  @Override
  public void mouseClicked(MouseEvent mouseEvent)
  {
    // Only a click count of exactly 2 counts; the second click of a double click has already
    // selected the row.
    if (mouseEvent.getClickCount() == 2)
    {
      // Runs regardless of whether the OK button is enabled.
      this.dialog.applySelection();
      this.dialog.dispose();
    }
  }
}
