package hms.gui.element;

/**
 * Reloads a report panel's table on the event thread, keeping the values the user has typed.
 */
class TableUpdateTask implements Runnable {

  private final ReportPanel panel;

  /**
   * @param owner the panel that scheduled the update
   * @param panel the panel whose table is reloaded
   */
  TableUpdateTask(ReportPanel owner, ReportPanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    if (!panel.disposed) {
      panel.refreshTable(true);
    }
  }
}
