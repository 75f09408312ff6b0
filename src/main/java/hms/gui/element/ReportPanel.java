/*
 * Abstract Swing panel that shows an editable table of basin elements, with a combo that filters
 * the rows (initial selection, all, a zone or a computation point), a sort combo and Print, Apply
 * and Close buttons; subclasses supply the table, its rows and the per-element selection handling.
 * The constructor acquires the basin model and attaches bindings. The combos, buttons and
 * summaryPanel exist only after buildUi, and table is not assigned in this class, so subclasses
 * must set both up before closing or printing. Basin selection events are filtered by element
 * group and queued on the Swing event thread. dispose detaches the bindings, leaves the static
 * openPanels list used by applyAll and releases the model. Printing calls paginate on page 0 to
 * shrink the font and count pages; print then draws each page through drawColumnHeaders and
 * drawPage, which share runningY, columnEdges and currentRow.
 */
package hms.gui.element;

import hms.Messages;
import hms.gui.ComputePanel;
import hms.gui.ResultsWindow;
import hms.gui.TitledView;
import hms.gui.table.BasinTable;
import hms.gui.table.EditableTableModel;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxy;
import hms.model.basin.ZoneElement;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.project.ElementType;
import hms.util.PrintManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

//------------------------------------------------------------------------------
// Base panel for element report tables with selection, sorting and printing
//------------------------------------------------------------------------------

public abstract class ReportPanel
	extends JPanel
	implements TitledView, ActionListener, Printable
	{

	protected Project project;
	/**
	 * Handle acquired in the constructor and released in dispose; basin holds the model returned
	 * by acquire and is nulled in dispose.
	 */
	protected BasinProxy basinModel;
	protected BasinModel basin;
	protected ResultsWindow dialog;

	private BasinBinding basinBinding;
	private SubbasinBinding subbasinBinding;
	private ReachBinding reachBinding;

	/**
	 * While true, refreshTable and updateSelectionLater return without doing anything.
	 */
	protected boolean suspended = false;
	/**
	 * Set at the very start of dispose and never cleared.
	 */
	protected boolean disposed  = false;

	/**
	 * Null whenever the constructor got a null or empty list; otherwise it holds the caller's own
	 * list, and deselected elements are removed from it.
	 */
	protected List<String>  initialSelection;
	protected SelectionMode selectionMode;
    /**
     * zoneName and computationPointName are read only by buildUi, in ZONE or COMPUTATION_POINT
     * mode; an empty or null name makes the combo show "All" instead.
     */
    protected String zoneName;
    /**
     * The two availability flags are set by buildUi while it fills the show combo, and read by
     * updateShowCombo.
     */
    protected boolean zonesAvailable;
    protected String computationPointName;
    protected boolean computationPointsAvailable;


	protected JComboBox<String>  showCombo;
	protected JComboBox<String>  sortCombo;

	protected BasinTable    table;
    
 	protected JButton printButton;
	protected JButton applyButton;
	protected JButton closeButton;

	protected ComputePanel summaryPanel;

	// ------------
	// Printer vars
	// ------------

	protected double         runningY;
	/**
	 * columnEdges holds the right x edge of each printed column, rebuilt by drawColumnHeaders and
	 * used by drawPage; runningY is the vertical cursor that paginate, print and drawPage advance
	 * down the page.
	 */
	protected int[]          columnEdges;
	/**
	 * Index of the next table row to print; it carries over from one page to the next, so pages
	 * must be drawn in order.
	 */
	protected int            currentRow;
	/**
	 * Starts at -1 so that the first print call for page 0 only records the index and draws
	 * nothing.
	 */
	protected int            printedPage = -1;
    /**
     * Set by paginate; print answers NO_SUCH_PAGE for any index at or beyond it.
     */
    protected int            pageCount;
	/**
	 * Font chosen by paginate; it is put on the table only while a page is drawn.
	 */
	protected Font           printFont;

	protected DataBinding    dataBinding;

    // ----------------------------------------------------------------
	// Static field for storing all instances of ReportPanel
	// ----------------------------------------------------------------
	protected static Vector<ReportPanel> openPanels = new Vector<>(15);

	/**
	 * 1 means hydrologic order and 0 alphabetic, matching the sort combo handling in
	 * actionPerformed.
	 */
	private int sortMode;

    public ReportPanel(Project project, BasinProxy basinModel,
		List<String> initialSelection) {
		this.project = project;

		this.basinModel = basinModel;
		// The panel holds the model while it is open; dispose releases it.
		this.basin = this.basinModel.acquire();

		// Starts as hydrologic (1), which matches the item buildUi preselects in the sort combo.
		sortMode = 1;

		// A null or empty list selects ALL_ELEMENTS. A non-empty list is stored by reference, not
		// copied, so removeFromInitialSelection edits the caller's list.
		if(initialSelection == null || initialSelection.size() <= 0) {
			this.initialSelection = null;
			selectionMode = SelectionMode.ALL_ELEMENTS;
		}
		else {
			this.initialSelection = initialSelection;
			selectionMode = SelectionMode.INITIAL_SELECTION;
		}

		zoneName = "";
		zonesAvailable = false;
		computationPointName = "";
		computationPointsAvailable = false;

		// All four bindings are detached in dispose. The basin binding watches the proxy, the
		// subbasin and reach bindings watch the acquired model, and the data binding watches the
		// shared DataStore.
		basinBinding = new BasinBinding(this, this, this.basinModel);
		subbasinBinding = new SubbasinBinding(this, this, this.basin);
		reachBinding = new ReachBinding(this, this, this.basin);
		dataBinding = new DataBinding(this,this, DataStore.getInstance());
	}

	public void setDialog(ResultsWindow dialog) {
		this.dialog = dialog;
	}

	public BasinProxy getBasinModel() { return basinModel; }

	protected abstract boolean saveChanges(boolean warnOnMismatch);

    public abstract int getElementType();

    /**
     * Type codes 6, 9, 10, 2, 3 and 4 map to SUBBASIN, and codes 7, 8 and 1 map to REACH. Any
     * other code gives UNSPECIFIED, so buildUi then matches no zone set to this panel.
     */
    public ElementType getElementGroup() {
       if(getElementType() == 6)       return ElementType.SUBBASIN;
       else if(getElementType() == 9)  return ElementType.SUBBASIN;
       else if(getElementType() == 10) return ElementType.SUBBASIN;
       else if(getElementType() == 2)  return ElementType.SUBBASIN;
       else if(getElementType() == 3)  return ElementType.SUBBASIN;
       else if(getElementType() == 4)  return ElementType.SUBBASIN;
       else if(getElementType() == 7)  return ElementType.REACH;
       else if(getElementType() == 8)  return ElementType.REACH;
       else if(getElementType() == 1)  return ElementType.REACH;
       else return ElementType.UNSPECIFIED;
    }

	protected abstract String getTableTitle();

	protected abstract Object[][] getRowData();

	protected abstract void selectElement(String name);
	protected abstract void focusElement(String name);
	protected abstract void clearElement(String name);
	protected abstract void selectRow(int number);

	protected void setSortMode(int sortMode) { this.sortMode = sortMode; }
	protected int getSortMode() { return sortMode; }

	/**
	 * Removes only the first entry that DataPaths treats as equal to the name. It then
	 * re-evaluates whether the show combo stays enabled, since an emptied selection may leave
	 * nothing to choose.
	 */
	private void removeFromInitialSelection(String name) {
		if(initialSelection != null) {
			Iterator<String> i = initialSelection.iterator();
			while(i.hasNext() == true) {
				String entry = i.next();
	            if(DataPaths.getInstance().equals(entry,name) == true) {
		       		i.remove();
		        	break;
				}
			}
		}

		updateShowCombo();
	}

	public abstract String getTableName();

	/**
	 * Adds this panel to the static openPanels list so that applyAll reaches it; dispose removes
	 * it again.
	 */
	protected void registerPanel() {
		openPanels.add(this);
	}

	@Override
	public void requestClose() {
		closePanel(true);
	}

	protected BasinModel getBasin() { return basin; }

	protected void closeWithoutSaving() {
		// Kept in a local because closePanel sets this.dialog to null; the catch covers a panel
		// that never got a dialog.
		ResultsWindow dialog = this.dialog;
		// Close dialog without asking for saved changes / modifications
		closePanel(false);
		try {
			dialog.close();
		}
		catch(java.lang.NullPointerException e) {
		}
	}

	/**
	 * Ends any active cell edit before asking the model whether it was modified. The confirm
	 * dialog appears only when the table is modified and shouldSave is true; answering No, or
	 * passing false, drops the edits. The panel is then hidden and disposed whatever the answer.
	 */
	public void closePanel(boolean shouldSave) {
		table.stopEditing(true);
		if(((EditableTableModel)table.getModel()).isModified() == true) {
			if(shouldSave == true) {
				int n = JOptionPane.showConfirmDialog(this,
				 Messages.getString("Global_ChangeWarning"),
						basin.name(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

				if(n == JOptionPane.YES_OPTION) {
					saveChanges(true);
				}
			}
		}
		setVisible(false);
		dispose();
		dialog = null;

	}

	/**
	 * Same capture of the dialog as closeWithoutSaving, but it goes through requestClose, so
	 * modified data triggers the save prompt first.
	 */
	private void closeDialog() {
		// Close panel and dialog
		ResultsWindow dialog = this.dialog;
		requestClose();
		try {
			dialog.close();
		}
		catch(java.lang.NullPointerException e) {
		}
	}

	/**
	 * summaryPanel is created in buildUi, so it must have run first. The proxy is released last,
	 * after the panel has left openPanels and dropped its model reference.
	 */
	public void dispose() {
		disposed = true;

		summaryPanel.dispose();
		summaryPanel = null;

		if(basinBinding != null) {
			basinBinding.detach();
			basinBinding = null;
		}
		if(subbasinBinding != null) {
			subbasinBinding.detach();
			subbasinBinding = null;
		}
		if(reachBinding != null){
			reachBinding.detach();
			reachBinding = null;
		}
		if(dataBinding != null) {
			dataBinding.detach();
			dataBinding = null;
		}

		openPanels.remove(this);
		project = null;
		basin = null;
		basinModel.release();
	}

	/**
	 * Saves every registered panel with mismatch warnings on; the order follows registration order
	 * in openPanels.
	 */
	public static void applyAll() {
		if(openPanels.size() > 0) {
			for(int i = 0; i < openPanels.size(); i++) {
				openPanels.get(i).saveChanges(true);

			}
		}
	}

	/*------------------------------
	Schedules a table update on the event dispatch thread
	------------------------------*/
	private void updateLater() {
		// Queues a TableUpdateTask so the refresh runs after events that are already pending on
		// the event thread.
		SwingUtilities.invokeLater( new TableUpdateTask(this, this) );


	}


	/*------------------------------------------------------------------------------
	Turn on/off the selection dropdown menu depending on whether an initial
	selection, zones or computation points are available
	------------------------------------------------------------------------------*/
	private void updateShowCombo() {
		// The combo is enabled when there is a non-empty initial selection, or when zones or
		// computation points are available; with none of these, "All" is the only item and the
		// combo is disabled.
		if(initialSelection == null || initialSelection.size() < 1) {
			if(computationPointsAvailable == false && zonesAvailable == false) showCombo.setEnabled(false);
			else showCombo.setEnabled(true);
		}else showCombo.setEnabled(true);
	}

   /*-------------------------------------------------------------------
    Build this class ReportPanel
    -------------------------------------------------------------------*/
    protected void buildUi(JComponent component, boolean enablePrint) {
		// -----------------------------
		// Build element selection panel
		// -----------------------------

		JLabel selectionLabel = new JLabel(Messages.getString("Global_Selection_Show_L"));
		selectionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		selectionLabel.setToolTipText(Messages.getString("Global_Selection_Show_TT"));

		showCombo = new JComboBox<>();
		selectionLabel.setLabelFor(showCombo);

		// Item order is: the initial-selection entry (only when a selection exists), then "All",
		// then one "<zone prefix> <name>" per zone, then one "<point prefix> <name>" per
		// computation point. actionPerformed strips these prefixes back off.
		Vector<String> sV = new Vector<>();
		if(initialSelection != null && initialSelection.size() > 0) {
			sV.add(Messages.getString("Global_Selection_Show_Initial"));
		}
		sV.add(Messages.getString("Global_Selection_Show_All"));

		Basin zones = basin.getZoneSet();
		if(zones != null && zones.getZones().size() > 0) {
		    // Zones are listed only when the zone set's element group equals this panel's group
		    // from getElementGroup.
		    if(zones.getElementGroup().equals(getElementGroup())) {
				List<ZoneElement> zV  = zones.getZones();
				String zText = Messages.getString("Global_Selection_Show_Zone") + " ";
				for(int i = 0; i < zV.size(); i++) sV.add(zText+ zV.get(i).getName());
				zonesAvailable = true;
   			}
    		else zonesAvailable = false;
	    }
		else {
		    zonesAvailable = false;
		}

		// Computation points are listed for every panel, whatever its element group.
		List<BasinElement> cp = basin.getComputationPointSet().getPoints();
		if(cp != null && cp.size() > 0) {
			String cpText = Messages.getString("Global_Selection_Show_CompPoint") + " ";
			for(int i = 0; i < cp.size(); i++)
			    sV.add(cpText+ cp.get(i).getName());
			computationPointsAvailable = true;
   		}
		else
			computationPointsAvailable = false;

		showCombo.setModel(new DefaultComboBoxModel<>(sV));
		
		// Preselects the item that matches selectionMode. In ZONE and COMPUTATION_POINT modes the
		// text is rebuilt as prefix plus space plus name, so it must match an item added above;
		// with an empty name, "All" is chosen.
		if(selectionMode.equals(SelectionMode.INITIAL_SELECTION))
		    showCombo.setSelectedItem(Messages.getString("Global_Selection_Show_Initial"));
	
		else if(selectionMode.equals(SelectionMode.ALL_ELEMENTS))
		    showCombo.setSelectedItem(Messages.getString("Global_Selection_Show_All"));
	
	    else if(selectionMode.equals(SelectionMode.ZONE)) {
	       if(zoneName != null && zoneName.length() > 0) {
		        String zoneText = Messages.getString("Global_Selection_Show_Zone") + " ";
		        String selectedText = zoneText.concat(zoneName);
		        showCombo.setSelectedItem(selectedText);
			}
		else
		    showCombo.setSelectedItem(Messages.getString("Global_Selection_Show_All"));
		}
		else if(selectionMode.equals(SelectionMode.COMPUTATION_POINT)) {
			if(computationPointName != null && computationPointName.length() > 0) {
		        String cpText = Messages.getString("Global_Selection_Show_CompPoint") + " ";
		        String selectedText = cpText.concat(computationPointName);
		        showCombo.setSelectedItem(selectedText);
            } else showCombo.setSelectedItem(Messages.getString("Global_Selection_Show_All"));
	    }
	
		// Runs after the flags are set above; calling it earlier would read stale availability.
		updateShowCombo();

		// The listener is attached only after the preselection, so setting the selected item
		// during construction does not trigger showAllElements or the other show methods.
		showCombo.setActionCommand("element_selection");
		showCombo.addActionListener(this);
	
	 	JPanel showP = new JPanel();
	
		showP.setLayout(new FlowLayout(FlowLayout.LEADING));
		showP.add(selectionLabel);
		showP.add(showCombo);
	
		JLabel sortL = new JLabel(Messages.getString("Global_Sort_Method_L"));
		sortL.setHorizontalTextPosition(SwingConstants.RIGHT);
		sortL.setToolTipText(Messages.getString("Global_Sort_Method_TT"));
		sortCombo = new JComboBox<>();
		sortL.setLabelFor(sortCombo);
	
		// Index 0 is hydrologic, and it is preselected to agree with sortMode 1 set in the
		// constructor.
		Vector<String> sortV = new Vector<>();
		sortV.add(Messages.getString("Global_Sort_Hydrologic"));
		sortV.add(Messages.getString("Global_Sort_Alphabetic"));
	
		sortCombo.setModel(new DefaultComboBoxModel<>(sortV));
		sortCombo.setSelectedItem(Messages.getString("Global_Sort_Hydrologic"));
	
		sortCombo.setActionCommand("element_sorting");
		sortCombo.addActionListener(this);
	
		JPanel sortP = new JPanel();
	
		sortP.setLayout( new FlowLayout(FlowLayout.TRAILING) );
	
		sortP.add(sortL);
		sortP.add(sortCombo);
	
	 	JPanel northP = new JPanel();
		northP.setLayout( new BorderLayout() );
		northP.add(showP, BorderLayout.WEST);
		northP.add(sortP, BorderLayout.EAST);
	
	
		// ---------------------------
		// Build button panel
		// ---------------------------
		
		printButton = new JButton(Messages.getString("Global_Print"));
		printButton.setToolTipText(Messages.getString("Global_Print_TT"));
		// Disabled when PrintManager reports printing off, but still added below when enablePrint
		// is true.
		if(PrintManager.isEnabled() == false) printButton.setEnabled(false);
		printButton.addActionListener(new PrintListener(this));
	
		applyButton = new JButton(Messages.getString("Global_Apply"));
		applyButton.setToolTipText(Messages.getString("Global_Apply_TT"));
		// Apply is disabled when the basin does not permit saving; applyAll and closePanel still
		// call saveChanges directly.
		if(basin.savePermitted() == false) applyButton.setEnabled(false);
		applyButton.addActionListener(new ApplyListener(this));
	
		closeButton = new JButton(Messages.getString("Global_Close"));
		closeButton.setToolTipText(Messages.getString("Global_Close_TT"));
		closeButton.addActionListener(new CloseListener(this));
	
		summaryPanel = new ComputePanel(basinModel);
	
		JPanel buttonsP = new JPanel();
	
		buttonsP.setLayout( new FlowLayout(FlowLayout.TRAILING) );
	 	// With enablePrint false the print button is created but never shown.
	 	if(enablePrint == true) buttonsP.add(printButton);
		buttonsP.add(applyButton);
		buttonsP.add(closeButton);
	
	 JPanel southP = new JPanel();
		southP.setLayout( new BorderLayout() );
		southP.add(summaryPanel, BorderLayout.WEST);
		southP.add(buttonsP, BorderLayout.EAST);
	
	
	 //Create this panel
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	
		add(northP);
		add(component);
		add(southP);
		northP.setBorder(BorderFactory.createEmptyBorder(10,6,10,4));


		// Wraps the component's existing border in a 10-pixel left and right margin instead of
		// replacing it.
		component.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,10,0,10), component.getBorder()));
		southP.setBorder(BorderFactory.createEmptyBorder(10,6,10,4));
	}

	public JButton getApplyButton()
	{
	 	return applyButton;
	}

	protected void refreshTable(boolean reloadData) {
		// While suspended, refreshes are dropped, not deferred.
		if(suspended == true) return;

		if(reloadData == true) {
			EditableTableModel model = (EditableTableModel)table.getModel();
			// Snapshots are taken before the loop, because the loop overwrites the model cells
			// they would otherwise be read from.
			Object[][] data_cur = model.getCurrentData();
			Object[][] data_last = model.getLastData();
			Object[][] data = getRowData();


			int r_count = model.getRowCount();
			int c_count = model.getColumnCount();

			for(int j = 0; j < r_count; j++) {
				for(int i = 0; i < c_count; i++) {
					// Column 0 carries the element name. It is written to both the current and the
					// last value, so the rows take the order of getRowData.
					if(i == 0) {
						model.setCurrentValueAt(data[j][0], j, 0);
						model.setValueAt(data[j][0], j, i);
					}
					else {
						// Other cells are looked up by element name in the old snapshots, so each
						// element keeps its values, including unsaved edits, when the sort order
						// changes. If the name is absent, findRow returns null, indexing it
						// throws, and the catch leaves that cell unchanged.
						try { model.setValueAt(findRow(data_last, (String)data[j][0])[i], j, i); }
						catch(NullPointerException e) { }

						try { model.setCurrentValueAt(findRow(data_cur, (String)data[j][0])[i], j, i); }
						catch(NullPointerException e) { }
					}
				}
			}

			table.repaint();
		}
		else {
			// Without reload, every cell, both current and last, is overwritten from fresh
			// getRowData output. Both branches assume getRowData returns at least as many rows and
			// columns as the model.
			Object[][] data = getRowData();
			EditableTableModel model = (EditableTableModel)table.getModel();

			int r_count = model.getRowCount();
			int c_count = model.getColumnCount();

			for(int j = 0; j < r_count; j++) {
				for(int i = 0; i < c_count; i++) {
					model.setCurrentValueAt(data[j][i], j, i);
					model.setValueAt(data[j][i], j, i);

				}
			}

			table.repaint();
		}
	}

	/**
	 * Linear scan that returns the first row whose column 0, cast to String, DataPaths considers
	 * equal to elementName; it returns null when there is no match or the array is empty.
	 */
	public static Object[] findRow(Object[][] array, String elementName) {
		Object[] row = null;

		for(int i = 0; i < array.length; i++) {
			if(DataPaths.getInstance().equals((String)array[i][0], elementName) == true) {
				row = array[i];
				break;
			}
		}

		return row;
	}

	protected void onApply(ActionEvent event)
	{
		saveChanges(true);
	}

	protected void onPrint(ActionEvent event)
	{
		PrintManager.print(this, true);
	}

	protected void onClose(ActionEvent event)
	{
	   	closeDialog();
	}

	protected void onElementSelected(BasinElement selected) {
		// In initial-selection mode the view is fixed, so selecting elements elsewhere is ignored
		// here; deselection is still handled.
		if(selectionMode.equals(SelectionMode.INITIAL_SELECTION)) return;

		if(selected.getElementGroup().equals(ElementType.SUBBASIN)) {
			// Reacts only when the element's group matches this panel's type codes; subbasin
			// panels also accept code 5 here.
			if(getElementType() == 2 || getElementType() == 3 || getElementType() == 4 || getElementType() == 9 ||
			  getElementType() == 10 || getElementType() == 5 || getElementType() == 6) {

				focusElement(selected.getName());
				updateSelectionLater(false, null, selected.getName());
			}
		}
		else {
			if(selected.getElementGroup().equals(ElementType.REACH)) {
				if(getElementType() == 1 || getElementType() == 7 || getElementType() == 8) {
					focusElement(selected.getName());
					updateSelectionLater(false, null, selected.getName());
				}
			}
		}
	}

	/**
	 * Deselection is handled in every selection mode, and it also shrinks the initial selection
	 * through removeFromInitialSelection.
	 */
	protected void onElementDeselected(BasinElement deselected) {
		if(deselected.getElementGroup().equals(ElementType.SUBBASIN)) {
			if(getElementType() == 2 || getElementType() == 3 || getElementType() == 4 || getElementType() == 9 ||
			  getElementType() == 10 || getElementType() == 5 || getElementType() == 6) {
				// Queues a selection update with no names before clearing the element from the
				// table.
				updateSelectionLater(false, null, null);

				clearElement(deselected.getName());
				removeFromInitialSelection(deselected.getName());
			}
		}
		else {
			if(deselected.getElementGroup().equals(ElementType.REACH)) {
				if(getElementType() == 1 || getElementType() == 7 || getElementType() == 8) {
					updateSelectionLater(false, null, null);

					clearElement(deselected.getName());
					removeFromInitialSelection(deselected.getName());
				}
			}
		}
	}

	protected void onSelectionChanged(String previousName, String selectedName)  {
		// The element is looked up by its new name in the acquired model; its group decides
		// whether this panel queues an update.
		BasinElement selected = basin.getElement(selectedName);

		if(selected.getElementGroup().equals(ElementType.SUBBASIN)) {
			if(getElementType() == 2 || getElementType() == 3 || getElementType() == 4 || getElementType() == 9 ||
			  getElementType() == 10 || getElementType() == 5 || getElementType() == 6) {
				updateSelectionLater(true, previousName, selectedName);
			}
		}
		else {
			if(selected.getElementGroup().equals(ElementType.REACH)) {
				if(getElementType() == 1 || getElementType() == 7 || getElementType() == 8) {
					updateSelectionLater(true, previousName, selectedName);
				}
			}
		}
	}

	// --------------------------------
	// Element selection managing methods
	// --------------------------------

	protected abstract void showAllElements();
	protected abstract void showInitialElements();
	protected abstract void showZone(String zoneName);
	protected abstract void showComputationPoint(String pointName);

	protected void initialize() { }

	/**
	 * Note the argument order: SelectionTask receives selectedName before previousName. Nothing is
	 * queued while suspended.
	 */
	protected void updateSelectionLater(boolean useChanged, String previousName, String selectedName) {
		if(suspended) return;

		// Create later so selection update is last to process
		SwingUtilities.invokeLater(new SelectionTask(this, useChanged, selectedName, previousName));
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Dispatches on the action commands set in buildUi: "element_selection" for the show combo
		// and "element_sorting" for the sort combo.
		String command = event.getActionCommand();

		if(command.compareTo("element_selection") == 0) {
			String type = (String)((JComboBox)event.getSource()).getSelectedItem();

			if(type.compareTo(Messages.getString("Global_Selection_Show_All")) == 0) {
				showAllElements();
			}
			else if(type.compareTo(Messages.getString("Global_Selection_Show_Initial")) == 0) {
				showInitialElements();
			}
			else if(type.startsWith(Messages.getString("Global_Selection_Show_Zone"))) {
				// Strips the prefix plus one space, the same form buildUi used, leaving only the
				// zone name; the computation point branch below does the same.
				showZone(type.substring((Messages.getString("Global_Selection_Show_Zone")+" ").length()));
			}
			else if(type.startsWith(Messages.getString("Global_Selection_Show_CompPoint"))) {
				showComputationPoint(type.substring((Messages.getString("Global_Selection_Show_CompPoint") + " ").length()));
			}
		}
		else if(command.compareTo("element_sorting") == 0) {
			String type = (String)((JComboBox)event.getSource()).getSelectedItem();

			if(type.compareTo(Messages.getString("Global_Sort_Alphabetic")) == 0) {
				setSortMode(0);
				// Reloads with reloadData true, so rows are reordered while edited values stay
				// with their elements.
				refreshTable(true);
			}
			else if(type.compareTo(Messages.getString("Global_Sort_Hydrologic")) == 0) {
				setSortMode(1);
				refreshTable(true);
			}
		}
	}
	
	/*---------------------------------------------------------------------------
	// Printing code below
	// A page is only drawn when print is called again for the index that was
	// requested last (printedPage)
	//---------------------------------------------------------------------------*/

	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException
	{
		// ----------------------------------------------------
		// Pagination is recalculated when the first page is
		// requested
		// ----------------------------------------------------
		
		if(pageIndex == 0) paginate(pageFormat);

		// With an empty table paginate counts 0 pages, so even page 0 returns NO_SUCH_PAGE.
		if(pageIndex > pageCount - 1 ) return Printable.NO_SUCH_PAGE;

		// Color, graphics font and table font are saved here and restored after drawing, because
		// the table font is swapped for printFont.
		Graphics2D      g2       = (Graphics2D) g;
		Color           c        = g2.getColor();
		Font            f        = g2.getFont();
		Font            tf       = table.getFont();

        double x = pageFormat.getImageableX();
        double y = pageFormat.getImageableY();
		
	    g2.translate(x, y);
		g2.setColor(Color.BLACK);
		table.setFont(printFont);
		
		runningY = 0;
		// A page is drawn only when this index was also the index of the previous call. Example:
		// calls for 0, 0, 1, 1 draw page 0 on the second call and page 1 on the fourth; the first
		// call for each index only records it.
		if(printedPage == pageIndex) {
		    // Page 0 restarts at the first row, since paginate moved currentRow to the end of the
		    // table.
		    if(pageIndex == 0) currentRow = 0;
		
		    int h = drawColumnHeaders(g, pageFormat);
		
		    runningY += h;
		
		    drawPage(g, pageFormat);
		}
		
		// Recorded after drawing, so the next call with the same index counts as the repeat that
		// draws.
		printedPage = pageIndex;
		
	    g2.translate(-x, -y);
		g2.setColor(c);
		g2.setFont(f);
		table.setFont(tf);
		
		// PAGE_EXISTS is returned even on the non-drawing call, which keeps the printing loop
		// asking for this index.
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Draws rows from currentRow downward, starting at runningY (just below the headers), until
	 * the page fills, then adds a centered "Page n" footer when there is more than one page.
	 */
	private void drawPage(Graphics g, PageFormat pageFormat)
	{
		Graphics2D g2 = (Graphics2D) g;
		
		// ------------------------------------------------------------------------
		// Row height with extra inter-row spacing
		// ------------------------------------------------------------------------
		
		int rowHeight = table.getRowHeight() + 2; // allow some extra inter-row spacing
		
		int w = (int) pageFormat.getImageableWidth();

		Font p = g.getFont();
		int size = p.getSize();
		// Row text uses the graphics font one point smaller; the full-size font is put back for
		// the footer.
		g.setFont(new Font(p.getName(), p.getStyle(), size - 1));

		TableModel model = table.getModel();
		
		int rowCount = table.getRowCount(); 
		int columnCount = table.getColumnCount();
		
		int x = 0;
		int y = (int) runningY;
		
		// ---------------------------------------------------------------------------
		// Draw column borders and the corresponding data (col headers are drawn in 
		// drawColumnHeaders).
		// ---------------------------------------------------------------------------
		
		int row;
		// Each cell's text starts 4 pixels right of its left border and sits 6 pixels above the
		// row's bottom line; the next column's left border is the previous column's edge from
		// columnEdges.
		for(row = currentRow; row < rowCount; row++ ) {
			
			x = 0;
			for(int column = 0; column < columnCount; column++) {
			
			    // -----------------------------------------
			    // Draw column border lines in-between values
			    // -----------------------------------------
			    g2.drawLine(x, y, x, y + rowHeight);
			
			    // ---------------------
			    // Now the text (values)
			    // ---------------------
			    g2.drawString(model.getValueAt(currentRow, column).toString(),x + 4,y + rowHeight - 6);
			
			    x = columnEdges[column];
			}
			
	        // ---------------------------------------------------
			// Draw the end column borders around the very edges
			// ---------------------------------------------------
			g2.drawLine(w, y, w, y + rowHeight);
			
			y += rowHeight;
	        // ---------------------------------------------------
			// Draw the horizontal line below each row
			// ---------------------------------------------------			
			g2.drawLine(0, y, w, y);
			
			// After each row, y has moved one row down. The loop stops when fewer than three row
			// heights remain, the same limit paginate uses, so both count the same rows per page.
			currentRow++;
			
			// --------------------------------------
			// Ensure we're not using the entire page
			// --------------------------------------
			if(y + rowHeight * 3 > pageFormat.getImageableHeight()) break;
		}
		
		// ----------------------------------------------------------------
		// Page footer only when the table spans several pages
		// ----------------------------------------------------------------
		
		if( pageCount > 1 ) {	
			
			g.setFont(p);
			Rectangle2D r = p.getStringBounds("Page " + (printedPage + 1), g2.getFontRenderContext() );
			
			// Position X value (width)
			x = ((int)(pageFormat.getImageableWidth() - r.getWidth())) / 2;
			// Position Y Value (height)
			y = y + (int) (rowHeight * 1.5 );  // add some space between the last row and footer
			
			// Determine the Footer's position
			if(y < pageFormat.getImageableHeight() - 72 ) {
				// A footer that would land more than 72 points above the bottom is moved down to
				// 36 points above the bottom; otherwise it stays 1.5 rows below the last row.
				y = (int)pageFormat.getImageableHeight() - 36; // place the footer near the page bottom
			}
			
			g2.drawString("Page " + (printedPage + 1), x, y);
		}
	}
	
	/**
	 * Draws the centered title, the boxed header band and the multi-line header texts, and fills
	 * columnEdges. It returns the y just below the header box, where the rows start.
	 */
	private int drawColumnHeaders(Graphics g, PageFormat pageFormat)
	{			
		Graphics2D g2 = (Graphics2D) g;

		double width = pageFormat.getImageableWidth();

    	int columnCount = table.getColumnCount();
		
	    columnEdges = new int[columnCount];
	
		int x = 0;
		int xc = 0;
		// The spare page width, after subtracting the table width and a 4-point gap per column, is
		// split evenly as extra width added to every column; integer division truncates it, and it
		// turns negative when the table is wider than the page.
		int margin = 4; // gap between columns
	
		// ---------------------------------------------
		// Add any extra space (padding) to the columns
		// by dividing total space across total columns
		// ---------------------------------------------
		int fudge = ((int)width - (columnCount * margin) - table.getWidth())
			/ columnCount;
				
		// Example: width 468, four columns each 100 wide, table width 400. The extra width is
		// (468-16-400)/4 = 13, so the edges are 113, 230, 347 and 464.
		for(int i = 0; i < columnCount; i++) {
			// Get column width plus the padding
			int columnWidth = table.getColumnModel().getColumn(i).getWidth() + fudge;
	
			xc += columnWidth;
			columnEdges[i] = xc;
	
			xc += margin;
		}
	
		int h = table.getTableHeader().getHeight();
		Font p = table.getTableHeader().getFont();
		FontMetrics metrics = table.getTableHeader().getFontMetrics(p);
		// Holds the full line height from getHeight; it is used as the title baseline and as the
		// spacing between header lines.
		int ascent = metrics.getHeight();
	
		// --------------------------------------
	    // Print the title above the column headers
		// --------------------------------------		
		String head = getTableTitle();
		// The header box starts below the title line's height, its descent and a 4-point gap;
		// paginate uses the same sum as its title height.
		int y = ascent + metrics.getDescent() + 4;
	
		x = ((int)width - metrics.stringWidth(head)) / 2;
		// A title wider than the page starts at the left edge instead of a negative x.
		if(x < 1) x = 0;
	
		g2.drawString(head, x, ascent);
	
		// ---------------------------------------------
		// Draw column header border lines (in-between these columns)
		// ---------------------------------------------
		g2.drawRect(0, y, (int)width, h + 4);
		
		x = 0 + margin;
		String s = "";
		Vector<String> v = new Vector<>();
		TableColumnModel columnModel = table.getColumnModel();
		
		for(int i = 0; i < columnModel.getColumnCount(); i++) {
		
			int lineY = y + ascent + 2;
	
			// ---------------------------------------------
			// For multi-line headers
			// ---------------------------------------------
			
			s = columnModel.getColumn(i).getHeaderValue().toString();
			// Header values containing line breaks are split into separate lines and drawn one
			// below another inside the column.
			BufferedReader br = new BufferedReader(new StringReader(s));
			v.clear();
	
			try {
			    while((s = br.readLine()) != null) v.addElement(s);
			
			}
			catch (IOException e) {
			    e.printStackTrace();
			}
	
			for(int lineCount = 0; lineCount < v.size(); lineCount++) {
			    g2.drawString((String)v.get(lineCount),x,lineY );
	            lineY += ascent;
			}
					
			// The next header starts 4 points right of this column's edge.
			x = columnEdges[i] + margin; // allow for a minor blank margin
		}
	
		// -------------------------------------------
		// Draw vertical border lines between columns
		// -------------------------------------------
		for(int i = 0; i < columnCount - 1; i++) {
		
		    // No line is drawn after the last column; drawRect above already gives the right
		    // border.
		    g2.drawLine(columnEdges[i], y, columnEdges[i],
		     y + h + 4);
	
		}
	
		// The box is the header height plus 4, so this equals title height + h + 4, the same
		// starting offset paginate counts per page.
		return y + h + 4;
	}
	
	/**
	 * Shrinks the table font until the table fits the page width, then simulates the row layout to
	 * count pages. It leaves currentRow at the row count and restores the table's original font,
	 * keeping the shrunken one in printFont.
	 */
	protected int paginate(PageFormat pageFormat)
	{
	
		// --------------------------------------------------
		// Adjust font to fit on page if necessary
		// --------------------------------------------------
	
        int w = table.getWidth();
		
		Font m = table.getFont();
		String name = m.getName();
		int style = m.getStyle();
		int size = m.getSize();
		Font p = new Font(name, style, size);
				
		// Shrink the font until the table fits the page width (down to size 4)
	
		while(w > pageFormat.getImageableWidth()) {
			// The loop stops before trying size 3, so 4 is the smallest size it tries; a table
			// still too wide at size 4 prints at 4.
			if(--size == 3) break;
				
			p = new Font(name, style, size);
			table.setFont(p);
			table.doLayout();
			w = table.getWidth();
		}
		
		// --------------------------------------------------
		// Obtain number of pages to print out
		// --------------------------------------------------
	
		int h = table.getTableHeader().getHeight();
	
		Font headerFont = table.getTableHeader().getFont();
		FontMetrics metrics = table.getTableHeader().getFontMetrics(headerFont);
		int ascent = metrics.getHeight();
	
		// Title height: line height plus descent plus 4, the same value drawColumnHeaders uses for
		// the top of the header box.
		ascent = ascent + metrics.getDescent() + 4;
	
		// --------------------------------------------------------
		// Height of header row plus border
		// --------------------------------------------------------
	
		h += 4;
	
		// ---------------------------------------------------
		// Extra spacing between rows
		// ---------------------------------------------------
	
	    int rowHeight = table.getRowHeight() + 2;
		// The title height is counted on every page, since the title is drawn on each page.
		runningY = ascent; // title bar
	
		pageCount = 0;

		currentRow = 0;
		// Each page counts the title, the header (h + 4) and then rows while three row heights
		// still fit. Example: height 648, title 20, header 28, row 18 gives 31 rows per page
		// (runningY runs from 48 to 606), so 70 rows make 3 pages.
		while(currentRow < table.getRowCount()) {
		    runningY += h;
	
			while(currentRow < table.getRowCount()
				&& runningY + rowHeight * 3 < pageFormat.getImageableHeight() ) {
	
			       runningY += rowHeight;
			       currentRow++;
			}
			
			pageCount++;
			runningY = ascent; // Reset height count for next page
		}
		     
		// Only the table is reset; printFont keeps the shrunken size for print to apply page by
		// page.
		table.setFont(m); // reset table font back to original size
		printFont = p;
		
		return pageCount;
	}


}
