/*
 * Diverter listener for a pump diverter whose unit, title and name setters do nothing.
 */
package hms.model.basin.diverter;

import hms.model.basin.hydraulics.Pump;

public class SedimentTable extends DiverterListener
{
  public SedimentTable(PumpDiverter p) {super(p);}
  public void setUnits(Pump u) {}
  public void setTitle(String t) {}
  public void setName(String n) {}
}
