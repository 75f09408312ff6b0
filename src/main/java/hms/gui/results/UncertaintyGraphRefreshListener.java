package hms.gui.results;

import hms.model.ProgramSettingsListener;
import hms.model.ProgramSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Rebuilds an uncertainty graph when the current index changes.
 */
class UncertaintyGraphRefreshListener extends ProgramSettingsListener {
  private UncertaintyGraphPanel graphPanel;


  /**
   * @param settings
   */
  public UncertaintyGraphRefreshListener(final UncertaintyGraphPanel graphPanel, final ProgramSettings settings, UncertaintyGraphPanel egPanel) {
    super(settings);
    this.graphPanel = egPanel;
  }


  /**
   * Public method to detach this listener so it can be garbage
   * collected without being an observer.
   */
  @Override
  public void detach() {
    super.detach();
    graphPanel = null;
  }


  @Override
  public void onIndexChanged(int currentIndex) {
    try {
      // Any index change rebuilds the whole graph, queued on the event thread. After detach() the
      // NullPointerException is logged.
      graphPanel.refreshLegend();
    } catch (NullPointerException e) {
      Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage); 
    }
  }

}
