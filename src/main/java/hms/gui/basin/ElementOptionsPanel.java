/*
 * Builds a Swing form that edits the observed-data and reference options of one basin element:
 * observed flow, stage, sediment, EDF table, Ref Q and Ref L for every element, plus reservoir
 * inflow, storage and pool rows, a subbasin SWE row and a subbasin or source ratio. The
 * constructor binds helper listener objects to the basin, the element, the time-series and
 * paired-data stores and the type-specific model object, then calls buildUi, which creates each
 * row's label, drop-down and chooser button and fills the lists from DataStore. Edits stay in the
 * widgets until apply writes them to the element and its route or source detail. refresh and the
 * refresh*List methods pull model changes back in, mostly through tasks posted to the Swing event
 * thread. Those tasks check the inherited disposed flag because dispose clears the element and
 * basin references.
 */
package hms.gui.basin;

import hms.NodeType;
import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.MChooserDialog;
import hms.gui.PairedDataChooserDialog;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.ReservoirElement;
import hms.model.basin.SourceElement;
import hms.model.basin.Subbasin;
import hms.model.basin.reservoir.BaseRoute;
import hms.model.basin.source.SourceDetail;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.model.data.grid.DataType;
import hms.model.data.RatingTable;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.project.ElementType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The panel is the ActionListener of every chooser button, and actionPerformed tells the buttons
 * apart only by the action command strings set in the create*Ui methods. Each row is three
 * components, label, editor and button, so the grid layout can stay three columns wide.
 */
public class ElementOptionsPanel extends BasinElementPanelBase implements ActionListener {
    /**
     * Set once in the constructor and read by almost every method. dispose sets both to null, so
     * deferred work must test disposed before it touches them.
     */
    private BasinElement element;
    private BasinModel basinModel;

    // top panel
    JLabel nameValue;
    /**
     * Header labels are built in buildUi with a bold derived font. Their buttons are hidden
     * placeholders that fill the third grid column.
     */
    private JLabel nameTitle;
    private JButton nameButton;

    /**
     * Shows the element's name. updateElementName replaces its text on the event thread.
     */
    JLabel detailValue;
    private JLabel detailTitle;
    private JButton detailButton;

    // observed flow
    SelectableComboBox<String> flowCombo;
    /**
     * Flow label text differs for reservoirs (observed outflow) and for all other types (observed
     * flow). createFlowUi picks it.
     */
    private JLabel flowLabel;
    JButton flowChooser;

    // reservoir observed inflow
    SelectableComboBox<String> reservoirFlowCombo;
    /**
     * Stays null unless the element is a reservoir, because createReservoirInflowUi runs only for
     * reservoirs. Every later use tests it for null or sits behind a reservoir type check.
     */
    private JLabel reservoirFlowLabel;
    JButton reservoirFlowChooser;

    // storage
    SelectableComboBox<String> storageCombo;
    /**
     * Storage widgets exist only for reservoirs. createStorageUi sets all three to null for other
     * types.
     */
    private JLabel storageLabel;
    JButton storageChooser;

    // stage
    SelectableComboBox<String> stageCombo;
    /**
     * Stage widgets are built for every element type. Only the label text depends on whether the
     * element is a reservoir.
     */
    private JLabel stageLabel;
    JButton stageChooser;

    // pool
    SelectableComboBox<String> poolCombo;
    /**
     * Pool elevation widgets exist only for reservoirs. They are null for other element types.
     */
    private JLabel poolLabel;
    JButton poolChooser;

    // swe
    private JLabel sweLabel;
    /**
     * SWE widgets exist only for subbasins. They are null for other element types.
     */
    SelectableComboBox<String> sweCombo;
    JButton sweChooser;

    // sediment
    private JLabel sedimentLabel;
    /**
     * Sediment widgets are always built. The row is laid out, and the value applied, only while
     * the basin reports sediment enabled.
     */
    SelectableComboBox<String> sedimentCombo;
    JButton sedimentChooser;

    // EDF or Tailwater EDF
    SelectableComboBox<String> edfCombo;
    /**
     * The EDF drop-down lists stage-flow paired-data tables rather than gages. Its none entry uses
     * a different message key from the gage lists.
     */
    private JLabel edfLabel;
    JButton edfChooser;

    // ratio
    ValueField ratioField;
    /**
     * The ratio field is built for every element type. Its row is shown only for subbasins and
     * sources whose basin has ratio enabled.
     */
    private JLabel ratioLabel;
    /**
     * A hidden button, sized to the field, that keeps the ratio row three cells wide.
     */
    private JButton ratioButton;

    // Ref Q and L
    ValueField refQField;
    /**
     * The Ref Q label text ends with the reference flow's units in parentheses.
     */
    private JLabel refQLabel;
    private JButton refQButton;

    /**
     * Unlike Ref Q, the Ref L field is filled directly from the element's reference length string,
     * with no defined check.
     */
    ValueField refLField;
    private JLabel refLLabel;
    private JButton refLButton;

    // data and editor hooks
    private OptionsElementListener elementListener;
    /**
     * These four helpers are created for every element in the constructor and released in dispose.
     * Each receives this panel twice plus the object it is bound to.
     */
    private OptionsBasinListener basinListener;
    private OptionsGageListener gageListener;
    private OptionsPairedDataListener pairedDataListener;
    /**
     * Type-specific helpers start as null. Only the one matching the element's type is created, so
     * the others stay null and dispose skips them.
     */
    private OptionsSourceListener sourceListener = null;
    private OptionsSubbasinListener subbasinListener = null;
    private OptionsReservoirListener reservoirListener = null;
    private OptionsSourceDetailListener sourceDetailListener = null;

    /**
     * The helpers are created before buildUi, and buildUi runs last because it reads element and
     * basinModel to fill every widget.
     */
    public ElementOptionsPanel(BasinElement element, BasinModel basinModel) {
        super();
        this.element = element;
        this.basinModel = basinModel;
        // The basin, gage and paired-data helpers are not touched by apply, so they stay bound for
        // the panel's whole life.
        basinListener = new OptionsBasinListener(this, this, this.basinModel);
        elementListener = new OptionsElementListener(this, this, this.element);
        gageListener = new OptionsGageListener(this, this, DataStore.timeSeries());

        pairedDataListener = new OptionsPairedDataListener(this, this, DataStore.pairedData());

        // Casts below rely on getElementType. A source gets two helpers, one for the element and
        // one for its current source detail object. A subbasin gets one for itself, and a
        // reservoir gets one for its route rather than the element.
        if(this.element.getElementType ().equals (ElementType.SOURCE)) {
            SourceElement source = (SourceElement)this.element;
            sourceListener = new OptionsSourceListener(this, this, source);
            sourceDetailListener = new OptionsSourceDetailListener(this, this, source.getSourceDetail());
        }
        else if(this.element.getElementType ().equals (ElementType.SUBBASIN)) {
            Subbasin subbasin = (Subbasin)this.element;
            subbasinListener = new OptionsSubbasinListener(this, this, subbasin);
        }
        else if(this.element.getElementType ().equals (ElementType.RESERVOIR)) {
            ReservoirElement reservoir = (ReservoirElement)this.element;
            reservoirListener = new OptionsReservoirListener(this, this, reservoir.getRoute());
        }
        // buildUi also sets the initial selections and their unedited values, and isModified later
        // compares against those.
        buildUi();
    }

    /**
     * Reports whether any option has been edited, for basin change events.
     *
     * @param event The model change event.
     */
    @Override
    public boolean hasChanges(NodeType event) {
        // Only BASIN events can report changes. Within each type group the type test comes first,
        // and short-circuit evaluation then keeps sweCombo, poolCombo, reservoirFlowCombo and
        // storageCombo, which are null for other types, from being dereferenced. For example, a
        // diversion-free source with only its ratio edited returns true through the last group,
        // while the same edit on a reservoir is never examined.
        return event.equals(NodeType.BASIN) &&
                (
                    edfCombo.isModified() ||
                    flowCombo.isModified() ||
                    sedimentCombo.isModified() ||
                    stageCombo.isModified() ||
                    refQField.isModified() ||
                    refLField.isModified() ||
                    (
                            element.getElementType ().equals(ElementType.SUBBASIN) &&
                            (
                                sweCombo.isModified() ||
                                ratioField.isModified()
                            )
                    ) ||
                    (
                            element.getElementType ().equals(ElementType.RESERVOIR) &&
                            (
                                poolCombo.isModified() ||
                                reservoirFlowCombo.isModified() ||
                                storageCombo.isModified()
                            )
                    ) ||
                    (
                        element.getElementType ().equals(ElementType.SOURCE) &&
                        ratioField.isModified()
                    )
                );
    }


    /**
     * Disposes this panel.
     */
    @Override
    public void dispose() {
        // Each helper is released and its field nulled, so a second dispose call finds only nulls
        // and does nothing.
        if (basinListener != null) {
            basinListener.dispose();
            basinListener = null;
        }

        if (elementListener != null) {
            elementListener.dispose();
            elementListener = null;
        }

        if (gageListener != null) {
            gageListener.dispose();
            gageListener = null;
        }

        if (pairedDataListener != null) {
            pairedDataListener.dispose();
            pairedDataListener = null;
        }

        if (sourceListener != null) {
            sourceListener.dispose();
            sourceListener = null;
        }

        if (sourceDetailListener != null) {
            sourceDetailListener.dispose();
            sourceDetailListener = null;
        }

        if (subbasinListener != null) {
            subbasinListener.dispose();
            subbasinListener = null;
        }

        if (reservoirListener != null) {
            reservoirListener.dispose();
            reservoirListener = null;
        }

            // Clearing the references drops the panel's hold on the model. Tasks already queued
            // with invokeLater must therefore check disposed before reading them.
            element = null;
            basinModel = null;

        // Set last so that deferred tasks, which test this flag first, skip their work from here
        // on.
        disposed = true;
    }

    /**
     * Recreates the source detail editor for the current source element.
     */
    final void recreateSourceDetailEditor() {
        // The old source-detail helper is released before its replacement is made, so at most one
        // is bound at a time.
        if (sourceDetailListener != null) {
            sourceDetailListener.dispose();
            sourceDetailListener = null;
        }

        // getSourceDetail is read again here, so the new helper is bound to whatever detail object
        // the source holds at this moment. For other element types the helper simply stays null.
        if(this.element.getElementType().equals(ElementType.SOURCE)) {
            SourceElement source = (SourceElement)this.element;
            sourceDetailListener = new OptionsSourceDetailListener(this, this, source.getSourceDetail());
        }
    }

    /**
     * Returns the name of the basin.
     *
     * @return The name of the basin.
     */
    public String getBasinName() {
        // Fails with a NullPointerException once dispose has cleared basinModel.
        return basinModel.name();
    }

    /**
     * Adds one row of three components, using an empty strut for a missing component.
     *
     * @param first UI component.
     * @param second UI component.
     * @param third UI component.
     */
    private void addRow(Component first, Component second, Component third) {
        // A zero-width strut stands in for a missing component, so each call always adds exactly
        // three children. The component count then stays a multiple of three, which
        // layoutOptionalRows relies on when it counts fifteen components as five rows.
        add(first != null ? first : Box.createHorizontalStrut(0));
        add(second != null ? second : Box.createHorizontalStrut(0));
        add(third != null ? third : Box.createHorizontalStrut(0));
    }

    /**
     * Creates the UI for this panel.
     */
    public void buildUi() {
        // One bold font, derived from the panel's current font, is shared by the two header titles
        // and their values.
        Font font = getFont().deriveFont(Font.BOLD);

        // basin name
        nameTitle = new JLabel(Messages.get("Element_BasinName_L"));
        nameTitle.setToolTipText(Messages.get("Element_BasinName_TT"));
        nameTitle.setFont(font);
        nameValue = new JLabel(basinModel.name());
        nameValue.setFont(font);
        // The invisible buttons still occupy the third grid cell, keeping the header rows aligned
        // with the rows below.
        nameButton = new JButton();
        nameButton.setVisible(false);

        // element name
        detailTitle = new JLabel(Messages.get("ElementOptions_Name_L"));
        detailTitle.setToolTipText(Messages.get("ElementOptions_Name_TT"));
        detailTitle.setFont(font);
        detailValue = new JLabel(element.getName());
        detailValue.setFont(font);
        detailButton = new JButton();
        detailButton.setVisible(false);

        // The element type read here drives which create*Ui methods build widgets and which rows
        // are added.
        ElementType elementType = element.getElementType();

        // Runs before createFlowUi, but the order of creation does not affect layout. Rows are
        // placed only by the addRow calls further down.
        if(elementType.equals(ElementType.RESERVOIR))
            createReservoirInflowUi();

        // Each create method fills its drop-down from DataStore and selects the element's current
        // value, so the lists reflect the store as of construction.
        createFlowUi(elementType);
        createStageUi(elementType);
        createStorageUi(elementType);
        createPoolUi(elementType);
        createSweUi(elementType);
        createSedimentUi();
        createEdfUi(elementType);
        createRatioUi(elementType);
        createReferenceUi();

        // layout UI
        FormGridLayout layout = new FormGridLayout(20, 3);
        // The layout is configured before it is installed and before any component is added.
        configureLayout(layout);
        setLayout(layout);

        // row 1
        addRow(nameTitle, nameValue, nameButton);
        // row 2
        addRow(detailTitle, detailValue, detailButton);
        // row 3
        addRow(flowLabel, flowCombo, flowChooser);
        // reservoirs only
        if(elementType.equals(ElementType.RESERVOIR))
            addRow(reservoirFlowLabel, reservoirFlowCombo, reservoirFlowChooser);
        // Stage is the last fixed row, giving 4 fixed rows (12 components) for most elements and 5
        // fixed rows (15 components) for reservoirs.
        addRow(stageLabel, stageCombo, stageChooser);

        // The optional rows are added synchronously here because the panel is still being built.
        layoutOptionalRows(true);
        // The immediate variant sets enabled states at once, which requires every combo to be
        // already loaded, since the decision uses the list sizes.
        updateEnabledState(true);
    }

    /**
     * Removes every component after the first five rows and adds the rows that depend on the
     * element type and basin settings.
     */
    private void layoutOptionalRows(boolean immediate) {
        // All work happens inside the runnable so the same steps can run at once or later on the
        // event thread. The disposed test covers the later case.
        Runnable runnable = () -> {
            if (disposed) {
                return;
            }

            // Keeps the first fifteen children and removes the rest from the end. From buildUi the
            // panel holds 12 or 15 children at this point, so the loop removes nothing.
            while (getComponentCount() > 15) {
                remove(15);
            }

            // Row order here is sediment, storage, pool, SWE, EDF, ratio, Ref Q, Ref L. Each
            // condition is evaluated when the runnable runs, not when it is created.
            ElementType elementType = element.getElementType();

            // sediment
            if (basinModel.isSedimentEnabled()) {
                addRow(sedimentLabel, sedimentCombo, sedimentChooser);
            }

            // storage and pool
            if (elementType.equals(ElementType.RESERVOIR)) {
                addRow(storageLabel, storageCombo, storageChooser);
                addRow(poolLabel, poolCombo, poolChooser);
            }

            // sweCombo is non-null only for subbasins, which matches this test.
            if (elementType.equals(ElementType.SUBBASIN)) { // only for subbasins
                addRow(sweLabel, sweCombo, sweChooser);
            }

            // EDF
            addRow(edfLabel, edfCombo, edfChooser);

            // ratio
            if ((elementType.equals(ElementType.SUBBASIN) || elementType.equals(ElementType.SOURCE)) && basinModel.isRatioEnabled()) { // only for subbasins and sources
                // Both conditions must hold. A subbasin in a basin with ratio disabled gets no
                // ratio row even though ratioField exists.
                addRow(ratioLabel, ratioField, ratioButton);
            }

            // Ref Q
            addRow(refQLabel, refQField, refQButton);

            // Ref L
            addRow(refLLabel, refLField, refLButton);

            // Swing containers do not re-lay themselves after add or remove, so revalidate and
            // repaint make the new rows visible.
            revalidate();
            repaint();
        };

        // Callers on the event thread pass true. Otherwise the work is queued with invokeLater so
        // components are changed only on the event thread.
        if (immediate) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Configures rows, columns and alignment of the layout.
     */
    private void configureLayout(FormGridLayout layout) {
        // Per-row settings are applied to all twenty rows. In each row the label cell in column 0
        // is aligned to the top.
        for (int i = 0; i < 20; i++) {
            layout.setRowHeightMode(i, FormGridLayout.PREFERRED);
            layout.setCellAlignment(i, 0, FormGridLayout.TOP);
        }

        // Columns 0, 1 and 2 hold labels, editors and buttons. Each gets a width fraction and an
        // alignment that the layout class interprets.
        layout.setColumnWidthFraction(0, 0.75);
        layout.setColumnWidthFraction(1, 0.5);
        layout.setColumnWidthFraction(2, 1.0);

        // Labels are right-aligned against their editors, editors fill their cell and buttons sit
        // at the left of theirs.
        layout.setColumnAlignment(0, FormGridLayout.RIGHT);
        layout.setColumnAlignment(1, FormGridLayout.FILL);
        layout.setColumnAlignment(2, FormGridLayout.LEFT);

        // setUniformWidthColumn and setUniformHeightRow refer to the button column and the row at
        // index 4. Their exact effect is defined by FormGridLayout.
        layout.setInsets(12, 4, 4, 4);
        layout.setUniformWidthColumn(2);
        layout.setUniformHeightRow(4);

        // The name title in the first cell is also anchored to the top.
        layout.setCellAnchor(0, 0, FormGridLayout.TOP);

        // Only the editor column has weight, so extra width from resizing goes to the drop-downs
        // and fields, not to labels or buttons.
        layout.setColumnWeight(0, 0.0);
        layout.setColumnWeight(1, 1.0);
        layout.setColumnWeight(2, 0.0);
    }

    /**
     * Creates reservoir observed inflow UI.
     */
    private void createReservoirInflowUi() {

        reservoirFlowLabel = new JLabel(Messages.get("ElementOptions_ObservedInFlow_L"));
        reservoirFlowLabel.setToolTipText(Messages.get("ElementOptions_ObservedInFlow_TT"));
        reservoirFlowLabel.setHorizontalTextPosition(JLabel.RIGHT);

        // The width hint comes from TextSize.LIST, shared by every gage drop-down.
        reservoirFlowCombo = new SelectableComboBox<>(TextSize.LIST.value());
        // The list is loaded before the selection because selecting a name needs the name to be in
        // the model already.
        loadReservoirInflowGages();
        selectReservoirInflow(true);

        reservoirFlowChooser = new JButton(Icons.get("DIALOG_GageChooser"));
        // Gives the chooser a square size equal to the drop-down's height.
        matchSize(reservoirFlowChooser, reservoirFlowCombo);
        reservoirFlowChooser.setToolTipText(Messages.get("ElementOptions_ObservedFlow_Button_TT"));
        // "observed_inflow" is the command actionPerformed matches to open a flow-gage chooser on
        // this combo.
        reservoirFlowChooser.setActionCommand("observed_inflow");
        reservoirFlowChooser.addActionListener(this);
    }

    /**
     * Creates observed flow UI.
     */
    private void createFlowUi(ElementType elementType) {

        // Reservoirs label this row as observed outflow, since they also have a separate inflow
        // row.
        if(elementType.equals(ElementType.RESERVOIR)) {
            flowLabel = new JLabel(Messages.get("ElementOptions_ObservedOutFlow_L"));
            flowLabel.setToolTipText(Messages.get("ElementOptions_ObservedOutFlow_TT"));
        }
        else {
            flowLabel = new JLabel(Messages.get("ElementOptions_ObservedFlow_L"));
            flowLabel.setToolTipText(Messages.get("ElementOptions_ObservedFlow_TT"));
        }

        flowLabel.setHorizontalTextPosition(JLabel.RIGHT);

        // Loading and selecting follow the same order for every gage row: fill the model, then
        // select and record the unedited value.
        flowCombo = new SelectableComboBox<>(TextSize.LIST.value());
        loadFlowGages();
        selectFlow(true);

        flowChooser = new JButton(Icons.get("DIALOG_GageChooser"));
        // Sized after the combo exists, so the combo's sizes are available.
        matchSize(flowChooser, flowCombo);
        flowChooser.setToolTipText(Messages.get("ElementOptions_ObservedFlow_Button_TT"));
        // actionPerformed matches "observed_flow" and fills the chooser from this combo's entries,
        // looked up as flow gages.
        flowChooser.setActionCommand("observed_flow");
        flowChooser.addActionListener(this);
    }

    /**
     * Creates stage UI.
     */
    private void createStageUi(ElementType elementType) {

        // Only the label key differs for reservoirs. The list, selection and chooser are identical
        // for all types.
        if(elementType.equals(ElementType.RESERVOIR)) {
            stageLabel = new JLabel(Messages.get("ElementOptions_ReservoirObservedStage_L"));
            stageLabel.setToolTipText(Messages.get("ElementOptions_ReservoirObservedStage_TT"));
        }
        else {
            stageLabel = new JLabel(Messages.get("ElementOptions_ObservedStage_L"));
            stageLabel.setToolTipText(Messages.get("ElementOptions_ObservedStage_TT"));
        }

        stageLabel.setHorizontalTextPosition(JLabel.RIGHT);

        stageCombo = new SelectableComboBox<>(TextSize.LIST.value());
        loadStageGages();
        selectStage(true);

        stageChooser = new JButton(Icons.get("DIALOG_GageChooser"));
        matchSize(stageChooser, stageCombo);
        stageChooser.setToolTipText(Messages.get("ElementOptions_ObservedStage_Button_TT"));
        stageChooser.setActionCommand("observed_stage");
        stageChooser.addActionListener(this);
    }

    /**
     * Creates observed storage UI.
     */
    private void createStorageUi(ElementType elementType) {

        // Storage reads from the reservoir's route, so the whole row is built only when the
        // element is a reservoir.
        if(elementType.equals(ElementType.RESERVOIR)) {
            storageLabel = new JLabel(Messages.get("ElementOptions_ReservoirObservedStorage_L"));
            storageLabel.setToolTipText(Messages.get("ElementOptions_ReservoirObservedStorage_TT"));
            storageLabel.setHorizontalTextPosition(JLabel.RIGHT);

            storageCombo = new SelectableComboBox<>(TextSize.LIST.value());
            loadStorageGages();
            selectStorage(true);

            storageChooser = new JButton(Icons.get("DIALOG_GageChooser"));
            matchSize(storageChooser, storageCombo);
            storageChooser.setToolTipText(Messages.get("ElementOptions_ReservoirObservedStorage_Button_TT"));
            storageChooser.setActionCommand("observed_storage");
            storageChooser.addActionListener(this);
        }
        else {
            // Explicit nulls keep the non-reservoir case clear. Every reader of these fields tests
            // for null first or sits behind a reservoir test.
            storageLabel = null;
            storageCombo = null;
            storageChooser = null;
        }
    }

    /**
     * Creates observed pool elevation UI.
     */
    private void createPoolUi(ElementType elementType) {
        // Pool elevation is built only for reservoirs, and its value lives on the route.
        if(elementType.equals(ElementType.RESERVOIR)) {
            poolLabel = new JLabel(Messages.get("ElementOptions_ObservedPool_L"));
            poolLabel.setHorizontalTextPosition(JLabel.RIGHT);
            poolLabel.setToolTipText(Messages.get("ElementOptions_ObservedPool_TT"));

            poolCombo = new SelectableComboBox<>(TextSize.LIST.value());
            loadPoolGages();
            selectPool(true);

            poolChooser = new JButton(Icons.get("DIALOG_GageChooser"));
            matchSize(poolChooser, poolCombo);
            poolChooser.setToolTipText(Messages.get("ElementOptions_ObservedPe_Button_TT"));
            // The command string "observed_pool_elev" is matched in actionPerformed, where entries
            // are looked up as stage gages.
            poolChooser.setActionCommand("observed_pool_elev");
            poolChooser.addActionListener(this);
        }
        else {
            poolLabel = null;
            poolCombo = null;
            poolChooser = null;
        }
    }

    /**
     * Creates SWE UI.
     */
    private void createSweUi(ElementType elementType) {
        // SWE is a subbasin property, so the cast in selectSwe is reached only when this branch
        // built the combo.
        if(elementType.equals(ElementType.SUBBASIN)) { // only applies to subbasin
            sweLabel = new JLabel(Messages.get("ElementOptions_ObservedSwe_L"));
            sweLabel.setHorizontalTextPosition(JLabel.RIGHT);
            sweLabel.setToolTipText(Messages.get("ElementOptions_ObservedSwe_TT"));

            sweCombo = new SelectableComboBox<>(TextSize.LIST.value());
            loadSweGages();
            selectSwe(true);

            sweChooser = new JButton(Icons.get("DIALOG_GageChooser"));
            matchSize(sweChooser, sweCombo);
            sweChooser.setToolTipText(Messages.get("ElementOptions_ObservedSwe_Button_TT"));
            sweChooser.setActionCommand("observed_swe");
            sweChooser.addActionListener(this);
        }
        else {
            sweLabel = null;
            sweCombo = null;
            sweChooser = null;
        }
    }

    /**
     * Creates drop down and action buttons for sediment load.
     */
    private void createSedimentUi() {
        // Sediment widgets are built regardless of the basin's sediment setting. That lets
        // layoutOptionalRows and apply decide later from the current setting.
        sedimentLabel = new JLabel(Messages.get("ElementOptions_ObservedSediment_L"));
        sedimentLabel.setHorizontalTextPosition(JLabel.RIGHT);
        sedimentLabel.setToolTipText(Messages.get("ElementOptions_ObservedSediment_TT"));

        // This list is filled from SEDIMENT_LOAD records.
        sedimentCombo = new SelectableComboBox<>(TextSize.LIST.value());
        loadSedimentGages();
        selectSediment(true);

        sedimentChooser = new JButton(Icons.get("DIALOG_GageChooser"));
        matchSize(sedimentChooser, sedimentCombo);
        sedimentChooser.setToolTipText(Messages.get("ElementOptions_ObservedSediment_Button_TT"));
        sedimentChooser.setActionCommand("observed_sediment");
        sedimentChooser.addActionListener(this);
    }

    /**
     * Creates EDF UI.
     */
    private void createEdfUi(ElementType elementType) {
        // Reservoirs label the table as a tailwater EDF. Other elements use the plain EDF label.
        if(elementType.equals(ElementType.RESERVOIR)) {
            edfLabel = new JLabel(Messages.get("ElementOptions_TailwaterEDF_L"));
            edfLabel.setToolTipText(Messages.get("ElementOptions_TailwaterEDF_TT"));
        }
        else {
            edfLabel = new JLabel(Messages.get("ElementOptions_EDF_L"));
            edfLabel.setToolTipText(Messages.get("ElementOptions_EDF_TT"));
        }

        edfLabel.setHorizontalTextPosition(JLabel.RIGHT);

        // The list comes from paired-data stage-flow tables, not time series.
        edfCombo = new SelectableComboBox<>(TextSize.LIST.value());
        loadEdfTables();
        selectEdf(true);

        // The icon is the paired-data chooser icon, unlike the gage rows.
        edfChooser = new JButton(Icons.get("DIALOG_PairedDataChooser"));
        matchSize(edfChooser, edfCombo);
        edfChooser.setToolTipText(Messages.get("ElementOptions_EDF_Button_TT"));
        // "stage_table" opens a PairedDataChooserDialog in actionPerformed instead of the gage
        // chooser.
        edfChooser.setActionCommand("stage_table");
        edfChooser.addActionListener(this);
    }

    /**
     * Creates ratio UI.
     *
     * @param elementType The element type for which this UI is being built.
     */
    private void createRatioUi(ElementType elementType) {
        // The label is built for every type. Whether the row shows is decided in
        // layoutOptionalRows.
        ratioLabel = new JLabel(Messages.get("ElementOptions_Ratio_L"));
        ratioLabel.setHorizontalTextPosition(JLabel.RIGHT);
        ratioLabel.setToolTipText(Messages.get("ElementOptions_Ratio_TT"));

        // An undefined ratio starts as an empty field rather than whatever text toString would
        // give. A subbasin keeps its ratio itself, while a source keeps it on its source detail.
        if(elementType.equals(ElementType.SUBBASIN)) {
            Subbasin subbasin = (Subbasin)element;
            if(subbasin.getRatio().isDefined())
                ratioField = new ValueField(subbasin.getRatio().toString(), TextSize.NUMBER.value());
            else
                ratioField = new ValueField("", TextSize.NUMBER.value());
        }
        else if(elementType.equals(ElementType.SOURCE)) {
            // For a source the ratio is read from the source detail object, the same one apply
            // later writes to.
            SourceDetail sourceDetail = ((SourceElement)element).getSourceDetail();
            if(sourceDetail.getRatio().isDefined())
                ratioField = new ValueField(sourceDetail.getRatio().toString(), TextSize.NUMBER.value());
            else
                ratioField = new ValueField("", TextSize.NUMBER.value());
        }
        else
            ratioField = new ValueField("", TextSize.NUMBER.value());

        // The hidden button is sized like the field so the row height matches rows that do have
        // choosers.
        ratioButton = new JButton();
        matchSize(ratioButton, ratioField);
        ratioButton.setVisible(false);
    }

    /**
     * Creates the Ref Q and Ref L UI.
     */
    private void createReferenceUi() {
        // Ref Q
        String text = Messages.get("ElementOptions_RefQ_L").concat(" (" + element.getReferenceFlow().getUnits() + ")");
        // The label text is the Ref Q message followed by the units in parentheses. If the message
        // were "Ref Q" and the units "U", the label would read "Ref Q (U)".
        refQLabel = new JLabel(text);
        refQLabel.setHorizontalTextPosition(JLabel.RIGHT);
        refQLabel.setToolTipText(Messages.get("ElementOptions_RefQ_TT"));

        // An undefined reference flow starts as an empty field.
        if(element.getReferenceFlow().isDefined ())
            refQField = new ValueField(element.getReferenceFlow().toString(), TextSize.NUMBER.value());
        else
            refQField = new ValueField("", TextSize.NUMBER.value());

        refQButton = new JButton();
        matchSize(refQButton, refQField);
        refQButton.setVisible(false);

        // Ref L
        refLLabel = new JLabel(Messages.get("ElementOptions_RefL_L"));
        refLLabel.setHorizontalTextPosition(JLabel.RIGHT);
        refLLabel.setToolTipText(Messages.get("ElementOptions_RefL_TT"));

        // The width hint is TextSize.LENGTH, unlike the NUMBER hint used for Ref Q and ratio.
        refLField = new ValueField(element.getReferenceLength (), TextSize.LENGTH.value());
        refLButton = new JButton();
        matchSize(refLButton, refLField);
        refLButton.setVisible(false);
    }

    /**
     * Makes the specified button as high and as wide as the specified component is high.
     *
     * @param button The button whose size is to be adjusted.
     * @param component The component whose size settings are to be assigned to the button.
     */
    private void matchSize(JButton button, JComponent component) {
        // Only heights are read. Each button dimension becomes a square of the matching component
        // height, so a combo with preferred height 24 gives a 24 by 24 preferred button.
        int maximumHeight = (int)component.getMaximumSize().getHeight();
        int minimumHeight = (int)component.getMinimumSize().getHeight();
        int preferredHeight = (int)component.getPreferredSize().getHeight();

        // Maximum, minimum and preferred sizes are all set so layouts that honour any of them keep
        // the button square.
        button.setMaximumSize(new Dimension(maximumHeight, maximumHeight));
        button.setMinimumSize(new Dimension(minimumHeight, minimumHeight));
        button.setPreferredSize(new Dimension(preferredHeight, preferredHeight));

        // Also resizes the button now to the component's current height. Before layout that height
        // may still be zero.
        button.setSize((int)component.getSize().getHeight(), (int)component.getSize().getHeight());
    }

    /**
     * Applies the edited values to the element.
     *
     * @return Whether every value was accepted.
     */
    @Override
    public boolean apply() {
        // The element, source, subbasin and reservoir helpers are released before any setter runs
        // and recreated after all of them. None of them is therefore bound while this method
        // writes to the model. The basin, gage, paired-data and source-detail helpers stay bound
        // throughout.
        if (elementListener != null) {
            elementListener.dispose();
            elementListener = null;
        }

        if (sourceListener != null) {
            sourceListener.dispose();
            sourceListener = null;
        }

        if (subbasinListener != null) {
            subbasinListener.dispose();
            subbasinListener = null;
        }

        if (reservoirListener != null) {
            reservoirListener.dispose();
            reservoirListener = null;
        }

        // Each setter returns an int, where zero means accepted. Any nonzero result turns the
        // final return value to false.
        int stageId = 0;
        int flowId = 0;
        int ratioId = 0;
        int sweId = 0;
        int storageId = 0;
        int poolId = 0;
        int sedimentId = 0;
        int reservoirFlowId = 0;

        // apply does not stop at the first refused value. Every setter still runs, and the flags
        // are combined at the end.
        boolean noProblem = true;

        // Selecting the none entry is written as an empty name. For example, with entries [none,
        // "A", "B"], choosing "A" calls setObservedFlowName("A") and choosing none calls
        // setObservedFlowName("").
        String seriesName = (String)flowCombo.getSelectedItem();
        // The comparison is against the localized none text, the same text the load methods put at
        // index 0.
        if(seriesName.compareTo (Messages.get("ElementOptions_No_Observed_Name")) == 0) {
            flowId = element.setObservedFlowName("");
        }
        else{
            flowId = element.setObservedFlowName(seriesName);
        }

        seriesName = (String)stageCombo.getSelectedItem();
        if(seriesName.compareTo (Messages.get("ElementOptions_No_Observed_Name")) == 0) {
            stageId = element.setObservedStageName("");
        }
        else {
            stageId = element.setObservedStageName(seriesName);
        }

        // Sediment is written only while the basin has sediment enabled, matching when its row is
        // shown. Otherwise the element's stored sediment name is left as it is.
        if (basinModel.isSedimentEnabled()) {
            // sediment
            seriesName = (String)sedimentCombo.getSelectedItem();

            if(seriesName.compareTo (Messages.get("ElementOptions_No_Observed_Name")) == 0) {
                sedimentId = element.setObservedSedimentName("");
            }
            else {
                sedimentId = element.setObservedSedimentName(seriesName);
            }
        }

        ElementType elementType = element.getElementType();

        // The reservoir inflow, storage and pool names are set on the route object, not on the
        // element itself.
        if(elementType.equals(ElementType.RESERVOIR)) { // reservoir inflow
            seriesName = (String)reservoirFlowCombo.getSelectedItem();

            // The route is fetched again in each reservoir block. All three blocks write to the
            // same getRoute result unless that call returns different objects.
            BaseRoute route = ((ReservoirElement)element).getRoute();
            // With a null selection the test is false and the else branch passes null on to the
            // route's setter.
            if(seriesName != null && seriesName.compareTo(Messages.get("ElementOptions_No_Observed_Name")) == 0) {
                reservoirFlowId = route.setObservedInflowName("");
            }
            else {
                reservoirFlowId = route.setObservedInflowName(seriesName);
            }
        }

        if(elementType.equals(ElementType.RESERVOIR)) { // storage
            seriesName = (String)storageCombo.getSelectedItem();
            BaseRoute route = ((ReservoirElement)element).getRoute();
            if(seriesName != null && seriesName.compareTo(Messages.get("ElementOptions_No_Observed_Name")) == 0) {
                storageId = route.setObservedStorageName("");
            }
            else {
                storageId = route.setObservedStorageName(seriesName);
            }
        }

        if(elementType.equals(ElementType.RESERVOIR)) { // pool elevation
            seriesName = (String)poolCombo.getSelectedItem();
            BaseRoute route = ((ReservoirElement)element).getRoute();
            if(seriesName.compareTo (Messages.get("ElementOptions_No_Observed_Name")) == 0) {
                poolId = route.setObservedPoolName("");
            }
            else {
                poolId = route.setObservedPoolName(seriesName);
            }
        }

        // The SWE name is written only for subbasins, through the subbasin cast.
        if(elementType.equals(ElementType.SUBBASIN)) { // swe
            seriesName = (String)sweCombo.getSelectedItem();
            if(seriesName.compareTo (Messages.get("ElementOptions_No_Observed_Name")) == 0) {
                sweId = ((Subbasin)element).setObservedSweName("");
            }
            else {
                sweId = ((Subbasin)element).setObservedSweName(seriesName);
            }
        }

        // The EDF name is compared with the EDF-specific none text. That text differs from the
        // gage lists' none entry.
        String name = (String)edfCombo.getSelectedItem();

        // The setter's result is not collected here, so the EDF choice does not affect the value
        // apply returns.
        if(name.compareTo (Messages.get("ElementOptions_No_EDF_Name")) == 0) {
            element.setStageFlowTableName("");
        }
        else {
            element.setStageFlowTableName((String)edfCombo.getSelectedItem());
        }

        // ratio applies to subbasins and sources
        if(basinModel.isRatioEnabled()) {
            if(elementType.equals(ElementType.SUBBASIN))
                ratioId = ((Subbasin)element).setRatio(ratioField.getText());
            else if(elementType.equals(ElementType.SOURCE))
                ratioId = ((SourceElement)element).getSourceDetail().setRatio(ratioField.getText());
        }

        // Both reference setters take the raw field text. Ref Q and Ref L are written for every
        // element type.
        int refQId = element.setReferenceFlow(refQField.getText());
        int refLId = element.setReferenceLength(refLField.getText());
        // A reference value that is refused is named to the user, as the method tabs do.
        if (refQId != 0 || refLId != 0) {
            // The warning names only the refused values. If only Ref Q with label "L" and text
            // "abc" is refused, the message is "L: abc " followed by nothing for Ref L.
            JOptionPane.showMessageDialog(this, (refQId != 0 ? refQLabel.getText() + ": " + refQField.getText() + " " : "")
                    + (refLId != 0 ? refLLabel.getText() + ": " + refLField.getText() : ""),
                    Messages.get("CompEditor_Title"), JOptionPane.WARNING_MESSAGE);
        }

        // The eight status codes are checked in two groups. Any nonzero code makes the result
        // false, even though the other values were already written.
        if(stageId != 0 || flowId != 0 || ratioId != 0 || refQId != 0 || refLId != 0  || sweId != 0)
            noProblem = false;

        if(poolId != 0 || sedimentId != 0 || reservoirFlowId != 0 || storageId != 0)
            noProblem = false;

        // Helpers are recreated for the same element and type as in the constructor, now that the
        // writes are done.
        elementListener = new OptionsElementListener(this, this, element);

        if (element.getElementType ().equals(ElementType.SOURCE)) {
            sourceListener = new OptionsSourceListener(this, this, (SourceElement)element);
        }
        else if (element.getElementType ().equals(ElementType.SUBBASIN)) {
            subbasinListener = new OptionsSubbasinListener(this, this, (Subbasin)element);
        }
        else if (element.getElementType ().equals(ElementType.RESERVOIR)) {
            reservoirListener = new OptionsReservoirListener(this, this, ((ReservoirElement)element).getRoute());
        }

        // True only when every setter whose result was collected returned zero.
        return noProblem;
    }

    /**
     * Enables or disables the fields depending on whether the basin may be saved.
     *
     * @param enable Whether to update immediately rather than in the Swing thread
     */
    public void updateEnabledState(boolean enable) {
        // The save permission is read on the calling thread. The deferred branch passes that
        // captured value on, rather than reading it again later.
        boolean isSaveEnabled = basinModel.savePermitted();
        if (enable) {
            applyEnabledState(isSaveEnabled);
        }

        else {
            // The updater receives the value computed above. It is posted so that component state
            // changes on the event thread.
            SwingUtilities.invokeLater(new EnableStateUpdater(this, isSaveEnabled));
        }
    }

    /**
     * Enables the fields when saving is permitted, and each gage list with its chooser only when
     * it offers a gage besides the none entry.
     *
     * @param isSaveEnabled whether the basin model may be saved
     */
    void applyEnabledState(boolean isSaveEnabled) {
        // When saving is allowed, the reference fields and ratio field are enabled. Each drop-down
        // and its chooser are enabled only if the list holds more than the none entry. For
        // example, with no flow gages the flow model has size 1, so both the flow combo and its
        // chooser are disabled.
        if (isSaveEnabled){
            if(ratioField != null)
                ratioField.setEnabled (true);

            refQField.setEnabled (true); // Ref Q
            refLField.setEnabled (true); // ref L

            // Combo and chooser are always switched together, so the chooser can only open when
            // there is at least one gage to pick.
            if(flowCombo.getModel().getSize() > 1) { // flow
                flowCombo.setEnabled (true);
                flowChooser.setEnabled (true);
            }
            else{
                flowCombo.setEnabled (false);
                flowChooser.setEnabled (false);
            }

            // Type-specific combos are null for other element types and are skipped.
            if(reservoirFlowCombo != null) { // reservoir inflow
                if(reservoirFlowCombo.getModel().getSize() > 1) {
                    reservoirFlowCombo.setEnabled (true);
                    reservoirFlowChooser.setEnabled (true);
                }
                else{
                    reservoirFlowCombo.setEnabled (false);
                    reservoirFlowChooser.setEnabled (false);
                }
            }

            if(stageCombo.getModel().getSize() > 1) { // stage
                stageCombo.setEnabled (true);
                stageChooser.setEnabled (true);
            }
            else{
                stageCombo.setEnabled (false);
                stageChooser.setEnabled (false);
            }

            if(storageCombo != null) { // storage
                if(storageCombo.getModel().getSize() > 1) {
                    storageCombo.setEnabled (true);
                    storageChooser.setEnabled (true);
                }
                else{
                    storageCombo.setEnabled (false);
                    storageChooser.setEnabled (false);
                }
            }

            if(sedimentCombo.getModel().getSize() > 1) { // sediment
                sedimentCombo.setEnabled (true);
                sedimentChooser.setEnabled (true);
            }
            else{
                sedimentCombo.setEnabled (false);
                sedimentChooser.setEnabled (false);
            }

            if(poolCombo != null) { // pool elevation
                if(poolCombo.getModel().getSize() > 1) {
                    poolCombo.setEnabled (true);
                    poolChooser.setEnabled (true);
                }
                else{
                    poolCombo.setEnabled (false);
                    poolChooser.setEnabled (false);
                }
            }

            if(sweCombo != null) { // swe
                if(sweCombo.getModel().getSize() > 1) {
                    sweCombo.setEnabled (true);
                    sweChooser.setEnabled (true);
                }
                else{
                    sweCombo.setEnabled (false);
                    sweChooser.setEnabled (false);
                }
            }

            if(edfCombo.getModel().getSize() > 1) { // EDF
                edfCombo.setEnabled (true);
                edfChooser.setEnabled (true);
            }
            else{
                edfCombo.setEnabled (false);
                edfChooser.setEnabled (false);
            }
        }
        else {
            // Without save permission everything is disabled regardless of list contents. Null
            // tests again cover type-specific widgets.
            if(ratioField != null)
                ratioField.setEnabled (false);

            refQField.setEnabled (false); // ref Q
            refLField.setEnabled (false);

            flowCombo.setEnabled (false); // flow
            flowChooser.setEnabled (false);

            if(reservoirFlowCombo != null) { // reservoir flow
                reservoirFlowCombo.setEnabled (false);
                reservoirFlowChooser.setEnabled (false);
            }

            stageCombo.setEnabled (false); // stage
            stageChooser.setEnabled (false);

            if(storageCombo != null) { // storage
                storageCombo.setEnabled (false);
                storageChooser.setEnabled (false);
            }

            sedimentCombo.setEnabled (false); // sediment
            sedimentChooser.setEnabled (false);

            if(poolCombo != null) { // pool elevation
                poolCombo.setEnabled (false);
                poolChooser.setEnabled (false);
            }

            if(sweCombo != null) { // swe
                sweCombo.setEnabled (false);
                sweChooser.setEnabled (false);
            }

            edfCombo.setEnabled (false); // EDF
            edfChooser.setEnabled (false);
        }
    }

    /**
     * Refreshes the selections and values from the element.
     */
    @Override
    public void refresh() {
        // Each select call with false reads the model value now and posts the widget update.
        // invokeLater runs tasks in the order they were posted, so the updates apply in this
        // sequence. Selects for widgets absent on this element type return at once.
        selectReservoirInflow(false);
        selectFlow(false);
        selectStage(false);
        selectStorage(false);
        selectSediment(false);
        selectPool(false);
        selectSwe(false);
        selectEdf(false);
        updateRatio();
        updateReferenceValues();
    }

    /**
     * Handle basin name change.
     *
     * @param name The new basin name.
     */
    void updateBasinName(String name) {
        // The text change is posted to the event thread and dropped if the panel was disposed
        // before it ran.
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                nameValue.setText(name);
            }
        });
    }

    /**
     * Handle element name change.
     */
    protected void updateElementName(String name) {
        // Same pattern as updateBasinName, for the element name label.
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                detailValue.setText(name);
            }
        });
    }

    /**
     * Updates the ratio field from the element.
     */
    final void updateRatio() {
        // The text is whatever the ratio's toString gives, defined or not. Element types other
        // than subbasin and source post an empty string.
        ElementType elementType = element.getElementType();
        String text = "";

        if(elementType.equals(ElementType.SUBBASIN)) {
            text = ((Subbasin)element).getRatio().toString();
        }
        else if(elementType.equals(ElementType.SOURCE)) {
            text = ((SourceElement)element).getSourceDetail().getRatio().toString();
        }

        // The value is taken on the calling thread and only the field update is deferred.
        SwingUtilities.invokeLater(new RatioTextUpdater(this, text));
    }

    /**
     * Populates reservoir inflow drop down list.
     */
    private void loadReservoirInflowGages() {
        // Absent on non-reservoirs, in which case nothing is loaded.
        if(reservoirFlowCombo != null) {
            // Reservoir inflow is offered the same FLOW_GAGE records as the observed flow list.
            List seriesPathnames = DataStore.timeSeries().getRecords(GageType.FLOW_GAGE);
            Vector vector = new Vector();

            for(Object seriesPathname : seriesPathnames) {
                vector.add(((SeriesRecord) seriesPathname).getName());
            }

            // Names are sorted with DataPaths.nameComparator before the none entry is inserted, so
            // the none entry always sits at index 0 whatever the sort order. actionPerformed
            // relies on that index.
            vector.sort(DataPaths.nameComparator());
            // The list is rebuilt as a new model each time. Any current selection is lost here,
            // and the select and refresh methods restore it afterwards.
            vector.add(0, Messages.get("ElementOptions_No_Observed_Name"));
            reservoirFlowCombo.setModel(new DefaultComboBoxModel(vector));
        }
    }

    /**
     * Populates observed flow drop down list.
     */
    void loadFlowGages() {
        if(flowCombo != null) {
            // The records are read as raw elements and cast to SeriesRecord one by one. Only their
            // names go into the list.
            Iterator iterator = DataStore.timeSeries().getRecords(GageType.FLOW_GAGE).iterator();
            Vector vector = new Vector();

            while(iterator.hasNext()) {
                vector.add(((SeriesRecord)iterator.next()).getName());
            }

            // Collections.sort and Vector.sort, used in other loaders, sort the same way. Both
            // rely on DataPaths.nameComparator.
            Collections.sort(vector, DataPaths.nameComparator());
            vector.add(0, Messages.get("ElementOptions_No_Observed_Name"));
            flowCombo.setModel(new DefaultComboBoxModel(vector));
        }
    }

    /**
     * Populates stage drop down list.
     */
    void loadStageGages() {
        if(stageCombo != null) {
            Iterator iterator = DataStore.timeSeries().getRecords(GageType.STAGE_GAGE).iterator();
            Vector vector = new Vector();

            while(iterator.hasNext()) {
                vector.add(((SeriesRecord)iterator.next()).getName());
            }

            Collections.sort(vector, DataPaths.nameComparator());
            vector.add(0, Messages.get("ElementOptions_No_Observed_Name"));
            stageCombo.setModel(new DefaultComboBoxModel(vector));
        }
    }

    /**
     * Populates sediment load drop down list.
     */
    void loadSedimentGages() {
        if(sedimentCombo != null) {
            // Sediment entries come from SEDIMENT_LOAD records.
            Iterator iterator = DataStore.timeSeries().getRecords(GageType.SEDIMENT_LOAD).iterator();
            Vector vector = new Vector();

            while(iterator.hasNext()) {
                vector.add(((SeriesRecord)iterator.next()).getName());
            }

            Collections.sort(vector, DataPaths.nameComparator());
            vector.add(0, Messages.get("ElementOptions_No_Observed_Name"));
            sedimentCombo.setModel(new DefaultComboBoxModel(vector));
        }
    }

    /**
     * Populates reservoir storage drop down list.
     */
    private void loadStorageGages() {
        if(storageCombo != null) {
            // Storage entries come from STORAGE_GAGE records, which actionPerformed also uses to
            // look their paths up again.
            List seriesPathnames = DataStore.timeSeries().getRecords(GageType.STORAGE_GAGE);
            Vector vector = new Vector();

            for(Object seriesPathname : seriesPathnames) {
                vector.add(((SeriesRecord) seriesPathname).getName());
            }

            vector.sort(DataPaths.nameComparator());
            vector.add(0, Messages.get("ElementOptions_No_Observed_Name"));
            storageCombo.setModel(new DefaultComboBoxModel(vector));
        }
    }

    /**
     * Populates reservoir pool elevation drop down list.
     */
    void loadPoolGages() {
        if(poolCombo != null) {
            // The pool elevation list is drawn from STAGE_GAGE records, so it offers the same
            // names as the stage list.
            Iterator iterator = DataStore.timeSeries().getRecords(GageType.STAGE_GAGE).iterator();
            Vector vector = new Vector();

            while (iterator.hasNext()) {
                vector.add(((SeriesRecord) iterator.next()).getName());
            }

            Collections.sort(vector, DataPaths.nameComparator());
            vector.add(0, Messages.get("ElementOptions_No_Observed_Name"));
            poolCombo.setModel(new DefaultComboBoxModel(vector));
        }
    }

    /**
     * Populates observed SWE drop down list.
     */
    void loadSweGages() {
        if(sweCombo != null) {
            // SWE entries come from SWE_GAGE records.
            Iterator iterator = DataStore.timeSeries().getRecords(GageType.SWE_GAGE).iterator();
            Vector vector = new Vector();

            while (iterator.hasNext()) {
                vector.add(((SeriesRecord)iterator.next()).getName());
            }

            Collections.sort(vector, DataPaths.nameComparator());
            vector.add(0, Messages.get("ElementOptions_No_Observed_Name"));
            sweCombo.setModel(new DefaultComboBoxModel(vector));
        }
    }

    /**
     * Updates reservoir inflow selection.
     */
    void selectReservoirInflow(boolean immediate) {
        // Only reservoirs have this combo, so the route cast below is reached only for reservoirs.
        if(reservoirFlowCombo == null) return;

        // The inflow name is read from the route before any deferral, so the posted task uses the
        // value current at call time.
        BaseRoute route = ((ReservoirElement)element).getRoute();
        String name = route.getObservedInflowName();

        // Setting both the selection and the initial item makes the stored name the unedited
        // choice that isModified compares with.
        if(immediate) {
            if(name != null && name.length() > 0) {
                reservoirFlowCombo.setSelectedItem(name);
                reservoirFlowCombo.setInitialItem(name);
                // A null selection after trying the stored name is treated as no match, and the
                // none entry becomes both selection and initial item.
                if(reservoirFlowCombo.getSelectedItem() == null) { // no match found ...
                    reservoirFlowCombo.setSelectedItem(Messages.get("ElementOptions_No_Observed_Name"));
                    reservoirFlowCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
                }
            }
            else{
                reservoirFlowCombo.setSelectedItem(Messages.get("ElementOptions_No_Observed_Name"));
                reservoirFlowCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
            }
        }
        else {
            // The deferred branch repeats the immediate logic, but first exits if the panel was
            // disposed while the task waited.
            SwingUtilities.invokeLater(
                    () -> {
                        if (disposed) {
                            return;
                        }

                        if (name != null && name.length() > 0) {
                            reservoirFlowCombo.setSelectedItem(
                                    name);
                            reservoirFlowCombo.setInitialItem(name);
                            if (reservoirFlowCombo.getSelectedItem() == null) { // no match found ...
                                reservoirFlowCombo.setSelectedItem(Messages.get("ElementOptions_No_Observed_Name"));
                                reservoirFlowCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
                            }
                        } else {
                            reservoirFlowCombo.setSelectedItem(Messages.get("ElementOptions_No_Observed_Name"));
                            reservoirFlowCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
                        }
                    }
            );
        }
    }

    /**
     * Updates flow selection.
     */
    void selectFlow(boolean immediate) {
        // The same select-then-fallback logic as the reservoir inflow row, reading the element's
        // observed flow name.
        if(immediate) {
            String seriesName = element.getObservedFlowName();

            if(seriesName != null && seriesName.length() > 0) {
                flowCombo.setSelectedItem(seriesName);
                flowCombo.setInitialItem(seriesName);

                if(flowCombo.getSelectedItem() == null) { // no match found ...
                    flowCombo.setSelectedItem (Messages.get("ElementOptions_No_Observed_Name"));
                    flowCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
                }
            }
            else {
                flowCombo.setSelectedItem (Messages.get("ElementOptions_No_Observed_Name"));
                flowCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
            }
        }
        else {
            String seriesName = element.getObservedFlowName();
            // The name is captured now, and only the combo update is handed to
            // FlowSelectionUpdater on the event thread.
            SwingUtilities.invokeLater(new FlowSelectionUpdater(this, seriesName));
        }
    }

    /**
     * Updates stage selection.
     */
    void selectStage(boolean immediate) {
        if(immediate) {
            String seriesName = element.getObservedStageName();

            if(seriesName != null && seriesName.length() > 0) {
                stageCombo.setSelectedItem(seriesName);
                stageCombo.setInitialItem(seriesName);

                if(stageCombo.getSelectedItem() == null) { // no match found ...
                    stageCombo.setSelectedItem (Messages.get("ElementOptions_No_Observed_Name"));
                    stageCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
                }
            }
            else{
                stageCombo.setSelectedItem(Messages.get("ElementOptions_No_Observed_Name"));
                stageCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
            }
        }
        else {
            String seriesName = element.getObservedStageName();
            SwingUtilities.invokeLater(new StageSelectionUpdater(this, seriesName));
        }
    }

    /**
     * Updates sediment load selection.
     */
    void selectSediment(boolean immediate) {
        if(immediate) {
            String seriesName = element.getObservedSedimentName();

            if(seriesName != null && seriesName.length() > 0) {
                sedimentCombo.setSelectedItem(seriesName);
                sedimentCombo.setInitialItem(seriesName);

                if(sedimentCombo.getSelectedItem() == null) { // no match found ...
                    sedimentCombo.setSelectedItem(Messages.get("ElementOptions_No_Observed_Name"));
                    sedimentCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
                }
            }
            else{
                sedimentCombo.setSelectedItem(Messages.get("ElementOptions_No_Observed_Name"));
                sedimentCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
            }
        }
        else {
            String seriesName = element.getObservedSedimentName();
            SwingUtilities.invokeLater(new SedimentSelectionUpdater(this, seriesName));
        }
    }

    /**
     * Updates storage selection.
     */
    void selectStorage(boolean immediate) {
        // Only reservoirs have a storage combo, so the route cast is reached only for reservoirs.
        if(storageCombo == null) return;

        BaseRoute route = ((ReservoirElement)element).getRoute();
        String name = route.getObservedStorageName();

        if(immediate) {
            if(name != null && name.length() > 0) {
                storageCombo.setSelectedItem (name);
                storageCombo.setInitialItem(name);
                if(storageCombo.getSelectedItem() == null) { // no match found ...
                    storageCombo.setSelectedItem (Messages.get("ElementOptions_No_Observed_Name"));
                    storageCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
                }
            }
            else{
                storageCombo.setSelectedItem (Messages.get("ElementOptions_No_Observed_Name"));
                storageCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
            }
        }
        else {
            SwingUtilities.invokeLater(
                    () -> {
                        if (disposed) {
                            return;
                        }

                        if (name != null && name.length() > 0) {
                            storageCombo.setSelectedItem(
                                    name);
                            storageCombo.setInitialItem(name);
                            if (storageCombo.getSelectedItem() == null) { // no match found ...
                                storageCombo.setSelectedItem(Messages.get("ElementOptions_No_Observed_Name"));
                                storageCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
                            }
                        } else {
                            storageCombo.setSelectedItem(Messages.get("ElementOptions_No_Observed_Name"));
                            storageCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
                        }
                    });
        }
    }

    /**
     * Updates pool elevation selection.
     */
    final void selectPool(boolean immediate) {
        // Only reservoirs have a pool combo. Each branch reads the route's pool name itself before
        // updating or deferring.
        if(poolCombo == null)
            return;

        if(immediate) {
            BaseRoute route = ((ReservoirElement)element).getRoute();
            String seriesName = route.getObservedPoolName();

            if(seriesName != null && seriesName.length() > 0) {
                poolCombo.setSelectedItem (seriesName);
                poolCombo.setInitialItem(seriesName);
                if(poolCombo.getSelectedItem () == null) { // no match found ...
                    poolCombo.setSelectedItem (Messages.get("ElementOptions_No_Observed_Name"));
                    poolCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
                }
            }
            else{
                poolCombo.setSelectedItem (Messages.get("ElementOptions_No_Observed_Name"));
                poolCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
            }
        }
        else {
            BaseRoute route = ((ReservoirElement)element).getRoute();
            String seriesName = route.getObservedPoolName();

            SwingUtilities.invokeLater(new PoolSelectionUpdater(this, seriesName));
        }
    }

    /**
     * Update SWE selection.
     *
     * @param immediate Whether the update is immediate or can wait for the Swing thread.
     */
    final void selectSwe(boolean immediate) {
        // Only subbasins have a SWE combo, which guards the Subbasin casts below.
        if(sweCombo == null)
            return;

        if(immediate) {
            String seriesName = ((Subbasin)element).getObservedSweName();

            if(seriesName != null && seriesName.length() > 0) {
                sweCombo.setSelectedItem (seriesName);
                sweCombo.setInitialItem(seriesName);

                if(sweCombo.getSelectedItem() == null) { // no match found ...
                    sweCombo.setSelectedItem(Messages.get("ElementOptions_No_Observed_Name"));
                    sweCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
                }
            }
            else {
                sweCombo.setSelectedItem(Messages.get("ElementOptions_No_Observed_Name"));
                sweCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
            }
        }
        else {
            String seriesName = ((Subbasin)element).getObservedSweName();
            SwingUtilities.invokeLater(new SweSelectionUpdater(this, seriesName));
        }
    }

    /**
     * Update reservoir inflow drop down list.
     */
    final void refreshReservoirInflowList() {
        // The whole reload runs on the event thread and is skipped if the panel was disposed
        // first.
        SwingUtilities.invokeLater(
                () -> {
                    if (disposed) {
                        return;
                    }

                    if (reservoirFlowCombo != null) {
                        // The current selection is saved before setModel discards it, so a pick
                        // the user has not applied survives the reload.
                        String seriesName = (String) reservoirFlowCombo.getSelectedItem();

                        List seriesPathnames = DataStore.timeSeries().getRecords(GageType.FLOW_GAGE);
                        Vector vector = new Vector();

                        for (Object seriesPathname : seriesPathnames) {
                            vector.add(((SeriesRecord) seriesPathname).getName());
                        }

                        vector.sort(DataPaths.nameComparator());
                        vector.add(0, Messages.get("ElementOptions_No_Observed_Name"));
                        reservoirFlowCombo.setModel(new DefaultComboBoxModel(vector));

                        // Reselects the saved name, or the none entry when nothing was selected.
                        // The initial item is not touched, so isModified still compares against
                        // the last loaded or applied value.
                        if (seriesName != null && seriesName.length() > 0) {
                            reservoirFlowCombo.setSelectedItem(seriesName);
                        }
                        else {
                            reservoirFlowCombo.setSelectedItem(Messages.get("ElementOptions_No_Observed_Name"));
                        }

                        // The list may have grown from or shrunk to the single "no observed"
                        // entry, so the enabled state is recomputed on this Swing thread task.
                        updateEnabledState(true);
                    }
                });
    }

    /**
     * Update flow drop down list.
     */
    final void refreshFlowList() {
        // The rebuild itself is done by FlowListUpdater on the event thread.
        SwingUtilities.invokeLater(new FlowListUpdater(this));
    }

    /**
     * Update stage drop down list.
     */
    final void refreshStageList() {
                SwingUtilities.invokeLater(new StageListUpdater(this));
    }

    /**
     * Update sediment load drop down list.
     */
    final void refreshSedimentList() {
        SwingUtilities.invokeLater(new SedimentListUpdater(this));
    }

    /**
     * Update storage drop down list.
     */
    final void refreshStorageList() {
        // Like the reservoir inflow reload, but it also keeps the unedited initial item across the
        // rebuild.
        SwingUtilities.invokeLater(
                () -> {
                    if (disposed) {
                        return;
                    }

                    if (storageCombo != null) {
                        String seriesName = (String) storageCombo.getSelectedItem();
                        // Both the current and the initial item are saved first. For example, with
                        // initial "A" and current "B", after the reload "B" is reselected if still
                        // listed and "A" is set back as the initial item.
                        String name = (String) storageCombo.getInitialItem();

                        List seriesPathnames = DataStore.timeSeries().getRecords(GageType.STORAGE_GAGE);
                        Vector vector = new Vector();

                        for (Object seriesPathname : seriesPathnames) {
                            vector.add(((SeriesRecord) seriesPathname).getName());
                        }

                        vector.sort(DataPaths.nameComparator());
                        vector.add(0, Messages.get("ElementOptions_No_Observed_Name"));
                        storageCombo.setModel(new DefaultComboBoxModel(vector));

                        // If the saved selection cannot be selected, both the selection and the
                        // initial item fall back to the none entry. The following block then
                        // restores the saved initial item when there was one.
                        if (seriesName != null && seriesName.length() > 0) {
                            storageCombo.setSelectedItem(seriesName);
                            if (storageCombo.getSelectedItem() == null) { // no match found ...
                                storageCombo.setSelectedItem(Messages.get("ElementOptions_No_Observed_Name"));
                                storageCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
                            }
                        } else {
                            storageCombo.setSelectedItem(Messages.get("ElementOptions_No_Observed_Name"));
                            storageCombo.setInitialItem(Messages.get("ElementOptions_No_Observed_Name"));
                        }

                        // This runs after the fallback above, so a saved initial name overrides
                        // the none entry written there.
                        if (name != null && name.length() > 0) {
                            storageCombo.setInitialItem(name);
                        }

                        // The list may have gained or lost entries, so enabled states are
                        // recomputed. The true argument applies them at once, since this code
                        // already runs on the event thread.
                        updateEnabledState(true);
                    }
                });
    }

    /**
     * Update reservoir pool elevation drop down list.
     */
    final void refreshPoolList() {
        SwingUtilities.invokeLater(new PoolListUpdater(this));
    }

    /**
     * Update SWE drop down list.
     */
    final void refreshSweList() {
        SwingUtilities.invokeLater(new SweListUpdater(this));
    }

     /**
      * Populates EDF drop down list.
      */
     void loadEdfTables() {
         // The vector is sized to the record count up front. The none EDF entry is inserted at
         // index 0 after sorting, giving size count plus one.
         if(edfCombo != null) {
             List identifiers = DataStore.pairedData().getRecords(DataType.STAGE_FLOW_TABLE);
             Vector vector = new Vector(identifiers.size());
             for(int i = 0; i < identifiers.size(); i++) {
                 vector.add(((DataRecord)identifiers.get(i)).getName());
             }
             Collections.sort(vector, DataPaths.nameComparator());
             vector.add(0, Messages.get("ElementOptions_No_EDF_Name"));
             edfCombo.setModel(new DefaultComboBoxModel(vector));
         }
     }

     /**
      * Update EDF selection.
      */
     final void selectEdf(boolean immediate) {
         // The same select-then-fallback logic as the gage rows, using the stage-flow table name
         // and the EDF none text.
         if(immediate) {
             String tableName = element.getStageFlowTableName();

             if(tableName != null && tableName.length() > 0) {
                 edfCombo.setSelectedItem(tableName);
                 edfCombo.setInitialItem(tableName);

                 if(edfCombo.getSelectedItem() == null) { // no match found ...
                     edfCombo.setSelectedItem(Messages.get("ElementOptions_No_EDF_Name"));
                     edfCombo.setInitialItem(Messages.get("ElementOptions_No_EDF_Name"));
                 }
             }
             else {
                 edfCombo.setSelectedItem (Messages.get("ElementOptions_No_EDF_Name"));
                 edfCombo.setInitialItem(Messages.get("ElementOptions_No_EDF_Name"));
             }
         }
         else {
             // The table name is read now and handed to EdfSelectionUpdater for the event thread.
             String tableName = element.getStageFlowTableName();
             SwingUtilities.invokeLater(new EdfSelectionUpdater(this, tableName));
         }
     }

    /**
     * Update EDF drop down list.
     */
    final void refreshEdfList() {
        SwingUtilities.invokeLater(
                new EdfListUpdater(this));
    }

    /**
     * Updates the Ref L and Ref Q values in the Swing thread.
     */
    final void updateReferenceValues() {
        // All three values are read here on the calling thread. setQ records whether the reference
        // flow is defined along with its text.
        final String strRefL = element.getReferenceLength();
        final boolean setQ = element.getReferenceFlow().isDefined();
        final String QString = element.getReferenceFlow().toString();

        SwingUtilities.invokeLater(new ReferenceValuesUpdater(this, strRefL, setQ, QString));
    }

    /**
     * Selects a name in a combo box and takes it as the unedited choice. A name the list lacks,
     * and no name at all, select the none entry instead.
     *
     * @param combo    the combo box
     * @param name     the name to select, or null
     * @param noneText the text of the none entry
     */
    static void selectName(SelectableComboBox<String> combo, String name, String noneText) {
        // A null combo, as for a row this element type lacks, is ignored.
        if (combo == null) {
            return;
        }
        // A non-empty name is selected and recorded as unedited. A null or empty name goes
        // straight to the none entry.
        if (name != null && name.length() > 0) {
            combo.setSelectedItem(name);
            combo.setInitialItem(name);
            // A null selection after the attempt counts as no match, and the none text replaces
            // the name both as selection and as initial item.
            if (combo.getSelectedItem() == null) {
                combo.setSelectedItem(noneText);
                combo.setInitialItem(noneText);
            }
        } else {
            combo.setSelectedItem(noneText);
            combo.setInitialItem(noneText);
        }
    }

    /**
     * Fills a combo box again and selects what was selected before, or the none entry when that
     * name is gone. The unedited choice is kept.
     *
     * @param combo    the combo box, or null when the element has none
     * @param loader   fills the combo box
     * @param noneText the text of the none entry
     */
    void reloadList(SelectableComboBox<String> combo, Runnable loader, String noneText) {
        // Returns without work when the panel is disposed or the row does not exist for this
        // element type.
        if (disposed || combo == null) {
            return;
        }
        // Both values are read before the loader replaces the model, because a new model drops the
        // selection.
        Object selected = combo.getSelectedItem();
        Object initial = combo.getInitialItem();
        // The loader is expected to refill this same combo, for example one of the load*Gages
        // methods.
        loader.run();
        // Reselects the previous choice. If that leaves a null selection, the none entry is
        // selected instead.
        combo.setSelectedItem(selected);
        if (combo.getSelectedItem() == null) {
            combo.setSelectedItem(noneText);
        }
        // The saved initial item is put back even when the selection fell back to none. A vanished
        // gage then still reads as a change against the last loaded value.
        if (initial != null) {
            combo.setInitialItem(initial);
        }
        // List sizes may have changed, so enabled states are recomputed immediately.
        updateEnabledState(true);
    }

    /**
     * Handle GUI actions.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Update for all Gage choosers.
        String buttonName = actionEvent.getActionCommand();
        // Each chooser branch builds a sorted map from gage name to data path for every entry
        // after index 0. It then opens a dialog bound to the combo, which presumably applies the
        // user's pick to it.
        if(buttonName.equals("observed_inflow")) {
            TreeMap dssPathnames = new TreeMap<>(DataPaths.nameComparator());
            // The loop starts at 1 to skip the none entry that the loaders place at index 0.
            for(int i = 1; i < reservoirFlowCombo.getModel().getSize(); i++) {
                String seriesName = (String)reservoirFlowCombo.getModel().getElementAt (i);
                // Each listed name is looked up again with the gage type its list was loaded from,
                // here FLOW_GAGE.
                SeriesRecord seriesRecord = DataStore.timeSeries().getRecord(seriesName, GageType.FLOW_GAGE);
                dssPathnames.put(seriesRecord.getName(), seriesRecord.getPath());
            }

            // Inflow always uses the main application frame as the dialog owner, unlike the other
            // gage rows.
            MChooserDialog chooser = new MChooserDialog(Hms.hmsFrame(), MChooserDialog.GAGE_TYPE, reservoirFlowCombo, dssPathnames);
            chooser.showDialog();
        }
        else if(buttonName.compareTo ("observed_flow") == 0) {
            TreeMap dssPathnames = new TreeMap<>(DataPaths.nameComparator());
            for(int i = 1; i < flowCombo.getModel().getSize(); i++) {
                String seriesName = (String)flowCombo.getModel().getElementAt (i);
                SeriesRecord seriesRecord = DataStore.timeSeries().getRecord(seriesName, GageType.FLOW_GAGE);
                dssPathnames.put(seriesRecord.getName(), seriesRecord.getPath());
            }

            MChooserDialog chooser = null;
            // The owner is found by walking four parents up. If that ancestor is an ExplorerPanel
            // the main frame owns the dialog. If it is another JPanel, the component three further
            // levels up is cast to a Frame. Since the ExplorerPanel test comes first, an ancestor
            // matching both takes the main-frame branch.
            Component ancestor = getParent().getParent().getParent().getParent();
            if(ancestor instanceof ExplorerPanel) {
                chooser = new MChooserDialog(Hms.hmsFrame(), MChooserDialog.GAGE_TYPE, flowCombo, dssPathnames);
            }
            else if(ancestor instanceof JPanel) {
                // Any other kind of ancestor leaves chooser null, and the null test skips showing
                // a dialog.
                Frame frame = (Frame)ancestor.getParent().getParent().getParent();
                chooser = new MChooserDialog(frame, MChooserDialog.GAGE_TYPE, flowCombo, dssPathnames);
            }
            if(chooser != null)
                chooser.showDialog();
        }
        else if(buttonName.equals("observed_storage")) {
            // Storage entries are looked up as STORAGE_GAGE records, matching loadStorageGages.
            TreeMap dssPathnames = new TreeMap<>(DataPaths.nameComparator());
            for(int i = 1; i < storageCombo.getModel().getSize(); i++) {
                String seriesName = (String)storageCombo.getModel().getElementAt (i);
                SeriesRecord seriesRecord = DataStore.timeSeries().getRecord(seriesName, GageType.STORAGE_GAGE);
                dssPathnames.put(seriesRecord.getName(), seriesRecord.getPath());
            }

            MChooserDialog chooser = null;
            Component ancestor = getParent().getParent().getParent().getParent();
            if(ancestor instanceof ExplorerPanel) {
                chooser = new MChooserDialog(Hms.hmsFrame(), MChooserDialog.GAGE_TYPE, storageCombo, dssPathnames);
            }
            else if(ancestor instanceof JPanel) {
                Frame frame = (Frame)ancestor.getParent().getParent().getParent();
                chooser = new MChooserDialog(frame, MChooserDialog.GAGE_TYPE, storageCombo, dssPathnames);
            }
            if(chooser != null)
                chooser.showDialog();
        }
        else if(buttonName.compareTo ("observed_stage") == 0) {
            TreeMap dssPathnames = new TreeMap<>(DataPaths.nameComparator());
            for(int i = 1; i < stageCombo.getModel().getSize(); i++) {
                String seriesName = (String)stageCombo.getModel().getElementAt (i);
                SeriesRecord seriesRecord = DataStore.timeSeries().getRecord(seriesName, GageType.STAGE_GAGE);
                dssPathnames.put(seriesRecord.getName(), seriesRecord.getPath());
            }

            MChooserDialog chooser = null;
            Component ancestor = getParent().getParent().getParent().getParent();
            if(ancestor instanceof ExplorerPanel) {
                chooser = new MChooserDialog(Hms.hmsFrame(), MChooserDialog.GAGE_TYPE, stageCombo, dssPathnames);
            }
            else if(ancestor instanceof JPanel) {
                Frame frame = (Frame)ancestor.getParent().getParent().getParent();
                chooser = new MChooserDialog(frame, MChooserDialog.GAGE_TYPE, stageCombo, dssPathnames);
            }
            if(chooser != null)
                chooser.showDialog();
        }
        else if(buttonName.compareTo ("observed_sediment") == 0) {
            // Sediment entries are looked up as SEDIMENT_LOAD records, matching loadSedimentGages.
            TreeMap dssPaths = new TreeMap<>(DataPaths.nameComparator());
            for(int i = 1; i < sedimentCombo.getModel().getSize(); i++) {
                String seriesName = (String)sedimentCombo.getModel().getElementAt (i);
                SeriesRecord seriesRecord = DataStore.timeSeries().getRecord(seriesName, GageType.SEDIMENT_LOAD);
                dssPaths.put(seriesRecord.getName(), seriesRecord.getPath());
            }

            MChooserDialog chooser = null;
            Component ancestor = getParent().getParent().getParent().getParent();
            if(ancestor instanceof ExplorerPanel) {
                chooser = new MChooserDialog(Hms.hmsFrame(), MChooserDialog.GAGE_TYPE, sedimentCombo, dssPaths);
            }
            else if(ancestor instanceof JPanel) {
                Frame frame = (Frame)ancestor.getParent().getParent().getParent();
                chooser = new MChooserDialog(frame, MChooserDialog.GAGE_TYPE, sedimentCombo, dssPaths);
            }
            if(chooser != null)
                chooser.showDialog();
        }
        else if(buttonName.compareTo ("observed_pool_elev") == 0) {
            // Pool entries are looked up as STAGE_GAGE records, because loadPoolGages fills the
            // list from stage gages.
            TreeMap dssPathnames = new TreeMap<>(DataPaths.nameComparator());
            for(int i = 1; i < poolCombo.getModel().getSize(); i++) {
                String seriesName = (String)poolCombo.getModel().getElementAt (i);
                SeriesRecord seriesRecord = DataStore.timeSeries().getRecord(seriesName, GageType.STAGE_GAGE);
                dssPathnames.put(seriesRecord.getName(), seriesRecord.getPath());
            }

            MChooserDialog chooser = null;
            Component ancestor = getParent().getParent().getParent().getParent();
            if(ancestor instanceof ExplorerPanel) {
                chooser = new MChooserDialog(Hms.hmsFrame(), MChooserDialog.GAGE_TYPE, poolCombo, dssPathnames);
            }
            else if(ancestor instanceof JPanel) {
                Frame frame = (Frame)ancestor.getParent().getParent().getParent();
                chooser = new MChooserDialog(frame, MChooserDialog.GAGE_TYPE, poolCombo, dssPathnames);
            }
            if(chooser != null)
                chooser.showDialog();
        }
        else if(buttonName.compareTo ("observed_swe") == 0) {
            // SWE entries are looked up as SWE_GAGE records.
            TreeMap dssPathnames = new TreeMap<>(DataPaths.nameComparator());
            for(int i = 1; i < sweCombo.getModel().getSize(); i++) {
                String seriesName = (String)sweCombo.getModel().getElementAt (i);
                SeriesRecord seriesRecord = DataStore.timeSeries().getRecord(seriesName, GageType.SWE_GAGE);
                dssPathnames.put(seriesRecord.getName(), seriesRecord.getPath());
            }

            MChooserDialog chooser = null;
            Component ancestor = getParent().getParent().getParent().getParent();
            if(ancestor instanceof ExplorerPanel) {
                chooser = new MChooserDialog(Hms.hmsFrame(), MChooserDialog.GAGE_TYPE, sweCombo, dssPathnames);
            }
            else if(ancestor instanceof JPanel) {
                Frame frame = (Frame)ancestor.getParent().getParent().getParent();
                chooser = new MChooserDialog(frame, MChooserDialog.GAGE_TYPE, sweCombo, dssPathnames);
            }
            if(chooser != null)
                chooser.showDialog();
        }
        else if(buttonName.compareTo ("stage_table") == 0) {
            // The EDF branch maps table names to paired-data paths, skipping the EDF none entry at
            // index 0.
            TreeMap pdPaths = new TreeMap<>(DataPaths.nameComparator());
            for(int i = 1; i < edfCombo.getModel().getSize(); i++) {
                // Each name is fetched as a STAGE_FLOW_TABLE through DataStore.getPairedData and
                // read as a RatingTable.
                RatingTable table = DataStore.getPairedData((String)edfCombo.getModel().getElementAt (i), DataType.STAGE_FLOW_TABLE);
                pdPaths.put(table.getName(), table.getPath());
            }

            // The paired-data chooser takes the same owner-frame choice as the gage choosers, plus
            // the table data type.
            PairedDataChooserDialog chooser = null;
            Component ancestor = getParent().getParent().getParent().getParent();
            if(ancestor instanceof ExplorerPanel) {
                chooser = new PairedDataChooserDialog (Hms.hmsFrame(), MChooserDialog.PD_TYPE, edfCombo, pdPaths, DataType.STAGE_FLOW_TABLE);
            }
            else if(ancestor instanceof JPanel) {
                Frame frame = (Frame)ancestor.getParent().getParent().getParent();
                chooser = new PairedDataChooserDialog (frame, MChooserDialog.PD_TYPE, edfCombo, pdPaths, DataType.STAGE_FLOW_TABLE);
            }
            if(chooser != null)
                chooser.showDialog();
        }
    }
}
