package hms.gui.element;

import hms.model.data.DataStore;

/**
 * Holds the data store whose gages and grids a report panel's columns name. The store tells no
 * one of its changes, so the binding keeps it only for the panel's lifetime and lets it go on
 * detach.
 */
class DataBinding {

  /** The panel, or null once detached. */
  private ReportPanel panel;

  /** The store, or null once detached. */
  private DataStore store;

  /**
   * @param owner the panel that owns the binding
   * @param panel the panel that lists the data
   * @param store the data store
   */
  DataBinding(ReportPanel owner, ReportPanel panel, DataStore store) {
    this.panel = panel;
    this.store = store;
  }

  /**
   * Lets the panel and the store go.
   */
  void detach() {
    panel = null;
    store = null;
  }
}
