/*
 * Graph panel that plots a list of curves set from outside and keeps its legend title in the
 * current locale. createPlot builds a one-viewport layout holding every curve. updateDisplay
 * clears each viewport and re-adds every curve to the viewport its name maps to, giving
 * precipitation curves their own scale. Dropped data is ignored, and the settings listener created
 * with the panel is detached on dispose.
 */
package hms.gui.results;

import hec.geometry.Scale;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.Viewport;
import hec.gfx2d.ViewportLayout;

import hms.Messages;
import hms.gui.ResultsWindow;
import hms.model.ProgramSettingsListener;
import hms.model.data.DataStore;

import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.List;

public class CurveGraphPanel extends DroppableGraphPanel {
  /**
   * Replaced wholesale by setCurves; createPlot and updateDisplay both read whatever list is held
   * when they run.
   */
  transient List<G2dObject> curves = new ArrayList<>();
  private ProgramSettingsListener localeWatcher = new LocaleRefreshListener(this, DataStore.preferences());

  public CurveGraphPanel(ResultsWindow observer) {
    super(observer);
  }

  public void setCurves(List<G2dObject> curves) {
    this.curves = curves;
  }

  @Override
  public void dispose() {
    setVisible(false);
    if (localeWatcher != null)
      localeWatcher.detach();
      // This runs even when the watcher is null, so a second dispose does nothing.
      localeWatcher = null;
  }

  private void createPlot() {
    PlotLayout plotLayout = new hec.gfx2d.PlotLayout();
    plotLayout.setHasToolbar(false);
    ViewportLayout vpLayout = plotLayout.addViewport();
    // All curves go into the single viewport under the same axis key, whatever they hold.
    curves.forEach((curve)-> {vpLayout.addCurve("Y1", curve);});
    graphPanel.buildComponents(plotLayout);
    updateLegend();
    graphPanel.setLabelFontSizes(12, 8, 12, 16);
    graphPanel.setTicFontSizes(12, 8, 12, 16);
    graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);
  }

  final void updateLegend() {
    this.setLegendTitle(Messages.get("Graph_Legend"));
  }

  @Override
  public void drop(DropTargetDropEvent dropTargetDropEvent) {
    //NOOP
  }

  @Override
  public void initComponents() {
    createPlot();
  }

  @Override
  public void updateDisplay() {
    SeriesLookup lookup = getGraphContext();
    Viewport[] vps = this.graphPanel.getViewports();
    for (int i = 0; i < vps.length; ++i) {
      // Clearing first means curves removed from the list disappear and the remaining ones are not
      // added twice.
      vps[i].clearPlot(false);
    }
    curves.forEach((curve)-> {
      // Curves whose name the graph context maps to no viewport are skipped.
      Viewport vp = getViewport(lookup.lookup(curve.getName()));
      if (vp != null) {
        Scale scale = null;
        // The match ignores case: a curve named "Basin Precip" becomes "basin precip", contains
        // "precip", and is drawn against a scale created for its viewport.
        if (curve.getName().toLowerCase().contains("precip")) {
          scale = createScale(vp);
        }

        G2dLineProperties props = CurveFactory.createLineProperties(curve.getName(), getGraphContext(), null);
        if(scale != null) //Precip
          vp.addG2dObject(curve, props, scale);
        else {
          vp.addG2dObject(curve, props);
        }
      }
  });
  }
}
