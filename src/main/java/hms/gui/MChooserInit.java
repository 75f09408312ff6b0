/*
 * Fills in and shows a chooser dialog: sets a title from its type, builds the item table and
 * buttons through the dialog's builders, pre-selects the row matching the source's current
 * selection and opens it modally. With no items it returns after setting the title, leaving the
 * dialog empty and never shown.
 */
package hms.gui;

import hms.Messages;
import hms.model.data.DataPaths;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;

class MChooserInit implements Runnable {

  final MChooserDialog owner;

  final MChooserDialog dialog;

  MChooserInit(MChooserDialog dialog, MChooserDialog owner) {
    this.dialog = dialog;
    this.owner = owner;
  }

  @Override
  public void run() {
    String title = null;
    // A type outside 0 to 8 falls back to BASIN_TYPE, so -1 or 9 both get the basin title and
    // table header.
    if ((dialog.type < 0) || (dialog.type > MChooserDialog.TERRAIN_TYPE)) {
      dialog.type = MChooserDialog.BASIN_TYPE;
    }

    if (dialog.type == MChooserDialog.BASIN_TYPE) {
      title = Messages.getString("MChooser_Basin_Title");
    } else if (dialog.type == MChooserDialog.MET_TYPE) {
      title = Messages.getString("MChooser_Met_Title");
    } else if (dialog.type == MChooserDialog.CONTROL_TYPE) {
      title = Messages.getString("MChooser_Control_Title");
    } else if (dialog.type == MChooserDialog.RUN_TYPE) {
      title = Messages.getString("MChooser_Run_Title");
    } else if (dialog.type == MChooserDialog.GAGE_TYPE) {
      title = Messages.getString("MChooser_Gage_Title");
    } else if (dialog.type == MChooserDialog.PD_TYPE) {
      title = Messages.getString("MChooser_PD_Title");
    } else if (dialog.type == MChooserDialog.GRID_TYPE) {
      title = Messages.getString("MChooser_Grid_Title");
    } else if (dialog.type == MChooserDialog.ELEMENT_TYPE) {
      title = Messages.getString("MChooser_Element_Title");
    } else if (dialog.type == MChooserDialog.TERRAIN_TYPE) {
      title = Messages.getString("MChooser_Terrain_Title");
    }
    dialog.setTitle(title);
    if ((dialog.items == null) || (dialog.items.size() < 1)) {
      return;
    }
    JPanel panel = dialog.buildTablePanel(owner);
    JPanel buttonPanel = dialog.buildButtonPanel();
    Container contentPane = dialog.getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(panel, BorderLayout.CENTER);
    contentPane.add(buttonPanel, BorderLayout.SOUTH);
    // Row 0 stays selected when nothing matches; the loop walks the map in the order used to fill
    // the table and, with no break, the last match wins, e.g. keys A, B, C with current B select
    // row 1.
    int matchRow = 0;
    String current = dialog.source.getSelection();
    int row = 0;
    for (Map.Entry<String, String> entry : dialog.items.entrySet()) {
      if (DataPaths.nameMatcher().equals(entry.getKey(), current)) {
        matchRow = row;
      }
      row++;
    }
    dialog.table.changeSelection(matchRow, 0, false, false);
    dialog.table.addMouseListener(new ChooserDoubleClick(this));
    // Component 0 is the Select button, since buildButtonPanel adds it first, so Enter chooses the
    // highlighted row.
    dialog.getRootPane().setDefaultButton((JButton) buttonPanel.getComponent(0));
    dialog.setSize(440, 340);
    dialog.setResizable(true);
    dialog.setModal(true);
    dialog.setLocationRelativeTo(dialog.getParent());
    dialog.setVisible(true);
  }
}
