/*
 * Tab that edits the links between a forecast alternative and its optimization trials. The
 * constructor lays out an info header, with an add button that opens the zonal optimization
 * wizard, above a ZonalOptTable built on the alternative's entries. Two listeners keep that table
 * current: one passes the alternative's entries to the table when its cache changes, and the other
 * renames links when a trial is renamed. apply writes the table rows back to the alternative as
 * its new entry list.
 */
package hms.gui.basin;

import hms.NodeType;
import hms.Messages;
import hms.model.data.DataStore;
import hms.model.forecast.BasinParameterEntry;
import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.NoOpListener;
import hms.model.optimization.OptimizationManagerListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class ZonalOptEditor extends ElementPanel {

    private final ForecastAlternative zonalModel;
    private transient OptimizationManagerListener optimizationListener;
    private transient NoOpListener zonalListener;
    ZonalOptTable table;

    public ZonalOptEditor(ForecastAlternative zonalModel) {

        this.zonalModel = zonalModel;
        // The table must exist before the listeners are created, because both reach it through
        // this editor's table field when an event arrives.
        layoutComponents();
        initOptimizers();
    }

    /**
     * Initializes listeners for model modification events.
     */
    private void initOptimizers(){
        // Listens to the project's optimization manager so links follow trial renames.
        optimizationListener = new ZonalOptimizationListener(this, DataStore.getProject().getOptimizationManager());
        zonalListener = new ZonalModelListener(this, zonalModel);
    }

    /**
     * Initialize and layout GUI components.
     */
    public void layoutComponents() {
        setLayout(new BorderLayout(10, 10));
        add(createHeader(), BorderLayout.NORTH);
        add(createTable(), BorderLayout.CENTER);
    }

    private JPanel createHeader(){
        JTextArea infoField = new JTextArea(Messages.getString("ZonalOptEditor_LinkedInfo"));
        infoField.setEditable(false);
        infoField.setFont(getFont());
        // The read-only text area takes the foreground of a plain JLabel and this panel's
        // background, so the wrapped text looks like a label rather than an input field.
        infoField.setForeground(new JLabel().getForeground());
        infoField.setBackground(getBackground());
        infoField.setLineWrap(true);
        infoField.setWrapStyleWord(true);

        JLabel addLabel = new JLabel(Messages.getString("ZonalOptEditor_AddLabel"));
        addLabel.setFont(getFont());

        JButton addButton = new JButton(Messages.getString("ZonalOptEditor_AddButton"));
        addButton.addActionListener(event -> addZone());

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        GridBagConstraints gridBag = new GridBagConstraints();

        // First row spans all columns and stretches horizontally, so the info text wraps at the
        // panel's width.
        gridBag.gridwidth = GridBagConstraints.REMAINDER;
        gridBag.gridx = 0;
        gridBag.gridy = 0;
        gridBag.weightx = 1.0;
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.insets = new Insets(5, 0, 10, 0);
        gridBag.fill = GridBagConstraints.HORIZONTAL;
        panel.add(infoField, gridBag);

        // Second row: the label is right-aligned and indented 35 pixels, and the add button sits
        // left-aligned beside it after a 5-pixel gap.
        gridBag.gridwidth = 1;
        gridBag.gridx = 0;
        gridBag.gridy = 1;
        gridBag.weightx = 0;
        gridBag.anchor = GridBagConstraints.EAST;
        gridBag.insets = new Insets(0, 35, 0, 0);
        gridBag.fill = GridBagConstraints.NONE;
        panel.add(addLabel, gridBag);

        gridBag.gridx = 1;
        gridBag.gridy = 1;
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.insets = new Insets(0, 5, 0, 0 );
        gridBag.fill = GridBagConstraints.NONE;
        panel.add(addButton, gridBag);

        return panel;
    }

    private void addZone(){
        new ZonalOptimizationWizard(zonalModel).show();
    }

    private JPanel createTable(){
        final JPanel pane = new JPanel(new BorderLayout());

        table = new ZonalOptTable(zonalModel);
        final JScrollPane scroller = new JScrollPane(table);
        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        pane.add(scroller, BorderLayout.CENTER);

        return pane;
    }

    @Override
    public void refresh() {
        // empty override.
    }

    @Override
    public void dispose() {
        // Sets the disposed flag first, so queued rename updates that check it leave the table
        // alone, then releases both listeners; a null listener is skipped.
        disposed = true;
        Optional.ofNullable(optimizationListener).ifPresent(OptimizationManagerListener::dispose);
        Optional.ofNullable(zonalListener).ifPresent(NoOpListener::detach);
    }

    @Override
    public boolean hasChanges(NodeType event) {
        // Always false, so the editor reports no pending changes for any event type.
        return false;
    }

    @Override
    public boolean apply() {
        // Builds one entry per table row, in row order, from the alternative's model directory and
        // the row's trial, link name and time-window flag. The list goes to setEntries, and the
        // method always returns true.
        List<BasinParameterEntry> entries = new ArrayList<>();
        for(ZonalOptLink link : table.getRowModel().getRows()){
            entries.add(new BasinParameterEntry(
                    zonalModel.getModelDirectory(),
                    link.getOptimizationTrial(),
                    link.getLinkName(),
                    link.isTimeWindowsLinked()
            ));
        }
        zonalModel.setEntries(entries);
        return true;
    }
}
