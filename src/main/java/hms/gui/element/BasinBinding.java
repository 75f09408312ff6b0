package hms.gui.element;

import hms.model.basin.BasinProxy;
import hms.model.basin.BasinEventListener;
import hms.model.basin.BasinModel;

import javax.swing.SwingUtilities;

/**
 * Closes a report panel without saving when the basin model it shows is unloaded, so the panel
 * never edits a model that is gone.
 */
class BasinBinding extends BasinEventListener {

  /** The panel closed with the model, or null once detached. */
  private ReportPanel panel;

  /**
   * @param owner the panel that owns the binding
   * @param panel the panel to close
   * @param basin the basin whose model the panel shows
   */
  BasinBinding(ReportPanel owner, ReportPanel panel, BasinProxy basin) {
    super(basin);
    this.panel = panel;
  }

  @Override
  public void basinUnloading() {
    closePanel();
  }

  @Override
  public void basinReleased() {
    closePanel();
  }

  @Override
  public void basinLoaded(BasinModel model) {
    // A reloaded model holds new elements, so the rows are read again.
    ReportPanel target = panel;
    if (target != null) {
      SwingUtilities.invokeLater(new TableUpdateTask(target, target));
    }
  }

  private void closePanel() {
    ReportPanel target = panel;
    if (target != null) {
      SwingUtilities.invokeLater(() -> {
        if (!target.disposed) {
          target.closeWithoutSaving();
        }
      });
    }
  }

  @Override
  public void detach() {
    super.detach();
    panel = null;
  }
}
