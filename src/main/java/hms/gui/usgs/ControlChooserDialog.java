package hms.gui.usgs;

import hms.Icons;
import hms.Messages;
import hms.gui.table.BasinTable;
import hms.gui.table.LockableTableModel;
import hms.gui.table.ValueCellRenderer;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.project.ControlInfo;
import hms.model.project.ControlOrder;
import hms.model.project.TimingControl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This dialog is used to pick a simulation control set from
 * a list of known control sets.
 */
class ControlChooserDialog extends JDialog
{
  private final UsgsGageDataQueryFrame owner;
  private BasinTable controlTable;

  /**
   * Create the dialog over the data import frame
   *
   * @param parent the import frame
   */
  ControlChooserDialog(UsgsGageDataQueryFrame parent)
  {
    super(parent);
    this.owner = parent;

    // buildUi ends with setModal(true) and setVisible(true), so this constructor blocks until the
    // dialog is disposed.
    buildUi();
  }

  /**
   * Build the dialog's UI
   */
  private void buildUi()
  {
    final JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
    mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    // top area explaining what to do
    final String infoText1 = Messages.getString("UsgsGageDataQuery_ControlInfo");
    JTextArea ta1 = new JTextArea(infoText1);
    ta1.setEditable(false);
    // The text area takes the dialog's font and background and a label's foreground, so it reads
    // as a label.
    ta1.setFont(getFont());
    ta1.setForeground(new JLabel().getForeground());
    ta1.setBackground(getBackground());
    ta1.setLineWrap(true);
    ta1.setWrapStyleWord(true);

    // center table listing all known control sets
    final String[] columnNames = new String[]{
        Messages.getString("UsgsGageDataQuery_ControlName"),
        Messages.getString("UsgsGageDataQuery_ControlDesc")
    };

    // get controls, sort by name
    final List<ControlInfo> controlList = DataStore.getInstance().controlList();
    // List.sort reorders the returned list in place.
    controlList.sort(new ControlOrder());

    // copy control info into table object
    final int rows = controlList.size();
    // Two columns per row: name at index 0, description at index 1.
    final Object[][] tableData = new Object[rows][2];
    for (int row = 0; row < rows; row++)
    {
      final ControlInfo ci = controlList.get(row);
      tableData[row][0] = ci.getName();
      tableData[row][1] = ci.getDescription();
    }

    // no control gets to change anything
    final LockableTableModel etm =
        new LockableTableModel(tableData, columnNames);
    // Both columns are read-only, so the table only serves to pick a row.
    etm.setColumnEditable(false, 0);
    etm.setColumnEditable(false, 1);
    controlTable = new BasinTable(etm);

    // name column attributes
    final TableColumnModel tcm = controlTable.getColumnModel();
    final TableColumn col0 = tcm.getColumn(0);
    final ValueCellRenderer vcr0 = new ValueCellRenderer();
    vcr0.setHorizontalAlignment(SwingConstants.LEADING);
    col0.setCellRenderer(vcr0);
    // Name column is 50 to 250 pixels wide and starts at 110; the description column is 50 to 800
    // and starts at 275.
    col0.setMinWidth(50);
    col0.setPreferredWidth(110);
    col0.setMaxWidth(250);

    // description column attributes
    final TableColumn col1 = tcm.getColumn(1);
    final ValueCellRenderer vcr1 = new ValueCellRenderer();
    vcr1.setHorizontalAlignment(SwingConstants.LEADING);
    col1.setCellRenderer(vcr1);
    col1.setMinWidth(50);
    col1.setPreferredWidth(275);
    col1.setMaxWidth(800);

    // miscellaneous table attributes
    controlTable.setAutoResizeMode(BasinTable.AUTO_RESIZE_LAST_COLUMN);
    controlTable.setFont(getFont());
    controlTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // only one control can be selected
    controlTable.setCellSelectionEnabled(false);
    controlTable.setRowSelectionAllowed(true);
    // The first row is preselected when any controls exist. With none, nothing is selected.
    if (controlTable.getRowCount() > 0)
    {
      controlTable.addRowSelectionInterval(0, 0);
    }
    controlTable.setReadOnly(true);

    // scroll will contain the table
    final JScrollPane scrollPane =
        new JScrollPane(controlTable);
    // The horizontal scroll bar is always shown.
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

    // main panel will contain the scroll
    final JPanel kitchyPanel = new JPanel();
    kitchyPanel.setBorder(new EmptyBorder(5, 2, 5, 2));
    kitchyPanel.setLayout(new BorderLayout());
    kitchyPanel.add(scrollPane, BorderLayout.CENTER);

    controlTable.addMouseListener(new ControlRowMouseListener(this));

    // bottom area explaining next steps
    final String infoText2 = Messages.getString("UsgsGageDataQuery_ControlContinue");
    JTextArea ta2 = new JTextArea(infoText2);
    ta2.setEditable(false);
    ta2.setFont(getFont());
    ta2.setForeground(new JLabel().getForeground());
    ta2.setBackground(getBackground());
    ta2.setLineWrap(true);
    ta2.setWrapStyleWord(true);

    // combine all panels into full dialog
    mainPanel.add(ta1, BorderLayout.NORTH);
    mainPanel.add(kitchyPanel, BorderLayout.CENTER);
    mainPanel.add(ta2, BorderLayout.SOUTH);

    // Built after the preselection above, because the OK button reads the selection when it is
    // created.
    final JPanel buttonPanel = createButtonPanel(controlTable);

    this.add(mainPanel, BorderLayout.CENTER);
    this.add(buttonPanel, BorderLayout.SOUTH);

    this.setTitle(Messages.getString("UsgsGageDataQuery_ControlTitle"));

    Image icon = Icons.getIcon("DIALOG_ControlChooser").getImage();
    setIconImage(icon);
    setSize(500, 350);
    setLocationRelativeTo(getParent());
    // Modal must be set before setVisible, which then blocks until the dialog closes.
    setModal(true);
    setVisible(true);
  }

  /**
   * Create the button panel at the bottom of the dialog
   *
   * @param table the control table
   * @return the panel
   */
  private JPanel createButtonPanel(BasinTable table)
  {
    JButton btnApply = new JButton(Messages.getString("UsgsGageDataQuery_OK"));
    // Enabled state is read once here; no listener updates it afterwards.
    btnApply.setEnabled(table.getSelectedRows().length > 0);
    btnApply.addActionListener(
        (e) ->
        {
          // The timing data reaches the owner before the dialog closes.
          applySelection();
          dispose();
        });

    JButton btnCancel = new JButton(Messages.getString("UsgsGageDataQuery_Cancel"));
    btnCancel.addActionListener((e) -> dispose());

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
    buttonPanel.add(btnApply);
    buttonPanel.add(btnCancel);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

    return buttonPanel;
  }

  /**
   * Get the selected row and load the control timing data
   */
  final void applySelection()
  {
    // Single selection mode gives at most one row; this view row index is converted to a model
    // index before the lookup.
    final int index = controlTable.getSelectedRow();
    if (index < 0)
    {
      return;
    }
    // The name in column 0 is the key used to look up the control in DataStore.
    final String controlName =
        String.valueOf(controlTable.getModel().getValueAt(controlTable.convertRowIndexToModel(index), 0));
    final ControlInfo controlInfo = DataStore.getInstance().getControlInfo(controlName);
    final String controlFile = controlInfo.getFileName();
    // The control's file name is resolved against the project directory.
    final TimingControl control =
        TimingControl.load(Paths.get(DataPaths.getProjectDirectory(), controlFile).toString());

    final LocalDateTime start = control.getStartDateTime();
    final LocalDateTime end = control.getEndDateTime();

    owner.setDateTimes(start, end);
  }
}
