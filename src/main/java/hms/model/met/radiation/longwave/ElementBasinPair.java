/*
 * Pairs one longwave element with the list of subbasin cells it serves; the list is stored as
 * given.
 */
package hms.model.met.radiation.longwave;

import hms.model.basin.SubbasinCell;

import java.util.List;

class ElementBasinPair  {
 final LongwaveRadiationBase element;
 final List<SubbasinCell> basins;

 ElementBasinPair(LongwaveRadiationBase elem, List<SubbasinCell> list) {
  this.element = elem;
  this.basins = list;
 }

}
