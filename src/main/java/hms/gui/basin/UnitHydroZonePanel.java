package hms.gui.basin;

import hms.NodeType;
import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.MChooserDialog;
import hms.gui.PairedDataChooserDialog;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.SpinnerField;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.events.BasinListenerSource;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataStore;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;
import hms.model.data.TextSize;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Editor panel for a subbasin's unit hydrograph and number of passes.
 */
public class UnitHydroZonePanel extends TransformBasePanel
        implements ActionListener {

    JLabel valueLabel;
    SelectableComboBox<String> unitHydroCombo;
    JButton chooserButton;
    SpinnerField passesSpinner;
    /**
     * Field initializers run after the super constructor returns and before the constructor body,
     * so basin and the listeners exist when initComponents runs.
     */
    private BasinListenerSource basin =
            (BasinListenerSource) subbasin.getTransform();
    private DelegatingBasinListener dataListener =
            new DelegatingBasinListener(this, this, subbasin);
    /**
     * Replaced during saveData, so other code must not hold on to this reference.
     */
    private BasinListener basinListener =
            new BasinListener(this, this, basin);
    /** Listens for changes in the data store. */
    private UhgTableListener projectListener;

    /**
     * Creates a new instance of UnitHydroZonePanel.
     *
     * @param subbasin   the subbasin being edited
     * @param basinModel the basin model
     */
    public UnitHydroZonePanel(Subbasin subbasin, BasinModel basinModel) {
        super(subbasin, basinModel);

        final PairedDataStore dSS = DataStore.getDataSource();

        projectListener = new UhgTableListener(this, this, dSS);
        initComponents();
    }

    /**
     * Determines if the panel has been modified and needs to be saved.
     *
     * @param changeEvent
     *
     * @return changed state of the panel.
     */
    @Override
    public boolean hasChanges(final NodeType changeEvent) {
        boolean valueCheck = false;

        // Only basin events count; any other event reports the panel as unmodified.
        if (changeEvent.equals(NodeType.BASIN)) {
            if (unitHydroCombo.isModified() || passesSpinner.isModified()) {
                valueCheck = true;
            }
        }

        return valueCheck;
    }

    /**
     * Removes the subordinate listener from its base source and releases it's
     * reference.
     */
    @Override
    public void dispose() {
        super.dispose();
        // Each listener is disposed at most once; a second call to dispose skips them.
        if (dataListener != null) {
            dataListener.dispose();
            dataListener = null;
        }
        if (basinListener != null) {
            basinListener.detach();
            basinListener = null;
        }
        if (projectListener != null) {
            projectListener.dispose();
            projectListener = null;
        }
        basin = null;
        // Queued updaters check this flag and skip their work once the panel is gone.
        disposed = true;
    }

    /**
     * Initialize panel's GUI objects.
     */
    @Override
    public void initComponents() {
        super.initComponents();

        Font defaultFont = getFont();
        Font currentFont = new Font(defaultFont.getName(),
                Font.BOLD, defaultFont.getSize());

        JLabel elementNameLabel = new JLabel(Messages.getString("Element_Name_L"));
        elementNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        elementNameLabel.setToolTipText(Messages.getString("Element_Name_TT"));
        elementNameLabel.setFont(currentFont);

        valueLabel = new JLabel(subbasin.getName());
        valueLabel.setHorizontalAlignment(JLabel.LEADING);
        valueLabel.setFont(currentFont);

        // Hidden button that takes the third cell of the element name row, so the grid stays in
        // step.
        JButton holderButton = new JButton();
        holderButton.setVisible(false);

        String tuhText = Messages.getString("TUH_Uh_L");
        FormLabel unitHydroLabel = new FormLabel(tuhText, true);
        unitHydroLabel.setToolTipText(Messages.getString("TUH_Uh_TT"));
        unitHydroCombo = new SelectableComboBox<>(TextSize.DEFAULT.getItems());
        chooserButton = new JButton(Icons.getIcon("DIALOG_PairedDataChooser")); //icon

        //have the same sizes, or at least make it uniform
        int maximumHeight = (int) unitHydroCombo.getMaximumSize().getHeight();
        int minimumHeight = (int) unitHydroCombo.getMinimumSize().getHeight();
        int preferredHeight = (int) unitHydroCombo.getPreferredSize().getHeight();

        //make the button square
        chooserButton.setMaximumSize(new Dimension(maximumHeight, maximumHeight));
        chooserButton.setMinimumSize(new Dimension(minimumHeight, minimumHeight));

        chooserButton.setPreferredSize(new Dimension(preferredHeight, preferredHeight));
        int comboBoxSize = (int) unitHydroCombo.getSize().getHeight();
        chooserButton.setSize(comboBoxSize, comboBoxSize);

        chooserButton.setToolTipText(Messages.getString("TUH_UHgraph_Button_TT"));
        chooserButton.setActionCommand("uh_function");
        chooserButton.addActionListener(this);

        // The spinner is made before the combo is filled, because filling it sets the enabled
        // state of both.
        FormLabel passesLabel =
                new FormLabel(Messages.getString("TUH_Passes_L"),false);
        passesLabel.setToolTipText(Messages.getString("TUH_Passes_TT"));
        // The spinner allows 0 to 25 in steps of 1. An unset or non-positive stored value is shown
        // as 0.
        if (basin.getPassesValue().isSet()) {
            int passes = 0;
            if (basin.getPassesValue().getIntValue() > 0) {
                passes = basin.getPassesValue().getIntValue();
            }
            passesSpinner =
                    new SpinnerField(new SpinnerNumberModel(passes, 0, 25, 1));
        } else {
            passesSpinner =
                    new SpinnerField(new SpinnerNumberModel(0, 0, 25, 1));
        }

        // Items must be loaded first, because refreshSelection can only select a name that is in
        // the list.
        populateCombo();
        refreshSelection(true);

        // Four rows of three cells: the three inherited panels, the element name, the unit
        // hydrograph with its chooser button, and passes with a hidden filler.
        FormGridLayout defaultLayout = new FormGridLayout(4, 3);
        defaultLayout.setColumnWeight(0, 0.75);
        defaultLayout.setColumnWeight(1, 0.50);
        defaultLayout.setColumnWeight(2, 1.0);
        defaultLayout.setColumnAlignment(0, FormGridLayout.LEFT);
        defaultLayout.setColumnAlignment(1, FormGridLayout.RIGHT);
        defaultLayout.setColumnAlignment(2, FormGridLayout.FILL);
        defaultLayout.setRowAlignment(0, FormGridLayout.CENTER);
        defaultLayout.setRowAlignment(1, FormGridLayout.CENTER);
        defaultLayout.setRowAlignment(2, FormGridLayout.CENTER);
        defaultLayout.setRowAlignment(3, FormGridLayout.CENTER);
        defaultLayout.setInsets(12, 4, 4, 4);
        defaultLayout.setHorizontalGap(2);
        defaultLayout.setVerticalGap(4);
        defaultLayout.setCellAlignment(0, 0, FormGridLayout.DEFAULT);
        defaultLayout.setCellAlignment(1, 0, FormGridLayout.DEFAULT);
        defaultLayout.setCellAlignment(2, 0, FormGridLayout.DEFAULT);
        defaultLayout.setCellAlignment(3, 0, FormGridLayout.DEFAULT);

        defaultLayout.setCellAnchor(0, 0, FormGridLayout.DEFAULT);
        defaultLayout.setRowWeight(0, 0.0);
        // Only the element name row grows vertically.
        defaultLayout.setRowWeight(1, 1.0);
        defaultLayout.setRowWeight(2, 0.0);

        setLayout(defaultLayout);

        add(firstPanel);

        add(secondPanel);

        add(thirdPanel);

        // Now the other stuff
        add(elementNameLabel);
        add(valueLabel);
        add(holderButton);

        add(unitHydroLabel);
        add(this.unitHydroCombo);
        add(chooserButton);

        add(passesLabel);
        add(passesSpinner);

        JButton holderButton2 = new JButton();
        holderButton2.setVisible(false);
        add(holderButton2);
    }

    /**
     * Sets enabled status of components, based on the current save
     * permission state.
     *
     * @param invokeNow when <code>false</code>, defers the update to the AWT
     *                  event queue.
     */
    public void updateEnabled(boolean invokeNow) {
        // The permission is read now even when applying it is deferred, so the queued task uses
        // the state at call time.
        boolean actionFlag = saveState.savePermitted();
        if (!invokeNow) {
            SwingUtilities.invokeLater(new SaveStateUpdater(this, actionFlag));
        } else {
            if (actionFlag) {
                try {
                    // Entry 0 is always the none label, so choosing needs at least one real unit
                    // hydrograph.
                    if (unitHydroCombo.getModel().getSize() > 1) {
                        unitHydroCombo.setEnabled(true);
                        chooserButton.setEnabled(true);
                    } else {
                        unitHydroCombo.setEnabled(false);
                        chooserButton.setEnabled(false);
                    }
                } catch (NullPointerException ex) {
                    Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
                }
                try {
                    passesSpinner.setEnabled(true);
                } catch (NullPointerException ex) {
                    Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
                }
            } else {
                try {
                    unitHydroCombo.setEnabled(false);
                    chooserButton.setEnabled(false);
                } catch (NullPointerException ex) {
                    //do nothing
                }
                try {
                    passesSpinner.setEnabled(false);
                } catch (NullPointerException ex) {
                    Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
                }
            }
        }

    }

    /**
     * Instructs the panel to checkpoint any pending edits before saving the
     * project.
     *
     * @return <code>false</code> if the model rejected the passes value.
     */
    @Override
    public boolean apply() {
        // Stops listening while writing, so the model changes made below do not call back into
        // this panel mid-save. A new listener is attached afterwards.
        if (basinListener != null) {
            basinListener.detach();
            basinListener = null;
        }

        boolean saved = true;
        int value;
        // what is the selected unitHydroGraph?
        String currentName = (String) unitHydroCombo.getSelectedItem();
        // The none label is stored as an empty name and is compared without regard to case.
        if (currentName.compareToIgnoreCase(Messages.getString("TUH_No_UnitHydro_Name")) == 0) {
            basin.setUnitHydroName("");
        } else {
            basin.setUnitHydroName(currentName);
        }
        //passes
        try {
            // Pushes typed text into the spinner value. On a parse error the previous value is
            // read and saved.
            passesSpinner.commitEdit();
        } catch (ParseException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
        Integer val = (Integer) passesSpinner.getValue();

        value = basin.setPasses(val.toString());

        // listen to the model again
        basinListener = new BasinListener(this, this, basin);

        if (value != 0) {
            saved = false;
        }
        return saved;
    }

    /**
     * Asynchronously updates the label text for the selected element.
     *
     * @param name name of the element
     */
    @Override
    public void nameChanged(String name) {
        // Callable from any thread; the label is changed on the event thread.
        SwingUtilities.invokeLater(new ElementNameUpdater(this, name));
    }

    /**
     * Refreshes the selected unit hydrograph and the passes from the model.
     */
    @Override
    public void refresh() {
        // Both refreshes are queued on the event thread, so the widgets change after this returns.
        refreshSelection(false);
        refreshPasses();
    }

    /**
     * Populates the selectable combo box with the names of the unit
     * hydrographs.
     */
    protected void populateCombo() {
        try {
            // A null data source or null records are swallowed, and the old items stay in place.
            List<DataRecord> values = DataStore.getDataSource().getRecords(
                    DataType.UHG_TABLE);
            Vector<String> comboValues = new Vector<>(values.size());
            Iterator<DataRecord> it = values.iterator();
            while (it.hasNext()) {
                comboValues.add(it.next().getName());
            }
            // Sorted with the same comparator as the chooser map in actionPerformed. The none
            // entry is then put first at index 0.
            Collections.sort(comboValues, DataPaths.nameComparator());
            comboValues.add(0, Messages.getString("TUH_No_UnitHydro_Name"));

            unitHydroCombo.setModel(
                    new DefaultComboBoxModel<>(comboValues));
            updateEnabled(true);
        } catch (NullPointerException ex) {
            //do nothing
        }
    }

    /**
     * Sets the selected unit hydrograph to the one stored in the model.
     *
     * @param invokeNow when <code>false</code>, defers the set operation to the
     *                  AWT event queue via the
     *                  {@link javax.swing.SwingUtilities#invokeLater(
     *java.lang.Runnable) SwingUtilities invokeLater} method.
     */
    protected void refreshSelection(boolean invokeNow) {
        if (invokeNow) {
            // Null and empty names both select the none entry.
            final String currentUnitHydro = basin.getUnitHydroName();
            if (currentUnitHydro == null || currentUnitHydro.length() <= 0) {
                //if none, set to none
                unitHydroCombo.setSelectedItem(
                        Messages.getString("TUH_No_UnitHydro_Name"));
                //also set the local instnce, not just the combobox
                unitHydroCombo.setCurrentItem(Messages.getString("TUH_No_UnitHydro_Name"));
            } else {
                //set combobox and set current selection
                unitHydroCombo.setSelectedItem(currentUnitHydro);
                unitHydroCombo.setCurrentItem(currentUnitHydro);
                // If the stored name did not produce a selection, fall back to the none entry.
                if (unitHydroCombo.getSelectedItem() == null) {
                    unitHydroCombo.setSelectedItem(
                            Messages.getString("TUH_No_UnitHydro_Name"));
                    unitHydroCombo.setCurrentItem(Messages.getString("TUH_No_UnitHydro_Name"));
                }
            }
        } else {
            // The name is read now and applied later on the event thread.
            final String currentName = basin.getUnitHydroName();
            SwingUtilities.invokeLater(new ZoneSelectionUpdater(this, currentName));
        }
    }

    /**
     * Sets the selected unit hydrograph value to the specified one.
     */
    protected void refreshLabel() {
        SwingUtilities.invokeLater(new UnitHydroRefresher(this));
    }

    /**
     * Sets the spinner values of the passes to the specified one.
     */
    protected void refreshPasses() {
        if (basin.getPassesValue().isSet()) {
            Integer value = basin.getPassesValue().getIntValue();
            SwingUtilities.invokeLater(new ValueUpdateTask(this, value));
        } else {
            // An unset value shows as 0.
            Integer value = 0;
            SwingUtilities.invokeLater(new ValueUpdateTaskAlt(this, value));
        }
    }

    /**
     * Opens the paired data chooser for the unit hydrographs.
     *
     * @param e the event action listened for.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        if ((e.getActionCommand()).compareTo("uh_function") == 0) {
            TreeMap<String, String> uhgMap =
                    new TreeMap<>(DataPaths.nameComparator());
            // Starts at 1 to skip the none entry. Each name is looked up as a unit hydrograph
            // table to get its description.
            for (int i = 1; i < unitHydroCombo.getModel().getSize(); i++) {
                final DataRecord dSR = DataStore.getRecord(
                        (String) unitHydroCombo.getModel().getElementAt(i),
                        DataType.UHG_TABLE);
                uhgMap.put(dSR.getName(), dSR.getDescription());
            }

            PairedDataChooserDialog paired = null;
            // The dialog owner is found by walking up the container tree. Under the explorer the
            // main frame is used; under a plain panel, the frame three levels further up is used.
            Component component = getParent().getParent().getParent().getParent();
            if (component instanceof ExplorerPanel) {
                paired = new PairedDataChooserDialog(Hms.hmsFrame(),
                        MChooserDialog.PD_TYPE, unitHydroCombo, uhgMap, DataType.UHG_TABLE);
            } else if (component instanceof JPanel) {
                Frame frame = (Frame) component.getParent().getParent().getParent();
                paired = new PairedDataChooserDialog(frame, MChooserDialog.PD_TYPE, unitHydroCombo, uhgMap, DataType.UHG_TABLE);
            }
            // With any other parent, no dialog is shown.
            if (paired != null) {
                paired.showDialog();
            }
        }
    }
}
