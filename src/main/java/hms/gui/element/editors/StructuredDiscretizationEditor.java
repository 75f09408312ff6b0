package hms.gui.element.editors;

import hms.gui.k.editors.DiscretizationEditor;
import hms.model.basin.Subbasin;

/**
 * The row of a subbasin with a structured discretization in the table of discretizations: the
 * file it may be read from. The discretization is built again only when another file is chosen,
 * so applying the table leaves an unchanged structured discretization as it is.
 */
public class StructuredDiscretizationEditor extends DiscretizationEditor {

  /**
   * @param subbasin the subbasin
   */
  public StructuredDiscretizationEditor(Subbasin subbasin) {
    super(subbasin);
  }

  @Override
  public void compute() {
    if (isPathToFileChanged()) {
      super.compute();
    }
  }
}
