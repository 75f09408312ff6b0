/*
 * Builds the output control panel for one compute specification: two filter combos, a table of
 * OutputControlTableModel rows and Save/Close buttons. The constructor loads basin and result-type
 * data, lays out the components and then wires listeners, in that order. Filter changes narrow the
 * model's rows, the popup menu duplicates or deletes rows, and closing may prompt to apply
 * changes. Table columns are addressed by fixed index: 0 is the checkbox column, 1 and 2 are text,
 * and 3 holds an interval name.
 */
package hms.gui.results.output;

import hms.Messages;
import hms.gui.GuiUtils;
import hms.gui.table.HeaderCellRenderer;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxy;
import hms.model.data.DataStore;
import hms.model.data.SeriesDescriptor;
import hms.model.project.ComputeSpecification;
import hms.results.cache.TimeSeriesResultsManager;
import hms.util.ControlIntervals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * The Output Control panel for the basin model of a compute specification
 */
public class OutputControls extends JPanel implements WindowListener {

    /**
     * This label is the first entry of both filter combos, and selecting it means that filter is
     * off.
     */
    static final String noneLabel = Messages.getString("TS_Output_Controls_None_Selection");

    /**
     * ComboCellRenderer uses these two colours for non-editable and editable interval cells.
     */
    static final Color disabledColor = UIManager.getColor("ComboBox.disabledForeground");
    static final Color foregroundColor = UIManager.getColor("ComboBox.foreground");

    private JComboBox<String> elementFilter;
    private JComboBox<String> typeFilter;
    private final JButton saveButton = new JButton(Messages.getString("TS_Output_Controls_Save"));
    private final JButton closeButton = new JButton(Messages.getString("TS_Output_Controls_Close"));

    /**
     * Filled by loadData and read by createFilterPanel; each list starts with noneLabel.
     */
    List<String> elementNames = new ArrayList<>();
    /**
     * Entry i matches entry i + 1 of typeNames, which selectedType relies on.
     */
    transient List<SeriesDescriptor> resultTypes = new ArrayList<>();
    List<String> typeNames = new ArrayList<>();
    final JTable table = new JTable();

    OutputControlTableModel tableModel;
    final transient ComputeSpecification specification;

    private final JDialog dialog;


    /**
     * loadData must run before layoutComponents, which needs tableModel and the name lists;
     * addListeners must run last because the filter combos are created during layout.
     */
    public OutputControls(ComputeSpecification specification, JDialog dlg) {

        dialog = dlg;
        this.specification = specification;
        loadData();
        layoutComponents();
        addListeners();
    }

    void loadData() {
        // The basin model is acquired, and it is released in the finally block even if building
        // the table model fails.
        BasinProxy basinStore = DataStore.getInstance().getBasinProxy(specification.getBasinName());
        BasinModel basinGeometry = basinStore.acquire();

        try {
            tableModel = new OutputControlTableModel(basinGeometry, specification);
            elementNames = basinGeometry.getElementManager().getElementNames();
            // Adding the none label at index 0 shifts every element name up by one, matching the
            // combo's indexes.
            elementNames.add(0, noneLabel);

            List recordTypes = basinGeometry.getElementManager().getRecordTypes();

            // Result types depend on both the met model name and the record types of the basin's
            // elements.
            resultTypes = TimeSeriesResultsManager.getSeriesTypesFor(specification.getMetName(), recordTypes);
            typeNames = new ArrayList<>();
            resultTypes.forEach(r -> typeNames.add(r.toString()));
            typeNames.add(0, noneLabel);

        } finally {
            basinStore.release();
        }
    }

    private void layoutComponents() {
        setLayout(new GridBagLayout());

        JPanel filter = createFilterPanel();

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weighty = 0;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(10, 10, 0, 10);
        add(filter, gbc);

        table.setModel(tableModel);
        // The name of the compute's own interval becomes the renderer's fallback for null or
        // "Unknown" cells.
        String defaultIndex = ControlIntervals.intervalName(specification.getControlSpecification().getTimeInterval());
        // The editor and the renderer each get their own array, both built from the same compute
        // interval.
        table.getColumnModel().getColumn(3)
                .setCellEditor(new ComboCellEditor(ControlIntervals.buildIntervalNames(specification.getControlSpecification().getTimeInterval()).toArray(new String[0])));
        table.getColumnModel().getColumn(3).setCellRenderer(new ComboCellRenderer(
                ControlIntervals.buildIntervalNames(specification.getControlSpecification().getTimeInterval()).toArray(new String[0]), defaultIndex));
        // The select-all header acts on tableModel; header reordering is turned off because the
        // renderers and the code use fixed column indexes.
        table.getColumnModel().getColumn(0)
                .setHeaderRenderer(new SelectAllHeaderRenderer(tableModel, table.getTableHeader()));
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(0).setCellRenderer(new CheckBoxCellRenderer());

        // One renderer instance is shared by columns 1 and 2.
        EnabledCellRenderer enabledRenderer = new EnabledCellRenderer(this);

        table.getColumnModel().getColumn(1).setCellRenderer(enabledRenderer);
        table.getColumnModel().getColumn(2).setCellRenderer(enabledRenderer);
        table.setRowHeight(20);
        table.getTableHeader().setDefaultRenderer(new HeaderCellRenderer());
        GuiUtils.configureTable(table);

        JScrollPane scroll = new JScrollPane(table);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        // Only the table row gets vertical weight, so the scroll pane takes all extra height while
        // the filters and buttons keep their size.
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(10, 10, 0, 10);
        add(scroll, gbc);

        JPanel buttons = createButtonPanel();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.insets = new Insets(10, 10, 0, 10);
        add(buttons, gbc);
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));

        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 0));
        panel.add(Box.createHorizontalGlue());
        panel.add(saveButton);
        panel.add(Box.createRigidArea(new Dimension(10, 0)));
        panel.add(closeButton);
        return panel;
    }
    private JPanel createFilterPanel() {
        // The combos copy the lists as they are when the panel is built.
        elementFilter = new JComboBox<>(elementNames.toArray(new String[0]));
        typeFilter = new JComboBox<>(typeNames.toArray(new String[0]));
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        panel.add(new JLabel(Messages.getString("TS_Output_Controls_Element_Filter")));
        panel.add(elementFilter);
        panel.add(new JLabel(Messages.getString("TS_Output_Controls_Type_Filter")));
        panel.add(typeFilter);
        return panel;
    }

    private void addListeners() {
        // Any change in either filter re-applies both selections together.
        elementFilter.addActionListener(this::applyFilters);
        typeFilter.addActionListener(this::applyFilters);
        saveButton.addActionListener(e -> save());
        closeButton.addActionListener(this::closeDialog);
        addTableListeners();
    }

    private void addTableListeners() {
        table.addMouseListener(new PopupMouseListener(this));


    }

    /**
     * A new menu is built for each popup, so the Delete item shows only when the currently
     * selected row is removable.
     */
    final JPopupMenu createPopupMenu() {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem duplicate = new JMenuItem(Messages.getString("TS_OutputControls_Duplicate_Row"));
        duplicate.addActionListener(e -> duplicateRow());
        popup.add(duplicate);
        if (tableModel.isRemovableAt(table.getSelectedRow())) {
            JMenuItem delete = new JMenuItem(Messages.getString("TS_OutputControls_Delete_Row"));
            delete.addActionListener(e -> confirmAndDeleteRow());
            popup.add(delete);
        }
        return popup;
    }

    private void duplicateRow() {
        int r = table.getSelectedRow();
        // Column 3 holds the row's interval name; the copy gets the next name in the interval
        // list.
        String newValue = nextValueAfter(tableModel.getValueAt(r, 3).toString());
        // An empty result means no later interval exists, so no row is inserted.
        if (newValue.isEmpty()) {
            showDuplicateError();
        } else {
            tableModel.insertChildRow(r, newValue);
        }
    }

    private void showDuplicateError() {
        JOptionPane.showMessageDialog(this, Messages.getString("TS_Output_Controls_Duplicate_Error"),
                Messages.getString("TS_Output_Controls_Duplicate_Error_Title"), JOptionPane.ERROR_MESSAGE);
    }
    private void confirmAndDeleteRow() {
        if (JOptionPane.showConfirmDialog(this, Messages.getString("TS_Output_Controls_Delete_Warning"),
                Messages.getString("TS_Output_Controls_Delete_Warning_Title"), JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            // A confirmed delete is applied to the model right away, with no separate Save.
            deleteSelectedRow();
            save();
        }
    }

    private void deleteSelectedRow() {
        int r = table.getSelectedRow();
        tableModel.removeRow(r);
    }

    /**
     * With choices [A, B, C], "B" has index 1 and gives "C"; "C" has index 2, and 2 + 1 equals the
     * size 3, so it gives "". A name not in the list has index -1 and gives the first choice.
     */
    private String nextValueAfter(String old) {
        List<String> choices = ControlIntervals.buildIntervalNames(specification.getControlSpecification().getTimeInterval());
        int index = choices.indexOf(old);
        return index + 1 == choices.size() ? "" : choices.get(index + 1);
    }

    /**
     * The dialog is disposed whatever the user answers, so declining the prompt drops the
     * unapplied edits.
     */
    private void closeDialog(ActionEvent e) {
        confirmSave();
        dialog.dispose();
    }

    private void confirmSave() {
        // The save prompt appears only when the model reports unavailable data; otherwise closing
        // applies nothing.
        if (tableModel.hasUnavailableData()) {

            if (JOptionPane.showConfirmDialog(this, Messages.getString("TS_Output_Controls_Save_Warning"),
                    Messages.getString("TS_Output_Controls_Save_Warning_Title"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                save();
            }
        }
    }

    private void save() {
        tableModel.applyChanges();
    }

    private void applyFilters(ActionEvent e) {
        // A null element or type means that filter is off.
        tableModel.setFilter(selectedElement(), selectedType());

    }

    private String selectedElement() {
        String selection = null;
        Object o = elementFilter.getSelectedItem();
        // Index 0 is the none label, so it yields null.
        if (elementFilter.getSelectedIndex() > 0 && o != null) {
            selection = o.toString();
        }
        return selection;
    }

    private SeriesDescriptor selectedType() {
        SeriesDescriptor selection = null;
        if (typeFilter.getSelectedIndex() > 0) {
            // The minus one undoes the none-label offset: combo index 3 maps to
            // resultTypes.get(2).
            selection = resultTypes.get(typeFilter.getSelectedIndex() - 1);

        }
        return selection;
    }


    ///////////////////////////////
    // window events
    //////////////////////////////
    @Override
    public void windowOpened(WindowEvent e) {
        // not used
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Closing the window frame gives the same save prompt as the Close button.
        confirmSave();
    }

    @Override
    public void windowClosed(WindowEvent e) {
        // not used
    }

    @Override
    public void windowIconified(WindowEvent e) {
        // not used
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
        // not used
    }

    @Override
    public void windowActivated(WindowEvent e) {
        // not used
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
        // not used

    }
}
