/*
 * Relays basin model events to the frame. A title change re-applies the window title, and an
 * element change or addition reloads the element list and rebuilds the table rows on the event
 * thread.
 */
package hms.gui.observed;

import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;

class ObservedDataListener extends BasinModelAdapter {

  final ObservedDataFrame owner;

  ObservedDataListener(ObservedDataFrame owner, BasinModel model) {
    super(model);
    this.owner = owner;
  }

  @Override
  public void onTitleChanged(String name) {
    this.owner.updateTitle();
  }

  @Override
  public void onBasinChanged(BasinElement element) {
    this.owner.refresh();
  }

  @Override
  public void onBasinAdded(BasinElement element) {
    this.owner.refresh();
  }
}
