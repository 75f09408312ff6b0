/*
 * Watches one sunshine-hours gage for its owning SunshineHoursShortwave, and calls the owner's
 * getUnitsType whenever the gage's name or part B changes or the gage resets.
 */
package hms.model.met.radiation.shortwave;

import hms.model.data.gage.SeriesObserver;
import hms.model.data.gage.SeriesRecord;

class SunshineGageListener extends SeriesObserver {
  
  private SunshineHoursShortwave owner;

  public SunshineGageListener(SeriesRecord gage, SunshineHoursShortwave owner) {
    super(gage);
    this.owner = owner;
  }

  /**
   * Clears the owner reference before detaching from the gage.
   */
  @Override public void detach() {
    this.owner = null;
    super.detach();
  }

  @Override public void onNameChanged2(String newName) {
    owner.getUnitsType();
  }

  @Override public void onPartBChanged(String partB) {
    owner.getUnitsType();
  }

  @Override public void onReset() {
    owner.getUnitsType();
  }

}
