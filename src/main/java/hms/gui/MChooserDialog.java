package hms.gui;

import hms.Messages;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.table.BasinTable;
import hms.gui.table.LockableTableModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * Requests from the user the name of a basin, gage, etc.
 */
public class MChooserDialog extends JDialog {

  /**
   * Not final, because MChooserInit resets it to BASIN_TYPE when it falls outside 0 to
   * TERRAIN_TYPE.
   */
  protected int type;

  /// Source from which the current selection is read and to which the chosen value is written.
  final ChooserSource source;

  /**
   * Set by buildTablePanel. It stays null until MChooserInit builds the table, so selectRow cannot
   * run before that.
   */
  protected BasinTable table;

  /**
   * Keys are item names shown in column 0 and values are descriptions in column 1. Rows follow the
   * map's iteration order, which MChooserInit repeats when it looks for the current selection.
   */
  protected Map<String, String> items;

  /**
   * The type codes run from 0 to 8 without gaps. MChooserInit treats TERRAIN_TYPE as the highest
   * valid code, so any new type must keep that range.
   */
  public static int BASIN_TYPE = 0;

  public static int MET_TYPE = 1;

  public static int CONTROL_TYPE = 2;

  public static int RUN_TYPE = 3;

  public static int GAGE_TYPE = 4;

  public static int PD_TYPE = 5;

  /** The type a chooser of paired data tables opens with: the paired data type. */
  public static int DEFAULT_MODE = PD_TYPE;

  public static int GRID_TYPE = 6;

  public static int ELEMENT_TYPE = 7;

  public static int TERRAIN_TYPE = 8;

  private MChooserDialog(Frame parent, int type, ChooserSource source, Map<String, String> items) {
    // Created non-modal; MChooserInit makes it modal just before showing it.
    super(parent, false);
    this.type = type;
    this.source = source;
    this.items = items;
  }

  private MChooserDialog(Dialog parent, int type, ChooserSource source, Map<String, String> items) {
    super(parent, false);
    this.type = type;
    this.source = source;
    this.items = items;
  }

  /// Combo-box variant: load previous selection from the combo, commit to the combo on choice.
  ///
  /// @param parent  the parent used to calculate the dialog position relative to the center.
  /// @param type    the type of entities that can be selected.
  /// @param field   the combo field to load a previous selection from and commit to.
  /// @param prompts the list of name/description pairs of items.
  ///
  public MChooserDialog(Frame parent, int type, SelectableComboBox<String> field,
          Map<String, String> prompts) {
    this(parent, type, new FieldValueSource(field), prompts);
  }

  /// Text-field variant: load previous selection from the text field, commit to the text field
  /// on choice.
  ///
  /// @param parent  the parent used to calculate the dialog position relative to the center.
  /// @param type    the type of entities that can be selected.
  /// @param field   the text field to load a previous selection from and commit to.
  /// @param prompts the list of name/description pairs of items.
  ///
  public MChooserDialog(Dialog parent, int type, JTextField field, Map<String, String> prompts) {
    this(parent, type, new TextFieldSource(field), prompts);
  }

  /**
   * Building and showing are queued on the event thread, so this returns at once even though the
   * dialog is modal.
   */
  public void showDialog() {
    SwingUtilities.invokeLater(new MChooserInit(this, this));
  }

  protected JPanel buildTablePanel(MChooserDialog dialog) {
    JScrollPane scroll = buildTableScroll(dialog);
    // Relies on the scroll pane's first child being its viewport, and the viewport's first child
    // being the table built in buildTableScroll.
    JViewport port = (JViewport) scroll.getComponent(0);
    table = (BasinTable) port.getComponent(0);
    JPanel p = new JPanel();
    p.setLayout(new BorderLayout());
    p.add(scroll, BorderLayout.CENTER);
    p.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    return p;
  }

  protected JButton buildSelectButton() {
    JButton select = new JButton(Messages.getString("MChooser_Select"));
    select.setAlignmentX(1.0F);
    select.setAlignmentY(0.5F);
    select.setToolTipText(Messages.getString("MChooser_Select_TT"));
    select.addActionListener(new SelectChoiceAction(this));
    return select;
  }

  protected JButton buildCancelButton() {
    JButton cancel = new JButton(Messages.getString("MChooser_Cancel"));
    cancel.setAlignmentX(0.0F);
    cancel.setAlignmentY(0.5F);
    cancel.setToolTipText(Messages.getString("MChooser_Cancel_TT"));
    cancel.addActionListener(new CancelChoiceAction(this));
    return cancel;
  }

  protected JPanel buildButtonPanel() {
    JPanel buttons = new JPanel();
    buttons.setLayout(new FlowLayout(FlowLayout.TRAILING));
    // The negative top inset pulls the buttons 4 pixels closer to the table panel.
    buttons.setBorder(BorderFactory.createEmptyBorder(-4, 0, 8, 7));
    buttons.add(buildSelectButton());
    buttons.add(buildCancelButton());
    return buttons;
  }

  protected JScrollPane buildTableScroll(MChooserDialog dialog) {
    String title = null;
    String description = null;
    String[] headers = new String[2];
    if (type == BASIN_TYPE) {
      description = Messages.getString("MChooser_Basin");
    } else if (type == MET_TYPE) {
      description = Messages.getString("MChooser_Met");
    } else if (type == CONTROL_TYPE) {
      description = Messages.getString("MChooser_Control");
    } else if (type == RUN_TYPE) {
      description = Messages.getString("MChooser_Run");
    } else if (type == GAGE_TYPE) {
      description = Messages.getString("MChooser_Gage");
    } else if (type == PD_TYPE) {
      description = Messages.getString("MChooser_PD");
    } else if (type == GRID_TYPE) {
      description = Messages.getString("MChooser_Grid");
    } else if (type == ELEMENT_TYPE) {
      description = Messages.getString("MChooser_Element");
    } else if (type == TERRAIN_TYPE) {
      description = Messages.getString("MChooser_Terrain");
    }
    headers[0] = description;
    headers[1] = Messages.getString("MChooser_Desc");
    // One row per map entry; for example, three entries give a 3x2 array.
    String[][] data = new String[items.size()][2];
    int row = 0;
    for (Map.Entry<String, String> entry : items.entrySet()) {
      data[row][0] = entry.getKey();
      data[row][1] = entry.getValue();
      row++;
    }
    LockableTableModel model = new LockableTableModel(data, headers);
    // Both columns are read-only, so selecting a row is the only interaction.
    model.setColumnEditable(false, 0);
    model.setColumnEditable(false, 1);
    BasinTable table = new BasinTable(model);
    TableColumn column = table.getColumnModel().getColumn(0);
    // The name column runs 50 to 250 wide (preferred 125) and the description 100 to 800
    // (preferred 275). With AUTO_RESIZE_OFF they keep these widths and scroll horizontally.
    column.setMinWidth(50);
    column.setMaxWidth(250);
    column.setPreferredWidth(125);
    column = table.getColumnModel().getColumn(1);
    column.setMinWidth(100);
    column.setMaxWidth(800);
    column.setPreferredWidth(275);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setFont(getFont());
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setCellSelectionEnabled(false);
    table.setRowSelectionAllowed(true);
    // MChooserInit skips building when the map is empty, so row 0 always exists here. It later
    // moves the selection to the current value.
    table.addRowSelectionInterval(0, 0);
    table.setSortingEnabled(true);
    JScrollPane pane = new JScrollPane(table);
    pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    return pane;
  }

  public void close() {
    setVisible(false);
    dispose();
  }

  protected void selectRow() {
    int row = table.getSelectedRow();
    String item = (String) table.getModel().getValueAt(row, 0);
    // Writing the choice is deferred to the event queue. The dialog closes in that task, after the
    // source has committed.
    SwingUtilities.invokeLater(new ChooserSelectTask(this, item));
  }

  protected void cancelSelection() {
    close();
  }

  @Override
  public Font getFont() {
    // Returns a fresh default label font on each call, so the table follows the look and feel's
    // label font.
    return new JLabel().getFont();
  }
}
