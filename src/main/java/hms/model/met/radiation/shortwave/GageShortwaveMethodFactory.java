/*
 * Builds and drives gage-based shortwave methods for the elements of a meteorologic model.
 * Elements are created or copied as GageShortwaveMethod. processRecords loads each record's gage
 * data for the current run, and computeValue or computeValues find an element's method by its
 * basin name to return the value for a step. The factory keeps no gage names of its own, so
 * collectItems adds nothing and setTimeStep does nothing.
 */
package hms.model.met.radiation.shortwave;

import hms.model.data.DataChangeSet;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.SpatialElement;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.data.gage.GageType;
import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.MethodFactory;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class GageShortwaveMethodFactory
  extends ShortwaveMethod
  implements MethodFactory
{
  GageShortwaveMethodFactory(MeteorologicModel model)
  {
    super(model);
  }

  GageShortwaveMethodFactory(ShortwaveMethod parent, MeteorologicModel model)
  {
    super(parent, model);
  }

  @Override
  public ShortwaveMethodType getMethod()
  {
    return ShortwaveMethodType.GAGE_SHORTWAVE;
  }

  @Override
  public boolean isGageBased() {
    return true;
  }

  @Override
  public ShortwaveRadiationBase createElement(MetRecord r)
  {
    GageShortwaveMethod method = new GageShortwaveMethod(r, getIntervalMinutes());
    method.setName(r.getName());
    return method;
  }

  @Override
  public ShortwaveRadiationBase createElement(ShortwaveRadiationBase m, MetRecord r)
  {
    // The cast requires the method being copied to be a gage method; the copy reattaches to the
    // same gage.
    GageShortwaveMethod method = new GageShortwaveMethod((GageShortwaveMethod)m, r);
    method.setName(r.getName());
    return method;
  }

  @Override
  public final Set<Measure> latestDataTime()
  {
    return Collections.emptySet();
  }

  @Override
  public void processRecords(List<? extends MetRecord> list, String types, Set<Measure> measures)
  {
    AbstractComputeRun run = getComputeRun();
    ZonedDateTime dt = run.getSimStart();
    // When the simulation start is later than the time computed for the whole list, nothing is
    // loaded. Otherwise each record is checked on its own through a one-element list that is
    // reused across iterations, and it is skipped by the same test.
    if ((dt != null) && 
      (dt.isAfter(computeTime(list))))
    {
      return;
    }

    List list2 = new ArrayList();
    for (MetRecord r : list) {
      list2.clear();
      list2.add(r);

      if ((dt != null) && 
        (dt.isAfter(computeTime(list2))))
      {
        continue;
      }

      // Each record's shortwave method is cast to the gage method and loaded for the run; the
      // yield between records gives other threads a turn during a long load.
      GageShortwaveMethod method = (GageShortwaveMethod)r.getShortwaveRadiation();
      method.applyProject(run);
      Thread.yield();
    }
  }

  @Override
  public double computeValue(SpatialElement element, TimeStep step)
  {
    String name = element.getBasin().getName();
    ShortwaveRadiationBase method = findElement(name);
    // An element with no method under its basin name gives NaN here, whereas getCheckedValue posts
    // 25105 and throws.
    if (method != null) {
      return method.getShortWaveValue(step);
    }
    return (0.0D / 0.0D);
  }

  /**
   * @param element the element
   * @param step the time step
   * @return the shortwave radiation of the element's gage method for the step
   */
  public double getCheckedValue(SpatialElement element, TimeStep step)
  {
    String name = element.getBasin().getName();
    ShortwaveRadiationBase method = findElement(name);
    if (method == null) {
      Object[] arg = { name };

      this.postMessage(25105, arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      throw new ModelException();
    }
    return method.getShortWaveValue(step);
  }

  @Override
  public double[] computeValues(SpatialElement[] list, TimeStep step)
  {
    double[] result = new double[list.length];
    Arrays.fill(result, (0.0D / 0.0D));
    // Each entry comes from getCheckedValue, so a single element without a method ends the whole
    // call with a ModelException.
    for (int i = 0; i < list.length; i++)
      result[i] = getCheckedValue(list[i], step);
    return result;
  }

  @Override
  public void collectItems(DataChangeSet event)
  {
  }

  @Override
  public void setTimeStep(int index)
  {
  }

  @Override
  public void readParameters(List<ParameterLine> list)
  {
    // Base properties are applied first while notification is off. Leftover empty keys and method
    // markers are then consumed, and End stops the scan.
    setNotifying(false);
    applyProperties(list);
    for (ParameterLine pl : list) {
      if (!pl.done)
        if ((pl.key == null) || (pl.key.length() < 1))
          pl.done = true;
        else if (pl.key.equalsIgnoreCase("End"))
        {
          pl.done = true;
          break;
        }
        else if (pl.key.equalsIgnoreCase("Short-WaveMethod"))
        {
          pl.done = true;
        }
        else if (pl.key.equalsIgnoreCase("EndShort-WaveMethod"))
        {
          pl.done = true;
        }
    }
    setNotifying(true);
  }

  @Override
  public int writeSummary(PrintWriter out)
  {
    super.writeSummary(out);
    // Adds the End: line after the base summary.
    out.println("End:");
    return 0;
  }

  @Override
  public GageType getDataType() {
    return GageType.RADIATION;
  }
}
