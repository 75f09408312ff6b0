/*
 * Watches a DataReference through DataListenerBase and turns any name, description or range change
 * into one notifyListenersReset call on the owning ErosionHost. dispose runs the base dispose
 * first, then clears the owner reference.
 */
package hms.model.basin.erosion;

import hms.model.data.grid.DataListenerBase;
import hms.model.data.grid.DataReference;

class ModelChangeListener extends DataListenerBase {

  private ErosionHost owner;

  ModelChangeListener(ErosionHost owner, DataReference reference) {
    super(reference);
    this.owner = owner;
  }

  @Override
  public void dispose() {
    super.dispose();
    this.owner = null;
  }

  @Override
  public void onNameChanged(String dataName) {
    owner.notifyListenersReset();
  }

  @Override
  public void onDescriptionChanged(String description) {
    owner.notifyListenersReset();
  }

  @Override
  public void onRangeChanged(String rangeName, String rangeEntry) {
    owner.notifyListenersReset();
  }
}
