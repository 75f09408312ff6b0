/*
 * Holds a shortwave method together with a list of basin element listeners and a counter that
 * starts at zero.
 */
package hms.model.met.radiation.shortwave;

import hms.model.basin.BasinElementListener;

import java.util.List;

class BasinBinding
{
  final ShortwaveRadiationBase owner;
  final List<BasinElementListener> basins;
  int count;

  BasinBinding(ShortwaveRadiationBase owner, List<BasinElementListener> basins)
  {
    this.owner = owner;
    this.basins = basins;
    this.count = 0;
  }
}
