/*
 * Forwards forecast alternative additions and removals to the results manager. An added
 * alternative gets a dispatcher. For a removed one, the manager drops the listener by name and
 * deletes its forecast results files. detach clears manager, so later callbacks throw
 * NullPointerException on it; the add handler catches and logs that, and the remove handler
 * catches it silently.
 */
package hms.results;

import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.ForecastManager;
import hms.model.forecast.ForecastModelListener;
import hms.model.project.ComputeType;

import java.util.logging.Level;
import java.util.logging.Logger;

class ForecastListener extends ForecastModelListener {

  private ForecastResultsManager manager;

  public ForecastListener(ForecastResultsManager myStore, ForecastManager forecastManager, ForecastResultsManager manager) {
    super(forecastManager);
    this.manager = manager;
  }

  @Override
  public void detach() {
    super.detach();
    this.manager = null;
  }

  @Override
  public void onReachAdded(ForecastAlternative alt) {
    try {
      this.manager.addProjectListener(alt);
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
    }

  }

  @Override
  public void onReachRemoved(ForecastAlternative alt) {
    try {
      // The listener goes first, so no queued event of the removed alternative is registered anew
      // while its files are being deleted.
      this.manager.removeProjectListener(ComputeType.FORECAST, alt.getName());
      this.manager.removeResults(ComputeType.FORECAST, alt.getModelDirectory());
    } catch (NullPointerException ex) {

    }

  }
}
