/*
 * Watches a gage series record and marks its GageShortwaveMethod touched on a rename, a part B
 * change or a reset; detach drops the owner reference.
 */
package hms.model.met.radiation.shortwave;

import hms.model.data.gage.SeriesObserver;
import hms.model.data.gage.SeriesRecord;

class ShortwaveGageListener
  extends SeriesObserver
{
  private GageShortwaveMethod owner;

  public ShortwaveGageListener(GageShortwaveMethod owner, SeriesRecord r)
  {
    super(r);
    this.owner = owner;
  }

  @Override
  public void detach()
  {
    super.detach();
    owner = null;
  }

  @Override
  public void onNameChanged2(String source) {
    owner.touch(); } 
  @Override
  public void onPartBChanged(String newName) {
    owner.touch(); } 
  @Override
  public void onReset() {
    owner.touch();
  }
}
