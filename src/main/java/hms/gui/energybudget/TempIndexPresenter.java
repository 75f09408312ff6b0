package hms.gui.energybudget;

import hms.model.basin.snow.TemperatureIndexListener;
import hms.model.basin.snow.ListenableSnowParameters;

import javax.swing.SwingUtilities;

/**
 * Reloads a temperature index editor when its snow method reports that its data changed. The
 * method reports every change the same way, so the whole editor is read again once the change is
 * over.
 */
class TempIndexPresenter extends TemperatureIndexListener {

  final TempIndexEditor owner;

  TempIndexPresenter(TempIndexEditor owner, ListenableSnowParameters basin) {
    super(basin);
    this.owner = owner;
  }

  @Override
  public void onIndexChanged(int index) {
    // Read once the change is over: the editor stores its fields one after another, and reading
    // them all at the first would put back the ones not stored yet.
    SwingUtilities.invokeLater(owner::updateFromModel);
  }
}
