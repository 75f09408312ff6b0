/*
 * Forwards every change reported on a grid data reference (name, label, pair, text, source or
 * location) to its GriddedMethod owner as a refresh.
 */
package hms.model.met.radiation.shortwave;

import hms.model.data.grid.DataListenerBase;
import hms.model.data.grid.DataReference;
import hms.model.data.grid2.RecordLocation;

import org.locationtech.jts.geom.Coordinate;

class GridMethodListener extends DataListenerBase
{
  private GriddedMethod owner;

  public GridMethodListener(GriddedMethod owner, DataReference r)
  {
    super(r);
    this.owner = owner;
  }

  @Override
  public void dispose()
  {
    super.dispose();
    // Dropping the owner on dispose releases the method once the base listener has been disposed.
    owner = null;
  }

  @Override
  public void onNameChanged(String name) {
    owner.refresh(); } 
  @Override
  public void onLabelChanged(String name) {
    owner.refresh(); } 
  @Override
  public void onPairChanged(String key, String value) {
    owner.refresh(); } 
  @Override
  public void onTextChanged(String name) {
    owner.refresh(); } 
  @Override
  public void onSourceChanged(RecordLocation s) {
    owner.refresh(); } 
  @Override
  public void onLocationChanged(Coordinate newc) {
    owner.refresh();
  }
}
