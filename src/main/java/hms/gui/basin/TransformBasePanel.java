package hms.gui.basin;

import hms.Messages;
import hms.gui.basin.editor.BasePanel;
import hms.gui.widgets.FormLabel;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Base of the tabs that edit a subbasin's transform. The element editor finds these tabs by this
 * class when the transform method changes, and places them after the loss tabs.
 */
public abstract class TransformBasePanel extends BasePanel {

   /** The subbasin whose transform is edited. */
   protected Subbasin subbasin;

   /** The basin model; it tells whether edits may be saved. */
   protected BasinModel saveState;

   /**
    * The three cells of the basin name row, for panels that lay out their own grid: the caption,
    * the name and an empty cell.
    */
   protected JPanel firstPanel;
   protected JPanel secondPanel;
   protected JPanel thirdPanel;

   /**
    * @param subbasin the subbasin whose transform is edited
    * @param model    the basin model that holds it
    */
   protected TransformBasePanel(Subbasin subbasin, BasinModel model) {
      super(subbasin, model);
      this.subbasin = subbasin;
      this.saveState = model;
   }

   /**
    * Builds the header and the cells of the basin name row.
    */
   public void initComponents() {
      initPanel();
      FormLabel caption = new FormLabel(Messages.getString("Element_BasinName_L"));
      caption.setToolTipText(Messages.getString("Element_BasinName_TT"));
      caption.setBold(true);
      FormLabel name = new FormLabel(saveState.name());
      name.setBold(true);
      firstPanel = new JPanel(new BorderLayout());
      firstPanel.add(caption, BorderLayout.WEST);
      secondPanel = new JPanel(new BorderLayout());
      secondPanel.add(name, BorderLayout.WEST);
      thirdPanel = new JPanel();
   }

   @Override
   public void dispose() {
      super.dispose();
      subbasin = null;
      saveState = null;
   }
}
