/*
 * Button listener that calls goBack on its WizardController for every action event; the event
 * itself is never inspected.
 */
package hms.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to {@link WizardController#goBack()}.
 */
public class SecondStepListener implements ActionListener {

  final WizardController owner;

  public SecondStepListener(WizardController owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.goBack();
  }
}
