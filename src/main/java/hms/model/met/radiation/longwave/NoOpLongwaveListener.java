/*
 * Longwave wrapper bound to a LongwaveGrid whose record and message callbacks ignore their
 * arguments.
 */
package hms.model.met.radiation.longwave;

import hms.model.data.grid.DataReference;

/** A wrapper whose callbacks do nothing. */
public class NoOpLongwaveListener extends LongwaveRadiationWrapper {

 public NoOpLongwaveListener(LongwaveGrid controller) {
  super(controller);
 }

 public void onRecord(DataReference grid) {
 }

 public void onMessage(String msg) {
 }

}
