package hms.model.met.radiation.longwave;

import hms.model.basin.BasinComponent2;

import java.util.List;

/**
 * Holds an element with its basin list; both fields are final.
 */
class ElementBasinPair  {
 final LongwaveRadiationBase element;
 final List<BasinComponent2> basins;

 ElementBasinPair(LongwaveRadiationBase elem, List<BasinComponent2> list) {
  this.element = elem;
  this.basins = list;
 }

}
