package hms.gui.chooser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import hec.heclib.dss.HecDssCatalog;
import hms.Icons;
import hms.gui.widgets.ValueField;
import hms.model.data.grid2.EntryType;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * The button beside the variable field of a grid: it lists the variables of the grid's file,
 * the record pathnames of a record file or the gridded variables of a NetCDF file, and puts
 * the one chosen into the field.
 */
public class VariableChooser extends JButton {

   /** Logs files that can't be read. */
   private static final Logger LOGGER = Logger.getLogger(VariableChooser.class.getName());

   /** The field the chosen variable goes into. */
   private final ValueField field;

   /** How the grid's values are entered, which settles how its file is read. */
   private EntryType entryType = EntryType.UNSPECIFIED;

   /**
    * Create a button.
    *
    * @param field the field the chosen variable goes into
    */
   public VariableChooser(ValueField field) {
      super(Icons.get("DIALOG_OpenFile"));
      this.field = field;
   }

   /**
    * Set how the grid's values are entered.
    *
    * @param entryType the way of entry
    */
   public void setEntryType(EntryType entryType) {
      this.entryType = entryType == null ? EntryType.UNSPECIFIED : entryType;
   }

   /**
    * List the variables of a file and put the one chosen into the field. A file without
    * variables, or one that can't be read, offers nothing to choose.
    *
    * @param path the path of the file
    */
   public void chooseVariable(String path) {
      if (path == null || path.isBlank()) {
         return;
      }
      List<String> variables = listVariables(path.trim());
      if (variables.isEmpty()) {
         return;
      }
      JList<String> list = new JList<>(variables.toArray(String[]::new));
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      list.setSelectedValue(field.getText(), true);
      if (list.getSelectedIndex() < 0) {
         list.setSelectedIndex(0);
      }
      int answer = JOptionPane.showConfirmDialog(getTopLevelAncestor(), new JScrollPane(list),
            getToolTipText(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
      if (answer == JOptionPane.OK_OPTION && list.getSelectedValue() != null) {
         field.setText(list.getSelectedValue());
      }
   }

   /**
    * The variables of a file by its way of entry.
    *
    * @param path the path of the file
    * @return the variables, empty for a file without them
    */
   private List<String> listVariables(String path) {
      if (entryType.isDss()) {
         HecDssCatalog catalog = new HecDssCatalog(path);
         try {
            return List.of(catalog.getCatalog(true, null));
         } finally {
            catalog.closeDSSFile();
         }
      }
      if (entryType == EntryType.NETCDF) {
         List<String> names = new ArrayList<>();
         try (NetcdfFile file = NetcdfFile.open(path)) {
            for (Variable variable : file.getVariables()) {
               // A gridded variable has at least two dimensions; coordinates have one.
               if (variable.getRank() >= 2) {
                  names.add(variable.getFullName());
               }
            }
         } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
         }
         return names;
      }
      return List.of();
   }
}
