package hms.gui.observed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * Extends the default list-cell renderer to show part B as a tooltip on each item,
 * reading from the owning cell-editor's tooltips map at render time so updates propagate.
 */
class TooltipListCellRenderer extends DefaultListCellRenderer {

  final ReachNameCellEditor owner;

  TooltipListCellRenderer(ReachNameCellEditor owner) {
    this.owner = owner;
  }

  @Override
  public Component getListCellRendererComponent(
      JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    // The lookup happens at render time, so setReaches changes show without a new renderer. The
    // tooltip is cleared for a null or empty part B because the same renderer component is reused
    // for every item.
    if (value instanceof String name && c instanceof JComponent jc) {
      String tt = this.owner.tooltips.get(name);
      if (tt != null && !tt.isEmpty()) {
        jc.setToolTipText(tt);
      } else {
        jc.setToolTipText(null);
      }
    }
    return c;
  }
}
