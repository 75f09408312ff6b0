/*
 * Relays series events to its GagePressureSource. A name change, a part B change or a reset of the
 * watched SeriesRecord each calls the owner's refresh, and detach drops the owner after the base
 * detach.
 */
package hms.model.met.pressure;

import hms.model.data.gage.SeriesObserver;
import hms.model.data.gage.SeriesRecord;

class GagePressureListener extends SeriesObserver
{
  private GagePressureSource owner;

  public GagePressureListener(GagePressureSource source, SeriesRecord record)
  {
    super(record);
    this.owner = source;
  }

  @Override
  public void detach()
  {
    super.detach();
    this.owner = null;
  }

  @Override
  public void onNameChanged2(String newName)
  {
    this.owner.refresh();
  }

  @Override
  public void onPartBChanged(String newName)
  {
    this.owner.refresh();
  }

  @Override
  public void onReset()
  {
    this.owner.refresh();
  }
}
