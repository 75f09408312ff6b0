package hms.model.data;

import hms.model.data.gage.GageManager;
import hms.model.data.gage.GageObserver;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles gage events for a <code>PrecipGageGroup</code>.
 */
class PrecipGageGroupListener extends GageObserver {
  private PrecipGageGroup owner;
    
  /**
   * Creates a listener for the given group on the given gage manager.
   */
  public PrecipGageGroupListener(PrecipGageGroup owner, PrecipGageGroup mg, GageManager manager) {
    super(manager);
    // The group acted on is the one passed as mg.
    this.owner = mg;
  }
  
  @Override
  public void detach() {
    // owner is cleared after detaching; the manager tells only the observers still attached.
    super.detach();
    owner = null;
  }
  
  /**
   * Called when a gage is removed, if <code>r</code> is a precip gage,
   * then the series of that name is removed from the group.
   * @param r the series record being removed
   */
  @Override
  public void onGageRemoved(SeriesRecord r) {
    try {
      // Only PRECIP_GAGE records act on the group and all other types are ignored. A null record
      // or owner is caught and logged.
      if (r.getVariableType().equals(GageType.PRECIP_GAGE))
        owner.removeSeriesByName(r.getName());
    }
        catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

  /**
   * Called when a gage is renamed, if <code>r</code> is a precip gage,
   * then the matching series of the group is renamed.
   * @param oldName the old name of the series
   * @param r the new series record setting
   */
  @Override
  public void onGageRenamed(String oldName, SeriesRecord r) {
    try {
      if (r.getVariableType().equals(GageType.PRECIP_GAGE))
        owner.renameSeries(oldName, r.getName());
    }
        catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }
}
