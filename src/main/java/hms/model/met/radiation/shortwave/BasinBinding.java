package hms.model.met.radiation.shortwave;

import hms.model.basin.BasinComponent;

import java.util.List;

/**
 * Links a method to the basin components it serves; the list is kept as passed.
 */
class BasinBinding
{
  final ShortwaveRadiationBase owner;
  final List<BasinComponent> basins;
  int count;

  BasinBinding(ShortwaveRadiationBase owner, List<BasinComponent> basins)
  {
    this.owner = owner;
    this.basins = basins;
    this.count = 0;
  }
}
