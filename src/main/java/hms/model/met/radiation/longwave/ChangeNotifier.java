/*
 * Forwards every change callback of one DataReference to its LongwaveGrid's notifyChanged, whether
 * the change is to the name, part B, path, value, source or coordinate.
 */
package hms.model.met.radiation.longwave;

import org.locationtech.jts.geom.Coordinate;

import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid.DataListenerBase;
import hms.model.data.grid.DataReference;

class ChangeNotifier extends DataListenerBase {
 private LongwaveGrid controller;

 public ChangeNotifier(
  LongwaveGrid controller, DataReference reference) {
  super(reference);
  this.controller = controller;
 }

 @Override
 public void detach() {
  // The base detach runs first, and then the controller reference is dropped, so this listener no
  // longer holds the grid.
  super.detach();
  controller = null;
 }

 @Override
 public void onNameChanged(String str) {
  controller.notifyChanged();
 }

 @Override
 public void onPartBChanged(String str) {
  controller.notifyChanged();
 }

 @Override
 public void onPathChanged(String path, String dapart) {
  controller.notifyChanged();
 }

 @Override
 public void onValueChanged(String str) {
  controller.notifyChanged();
 }

 @Override
 public void onSourceChanged(RecordLocation s) {
  controller.notifyChanged();
 }

 @Override
 public void onCoordinateChanged(Coordinate c) {
  controller.notifyChanged();
 }


}
