/*
 * Edits the recession baseflow settings of one subbasin: the start type and initial value, the
 * recession constant, and the threshold type and value. initComponents loads the model into
 * labels, combos and value fields, and refresh re-reads them, sending the Swing work to the event
 * dispatch thread with a not-disposed check. Picking a type in a combo writes its mode straight to
 * the model in actionPerformed and swaps the matching label and value. The typed values reach the
 * model only in apply, which reports whether every setter accepted its text. hasChanges asks the
 * five editable controls whether they are modified.
 */
package hms.gui.basin;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import hms.NodeType;
import hms.Messages;
import hms.TriState;
import hms.gui.ChartUtil;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.baseflow.RecessionBaseflow;
import hms.model.data.DataPaths;
import hms.model.data.TextSize;

/**
 * Editor panel for the recession baseflow parameters of a subbasin:
 * the initial baseflow, the recession constant and the threshold.
 */
public class RecessionBaseflowPanel extends BaseflowBasePanel
				implements ActionListener
{
	//* References *//
	private RecessionBaseflow basin;
	private BasinDataBridge dataBinder = null;
	/**
	 * Bound to this.basin; apply disposes it before writing values and builds a fresh one
	 * afterwards.
	 */
	private Validator validator = null;

        /**
         * Shows the element name; updateText later replaces its text through SetNameTextTask.
         */
        JLabel nameLabel2;
	/**
	 * Package-private, like the other controls here, so EnableFieldsTask and SetNameTextTask in
	 * the same package can reach them.
	 */
	SelectableComboBox<String> initTypeCombo;
	ValueField initValueField;
        private FormLabel initLabel;
	ValueField constantField;
	SelectableComboBox<String> thresholdCombo;
	ValueField thresholdValueField;
        private FormLabel thresholdLabel;

	/**
	* Creates a new editor panel.
	 * @param basin
	 * @param model
	*/
	public RecessionBaseflowPanel(Subbasin basin, BasinModel model) {
		super(basin, model);
                // Shadows the inherited basin field; the cast fails with ClassCastException if the
                // model's baseflow is of another kind. It must be set before initComponents, which
                // reads it throughout.
                this.basin = (RecessionBaseflow) basinModel.getBaseflow();
                dataBinder = new BasinDataBridge(this, this, basinModel);
                validator = new Validator(this, this, this.basin);
                initComponents();
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 

	/**
	 * Return <code>true</code> if a property value has been edited
	 * but not yet applied.
	 * @return <code>true</code> if the values have been modified
	 */
	@Override
	public boolean hasChanges(NodeType ecn) {
            // Only the basin node type is checked; for any other type the panel reports no
            // changes, even with edited fields.
            if ( ecn.equals(NodeType.BASIN)) {
                    if (constantField.isModified() ||
                        initValueField.isModified() ||
                        initTypeCombo.isModified() ||
                        thresholdValueField.isModified() ||
                        thresholdCombo.isModified())
                    {
                        return true;
                    }
            }
            return false;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Each helper is disposed at most once, since its reference is cleared afterwards;
		// disposed is the flag the deferred updates test before running.
		if (dataBinder != null) { dataBinder.dispose(); dataBinder = null; }
		if (validator != null) { validator.dispose();  validator = null; }
		basin = null;
		disposed = true;
	}

	/**
	 * Builds the labels, fields and layout of the panel.
	*/
	@Override
	public void initComponents() {
		super.initComponents();
                Font plainFont = this.getFont();
                Font boldFont = new Font(plainFont.getName(), Font.BOLD, plainFont.getSize());
                JLabel nameLabel1 = new JLabel(Messages.getString("Element_Name_L"));
                nameLabel1.setHorizontalTextPosition(SwingConstants.RIGHT);
                nameLabel1.setToolTipText(Messages.getString("Element_Name_TT"));
                nameLabel1.setFont(boldFont);
                nameLabel2 = new JLabel(basinModel.getName());
                nameLabel2.setHorizontalAlignment(SwingConstants.LEADING);
                nameLabel2.setFont(boldFont);
                FormLabel lbl1 = new FormLabel(Messages.getString("BRE_InitType_L"), false);
                lbl1.setToolTipText(Messages.getString("BRE_InitType_TT"));
                initTypeCombo = new SelectableComboBox<>(TextSize.SELECTION.getValue());
                Vector<String> initTypes = new Vector<>();
                initTypes.add(Messages.getString("BRE_InitFPA_L"));
                initTypes.add(Messages.getString("BRE_InitF_L"));
                // Entries are sorted by their localized text, so their order may differ between
                // languages; the code below selects and compares by text, never by index.
                Collections.sort(initTypes, DataPaths.getStringComparator());
                initTypeCombo.setModel(new DefaultComboBoxModel<>(initTypes));
                // Runs at once, before the listener is added below, so selecting the entry that
                // matches the baseflow mode does not reach actionPerformed and write the mode
                // back.
                updateInitType(true);
                initTypeCombo.setActionCommand("initial");
                initTypeCombo.addActionListener(this);
                String val = Messages.getString("BRE_Init_L");
                // Units follow the mode: NO shows the initial baseflow units, YES the flow ratio
                // units, and any other state the bare label.
                if (basin.getBaseflowMode().matches(TriState.NO)) {
		    val +=  " (" + basin.getInitialBaseflowValue().getUnits() + ")";
		} else if (basin.getBaseflowMode().matches(TriState.YES)) {
		    val +=  " (" + basin.getInitialFlowRatioValue().getUnits() + ")";
		}
                initLabel = new FormLabel(val, true);
                initLabel.setToolTipText(Messages.getString("BRE_Init_TT"));
                // Mode NO loads the initial baseflow; any other mode loads the flow ratio, and a
                // value that is not set shows as an empty field.
                if (basin.getBaseflowMode().matches(TriState.NO)) {
                    if (basin.getInitialBaseflowValue().hasValue()) {
                        initValueField = new ValueField(basin.getInitialBaseflowValue().toString(), TextSize.NUMERIC.getValue());
                    } else {
                        initValueField = new ValueField("", TextSize.NUMERIC.getValue());
                    }
                } else {
                    if (basin.getInitialFlowRatioValue().hasValue()) {
                        initValueField = new ValueField(basin.getInitialFlowRatioValue().toString(), TextSize.NUMERIC.getValue());
                    } else {
                        initValueField = new ValueField("", TextSize.NUMERIC.getValue());
                    }
		}

                String val2 = Messages.getString("BRE_Const_L");
                FormLabel lbl2 = new FormLabel(val2, true);
                lbl2.setToolTipText(Messages.getString("BRE_Const_TT"));
                if (basin.getRecessionFactorValue().hasValue()) {
                    constantField = new ValueField(basin.getRecessionFactorValue().toString(), TextSize.NUMERIC.getValue());
                } else {
                    constantField = new ValueField("", TextSize.NUMERIC.getValue());
                }
                FormLabel lbl3 = new FormLabel(Messages.getString("BRE_ThreshType_L"), false);
                lbl3.setToolTipText(Messages.getString("BRE_ThreshType_TT"));
                thresholdCombo = new SelectableComboBox<>(TextSize.SELECTION.getValue());
                Vector<String> thresholdTypes = new Vector<>();
                thresholdTypes.add(Messages.getString("BRE_Thresh_Ratio"));
                thresholdTypes.add(Messages.getString("BRE_Thresh_Flow"));
                Collections.sort(thresholdTypes, DataPaths.getStringComparator());
                thresholdCombo.setModel(new DefaultComboBoxModel<>(thresholdTypes));
                // As with the start type, the selection is matched to the peak mode before the
                // listener is attached.
                updateThreshold(true);
                thresholdCombo.setActionCommand("threshold");
                thresholdCombo.addActionListener(this);
                String val3 = Messages.getString("BRE_Thresh_FlowValue_L");
                String val4 = Messages.getString("BRE_Thresh_RatioValue_L");
                // Peak mode NO shows the flow threshold label with its units; any other state
                // shows the ratio label, which carries no units.
                if (basin.getPeakMode().matches(TriState.NO)) {
                    val3 += " (" + basin.getThresholdFlowValue().getUnits() + ")";
                    thresholdLabel = new FormLabel(val3, true);
                    thresholdLabel.setToolTipText(Messages.getString("BRE_Thresh_FlowValue_TT"));
                    if (basin.getThresholdFlowValue().hasValue()) {
                        thresholdValueField = new ValueField(basin.getThresholdFlowValue().toString(), TextSize.NUMERIC.getValue());
                    } else {
                        thresholdValueField = new ValueField("", TextSize.NUMERIC.getValue());
                    }
		} else {
                    thresholdLabel = new FormLabel(val4, true);
                    thresholdLabel.setToolTipText(Messages.getString("BRE_Thresh_RatioValue_TT"));
                    if (basin.getThresholdFlowToPeakRatioValue().hasValue()) {
                        thresholdValueField = new ValueField(basin.getThresholdFlowToPeakRatioValue().toString(), TextSize.NUMERIC.getValue());
                    } else {
                        thresholdValueField = new ValueField("", TextSize.NUMERIC.getValue());
                    }
		}
                
                // Seven rows of two columns hold the fourteen components added below, a label then
                // its control in each row: the header, the element name, then the five parameter
                // rows.
                FormGridLayout gl = new FormGridLayout(7, 2);
		gl.setColumnWidthRatio(0, 0.75);
		gl.setColumnWidthRatio(1, 0.5);
                gl.setColumnType(0, FormGridLayout.COLUMN_FIXED);
                gl.setColumnType(1, FormGridLayout.COLUMN_FILL);
                gl.setRowType(0, FormGridLayout.ROW_FIXED);
		gl.setRowType(1, FormGridLayout.ROW_FIXED);
		gl.setRowType(2, FormGridLayout.ROW_FIXED);
		gl.setRowType(3, FormGridLayout.ROW_FIXED);
		gl.setRowType(4, FormGridLayout.ROW_FIXED);
		gl.setRowType(5, FormGridLayout.ROW_FIXED);
		gl.setRowType(6, FormGridLayout.ROW_FIXED);
		gl.setMargins(12, 4, 4, 4);
                gl.setHorizontalGap(2);
                gl.setVerticalGap(4);
                gl.setCellAlignment(0, 0, FormGridLayout.CELL_DEFAULT);
                gl.setCellAlignment(1, 0, FormGridLayout.CELL_DEFAULT);
                gl.setCellAlignment(2, 0, FormGridLayout.CELL_DEFAULT);
                gl.setCellAlignment(3, 0, FormGridLayout.CELL_DEFAULT);
                gl.setCellAlignment(4, 0, FormGridLayout.CELL_DEFAULT);
                gl.setCellAlignment(5, 0, FormGridLayout.CELL_DEFAULT);
                gl.setCellAlignment(6, 0, FormGridLayout.CELL_DEFAULT);
                gl.setCellAnchor(0, 0, FormGridLayout.CELL_DEFAULT);
                // Extra width goes to the control column, weight 1, while the label column, weight
                // 0, does not grow.
                gl.setColumnWeight(0, 0.0);
                gl.setColumnWeight(1, 1.0);
                this.setLayout(gl);
		
		// place the top panel headings
		add(nameLabel);
		// Together with nameLabel above, nameValue comes from the base panel; these two fill the
		// first row.
		add(nameValue);
                add(nameLabel1);
                add(nameLabel2);
		// place the middle panel,row 1
		add(lbl1);
		add(initTypeCombo);
		                // place the middle panel,row 2
		add(initLabel);
		add(initValueField);
		                // place the middle panel,row 3
                add(lbl2);
		add(constantField);
                //  place the middle panel,row 4
                add(lbl3);
		add(thresholdCombo);
		//  place the middle panel,row 5
                add(thresholdLabel);
		add(thresholdValueField);
                // Applied at once, since the panel is still being built on the caller's thread.
                updateEnabled(true);
	}

	/**
	Updates the enabled state of the editable fields, depending on
	whether saving is permitted.
	@param p_selected if <code>true</code>, the state is set immediately,
	                  otherwise later on the event dispatch thread
     */
	public void updateEnabled(boolean p_selected)
	{
        // Uses the inherited basin, not this class's baseflow field, to decide whether saving is
        // permitted; the five controls are enabled only when it is.
        boolean modifiable = super.basin.savePermitted();
		if (p_selected)
		{
            if (modifiable)
            {
				//* fields in editor mode *//
                initTypeCombo.setEnabled(true);
                initValueField.setEnabled(true);
                constantField.setEnabled(true);
                thresholdCombo.setEnabled(true);
                thresholdValueField.setEnabled(true);
			}
            else
            {
				//* fields in selected mode  *//
                initTypeCombo.setEnabled(false);
                initValueField.setEnabled(false);
                constantField.setEnabled(false);
                thresholdCombo.setEnabled(false);
                thresholdValueField.setEnabled(false);
			}
		}
        else
        {
            // The permission is read now and handed to the task, which sets the controls later on
            // the event dispatch thread.
            SwingUtilities.invokeLater(new EnableFieldsTask(this, modifiable));
		}
	}

	/**
	updateText
	Set the text of the label naming the selected element on the
	event dispatch thread, unless the panel has been disposed.
	@param p_value the text describing the selected element
	*/
	@Override
	public void updateText(String p_value)
	{
		// The task checks disposed when it runs, so a name posted just before dispose is dropped.
		SwingUtilities.invokeLater(new SetNameTextTask(this, p_value));
	}

	@Override
	public void refresh()
	{
		// Each update reads the model and schedules its Swing work through ChartUtil with a
		// not-disposed condition; the type combos are brought in line with the modes and the
		// labels and values refilled.
		updateInitType(false);
		updateInitLabel();
		updateConstant();
		updateThreshold(false);
		updateThresholdLabel();
	}

	//* Helpers *//

	/**
	updateConstant
	Update the constant field.
	*/
	final void updateConstant() {
		String val;
		// An unset recession factor shows as empty text; the string is worked out on the calling
		// thread and only setValue is handed to the event dispatch thread.
		if (basin.getRecessionFactorValue().hasValue())
		{
			val = basin.getRecessionFactorValue().toString();
		} else {
			val = "";
		}
		ChartUtil.runIfTrueOnEdt((BooleanSupplier) () -> !disposed, () -> constantField.setValue(val));
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	
	/**
	apply
	Set (apply) the property values from the fields to the model.
	@return <code>true</code> if all values were accepted
	*/
	@Override
	public boolean apply() {

		// No validator exists while the three setters below write to the model; a new one is
		// attached to the same basin after they finish.
		if (validator != null) { validator.dispose(); validator = null; }

		int i = 0;
		int c = 0;
		int t = 0;

		// The combo holds localized text, so the choice is found by comparing to the message
		// strings: the BRE_InitF_L entry writes the initial baseflow and every other entry the
		// flow ratio.
		String selString = (String)initTypeCombo.getSelectedItem();
		if (selString.compareTo(Messages.getString("BRE_InitF_L")) == 0) {
			i = basin.setInitialBaseflow(initValueField.getText());
		} else {
			i = basin.setInitialFlowRatio(initValueField.getText());
		}  
		// All three setters run whatever the earlier ones return, so a rejected initial value does
		// not stop the constant and threshold from being written.
		c = basin.setRecessionFactor(constantField.getText());
		selString = (String)thresholdCombo.getSelectedItem();
		// The ratio entry writes the threshold-to-peak ratio; any other entry writes the threshold
		// flow.
		if (selString.compareTo(Messages.getString("BRE_Thresh_Ratio")) == 0) {
			t = basin.setThresholdFlowToPeakRatio(thresholdValueField.getText());
		} else {
			t = basin.setThresholdFlow(thresholdValueField.getText());
		}  
		validator = new Validator(this, this, basin);

		// A setter result of 0 counts as accepted, so results 0, 0 and 2 make apply return false.
		return (i == 0 &&
				c == 0 &&
				t == 0);
	}

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	updateInitType
	Set the initialization field based on the mode. Invoke this
	method when refreshing the data elements.
	@param p_invokeNow if <code>true</code> then execute the runnable now
							rather than scheduling it
	*/
	final void updateInitType(boolean p_invokeNow)
	{
		// Mode NO selects the baseflow entry and any other mode the ratio entry. Setting the
		// original value too keeps the combo from counting as modified in hasChanges.
		Runnable r = () -> {
			String selString = (String)initTypeCombo.getSelectedItem();
			boolean condition = basin.getBaseflowMode().matches(TriState.NO);
			if (condition)
			{
				if (!selString.equals(Messages.getString("BRE_InitF_L")))
				{
					String valString = Messages.getString("BRE_InitF_L");
					initTypeCombo.setSelectedItem(valString);
					initTypeCombo.setOriginalValue(valString);
				}
			}
			else if (!selString.equals(Messages.getString("BRE_InitFPA_L")))
			{
				String valString = Messages.getString("BRE_InitFPA_L");
				initTypeCombo.setSelectedItem(valString);
				initTypeCombo.setOriginalValue(valString);
			}
		};
		// When invoked now, the check runs on the current thread with no disposed test; otherwise
		// it is handed to ChartUtil.runIfTrueOnEdt with a not-disposed condition.
		if (p_invokeNow)
		{ r.run();
		} else ChartUtil.runIfTrueOnEdt((BooleanSupplier) () -> !disposed, r);
	}

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	updateThreshold
	Set the threshold field based on the mode. Invoke this
	method when refreshing the data elements.
	@param p_invokeNow if <code>true</code> then execute the runnable now
							rather than scheduling it
	*/
	final void updateThreshold(boolean p_invokeNow)
	{
		Runnable r = () -> {
			String selString = (String)thresholdCombo.getSelectedItem();
			// Unlike the start type, peak mode YES is the tested case: YES selects the ratio entry
			// and any other state the flow entry. A selection that already matches is left alone,
			// original value included.
			boolean condition = basin.getPeakMode().matches(TriState.YES);
			if (condition)
			{
				if (!selString.equals(Messages.getString("BRE_Thresh_Ratio")))
				{
					String valString = Messages.getString("BRE_Thresh_Ratio");
					thresholdCombo.setSelectedItem(valString);
					thresholdCombo.setOriginalValue(valString);
				}
			}
			else if (!selString.equals(Messages.getString("BRE_Thresh_Flow")))
			{
				String valString = Messages.getString("BRE_Thresh_Flow");
				thresholdCombo.setSelectedItem(valString);
				thresholdCombo.setOriginalValue(valString);
			}
		 };
		 if (p_invokeNow)
		{ r.run();
		} else ChartUtil.runIfTrueOnEdt((BooleanSupplier) () -> !disposed, r);
	}

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	/**
	updateInitLabel
	Set the display label and the initial value based on the field mode.
	*/
	final void updateInitLabel()
	{
		Runnable r = () -> {
			String valString = Messages.getString("BRE_Init_L");
			// The label follows the three-way mode as in initComponents, but the value below takes
			// the initial baseflow only for NO and the flow ratio for any other state.
			boolean condition = basin.getBaseflowMode().matches(TriState.NO);
			if (condition)
			{
				valString +=  " (" + basin.getInitialBaseflowValue().getUnits() + ")";
			} else if (basin.getBaseflowMode().matches(TriState.YES)) {
			  valString +=  " (" + basin.getInitialFlowRatioValue().getUnits() + ")";
			}

			initLabel.setLabelText(valString);
			initLabel.setToolTipText(Messages.getString("BRE_Init_TT"));

			if (condition) {
				if (basin.getInitialBaseflowValue().hasValue()) {
					valString = basin.getInitialBaseflowValue().toString();
				} else {
					valString = "";
				}
				initValueField.setValue(valString);
			} else {
			  if (basin.getInitialFlowRatioValue().hasValue()) {
				valString = basin.getInitialFlowRatioValue().toString();
			  } else {
				valString = "";
			  }
			  initValueField.setValue(valString);
			}
			// The label text may change length, so the layout is invalidated and redone before
			// repainting.
			this.invalidate();
			validate();
			repaint();
		};
        ChartUtil.runIfTrueOnEdt((BooleanSupplier) () -> !disposed, r);
	}

	/**
	updateThresholdLabel
	Set the display label for the threshold value based on field mode.
	*/
	final void updateThresholdLabel()
	{
		Runnable r = () -> {
			String valString;
			// Peak mode NO shows the flow threshold with units; YES and any other state show the
			// ratio label without units and the ratio value.
			boolean condition = basin.getPeakMode().matches(TriState.NO);
			if (condition)
			{
				valString = Messages.getString("BRE_Thresh_FlowValue_L");
				valString += " (" + basin.getThresholdFlowValue().getUnits() + ")";
				thresholdLabel.setLabelText(valString);
				thresholdLabel.setToolTipText(Messages.getString("BRE_Thresh_FlowValue_TT"));

				if (basin.getThresholdFlowValue().hasValue())
				{
					valString = basin.getThresholdFlowValue().toString();
				} else {
					valString = "";
				}
				thresholdValueField.setValue(valString);
			} else {
				valString = Messages.getString("BRE_Thresh_RatioValue_L");
				thresholdLabel.setLabelText(valString);
				thresholdLabel.setToolTipText(Messages.getString("BRE_Thresh_RatioValue_TT"));
                
				if (basin.getThresholdFlowToPeakRatioValue().hasValue())
				{
					valString = basin.getThresholdFlowToPeakRatioValue().toString();
				} else {
					valString = "";
				}
				thresholdValueField.setValue(valString);
			}
			this.invalidate();
			validate();
			repaint();
		};
        ChartUtil.runIfTrueOnEdt((BooleanSupplier) () -> !disposed, r);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	Implement java.awt.event.ActionListener
	Respond to type changes
	@param p_event reference to the event received
	*/
	@Override
	public void actionPerformed(ActionEvent p_event)
	{		
        // Each type switch writes its mode to the model at once, before apply is called, and then
        // swaps the label and value shown for the new mode.
        if (p_event.getActionCommand().equals("initial"))
		{
			String selection = (String)initTypeCombo.getSelectedItem();
			// The BRE_InitFPA_L entry sets mode YES and any other entry NO, the same pairing
			// updateInitType reads back.
			if (selection.compareTo(Messages.getString("BRE_InitFPA_L")) == 0) {
				basin.setBaseflowMode(TriState.YES);
			} else {
				basin.setBaseflowMode(TriState.NO);
			}
			updateInitLabel();

			// The mode is already in the model, so the selection becomes the combo's new baseline.
			initTypeCombo.setOriginalValue(selection);
		} else if (p_event.getActionCommand().equals("threshold")) {
			String selection = (String)thresholdCombo.getSelectedItem();
			// The ratio entry sets peak mode YES and any other entry NO, matching updateThreshold.
			if (selection.compareTo(Messages.getString("BRE_Thresh_Ratio")) == 0) {
				basin.setPeakMode(TriState.YES);
			} else { 
				basin.setPeakMode(TriState.NO);
			}
			updateThresholdLabel();

			thresholdCombo.setOriginalValue(selection);
        }
    }

}
