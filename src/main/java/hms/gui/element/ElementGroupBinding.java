package hms.gui.element;

import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.project.ElementType;

import javax.swing.SwingUtilities;

/**
 * Keeps a report panel in step with the elements of one kind in its basin model: their
 * parameters, names and selection. SubbasinBinding and ReachBinding name the kinds.
 */
class ElementGroupBinding extends BasinModelAdapter {

  /** The kind of element that is followed. */
  private final ElementType kind;

  /** The panel that is updated, or null once detached. */
  private ReportPanel panel;

  /**
   * @param owner the panel that owns the binding
   * @param panel the panel that is updated
   * @param model the basin model whose elements are followed
   * @param kind the kind of element that is followed
   */
  ElementGroupBinding(ReportPanel owner, ReportPanel panel, BasinModel model, ElementType kind) {
    super(model);
    this.panel = panel;
    this.kind = kind;
  }

  @Override
  public void elementsChanged() {
    updateLater();
  }

  @Override
  public void parametersChanged(BasinElement element) {
    if (isOwnKind(element)) {
      updateLater();
    }
  }

  @Override
  public void elementRenamed(BasinElement element) {
    if (isOwnKind(element)) {
      updateLater();
    }
  }

  @Override
  public void onChangedSelection(BasinElement element) {
    ReportPanel target = panel;
    if (target == null || !isOwnKind(element)) {
      return;
    }
    if (element.isSelected()) {
      target.onElementSelected(element);
    } else {
      target.onElementDeselected(element);
    }
  }

  private boolean isOwnKind(BasinElement element) {
    return element != null && kind.equals(element.getElementGroup());
  }

  private void updateLater() {
    ReportPanel target = panel;
    if (target != null) {
      SwingUtilities.invokeLater(new TableUpdateTask(target, target));
    }
  }

  @Override
  public void detach() {
    super.detach();
    panel = null;
  }
}
