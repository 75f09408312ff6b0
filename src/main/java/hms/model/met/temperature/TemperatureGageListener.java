/*
 * Watches a gage's series record and calls its owning TemperatureGage's refresh when the record's
 * name or part B changes or the record resets. Detaching also drops the owner reference.
 */
package hms.model.met.temperature;

import hms.model.data.gage.SeriesObserver;
import hms.model.data.gage.SeriesRecord;

/**
 * <p>An observer that refreshes its temperature gage when the gage's series
 * record changes.</p>
 */
class TemperatureGageListener extends SeriesObserver {
  private TemperatureGage owner;

  public TemperatureGageListener(TemperatureGage owner, SeriesRecord record) {
    super(record);
    this.owner = owner;
  }

  @Override
  public void detach() {
    super.detach();
    this.owner = null;
  }

  @Override
  public void onNameChanged2(String name) {
    this.owner.refresh();
  }

  @Override
  public void onPartBChanged(String name) {
    this.owner.refresh();
  }

  @Override
  public void onReset() {
    this.owner.refresh();
  }
}
