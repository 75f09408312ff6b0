/*
 * Swing form that edits one dam top, picked by index, of a reservoir's hydraulic element, using
 * one of three methods: level, non-level or rating curve. The constructor finds which method the
 * stored dam top uses and attaches a matching listener, and initComponents lays out a three-column
 * grid whose first nine cells are the header, name and method rows. One of the build methods
 * creates the widgets for the current method, and rebuildComponents appends them and nulls the
 * widgets of the other methods. Choosing another method replaces the dam top in the hydraulic
 * element through a switchTo method before the widgets are rebuilt. apply writes widget values
 * into the dam top with its listeners detached, refresh and the update methods queue model values
 * back onto the Swing event thread, and release detaches everything.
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
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.basin.BasinModel;
import hms.model.basin.ReservoirElement;
import hms.model.basin.hydraulics.DamTopElement;
import hms.model.basin.hydraulics.DamTopType;
import hms.model.basin.hydraulics.LevelDamTop;
import hms.model.basin.hydraulics.NonLevelDamTop;
import hms.model.basin.hydraulics.RatingCurveDamTop;
import hms.model.basin.reservoir.HydraulicElement;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
Edits the dam top of a reservoir element, using the level, non-level or
rating curve method.

@see SelectableComboBox

@see ValueField

@see javax.swing.JLabel

@see hms.gui.widgets.FormGridLayout

@see hms.gui.widgets.FormLabel

*/
public class DamTopPanel extends ReservoirStructurePanel implements ActionListener    
    {
    /**
     * Hydraulic element of the reservoir; it holds the dam top list that damTopIndex points into,
     * and the switchTo methods replace entries of that list through it.
     */
    protected HydraulicElement structures;
    /**
     * At most one of these three references is non-null after the constructor or a switchTo
     * method. The one that is set decides which widget group is built, laid out, enabled, applied
     * and refreshed.
     */
    protected LevelDamTop levelDamTop = null;
    protected NonLevelDamTop nonLevelDamTop = null;
    protected RatingCurveDamTop ratingCurveDamTop = null;
    /**
     * Position of the edited dam top in the hydraulic element, fixed for the panel's life and
     * passed to every getDamTop and replaceDamTop call.
     */
    protected int damTopIndex;

    /**
    Element name label
    */
    protected JLabel elementNameValue;

    /**
    Dam Top method combo box
    */
	protected SelectableComboBox<String> methodCombo;
    
	/**
    Direction (flow) label
    */
    protected FormLabel levelDirectionField;
    
	/**
    Direction (flow)
    */
	protected SelectableComboBox<String> levelDirectionCombo;
	
	/**
    Crest elevation value field
    */
    protected ValueField levelCrestField;
    
    /**
    Crest elevation label
    */
	protected FormLabel levelCrestLabel;
	
	/**
    Total Length value field
    */
    protected ValueField levelLengthField;
    
    /**
    Total Length label
    */
	protected FormLabel levelLengthLabel;

    /**
    Dam Top coefficient value field
    */
    protected ValueField levelCoefField;

	/**
    Dam Top coefficient label
    */
	protected FormLabel levelCoefLabel;
    
    /**
    Direction (flow) label
    */
	protected FormLabel nonLevelDirectionLabel;

    /**
    Direction (flow)
    */
    protected SelectableComboBox<String> nonLevelDirectionCombo;

    /**
    Cross-sections combo box
    */
    protected SelectableComboBox<String> xsectCombo;

    /**
    Cross-sections label
    */
    protected FormLabel xsectLabel;

    /**
    Cross-sections button
    */
    protected JButton xsectButton;

    /**
    Dam Top coefficient value field
    */
    protected ValueField nonLevelCoefField;

    /**
    Dam Top coefficient label
    */
    protected FormLabel nonLevelCoefLabel;

    /**
     * Rating-curve widgets, created by buildRatingFields and set to null by rebuildComponents
     * whenever another method is shown, so code that reads them must first know the rating method
     * is active.
     */
    protected FormLabel ratingDirectionLabel;
	protected SelectableComboBox<String> ratingDirectionCombo;
    protected FormLabel curveLabel;
    protected SelectableComboBox<String> curveCombo;
    protected JButton curveButton;

    /**
    Creates component layout
    @param basin Reference to a BasinModel object
    @param element Reference to a Reservoir element
    @param index Index of dam top object
    */
    public DamTopPanel(BasinModel basin, ReservoirElement element, int index)

        {
        super(element, basin);
        // The reservoir's hydraulic element is cast to HydraulicElement; the constructor needs it
        // to hold a dam top at the given index.
        structures = (HydraulicElement)element.getHydraulicElement();
        this.damTopIndex = index;
        // determine Dam Top Method type
        DamTopElement m_elem = structures.getDamTop(damTopIndex);
        // At most one branch can match. If the stored object is none of the three types, every dam
        // top field and method listener stays null and no method rows are built later.
        if (m_elem instanceof LevelDamTop)
            {
            levelDamTop = (LevelDamTop)m_elem;
            levelDamTopListener = new LevelDamTopListener(this, this, levelDamTop);
            }
        else if (m_elem instanceof NonLevelDamTop)
            {
            nonLevelDamTop = (NonLevelDamTop)m_elem;
            nonLevelListener = new NonLevelDamTopListener(this, this, nonLevelDamTop);
            }
		else if (m_elem instanceof RatingCurveDamTop)
            {
            ratingCurveDamTop = (RatingCurveDamTop)m_elem;
            ratingListener = new RatingCurveListener(this, this, ratingCurveDamTop);    
            }
        // The element and data-store listeners are created once here; apply recreates the element
        // listener, and release detaches both.
        levelListener = new DataChangeListener(this, this, reservoir);
        expectedListener = new TableChangeHandler(this, this, DataStore.getDataSource());
        // Widgets are created only after a dam top field is set, because initComponents picks the
        // widget group from whichever field is non-null.
        initComponents();
        }



    /**
    Initialize the component
    */
    @Override
    public void initComponents()
        {

        super.initComponents();
        
        // A bold copy of the panel's own font is used for both the element name label and its
        // value.
        Font f = getFont();
        Font bf = new Font(f.getName(), Font.BOLD, f.getSize());

		JLabel nameLabel = new JLabel(Messages.get("Element_Name_L"));
		nameLabel.setHorizontalTextPosition(JLabel.RIGHT);
		nameLabel.setToolTipText(Messages.get("Element_Name_TT"));
		nameLabel.setFont(bf);

        elementNameValue = new JLabel(reservoir.getName());
		elementNameValue.setHorizontalAlignment(JLabel.LEADING);
        elementNameValue.setFont(bf);

		// Invisible button that fills the third grid cell of the name row, so the method label
		// starts the next row instead of sliding into column three.
		JButton sp = new JButton();
		sp.setVisible(false);
		 
        JLabel scsLabel;
        scsLabel = new JLabel(Messages.get("ElementReservoir_DamTop_Method_L"));
        scsLabel.setHorizontalTextPosition(JLabel.RIGHT);
        scsLabel.setToolTipText(Messages.get("ElementReservoir_DamTop_Method_TT"));
        
        // Method names are sorted with the data-path name comparator, so the combo order follows
        // that comparator rather than the order they are added here.
        Vector scsTypes = new Vector();
        scsTypes.add(Messages.get("RLO_Name"));
        scsTypes.add(Messages.get("RNO_Name"));
        scsTypes.add(Messages.get("RSD_Name"));
        Collections.sort(scsTypes, DataPaths.nameComparator());
        methodCombo = new SelectableComboBox<String>(TextSize.COMBO_BOX.get());
        methodCombo.setModel(new DefaultComboBoxModel<String>(scsTypes));
		JButton sp2 = new JButton();
		sp2.setVisible(false);
        
        // The selection is set before the action listener is attached below, so choosing the
        // stored method here fires no method change and does not replace the dam top.
        if (levelDamTop != null)
            {
            methodCombo.setSelectedItem(Messages.get("RLO_Name"));
            methodCombo.setInitialSelection(Messages.get("RLO_Name"));
            buildLevelFields();
            }
        else if (nonLevelDamTop != null)
            {
            methodCombo.setSelectedItem(Messages.get("RNO_Name"));
            methodCombo.setInitialSelection(Messages.get("RNO_Name"));
            buildNonLevelFields();
            }
		else if (ratingCurveDamTop != null)
			{
			methodCombo.setSelectedItem(Messages.get("RSD_Name"));
            methodCombo.setInitialSelection(Messages.get("RSD_Name"));
            buildRatingFields();
			}
        // actionPerformed matches this command string to tell a method change apart from the two
        // chooser buttons.
        methodCombo.setActionCommand("damtop_method");
        methodCombo.addActionListener(this);

        // Seven rows by three columns fits the longest form, the level method: header, name,
        // method, direction, crest, length and coefficient rows.
        FormGridLayout grid = new FormGridLayout(7, 3);
        grid.setColumnWidth(0, 0.75);
        grid.setColumnWidth(1, 0.5);
        grid.setColumnWidth(2, 1.0);

        grid.setColumnAlignment(0, FormGridLayout.ALIGN_RIGHT);
        grid.setColumnAlignment(1, FormGridLayout.ALIGN_FILL);
        grid.setColumnAlignment(2, FormGridLayout.ALIGN_LEFT);
        grid.setRowAlignment(0, FormGridLayout.ALIGN_CENTER);
        grid.setRowAlignment(1, FormGridLayout.ALIGN_CENTER);
        grid.setRowAlignment(2, FormGridLayout.ALIGN_CENTER);
		grid.setRowAlignment(3, FormGridLayout.ALIGN_CENTER);
		grid.setRowAlignment(4, FormGridLayout.ALIGN_CENTER);
		grid.setRowAlignment(5, FormGridLayout.ALIGN_CENTER);
		grid.setRowAlignment(6, FormGridLayout.ALIGN_CENTER);

        grid.setInsets(12, 4, 4, 4);

        grid.setHorizontalGap(2);
        grid.setVerticalGap(4);
        grid.setCellAlignment(0, 0, FormGridLayout.ALIGN_TOP);
        grid.setCellAlignment(1, 0, FormGridLayout.ALIGN_TOP);
        grid.setCellAlignment(2, 0, FormGridLayout.ALIGN_TOP);
        grid.setCellAlignment(3, 0, FormGridLayout.ALIGN_TOP);
        grid.setCellAlignment(4, 0, FormGridLayout.ALIGN_TOP);
        grid.setCellAlignment(5, 0, FormGridLayout.ALIGN_TOP);
        grid.setCellAlignment(6, 0, FormGridLayout.ALIGN_TOP);
        grid.setCellAnchor(0, 0, FormGridLayout.ALIGN_TOP);
        // Only the middle column takes extra width, so the entry widgets stretch while labels and
        // chooser buttons keep their size.
        grid.setColumnWeight(0, 0.0);
        grid.setColumnWeight(1, 1.0);
        grid.setColumnWeight(2, 0.0);

        setLayout(grid);
        
        // These nine adds, three per row, must stay the first children: rebuildComponents keeps
        // the first nine components and removes everything after them.
        add(topHeader);
        add(topheaderR2);
        add(topheaderR3);

        add(nameLabel);
        add(elementNameValue);
        add(sp);
        
        add(scsLabel);
        add(methodCombo);
        add(sp2);

        // The method rows are appended directly rather than queued, so the form is complete when
        // the constructor returns; enabled states then follow the model's save permission.
        rebuildComponents(true);
        setSaveEnabled(true);
        }

    /**
    Creates label and data entry fields whenever LEVEL method (1st) of Dam Top is selected.
	
	@see	ValueField
	@see	FormLabel
    */
	private void buildLevelFields()
		{
		// Needs levelDamTop to be non-null, since the direction, crest, length and coefficient are
		// all read from it.
		levelDirectionField = new FormLabel(Messages.get("RLO_Direction_L"), false);
		levelDirectionField.setToolTipText(Messages.get("RLO_Direction_TT"));    
					
		levelDirectionCombo = new SelectableComboBox<String>(TextSize.COMBO_BOX.get());
		fillLevelDirections();
		selectLevelDirection();
			
		// Crest elevation
		String tmpStr = Messages.get("RLO_Crest_L");
		// Units come from the model parameter, so the label reads the base label text followed by
		// the units in parentheses; length and coefficient labels are built the same way.
		String labelStr = tmpStr.concat(" (" + levelDamTop.getCrest().getUnits() + ")");
		levelCrestLabel = new FormLabel(labelStr, true);
		levelCrestLabel.setToolTipText(Messages.get("RLO_Crest_TT"));
        // An undefined parameter shows as an empty field instead of its toString text; length and
        // coefficient below follow the same rule.
        if (levelDamTop.getCrest().isDefined())
            levelCrestField =
                new ValueField((levelDamTop.getCrest().toString()),TextSize.VALUE_FIELD.get());
        else
            levelCrestField =
                new ValueField(("" + ""),TextSize.VALUE_FIELD.get());
            
        // length
		tmpStr = Messages.get("RLO_Length_L");
		labelStr = tmpStr.concat(" (" + levelDamTop.getLength().getUnits() + ")");
		levelLengthLabel = new FormLabel(labelStr, true);
		levelLengthLabel.setToolTipText(Messages.get("RLO_Length_TT"));
        if (levelDamTop.getLength().isDefined())
            levelLengthField =
                new ValueField((levelDamTop.getLength().toString()),TextSize.VALUE_FIELD.get());
        else
            levelLengthField =
                new ValueField(("" + ""),TextSize.VALUE_FIELD.get());
                
        // coefficient
		tmpStr = Messages.get("RLO_Coef_L");
		labelStr = tmpStr.concat(" (" + levelDamTop.getCoefficient().getUnits() + ")");
		levelCoefLabel = new FormLabel(labelStr, true);
		levelCoefLabel.setToolTipText(Messages.get("RLO_Coef_TT"));
        if (levelDamTop.getCoefficient().isDefined())
            levelCoefField =
                new ValueField((levelDamTop.getCoefficient().toString()),TextSize.VALUE_FIELD.get());
        else
            levelCoefField =
                new ValueField(("" + ""),TextSize.VALUE_FIELD.get());
        return;
		}
        
    /**
    Creates label and data entry fields whenever NON-LEVEL method (2nd) of Dam Top is selected.
	
	@see	ValueField
	@see	FormLabel
    */
	private void buildNonLevelFields()
		{
		// Needs nonLevelDamTop to be non-null, since the direction, cross section and coefficient
		// are all read from it.
		nonLevelDirectionLabel = new FormLabel(Messages.get("RNO_Direction_L"), false);
		nonLevelDirectionLabel.setToolTipText(Messages.get("RNO_Direction_TT"));  
					
		nonLevelDirectionCombo = new SelectableComboBox<String>(TextSize.COMBO_BOX.get());
		fillNonLevelDirections();
		selectNonLevelDirection();
			
		xsectLabel = new FormLabel(Messages.get("RNO_Xsect_L"), true);
		xsectLabel.setToolTipText(Messages.get("RNO_Xsect_TT"));
		//Determine cross section location
		xsectCombo = new SelectableComboBox<String>(TextSize.COMBO_BOX.get());
        // The table list is filled now, but the stored cross-section name is selected by a queued
        // task, so the selection lands after this method and the surrounding rebuild finish.
        fillXsectCombo();
        updateXsectLater();
        
        // The chooser button is made square, each size taken from the combo's matching height, so
        // it lines up with the combo it sits beside.
        xsectButton = new JButton(Icons.get("DIALOG_PairedDataChooser"));
        int w = (int)xsectCombo.getMaximumSize().getHeight();
        int w0 = (int)xsectCombo.getMinimumSize().getHeight();
        int w00 = (int)xsectCombo.getPreferredSize().getHeight();
        xsectButton.setMaximumSize(new Dimension(w,w));
        xsectButton.setMinimumSize(new Dimension(w0,w0));
        xsectButton.setPreferredSize(new Dimension(w00,w00));
        int w1 = (int)xsectCombo.getSize().getHeight();
        xsectButton.setSize(w1, w1);
        xsectButton.setToolTipText(Messages.get("RNO_Xsect_Button_TT"));
        // actionPerformed matches this command to open the distance-elevation table chooser.
        xsectButton.setActionCommand("xsection_chooser");
        xsectButton.addActionListener(this);
		
        // coefficient
		String tmpStr = Messages.get("RNO_Coef_L");
		String labelStr = tmpStr.concat(" (" + nonLevelDamTop.getCoefficient().getUnits() + ")");
		nonLevelCoefLabel = new FormLabel(labelStr, true);
		nonLevelCoefLabel.setToolTipText(Messages.get("RNO_Coef_TT"));
        if (nonLevelDamTop.getCoefficient().isDefined())
            nonLevelCoefField =
                new ValueField((nonLevelDamTop.getCoefficient().toString()),TextSize.VALUE_FIELD.get());
        else
            nonLevelCoefField =
                new ValueField(("" + ""),TextSize.VALUE_FIELD.get());
        return;
		}

	/**
	 * Builds the rating-curve widgets from ratingCurveDamTop, which must be non-null: a direction
	 * combo, a stage-flow curve combo and a square chooser button; the stored curve name is
	 * selected later by a queued task.
	 */
	private void buildRatingFields()
		{
        ratingDirectionLabel = new FormLabel(Messages.get("RSD_Direction_L"), false);
		ratingDirectionLabel.setToolTipText(Messages.get("RSD_Direction_TT"));
		ratingDirectionCombo = new SelectableComboBox<String>(TextSize.COMBO_BOX.get());				
		fillRatingDirections();
		selectRatingDirection();
        
        //Stage Flow Curve
		curveLabel = new FormLabel(Messages.get("RSD_Curve_L"), true);
		curveLabel.setToolTipText(Messages.get("RSD_Curve_TT"));
		curveCombo = new SelectableComboBox<String>(TextSize.COMBO_BOX.get());				
        fillCurveCombo();
		updateCurveLater();
        curveButton = new JButton(Icons.get("DIALOG_PairedDataChooser"));
		
        int w = (int)curveCombo.getMaximumSize().getHeight();
        int w0 = (int)curveCombo.getMinimumSize().getHeight();
        int w00 = (int)curveCombo.getPreferredSize().getHeight();
        curveButton.setMaximumSize(new Dimension(w,w));
        curveButton.setMinimumSize(new Dimension(w0,w0));
        curveButton.setPreferredSize(new Dimension(w00,w00));
        int w1 = (int)curveCombo.getSize().getHeight();
        curveButton.setSize(w1, w1);
        curveButton.setToolTipText(Messages.get("RSD_Curve_Button_TT"));
        curveButton.setActionCommand("rating_chooser");
        curveButton.addActionListener(this);
		
		}

    
    
    /**
    Reloads the list of available cross section tables
    */
    protected void fillXsectCombo ()
        {
        // Names of all distance-elevation tables are collected and sorted, then the none entry is
        // inserted at index 0, so it is always first whatever the comparator does. With two tables
        // the model holds three entries; enabling code treats a size above one as at least one
        // real table. A NullPointerException while loading leaves the existing model in place.
        try
            {
            List tc_List = 
                DataStore.getInstance().getTables(DataType.DISTANCE_ELEVATION_TABLE);
            Vector tmpStr = new Vector();
            for (int i=0,isize=tc_List.size(); i<isize; i++)
                tmpStr.add(((RatingTable)tc_List.get(i)).getName());
            Collections.sort(tmpStr, DataPaths.nameComparator());
            tmpStr.add(0, Messages.get("RNO_Xsect_None"));
            xsectCombo.setModel(new 
                DefaultComboBoxModel<String>(tmpStr));         
            }
        catch (NullPointerException npe) {}                
        }
    
    /**
    Updates the cross section choice later using SwingUtilities
    */
    protected void updateXsectLater()
        {
        // The name is read from the model now but selected on the event thread, after work already
        // queued there.
        String tmpStr = nonLevelDamTop.getCrossSection();
        SwingUtilities.invokeLater(new SetCrossSectionTask(this, tmpStr));
        }
    
    /**
    Reloads cross section tables available using SwingUtilities
    */
    protected void reloadXsectChoices()
        {
        // Queued so the cross-section list is rebuilt on the event thread after pending widget
        // work.
        SwingUtilities.invokeLater(new RefreshCrossSectionListTask(this));
        }
    
    /**
    Fill direction choices combo box (Auxiliary/Main)
    */
    private void fillLevelDirections()
        {
        // Guard for a combo that is not built or has been cleared by rebuildComponents. The two
        // entries are sorted with the name comparator, so their order does not depend on the add
        // order.
        if (levelDirectionCombo != null)
            {
            Vector scsTypes = new Vector();
            scsTypes.add(Messages.get("RLO_DirectionAuxillary"));
            scsTypes.add(Messages.get("RLO_DirectionMain"));
            Collections.sort(scsTypes, DataPaths.nameComparator());
            levelDirectionCombo.setModel(
                new DefaultComboBoxModel<String>(scsTypes)); 
			}
        }
        
 	/**
    Fill direction choices combo box (Auxiliary/Main)
    */
    private void fillNonLevelDirections()
        {
        if (nonLevelDirectionCombo != null)
            {
            Vector scsTypes = new Vector();
            scsTypes.add(Messages.get("RNO_DirectionAuxillary"));
            scsTypes.add(Messages.get("RNO_DirectionMain"));
            Collections.sort(scsTypes, DataPaths.nameComparator());
            nonLevelDirectionCombo.setModel(
                new DefaultComboBoxModel<String>(scsTypes)); 
			}
        }
    
    /**
    Select direction combo box
    */
    private void selectLevelDirection()
        {
		// Main is shown only when the model reports the main direction; every other state shows
		// auxiliary. Both the visible and the initial selection are set.
		if (levelDamTop.isMainDirection())
			{
			levelDirectionCombo.setSelectedItem(Messages.get("RLO_DirectionMain"));
            levelDirectionCombo.setInitialSelection(Messages.get("RLO_DirectionMain"));
			}
        else
			{
			levelDirectionCombo.setSelectedItem(Messages.get("RLO_DirectionAuxillary"));
            levelDirectionCombo.setInitialSelection(Messages.get("RLO_DirectionAuxillary"));
			}
        }
        
    /**
    Select direction combo box
    */
    private void selectNonLevelDirection()
        {
		if (nonLevelDamTop.isMainDirection())
			{
			nonLevelDirectionCombo.setSelectedItem(Messages.get("RNO_DirectionMain"));
            nonLevelDirectionCombo.setInitialSelection(Messages.get("RNO_DirectionMain"));
			}
        else
			{
			nonLevelDirectionCombo.setSelectedItem(Messages.get("RNO_DirectionAuxillary"));
            nonLevelDirectionCombo.setInitialSelection(Messages.get("RNO_DirectionAuxillary"));
			}
        }

    /**
    Updates the direction field later using SwingUtilities
    */
    final void updateLevelDirectionLater()
        {
        // The flag holds the isMainDirection result and is handed to the task, which applies it to
        // the level direction combo on the event thread.
        boolean aux = levelDamTop.isMainDirection();
        SwingUtilities.invokeLater(new SetRloDirectionTask(this, aux));
        }
        
    /**
    Updates the direction field later using SwingUtilities
    */
    final void updateNonLevelDirectionLater()
        {
        // Same as the level version, for the non-level direction combo.
        boolean aux = nonLevelDamTop.isMainDirection();
        SwingUtilities.invokeLater(new SetRnoDirectionTask(this, aux));
        }

	/**
    Updates the direction field later using SwingUtilities
    */
    final void updateRatingDirectionLater()
        {
        // Same as the level version, for the rating direction combo; needs ratingCurveDamTop.
        boolean aux = ratingCurveDamTop.isMainDirection();
        SwingUtilities.invokeLater(new SetRsdDirectionTask(this, aux));
        }
	
	/**
    Reloads the list of available stage-flow curve tables
    */
    protected void fillCurveCombo ()
        {
        // Same steps as fillXsectCombo for stage-flow tables: sorted names with the none entry
        // inserted first, and a NullPointerException leaves the model untouched.
        try 
            {
            List tc_List = DataStore.getInstance().getTables(DataType.STAGE_FLOW_TABLE);
            Vector tmpStr = new Vector();
            for (int itc=0, isize=tc_List.size(); itc< isize; itc++)
                tmpStr.add(((RatingTable)tc_List.get(itc)).getName());

            Collections.sort(tmpStr, DataPaths.nameComparator());
            tmpStr.add(0, Messages.get("RSD_Curve_None"));
            curveCombo.setModel(new DefaultComboBoxModel<String>(tmpStr));         
            }
        catch (NullPointerException npe) {}  
        }
    
    /**
    Updates the stage-flow curve choice later using SwingUtilities
    */
    protected void updateCurveLater()
        {
        // Needs ratingCurveDamTop; the stored curve name is selected later on the event thread.
        String tmpStr = ratingCurveDamTop.getRatingCurve();
        SwingUtilities.invokeLater(new SetCurveTask(this, tmpStr));
        }
    
    /**
    Reloads stage-flow curve tables using SwingUtilities
    */
    protected void reloadCurveChoices()
        {
        // Queued so the stage-flow list is rebuilt on the event thread.
        SwingUtilities.invokeLater(new RefreshCurveListTask(this));
        }
    
    /**
    Select direction combo box
    */
    private void selectRatingDirection()
        {
		// Main is shown only when the model reports the main direction; any other state shows
		// auxiliary.
		if (ratingCurveDamTop.isMainDirection())
			{
			ratingDirectionCombo.setSelectedItem(Messages.get("RSD_DirectionMain"));
            ratingDirectionCombo.setInitialSelection(Messages.get("RSD_DirectionMain"));
			}
        else
			{
			ratingDirectionCombo.setSelectedItem(Messages.get("RSD_DirectionAuxillary"));
            ratingDirectionCombo.setInitialSelection(Messages.get("RSD_DirectionAuxillary"));
			}
        }
        
    /**
    Fill direction choices combo box (Auxiliary/Main)
    */
    private void fillRatingDirections()
        {
        // Guard for a combo that is not built or has been cleared; the two entries are sorted by
        // the name comparator.
        if (ratingDirectionCombo != null)
            {
            Vector scsTypes = new Vector();
            scsTypes.add(Messages.get("RSD_DirectionAuxillary"));
            scsTypes.add(Messages.get("RSD_DirectionMain"));
            Collections.sort(scsTypes, DataPaths.nameComparator());
            ratingDirectionCombo.setModel(
                new DefaultComboBoxModel<String>(scsTypes));
            }
        }
    
    /**
    Rebuilds the method specific components, directly or queued.
    @param b true rebuilds the components directly, false queues the rebuild using SwingUtilities
    */
    void rebuildComponents(boolean b)
        {
        // true does the work at once on the calling thread; false queues a RebuildComponentsTask,
        // which is how refresh uses it.
        if (b)
            {
            int numcomp = getComponentCount();
            // Removes every child after the first nine, always at index 9, so later ones shift
            // down into that slot. With 21 children, j runs from 21 down to 10: twelve removals,
            // leaving nine.
            if (numcomp > 9)
                {
                for (int j=numcomp; j > 9; j--)
                    {
                    remove(9);
                    }
                }
            
            // The level group adds four rows of three, twelve children, filling the seven-row
            // grid: 9 + 12 = 21.
            if (levelDamTop != null)
				{
				add(levelDirectionField);
				add(levelDirectionCombo);
				JButton sp = new JButton();
				sp.setVisible(false);
				add(sp);
				add(levelCrestLabel);
				add(levelCrestField);
				JButton sp1 = new JButton();
				sp1.setVisible(false);
				add(sp1);
				add(levelLengthLabel);
				add(levelLengthField);
				JButton sp2 = new JButton();
				sp2.setVisible(false);
				add(sp2);
				add(levelCoefLabel);
				add(levelCoefField);
				JButton sp3 = new JButton();
				sp3.setVisible(false);
				add(sp3);
				// set unused components to NULL
				ratingDirectionLabel = null;
				ratingDirectionCombo = null;
				curveLabel = null;
				curveCombo = null;
				curveButton = null;

                nonLevelDirectionLabel = null;
                nonLevelDirectionCombo = null;
                xsectLabel = null;
                xsectCombo = null;
                nonLevelCoefLabel = null;
                nonLevelCoefField = null;
				}
            else if (nonLevelDamTop != null)
				{
				// The non-level group adds three rows, nine children, for 18 in all; the
				// cross-section row ends with the chooser button instead of a filler.
				add(nonLevelDirectionLabel);
				add(nonLevelDirectionCombo);
				JButton sp = new JButton();
				sp.setVisible(false);
				add(sp);
				add(xsectLabel);
				add(xsectCombo);
				add(xsectButton);
				add(nonLevelCoefLabel);
				add(nonLevelCoefField);
				JButton sp3 = new JButton();
				sp3.setVisible(false);
				add(sp3);
				// set unused components to NULL
				ratingDirectionLabel = null;
				ratingDirectionCombo = null;
				curveLabel = null;
				curveCombo = null;
				curveButton = null;

                levelDirectionField = null;
                levelDirectionCombo = null;
                levelCrestLabel = null;
                levelCrestField = null;
                levelLengthLabel = null;
                levelLengthField = null;
                levelCoefLabel = null;
                levelCoefField = null;
				}
			else if (ratingCurveDamTop != null)
				{
				// The rating group adds seven children: the direction row, the curve row with its
				// button, then one filler that opens a sixth row, so 9 + 7 = 16.
				add(ratingDirectionLabel);
				add(ratingDirectionCombo);
				JButton sp = new JButton();
				sp.setVisible(false);
				add(sp);
				add(curveLabel);
				add(curveCombo);
				add(curveButton);
				JButton sp1 = new JButton();
				sp1.setVisible(false);
				add(sp1);
				// set unused components to NULL
				levelDirectionField = null;
				levelDirectionCombo = null;
				levelCrestLabel = null;
				levelCrestField = null;
				levelLengthLabel = null;
				levelLengthField = null;
				levelCoefLabel = null;
				levelCoefField = null;
                nonLevelDirectionLabel = null;
                nonLevelDirectionCombo = null;
                xsectLabel = null;
                xsectCombo = null;
                nonLevelCoefLabel = null;
                nonLevelCoefField = null;
				}
            // Enabled states are applied to the widgets just added, then the layout is revalidated
            // and repainted so the changed children show.
            setSaveEnabled(true);
            invalidate();
            validate();
            repaint();
            }
        else
            {
            SwingUtilities.invokeLater(new RebuildComponentsTask(this));
            }
        }
    
    /**
     * Detaches all three method listeners, each in its own try so a null listener raises a
     * NullPointerException that is ignored and does not stop the rest. It then clears the other
     * dam top references, has the hydraulic element replace the dam top at damTopIndex with a
     * level one, and listens to the new object.
     */
    private void switchToLevelDam()
        {
        try 
            {
            nonLevelListener.detach();
            nonLevelListener = null;
            }
        catch (NullPointerException npe) {}
        nonLevelDamTop = null;
		
		try 
            {
            levelDamTopListener.detach();
            levelDamTopListener = null;
            }
        catch (NullPointerException npe) {}
        
        try 
            {
            ratingListener.detach();
            ratingListener = null;
            }
        catch (NullPointerException npe) {}
        ratingCurveDamTop = null;
        
        // The object returned by replaceDamTop replaces the field; any earlier level reference is
        // not reused.
        levelDamTop = (LevelDamTop)structures.replaceDamTop(DamTopType.LEVEL_DAM_TOP, damTopIndex);
        levelDamTopListener = new LevelDamTopListener(this, this, levelDamTop);
        
        return;
        }
        
    /**
     * Same steps as switchToLevelDam, ending with a non-level dam top at damTopIndex and a
     * listener on it.
     */
    private void switchToNonLevelDam()
        {
		
		try 
            {
            levelDamTopListener.detach();
            levelDamTopListener = null;
            }
        catch (NullPointerException npe) {}
        levelDamTop = null;
        
		try 
            {
            nonLevelListener.detach();
            nonLevelListener = null;
            }
        catch (NullPointerException npe) {}
        
		try 
            {
            ratingListener.detach();
            ratingListener = null;
            }
        catch (NullPointerException npe) {}
        ratingCurveDamTop = null;
        
        // The replacement is stored in the model by replaceDamTop; the panel keeps only the
        // returned reference.
        nonLevelDamTop = (NonLevelDamTop)structures.replaceDamTop(DamTopType.NON_LEVEL_DAM_TOP, damTopIndex);
        nonLevelListener = new NonLevelDamTopListener(this, this, nonLevelDamTop);
        
        return;
        }
		
	/**
	 * Same steps as switchToLevelDam, ending with a rating-curve dam top at damTopIndex and a
	 * listener on it.
	 */
	private void switchToRatingCurve()
        {
		
		try 
            {
            levelDamTopListener.detach();
            levelDamTopListener = null;
            }
        catch (NullPointerException npe) {}
        levelDamTop = null;
        
		try 
            {
            nonLevelListener.detach();
            nonLevelListener = null;
            }
        catch (NullPointerException npe) {}
        nonLevelDamTop = null;
        
		try 
            {
            ratingListener.detach();
            ratingListener = null;
            }
        catch (NullPointerException npe) {}
        
        ratingCurveDamTop = (RatingCurveDamTop)structures.replaceDamTop(DamTopType.RATING_CURVE_DAM_TOP, damTopIndex);
        ratingListener = new RatingCurveListener(this, this, ratingCurveDamTop);
        
        return;
        }
		
    /**
     * Without save permission the curve combo and button are disabled. With it they change only
     * while the method combo shows the rating-curve name, and they are enabled only when the list
     * holds a table besides the none entry. The curve widgets must exist.
     */
    final void updateRatingEnabled()
        {
        if (!basinModel.savePermitted())
            {
            curveCombo.setEnabled(false);
            curveButton.setEnabled(false);
            }
        else
            {
            String selectmethod = (String)methodCombo.getSelectedItem();
            if (selectmethod.compareTo(Messages.get("RSD_Name")) == 0)
                {
                if  (curveCombo.getModel().getSize() > 1)
                    {
                    curveCombo.setEnabled(true);
                    curveButton.setEnabled(true);
                    }
                else
                    {
                    curveCombo.setEnabled(false);
                    curveButton.setEnabled(false);
                    }
                }
 
            }
        }
    
    /**
    Enables the editable components when saving is permitted, and disables them otherwise.
    @param b True applies the state directly, false queues it using SwingUtilities
    */
    public void setSaveEnabled(boolean b)
        {
        // Permission is read now, even for the queued case, so the task applies the state as it
        // was when this method was called.
        boolean ans = basinModel.savePermitted();
        if (b)
            {
            if (ans)
                {
                methodCombo.setEnabled(true);
                // LEVEL dam top
                if (levelDamTop != null)
                    {
                    levelDirectionCombo.setEnabled(true);
					levelCrestField.setEnabled(true);
					levelLengthField.setEnabled(true);
					levelCoefField.setEnabled(true);
                    }
                // NON-LEVEL dam top
                if (nonLevelDamTop != null)
				    {
                    nonLevelDirectionCombo.setEnabled(true);
                    xsectCombo.setEnabled(true);
                    nonLevelCoefField.setEnabled(true);

                    // The final cross-section state follows this size check: with only the none
                    // entry, the combo and chooser button stay disabled even when saving is
                    // allowed.
                    if (xsectCombo.getModel().getSize() > 1)
                        {
                        xsectCombo.setEnabled(true);
                        xsectButton.setEnabled(true);
                        }
                    else
                        {
                        xsectCombo.setEnabled(false);
                        xsectButton.setEnabled(false);
                        }
                    }
				if (ratingCurveDamTop != null)
                    {
					ratingDirectionCombo.setEnabled(true);
					if (curveCombo.getModel().getSize() > 1)
						{
						curveCombo.setEnabled(true);
						curveButton.setEnabled(true);
						}
					else
						{
						curveCombo.setEnabled(false);
						curveButton.setEnabled(false);
                        }
                    }
                }                            
            else
                {
				// Without permission every editable widget of the current method is disabled,
				// including the method combo, so the dam top type cannot be replaced.
				methodCombo.setEnabled(false);
				if (levelDamTop != null)
					{
					levelDirectionCombo.setEnabled(false);
					levelCrestField.setEnabled(false);
					levelLengthField.setEnabled(false);
					levelCoefField.setEnabled(false);
                    }
                if (nonLevelDamTop != null)
				    {
                    nonLevelDirectionCombo.setEnabled(false);
                    xsectCombo.setEnabled(false);
                    nonLevelCoefField.setEnabled(false);
                    xsectCombo.setEnabled(false);
                    xsectButton.setEnabled(false);
                    }
				if (ratingCurveDamTop != null)
					{
					ratingDirectionCombo.setEnabled(false);
					curveCombo.setEnabled(false);
					curveButton.setEnabled(false);
                    }
                }
            }
        else
            {
            SwingUtilities.invokeLater(new SetEnabledStateTask(this, ans));
            }
        }
        
    /**
    Removes listeners in preparation to dispose of components
    */
    @Override
    public void release()
        {
        // Parent cleanup runs first, then each listener is detached; a null listener throws a
        // NullPointerException that the empty catch ignores.
        super.release();
        try 
            {
            levelListener.detach();
            levelListener = null;
            }
        catch (NullPointerException npe) {}
        try 
            {
            expectedListener.detach();
            expectedListener = null;
            }
        catch (NullPointerException npe) {}
        try 
            {
            levelDamTopListener.detach();
            levelDamTopListener = null;
            }
        catch (NullPointerException npe) {}
        try 
            {
            nonLevelListener.detach();
            nonLevelListener = null;
            }
        catch (NullPointerException npe) {}
        // Only a rating-curve dam top has a rating listener; a level or non-level one has none.
        if (ratingListener != null)
            {
            ratingListener.detach();
            ratingListener = null;
            }
        // References to the model objects are dropped and released is set, marking the panel as
        // finished.
        structures = null;
        levelDamTop = null;
        nonLevelDamTop = null;
        ratingCurveDamTop = null;
        released = true;
        }
    
    /**
    Applies changes from the components into the element.
    @return True indicates that all fields have applied successfully.
    */
    @Override
    public boolean apply()
        {
        boolean ans = true;  // saved -> (1) true - good (2) false - bad input
        // All four listeners are detached before the element is written and recreated at the end,
        // so none is attached while this method changes the dam top.
        try
            {
            levelListener.detach();
            levelListener = null;
            }
        catch (NullPointerException npe) {}
        try 
            {
            levelDamTopListener.detach();
            levelDamTopListener = null;
            }
        catch (NullPointerException npe) {}
        try 
            {
            nonLevelListener.detach();
            nonLevelListener = null;
            }
        catch (NullPointerException npe) {}
		try 
            {
            ratingListener.detach();
            ratingListener = null;
            }
        catch (NullPointerException npe) {}
            
        if (levelDamTop != null)
            {
			// A direction text that matches neither main nor auxiliary leaves the stored direction
			// unchanged.
			String type = (String)levelDirectionCombo.getSelectedItem();
			if (type.compareTo(Messages.get("RLO_DirectionMain")) == 0)
				levelDamTop.setAuxiliaryDirection(false);
            else if (type.compareTo(Messages.get("RLO_DirectionAuxillary")) == 0)
				levelDamTop.setAuxiliaryDirection(true);
			// All three setters run before the check, so each valid field is stored even if
			// another is rejected. A non-zero result counts as rejected; results 0, 1, 0 give
			// false.
			int i = levelDamTop.setCrest(levelCrestField.getText());
            int j = levelDamTop.setLength(levelLengthField.getText());    
            int k = levelDamTop.setCoefficient(levelCoefField.getText());
			if (!((i == 0) && (j == 0) && (k == 0)))
				ans =  false;
            }

        // Only one dam top field is set at a time, so at most one of these branches acts, even
        // though the level branch above is not linked to them by else.
        if (nonLevelDamTop != null)
            {
			String type = (String)nonLevelDirectionCombo.getSelectedItem();
			if (type.compareTo(Messages.get("RNO_DirectionMain")) == 0)
				nonLevelDamTop.setAuxiliaryDirection(false);
            else if (type.compareTo(Messages.get("RNO_DirectionAuxillary")) == 0)
				nonLevelDamTop.setAuxiliaryDirection(true);
                   
            // The none entry maps to an empty cross-section name in the model; any other entry is
            // stored by its table name.
            String tmpStr = (String)xsectCombo.getSelectedItem();
            if (tmpStr.compareTo(Messages.get("RNO_Xsect_None")) == 0)
                nonLevelDamTop.setCrossSection("");
            else
                {
                nonLevelDamTop.setCrossSection(tmpStr);
                }

            int i;
            // Same rule as the level fields: a non-zero result marks the coefficient text as
            // rejected.
            i = nonLevelDamTop.setCoefficient(nonLevelCoefField.getText());
			if (i != 0)
                ans =  false;
            }
		else if (ratingCurveDamTop != null)
            {
			String type = (String)ratingDirectionCombo.getSelectedItem();
			if (type.compareTo(Messages.get("RSD_DirectionMain")) == 0)
				{
                ratingCurveDamTop.setAuxiliaryDirection(false);
                }
            else if (type.compareTo(Messages.get("RSD_DirectionAuxillary")) == 0)
				{
				ratingCurveDamTop.setAuxiliaryDirection(true);
				}
                             
            // As with cross sections, the none entry is stored as an empty curve name; this branch
            // has no numeric field, so ans is not changed here.
            String tmpStr = (String)curveCombo.getSelectedItem();
            if (tmpStr.compareTo(Messages.get("RSD_Curve_None")) == 0)
                ratingCurveDamTop.setRatingCurve("");
            else
                ratingCurveDamTop.setRatingCurve(tmpStr);
            }
        // Listeners are recreated only for the dam top that is still set, matching the state
        // before the call.
        levelListener = new DataChangeListener(this, this, reservoir);
        if (levelDamTop != null)
            levelDamTopListener = new LevelDamTopListener(this, this, levelDamTop);
        if (nonLevelDamTop != null)
            nonLevelListener = new NonLevelDamTopListener(this, this, nonLevelDamTop);
		if (ratingCurveDamTop != null)
			ratingListener = new RatingCurveListener(this, this, ratingCurveDamTop);
        // ans is false only when a numeric field was rejected; direction and table selections
        // never change it.
        return ans;
        }
    
    /**
    Handles a message using the SwingUtilities thread.
    @param s Text string to be used
    */  
    @Override
    public void handleMessage(String s)
        {
        // Queued, so the text task runs on the event thread whatever thread delivered the message.
        SwingUtilities.invokeLater(new SetTextTask(this, s));
        }
        
        
    /**
    Resets the panel values when model has changes. Uses SwingUtilities to place the field values.
    */
    @Override
    public void refresh()
        {
         // make sure they match
        syncDamTopMethod();
        // Which group refreshes depends on the panel's own dam top fields, not on the model type
        // that syncDamTopMethod read. Value updates are queued before the queued rebuild, so they
        // run first.
        if (levelDamTop != null)
			{
			refreshLevelValues();
			rebuildComponents(false);	
			}
		else if (nonLevelDamTop != null)
			{
			refreshNonLevelValues();
			rebuildComponents(false);	
			}
		else if (ratingCurveDamTop != null)
			{
			refreshRatingPanel();
			rebuildComponents(false);	
			}
        }

    /**
     * Sets the method combo to the name of the model's current dam top type and records it as the
     * initial selection.
     */
    private void syncDamTopMethod( )
        {
        // make sure they match
        DamTopElement m_elem = structures.getDamTop(damTopIndex);
        String  selectmethod = (String)methodCombo.getSelectedItem();
        // The action listener is removed while the selection changes, because a programmatic
        // setSelectedItem fires an action event that actionPerformed would treat as a user method
        // change, replacing the dam top. It is added back at the end.
        methodCombo.removeActionListener(this);
        if ( m_elem.getType().equals(DamTopType.LEVEL_DAM_TOP)  )
            {
            if (selectmethod.compareTo(Messages.get("RLO_Name")) != 0)
                {
                methodCombo.setSelectedItem(Messages.get("RLO_Name"));
                }
            methodCombo.setInitialSelection(Messages.get("RLO_Name"));

            }
        else if ( m_elem.getType().equals(DamTopType.NON_LEVEL_DAM_TOP)  )
            {
            if (selectmethod.compareTo(Messages.get("RNO_Name")) != 0)
                {
                methodCombo.setSelectedItem(Messages.get("RNO_Name"));
                }
            methodCombo.setInitialSelection(Messages.get("RNO_Name"));
            }
		else if ( m_elem.getType().equals(DamTopType.RATING_CURVE_DAM_TOP)  )
            {
            if (selectmethod.compareTo(Messages.get("RSD_Name")) != 0)
                {
                methodCombo.setSelectedItem(Messages.get("RSD_Name"));
                }
            methodCombo.setInitialSelection(Messages.get("RSD_Name"));
            }
        methodCombo.addActionListener(this);
        }
		
	
	/**
	 * Queues the stored direction and curve name into the rating widgets; needs ratingCurveDamTop.
	 */
	private void refreshRatingPanel( )
        {
		updateRatingDirectionLater();
		updateCurveLater();
        }
	
	/**
	 * Queues the direction, crest, length and coefficient values into the level widgets; needs
	 * levelDamTop.
	 */
	private void refreshLevelValues( )
        {
		updateLevelDirectionLater();
        updateCrestText();
        updateLengthText();
        updateCoefText();
        }
    
	/**
	 * Queues the direction, cross section and coefficient into the non-level widgets; needs
	 * nonLevelDamTop.
	 */
	private void refreshNonLevelValues( )
        {
		updateNonLevelDirectionLater();
        updateXsectLater();
        updateNonLevelCoefText();
        }
		
    /**
    Updates the crest elevation value using SwingUtilities
    */
    final void updateCrestText()
        {
        // An undefined crest becomes an empty string, so the field shows blank; the text is placed
        // by a queued task.
        String tmpStr;
        if (levelDamTop.getCrest().isDefined())
            tmpStr = levelDamTop.getCrest().toString();
        else
            tmpStr = "";
        SwingUtilities.invokeLater(new SetLevelCrestTask(this, tmpStr));
        }
        
    /**
    Updates the total length value using SwingUtilities
    */
    final void updateLengthText()
        {
        // Same pattern as updateCrestText for the total length.
        String tmpStr;
        if (levelDamTop.getLength().isDefined())
            tmpStr = levelDamTop.getLength().toString();
        else
            tmpStr = "";
        SwingUtilities.invokeLater(new SetLevelLengthTask(this, tmpStr));
        }
        
    /**
    Updates the coefficient value using SwingUtilities
    */
    final void updateCoefText()
        {
        // Same pattern as updateCrestText for the level coefficient.
        String tmpStr;
        if (levelDamTop.getCoefficient().isDefined())
            tmpStr = levelDamTop.getCoefficient().toString();
        else
            tmpStr = "";
        SwingUtilities.invokeLater(new SetLevelCoefTask(this, tmpStr));
        }
    
    /**
    Updates the coefficient value using SwingUtilities
    */
    final void updateNonLevelCoefText()
        {
        // Same pattern for the non-level coefficient; needs nonLevelDamTop.
        String tmpStr;
        if (nonLevelDamTop.getCoefficient().isDefined())
            tmpStr = nonLevelDamTop.getCoefficient().toString();
        else
            tmpStr = "";
        SwingUtilities.invokeLater(new SetNonLevelCoefTask(this, tmpStr));
        }

    /**
     * Dispatches on the action command set on the method combo and the two chooser buttons; any
     * other command is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e)
        {
        String cmd = e.getActionCommand();
        
        // Each method name leads to switching the dam top, building its widgets and rebuilding
        // directly. The switch must come first, because the build methods read the new dam top
        // field.
        if (cmd.compareTo("damtop_method") == 0)
            {
            String tmpStr = (String)methodCombo.getSelectedItem();
            if (tmpStr.compareTo(Messages.get("RLO_Name")) == 0)
                {
				switchToLevelDam();
                buildLevelFields();
				rebuildComponents(true);
                }
            else if (tmpStr.compareTo(Messages.get("RNO_Name")) == 0)
                {
				switchToNonLevelDam();
                buildNonLevelFields();
				rebuildComponents(true);
                }
            else if (tmpStr.compareTo(Messages.get("RSD_Name")) == 0)
				{
				switchToRatingCurve();
				buildRatingFields();
				rebuildComponents(true);
				}
            }                
        else if (cmd.compareTo("xsection_chooser") == 0)
            {
            // Dialog entries are keyed by table name with the same comparator as the combo. Index
            // 0, the none entry, is skipped, so a combo of n entries gives n-1 tables.
            TreeMap list = new TreeMap(DataPaths.nameComparator());
            Component c;
            PairedDataChooserDialog j = null;
            for(int i=1;i<xsectCombo.getModel().getSize();i++)
                {
				RatingTable tc = DataStore.findTable(
                        (String)xsectCombo.getModel().getElementAt(i), 
                        DataType.DISTANCE_ELEVATION_TABLE);
                // Each name is looked up among distance-elevation tables, and its name and
                // description fill the dialog map.
                list.put(tc.getName(),tc.getDescription());
                }
            // The ancestor four levels up decides the dialog owner. Inside an ExplorerPanel the
            // main frame is used; inside another JPanel, the ancestor three levels above that is
            // cast to Frame. Any other container opens no dialog.
            c = getParent().getParent().getParent().getParent();
            if (c instanceof ExplorerPanel)
                {
                j = new PairedDataChooserDialog(
                                Hms.hmsFrame(),
                                MChooserDialog.DEFAULT_MODE, xsectCombo, 
                                list, DataType.DISTANCE_ELEVATION_TABLE);
                }
           else if (c instanceof JPanel)
                {
                Frame g = 
                    (Frame)c.getParent().getParent().getParent();
                j = 
                new PairedDataChooserDialog(
                                g, MChooserDialog.DEFAULT_MODE, 
                                xsectCombo, list, DataType.DISTANCE_ELEVATION_TABLE);
                }
            
            if (j != null)
                {
                j.open();
                }
            }
        else if (cmd.compareTo("rating_chooser") == 0)
            {
            // Same steps as the cross-section chooser, for stage-flow tables and the curve combo.
            TreeMap list = new TreeMap(DataPaths.nameComparator());
            Component c;
            PairedDataChooserDialog j = null;
            for(int i=1;i<curveCombo.getModel().getSize();i++)
               {
               RatingTable tc = DataStore.findTable(
                        (String)curveCombo.getModel().getElementAt(i), 
                        DataType.STAGE_FLOW_TABLE);
                list.put(tc.getName(),tc.getDescription());
               }
            c = getParent().getParent().getParent().getParent();
            if (c instanceof ExplorerPanel)
                {
                j = new PairedDataChooserDialog(
                                Hms.hmsFrame(),
                                MChooserDialog.DEFAULT_MODE, curveCombo, 
                                list, DataType.STAGE_FLOW_TABLE);
                }
            else if (c instanceof JPanel)
                {
                Frame g = 
                    (Frame)c.getParent().getParent().getParent();
                j = 
                    new PairedDataChooserDialog(
									g, 
									MChooserDialog.DEFAULT_MODE, 
									curveCombo, 
									list, 
									DataType.STAGE_FLOW_TABLE);
                }
            
            if (j != null)
                {
                j.open();
                }
            }

        }
        
    /**
    Data store listener
    */
	private TableChangeHandler expectedListener;

	/**
    Element change listener
    */
    private DataChangeListener levelListener;
	
	/**
    LEVEL dam top listener 
    */
    private LevelDamTopListener levelDamTopListener;

    /**
    NON-LEVEL dam top listener 
    */
    private NonLevelDamTopListener nonLevelListener;

    /**
    Rating Curve dam top listener 
    */
    private RatingCurveListener ratingListener;
    
    /**
    Returns true if the change event concerns a modified field of this panel.
    
    @param e Change event
    @return True if event information is contained in this element
    
    */
	@Override
	public boolean hasChanges(NodeType e)
    	{
		// Only a BASIN change type can report modifications; for any other type the result is
		// false whatever the widgets hold.
		if (e.equals(NodeType.BASIN))
			{
			// components of the unused methods are null
			if ((levelDirectionCombo != null && levelDirectionCombo.isModified()) || 
				(levelCoefField != null && levelCoefField.isModified()) || 
				(levelCrestField != null && levelCrestField.isModified()) || 
				(levelLengthField != null && levelLengthField.isModified()) || 
				(methodCombo != null && methodCombo.isModified()) ||
				(nonLevelDirectionCombo != null && nonLevelDirectionCombo.isModified()) || 
                (nonLevelCoefField != null && nonLevelCoefField.isModified()) || 
                (xsectCombo != null && xsectCombo.isModified()) || 
				(ratingDirectionCombo != null && ratingDirectionCombo.isModified()) || 
				(curveCombo != null && curveCombo.isModified())
                )
				{
				return true;
				}
			return false;
			}
		return false;
		}
   
  }
