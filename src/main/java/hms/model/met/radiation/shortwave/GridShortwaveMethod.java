/*
 * Represents the grid shortwave method type as a shortwave method with no settings of its own. It
 * reads and writes no properties, reports no stations, and its applyProject throws
 * UnsupportedOperationException.
 */
package hms.model.met.radiation.shortwave;

import hms.model.met.MetComponent;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class GridShortwaveMethod extends ShortwaveRadiationBase
{
  public GridShortwaveMethod(MetRecord r, int interval)
  {
    super(r, interval);
  }

  public GridShortwaveMethod(MetComponent parent, MetRecord r)
  {
    super(parent, r);
  }

  @Override
  public ShortwaveMethodType getMethodType()
  {
    return ShortwaveMethodType.GRID_SHORTWAVE;
  }

  @Override
  public void applyProject(AbstractComputeRun project)
  {
    // Any run that asks this method to load project data fails here.
    throw new UnsupportedOperationException();
  }

  @Override
  public void readProperties(List<ParameterLine> list)
  {
  }

  @Override
  public int writeModifiedInfo2(PrintWriter out)
  {
    return 0;
  }

  public Set<Measure> getGridStations()
  {
    return Collections.emptySet();
  }

  @Override
  public Collection getStations() {
    return getGridStations();
  }
}
