/*
 * Base class for the sediment methods of a diversion element. It keeps the owning Diversion and a
 * list of Attachment observers, and sends unit-system changes, resets and summaries on to the
 * diversion and its stores. Subclasses supply iterations, counting, units, copying and input
 * reading. The methods with descriptive names near the end only forward to the shorter-named ones,
 * so overriding getValue, getIndex, getRecordValue or getRecord changes both; those four return 0
 * unless overridden. dispose detaches the observers and clears the diversion, so no call that
 * reads it may follow.
 */
package hms.model.basin.diverter;

import hms.MessagePoster;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.basin.erosion.SedimentSink;
import hms.model.basin.erosion.ConcentrationStore;
import hms.model.basin.erosion.SedimentStore;
import hms.model.basin.erosion.SoilProfile;
import hms.model.data.DataChangeSet;
import hms.model.data.grid.DataType;
import hms.model.data.gage.GageType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class SedimentDiversionMethod
{
  /**
   * Owning diversion; dispose sets it to null.
   */
  Diversion model;

  /**
   * Guarded by synchronizing on the list itself; the methods shown here iterate over copies taken
   * under that monitor.
   */
  final List<Attachment> listeners;

  public SedimentDiversionMethod(Diversion model)
  {
    this.model=model;
    listeners = new ArrayList<>();
  }

  public SedimentDiversionMethod(SedimentDiversionMethod that, Diversion model)
  {
    // Takes nothing from the source method; only the diversion and an empty observer list are set
    // here.
    this.model=model;
    listeners = new ArrayList<>();
  }

  public void addListener(Attachment listener)
  {
    synchronized (listeners)
    {
      listeners.add(listener);
    }
  }

  public void removeListener(Attachment listener)
  {
    synchronized (listeners)
    {
      listeners.remove(listener);
    }
  }

  public void dispose()
  {
    // Observers are detached from a copy, so one that calls removeListener during detach cannot
    // disturb the loop.
    if (listeners != null && listeners.size() > 0) {
      synchronized (listeners)
      {
        List<Attachment> list = new ArrayList<>(listeners);
        for (Attachment listener : list)
        {
          listener.detach();
        }
        listeners.clear();
        list = null;
      }
    }

    model = null;
  }

  Diversion getModel()
  {
    return model;
  }

  public SedimentMethod getType()
  {
    // Default for the base class; writeSummary and getMethod report whatever this returns.
    return SedimentMethod.UNSPECIFIED;
  }

  public abstract void setIterations(int iterations);

  public abstract int computeCount(MessagePoster p);

  public abstract void applyUnits(TimeStep u);

  public abstract void copyFrom(SedimentDiversionMethod that);

  public void updateState()
  {
    int unitSystem = getModel().getUnitSystem();

    ConcentrationStore cOut = getPrimaryStore();

    // The diverted-flow store is updated only when the outflow store exists, and it must not be
    // null in that case; the sink and the sediment store are each checked separately.
    if (cOut != null)
    {
      cOut.setUnitSystem(unitSystem);
      getSecondaryStore().setUnitSystem(unitSystem);
    }

    SedimentSink sink = model.getBasinSink();
    if (sink != null) {
      sink.setUnitSystem(unitSystem);
    }

    SedimentStore store = model.getSedimentStore();
    if (store != null) {
      store.setUnitSystem(unitSystem);
    }
  }

  public SoilProfile getSoilProfile()
  {
    return getModel().getSoilProfile();
  }

  protected ConcentrationStore getConcentrationStore()
  {
    return getModel().getConcentrationSeries();
  }

  protected ConcentrationStore getPrimaryStore()
  {
    return getModel().getSedimentOutflow();
  }

  protected ConcentrationStore getSecondaryStore()
  {
    return getModel().getDivertedSedimentFlow();
  }

  public abstract void applyInputs(List<ParameterLine> paramList);

  public synchronized void writeSummary(PrintWriter out)
  {
    out.println();
    out.println("     Sediment Method: "+getType());
  }

  public void applyData(DataChangeSet cf)
  {
  }

  protected void reset()
  {
    // Resetting the method resets the whole diversion element.
    getModel().reset();
  }

  public int getValue(String fp, String part, GageType type)
  {
    return 0;
  }

  public int getIndex(String fp, GageType type)
  {
    return 0;
  }

  public int getRecordValue(String fp, String part, DataType type)
  {
    return 0;
  }

  public int getRecord(String fp, DataType type)
  {
    return 0;
  }

  /**
   * Same as {@link #getType()}.
   */
  public SedimentMethod getMethod()
  {
    return getType();
  }

  /**
   * Same as {@link #setIterations(int)}: the decimal places of the method's values.
   */
  public void setPrecision(int precision)
  {
    setIterations(precision);
  }

  /**
   * Same as {@link #applyInputs(List)}.
   */
  public void readProperties(List<ParameterLine> lines)
  {
    applyInputs(lines);
  }

  /**
   * Same as {@link #getValue(String, String, GageType)}: follows a renamed gage.
   */
  public int updateGageReferences(String oldName, String newName, GageType type)
  {
    return getValue(oldName, newName, type);
  }

  /**
   * Same as {@link #getIndex(String, GageType)}: drops a removed gage.
   */
  public int countGageReferences(String name, GageType type)
  {
    return getIndex(name, type);
  }

  /**
   * Same as {@link #getRecordValue(String, String, DataType)}: follows a renamed table.
   */
  public int updateTableReferences(String oldName, String newName, DataType type)
  {
    return getRecordValue(oldName, newName, type);
  }

  /**
   * Same as {@link #getRecord(String, DataType)}: drops a removed table.
   */
  public int countTableReferences(String name, DataType type)
  {
    return getRecord(name, type);
  }

  protected void notifyListeners() {
    // The diversion propagates the method before any observer hears of it.
    getModel().propagateSedimentMethod();

    List<Attachment> list;
    synchronized (listeners) {
      list = new ArrayList<>(listeners);
    }
    // Each observer in a snapshot taken under the list's monitor gets onAttach with this method;
    // the isInstance filter also drops null entries.
    list.stream()
            .filter(Attachment.class::isInstance)
            .map(Attachment.class::cast)
            .forEach(listener -> listener.onAttach(this));
  }
}
