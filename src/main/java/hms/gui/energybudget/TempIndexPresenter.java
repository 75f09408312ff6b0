package hms.gui.energybudget;

import hms.model.basin.snow.BasinListener;
import hms.model.basin.snow.ListenableBasin;

/**
 * Reloads a temperature index editor when its snow method reports that its data changed. The
 * method reports every change the same way, so the whole editor is read again.
 */
class TempIndexPresenter extends BasinListener {

  final TempIndexPanel2 owner;

  TempIndexPresenter(TempIndexPanel2 owner, ListenableBasin basin) {
    super(basin);
    this.owner = owner;
  }

  @Override
  public void onIndexChanged(int index) {
    owner.updateFromModel();
  }
}
