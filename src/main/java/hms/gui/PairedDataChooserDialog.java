package hms.gui;

import java.awt.Frame;
import java.util.Map;

import hms.gui.widgets.SelectableComboBox;
import hms.model.data.grid.DataType;

/**
 * The chooser of the paired data tables of one type, such as the stage-flow tables a reservoir
 * can use: it lists the tables with their descriptions and selects the chosen one in the
 * editor's combo box.
 */
public class PairedDataChooserDialog extends MChooserDialog {

   /** The type of the tables listed. */
   private final DataType dataType;

   /**
    * Create the chooser.
    *
    * @param parent the window the chooser is centered on
    * @param type the kind of chooser, {@link MChooserDialog#PD_TYPE}
    * @param field the combo box the choice goes into
    * @param tables the names of the tables with their descriptions
    * @param dataType the type of the tables listed
    */
   public PairedDataChooserDialog(Frame parent, int type, SelectableComboBox<String> field,
         Map<String, String> tables, DataType dataType) {
      super(parent, type, field, tables);
      this.dataType = dataType;
   }

   /**
    * The type of the tables listed.
    *
    * @return the type
    */
   public DataType getDataType() {
      return dataType;
   }

   /**
    * Show the chooser; the same as {@link #showDialog()}.
    */
   public void open() {
      showDialog();
   }
}
