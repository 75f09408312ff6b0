/*
 * Button listener that calls goNext on its WizardController for every action event, without
 * reading the event.
 */
package hms.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to {@link WizardController#goNext()}.
 */
public class FirstStepListener implements ActionListener {

  final WizardController owner;

  public FirstStepListener(WizardController owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.goNext();
  }
}
