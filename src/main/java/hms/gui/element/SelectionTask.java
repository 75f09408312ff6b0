package hms.gui.element;

/**
 * Moves a report panel's row selection after an element selection changed in the basin. It runs
 * on the event thread after the table has handled the same change.
 */
class SelectionTask implements Runnable {

  private final ReportPanel panel;
  private final boolean useChanged;
  private final String selectedName;
  private final String previousName;

  /**
   * @param panel the panel whose rows are selected
   * @param useChanged true when the selection moved from the previous element to the selected one
   * @param selectedName the element now selected, or null when none is
   * @param previousName the element selected before, or null
   */
  SelectionTask(ReportPanel panel, boolean useChanged, String selectedName, String previousName) {
    this.panel = panel;
    this.useChanged = useChanged;
    this.selectedName = selectedName;
    this.previousName = previousName;
  }

  @Override
  public void run() {
    // The panel may have closed while the task waited.
    if (panel.disposed) {
      return;
    }
    if (useChanged && previousName != null) {
      panel.clearElement(previousName);
    }
    if (selectedName != null) {
      panel.selectElement(selectedName);
    }
  }
}
