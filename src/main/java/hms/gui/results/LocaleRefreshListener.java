/*
 * Settings listener bound to one CurveGraphPanel. On a locale change it queues, on the Swing event
 * thread, a reload of the legend title followed by revalidating and repainting the graph.
 */
package hms.gui.results;

import java.util.Locale;

import hms.model.ProgramSettingsListener;
import hms.model.ProgramSettings;

import javax.swing.SwingUtilities;

class LocaleRefreshListener extends ProgramSettingsListener {

  final CurveGraphPanel owner;

  LocaleRefreshListener(CurveGraphPanel owner, ProgramSettings programSettings) {
    super(programSettings);
    this.owner = owner;
  }

  @Override
  public void onLocaleChanged(Locale locale) {
    SwingUtilities.invokeLater(() -> {
      owner.updateLegend();
      owner.graphPanel.revalidate();
      owner.graphPanel.paintGfx();
    });

  }
}
