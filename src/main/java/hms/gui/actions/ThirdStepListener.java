/*
 * Button listener that calls finish on its WizardController for every action event, ignoring the
 * event's contents.
 */
package hms.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to {@link WizardController#finish()}.
 */
public class ThirdStepListener implements ActionListener {

  final WizardController owner;

  public ThirdStepListener(WizardController owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.finish();
  }
}
