package hms.gui.element;

import hms.model.basin.BasinModel;
import hms.model.project.ElementType;

/**
 * Keeps a report panel in step with the reaches of its basin model: their parameters, names and
 * selection.
 */
class ReachBinding extends ElementGroupBinding {

  /**
   * @param owner the panel that owns the binding
   * @param panel the panel that is updated
   * @param model the basin model whose reaches are followed
   */
  ReachBinding(ReportPanel owner, ReportPanel panel, BasinModel model) {
    super(owner, panel, model, ElementType.REACH);
  }
}
