/*
 * Shows one forecast alternative as a three-column Swing form of labels, fields and chooser
 * buttons, loads every field from the alternative, and writes the fields back in apply. The
 * constructor stores the project and alternative, creates three listeners that each receive this
 * panel, and then calls buildLayout. The sync methods take a now flag: true updates the widget at
 * once, as buildLayout does, and false queues a task on the Swing event thread, as refresh does.
 * hasChanges reports whether any editable field differs from its loaded value, and dispose
 * detaches the listeners and sets the disposed flag that deferred work checks. Switching zonal
 * optimization off while the alternative holds parameter entries opens a confirmation that removes
 * those entries and can also queue deletion of their outputs.
 */
package hms.gui.basin;

import hms.Hms;
import hms.NodeType;
import hms.Icons;
import hms.Messages;
import hms.basin.task.OptimizationDeleteTask;
import hms.gui.DescriptionDialog;
import hms.gui.MChooserDialog;
import hms.gui.combo.GridIntervalComboBox;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.results.output.OutputControlsDialog;
import hms.gui.widgets.DateInput;
import hms.gui.widgets.DssFileFilter;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.LocalizedComponent;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.Project;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.model.ElementType;
import hms.model.basin.Basin;
import hms.model.basin.BasinProxy;
import hms.model.forecast.BasinParameterEntry;
import hms.model.forecast.ForecastAlternative;
import hms.model.met.MetFile;
import hms.model.project.AbstractComputeRun;
import hms.model.project.OutputControl;
import hms.results.ComputeFileWriter;
import hms.util.DateTimes;
import hms.util.StringUtil;
import hms.util.TaskRunner;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Panel to edit a forecast alternative.
 */
public class ForecastAltPanel
extends ElementPanel
implements ActionListener {

	//=========================== Data Members ===========================

	static final Logger LOG = Logger.getLogger(ForecastAltPanel.class.getName());
	/**
	 * The two zonal-optimization choices; syncZonalOpt, apply and onZonalOptChanged all compare
	 * the box selection by string equality against these values, so the box model must hold
	 * exactly these two strings.
	 */
	private static final String zonalOptNoLabel = Messages.getString("ForecastAlt_ZonalOptimization_No");
	private static final String zonalOptYesLabel = Messages.getString("ForecastAlt_ZonalOptimization_Yes");
	/** The project **/
	private Project project;
	/**
	 * The alternative being edited; dispose sets it to null, so any queued work that dereferences
	 * it after disposal would throw unless it checks disposed first.
	 */
	ForecastAlternative alternative;
	/** Name Field **/
	JLabel nameValue;
	/** Description Field **/
	ValueField descriptionField;
	/**
	 * Opens the multi-line description editor through the "description" command; the dialog edits
	 * descriptionField, and the alternative only changes in apply.
	 */
	JButton descriptionButton;
	/** Output Control Box **/
	SelectableComboBox<String> outputControlBox;
	/**
	 * Enabled only while the output control selection is the Selected label (see
	 * updateCustomOutputEnabled); it opens the output controls dialog for the alternative.
	 */
	JButton customOutputButton;
	/** Basin Name Box **/
	SelectableComboBox<String> basinBox;
	/** Basin Name Button **/
	JButton basinButton;
	/** MET file Name Box **/
	SelectableComboBox<String> metBox;
	/** Met Name Button **/
	JButton metButton;
	/** DSS File Name Field **/
	ValueField outputFileField;
	/**
	 * Opens a file chooser filtered to .dss files; the chosen path goes into outputFileField and
	 * reaches the alternative only when apply runs.
	 */
	JButton outputFileButton;
	/**
	 * Start, forecast and end times are each split into a date field and an hour-minute field;
	 * apply joins each pair with DateTimes.parseDateAndTime.
	 */
	DateInput startDateField;
	ValueField startTimeField;
	DateInput forecastDateField;
	ValueField forecastTimeField;
	DateInput endDateField;
	ValueField endTimeField;
	/**
	 * Holds 18 localized interval labels from 1 minute to 24 hours; intervalMinutes converts a
	 * label back to minutes and syncInterval converts minutes to an index.
	 */
	SelectableComboBox<String> intervalBox;
	/**
	 * Yes or No choice, enabled exactly when the alternative's basin has subbasins; changing it
	 * enables or disables gridIntervalField.
	 */
	private SelectableComboBox<String> spatialResultsBox;
	/**
	 * Each method configuration box lists a None label at index 0 followed by the sorted
	 * configuration names, and updateEnabledState enables a box only when it holds more than that
	 * one entry.
	 */
	SelectableComboBox<String> lossConfigBox;
	SelectableComboBox<String> transformConfigBox;
	SelectableComboBox<String> baseflowConfigBox;
	SelectableComboBox<String> routingConfigBox;
	SelectableComboBox<String> snowConfigBox;
	/** Checks for changes in a related Project **/
	private ForecastProjectListener projectListener;
	/** Checks for changes in the corresponding element **/
	private ConfigListener configListener;
	/**
	 * Attached to the DataStore settings object and detached in dispose.
	 */
	private DataListener dataListener;
	/**
	 * Grid interval choice; its base interval is the compute interval in minutes while spatial
	 * results is Yes and 0 while it is No.
	 */
	private GridIntervalComboBox gridIntervalField;
	/**
	 * Zonal optimization choice; it is enabled and disabled together with lossConfigBox in
	 * updateEnabledState.
	 */
	SelectableComboBox<String> zonalOptBox;


	//=========================== Methods ===========================

	public ForecastAltPanel(ForecastAlternative forecastAlt, Project project) {
		// Both fields must be assigned before buildLayout, which reads the project and the
		// alternative while filling every widget.
		this.project = project;
		projectListener = new ForecastProjectListener(this, this.project, this);
		this.alternative = forecastAlt;
		configListener = new ConfigListener(this, this.alternative, this);
		dataListener = new DataListener(this, DataStore.getSettings(), this);

		buildLayout();
	}

	/**
	 * Answers only for FORECAST_ALTERNATIVE nodes, by OR-ing isModified over every editable
	 * widget; the read-only name label and edits made inside the custom output dialog are not part
	 * of this check.
	 */
	@Override
	public boolean hasChanges(NodeType event) {
		if(event.equals(NodeType.FORECAST_ALTERNATIVE)) {
			return descriptionField.isModified()	||
					basinBox.isModified()				||
					metBox.isModified()					||
					outputFileField.isModified()		||
					startDateField.isModified()			||
					startTimeField.isModified()			||
					forecastDateField.isModified()		||
					forecastTimeField.isModified()		||
					endDateField.isModified()			||
					endTimeField.isModified()			||
					intervalBox.isModified()			||
					lossConfigBox.isModified()			||
					transformConfigBox.isModified()		||
					baseflowConfigBox.isModified()		||
					routingConfigBox.isModified()		||
					snowConfigBox.isModified()			||
					outputControlBox.isModified()		||
					zonalOptBox.isModified()			||
					spatialResultsBox.isModified()		||
					gridIntervalField.isModified();
		}
		return false;
	}

	/**
	 * Each listener is detached at most once, because the null checks make a second dispose call
	 * skip it; clearing project and alternative and then setting disposed lets queued lambdas such
	 * as the snow sync, refreshSnowList and onZonalOptChanged return early.
	 */
	@Override
	public void dispose() {
		if(projectListener != null) {
			projectListener.detach();
			projectListener = null;
		}
		if(configListener != null) {
			configListener.detach();
			configListener = null;
		}
		if(dataListener != null) {
			dataListener.detach();
			dataListener = null;
		}
		project = null;
		alternative = null;
		disposed = true;
	}

	/**
	 * Creates every widget, loads it from the alternative, records loaded values as original
	 * values, and then adds the widgets row by row. Listeners are attached after the initial
	 * selection so that loading does not trigger them, and updateEnabledState runs last because it
	 * touches every field.
	 */
	public void buildLayout() {
		int size;
		// Set label font
		Font f = getFont();
		// Bold copy of the panel's own font, used only for the name label and its value.
		Font labelFont = new Font(f.getName(),Font.BOLD, f.getSize());

		// Name
		JLabel nameLabel = new JLabel(Messages.getString("ForecastAlt_Name_L"));
		nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		nameLabel.setFont(labelFont);
		nameLabel.setToolTipText(Messages.getString("ForecastAlt_Name_TT"));

		// The name row shows getModelDirectory in a plain label, so it cannot be edited and is not
		// part of hasChanges.
		nameValue = new JLabel(alternative.getModelDirectory());
		nameValue.setHorizontalAlignment(JLabel.LEADING);
		nameValue.setFont(labelFont);

		// Invisible placeholder that fills the button column of a row that has no button; the add
		// calls below come in label, field, button triples in row order.
		JButton button0 = new JButton();
		button0.setVisible(false);

		// Description
		JLabel descLabel = new JLabel(Messages.getString("ForecastAlt_Desc_L"));
		descLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		descLabel.setToolTipText(Messages.getString("ForecastAlt_Desc_TT"));

		// A null or empty description from getDescription2 gives an empty field, so the field
		// never holds null text.
		if(alternative.getDescription2() != null && alternative.getDescription2().length() > 0) {
			descriptionField = new ValueField(alternative.getDescription2(), TextSize.DESCRIPTION.getValue());
		}
		else {
			descriptionField = new ValueField("", TextSize.DESCRIPTION.getValue());
		}

		descriptionButton = new JButton(Icons.getIcon("DIALOG_OpenEditor"));
		// Sizes the button as a square whose side matches the description field's height, for
		// maximum, minimum, preferred and current size; the same pattern repeats for every chooser
		// button below.
		size = (int)descriptionField.getMaximumSize().getHeight();
		descriptionButton.setMaximumSize(new Dimension(size,size));
		size = (int)descriptionField.getMinimumSize().getHeight();
		descriptionButton.setMinimumSize(new Dimension(size,size));
		size = (int)descriptionField.getPreferredSize().getHeight();
		descriptionButton.setPreferredSize(new Dimension(size,size));
		size = (int)descriptionField.getSize().getHeight();
		descriptionButton.setSize(size,size);
		descriptionButton.setToolTipText(Messages.getString("ForecastAlt_Desc_Button_TT"));
		descriptionButton.setActionCommand("description");
		descriptionButton.addActionListener(this);


		// Output DSS File Path Name
		JLabel dssFileLabel = new JLabel(Messages.getString("ForecastAlt_Output_L"));
		dssFileLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		dssFileLabel.setToolTipText(Messages.getString("ForecastAlt_Output_TT"));

		// A null or empty DSS file name gives an empty field.
		if(alternative.getDssFileName() != null && alternative.getDssFileName().length() > 0) {
			outputFileField = new ValueField(alternative.getDssFileName(), TextSize.FILE_PATH.getValue());
		}
		else {
			outputFileField = new ValueField("", TextSize.FILE_PATH.getValue());
		}

		outputFileButton = new JButton(Icons.getIcon("DIALOG_OpenFile"));
		size = (int)outputFileField.getMinimumSize().getHeight();
		outputFileButton.setMinimumSize(new Dimension(size,size));
		size = (int)outputFileField.getMaximumSize().getHeight();
		outputFileButton.setMaximumSize(new Dimension(size,size));
		size = (int)outputFileField.getPreferredSize().getHeight();
		outputFileButton.setPreferredSize(new Dimension(size,size));
		size = (int)outputFileField.getSize().getHeight();
		outputFileButton.setSize(size,size);
		outputFileButton.setToolTipText(Messages.getString("ForecastAlt_Output_Button_TT"));
		outputFileButton.setActionCommand("DssFile");
		outputFileButton.addActionListener(this);

		// Output Control
		JLabel outputLabel = new JLabel(Messages.getString("Run_OutputControl_L"));
		outputLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		outputLabel.setToolTipText(Messages.getString("Run_OutputControl_TT"));

		// Items are added in the order Minimum, All, Selected, so index 0 is the Minimum label
		// that syncOutputControl falls back to when the alternative has no output control.
		outputControlBox = new SelectableComboBox<>(3);
		outputControlBox.addItem(OutputControl.MINIMUM.getLabel());
		outputControlBox.addItem(OutputControl.ALL.getLabel());
		outputControlBox.addItem(OutputControl.SELECTED.getLabel());
		// Selects the alternative's output control first and then records it as the original
		// value, so that loading alone does not count as a change.
		syncOutputControl(true);
		outputControlBox.setOriginalValue(outputControlBox.getSelectedItem());

		customOutputButton = new JButton(Icons.getIcon("DIALOG_CustomOutputControl"));
		size = (int)outputControlBox.getMaximumSize().getHeight();
		customOutputButton.setMaximumSize(new Dimension(size,size));
		size = (int)outputControlBox.getMinimumSize().getHeight();
		customOutputButton.setMinimumSize(new Dimension(size,size));
		size = (int)outputControlBox.getPreferredSize().getHeight();
		customOutputButton.setPreferredSize(new Dimension(size,size));
		size = (int)outputControlBox.getSize().getHeight();
		customOutputButton.setSize(size,size);
		customOutputButton.setToolTipText(Messages.getString("Run_OutputControl_Button_TT"));
		customOutputButton.setActionCommand("customOutput");
		customOutputButton.addActionListener(this);

		// Runs for programmatic selections as well as user selections, and a JComboBox fires one
		// event for the deselected item and one for the selected item. Each run recomputes the
		// enabled state, so the custom output button follows the Selected label, and writes the
		// output control to the alternative at once rather than waiting for apply.
		outputControlBox.addItemListener(evt -> {
            updateEnabledState(true);
            String selectedControl = (String)outputControlBox.getSelectedItem();
            alternative.setOutputControl(OutputControl.fromLabel(selectedControl));
        });

        // Basin Name
		JLabel basinNameLabel = new JLabel(Messages.getString("ForecastAlt_Basin_L"));
		basinNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		basinNameLabel.setToolTipText(Messages.getString("ForecastAlt_Basin_TT"));

		// The list must be populated before syncBasin, because syncBasin selects within the
		// current model and falls back to index 0, the None entry.
		basinBox = new SelectableComboBox<>(TextSize.CHOICE.getValue());
		populateBasinList();
		syncBasin(true);

		basinButton = new JButton(Icons.getIcon("DIALOG_BasinChooser"));
		size = (int)basinBox.getMaximumSize().getHeight();
		basinButton.setMaximumSize(new Dimension(size,size));
		size = (int)basinBox.getMinimumSize().getHeight();
		basinButton.setMinimumSize(new Dimension(size,size));
		size = (int)basinBox.getPreferredSize().getHeight();
		basinButton.setPreferredSize(new Dimension(size,size));
		size = (int)basinBox.getSize().getHeight();
		basinButton.setSize(size,size);
		basinButton.setToolTipText(Messages.getString("ForecastAlt_Basin_Button_TT"));
		basinButton.setActionCommand("basin");
		basinButton.addActionListener(this);

		// MET File Name
		JLabel metNameLabel = new JLabel(Messages.getString("ForecastAlt_Met_L"));
		metNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		metNameLabel.setToolTipText(Messages.getString("ForecastAlt_Met_TT"));

		metBox = new SelectableComboBox<>(TextSize.CHOICE.getValue());
		populateMetList();
		syncMet(true);

		metButton = new JButton(Icons.getIcon("DIALOG_MetChooser"));
		size = (int)metBox.getMaximumSize().getHeight();
		metButton.setMaximumSize(new Dimension(size,size));
		size = (int)metBox.getMinimumSize().getHeight();
		metButton.setMinimumSize(new Dimension(size,size));
		size = (int)metBox.getPreferredSize().getHeight();
		metButton.setPreferredSize(new Dimension(size,size));
		size = (int)metBox.getSize().getHeight();
		metButton.setSize(size,size);
		metButton.setToolTipText(Messages.getString("ForecastAlt_Met_Button_TT"));
		metButton.setActionCommand("met");
		metButton.addActionListener(this);

		// Start Time
		String date = null;
		String time = null;
		// The same date and time strings are reused for the forecast and end rows below, each
		// formatted from its own LocalDateTime.
		LocalDateTime startTime = alternative.getStartTime();
		date = DateTimes.formatDatePart(startTime);
		time = DateTimes.formatLocalHourMinute(startTime);

		FormLabel startDateLabel = new LocalizedComponent("ForecastAlt_Start_Date_L", true);
		startDateLabel.setToolTipText(Messages.getString("ForecastAlt_Start_Date_TT"));
		startDateField = new DateInput(date, TextSize.DATE_TIME.getValue());

		JButton button3 = new JButton();
		button3.setVisible(false);

		FormLabel startTimeLabel = new FormLabel(Messages.getString("ForecastAlt_Start_Time_L"), true);
		startTimeLabel.setToolTipText(Messages.getString("ForecastAlt_Start_Time_TT"));
		startTimeField = new ValueField(time, TextSize.DATE_TIME.getValue());

		JButton button4 = new JButton();
		button4.setVisible(false);

		// Forecast Time
		LocalDateTime forecastTime = alternative.getForecastDate();
		date = DateTimes.formatDatePart(forecastTime);
		time = DateTimes.formatLocalHourMinute(forecastTime);

		FormLabel forecastDateLabel = new LocalizedComponent("ForecastAlt_Forecast_Date_L", true);
		forecastDateLabel.setToolTipText(Messages.getString("ForecastAlt_Forecast_Date_TT"));
		forecastDateField = new DateInput(date, TextSize.DATE_TIME.getValue());

		JButton button5 = new JButton();
		button5.setVisible(false);

		FormLabel forecastTimeLabel = new FormLabel(Messages.getString("ForecastAlt_Forecast_Time_L"), true);
		forecastTimeLabel.setToolTipText(Messages.getString("ForecastAlt_Forecast_Time_TT"));
		forecastTimeField = new ValueField(time, TextSize.DATE_TIME.getValue());

		JButton button6 = new JButton();
		button6.setVisible(false);

		// End Time
		LocalDateTime endTime = alternative.getEndTime();
		date = DateTimes.formatDatePart(endTime);
		time = DateTimes.formatLocalHourMinute(endTime);

		FormLabel endDateLabel = new LocalizedComponent("ForecastAlt_End_Date_L", true);
		endDateLabel.setToolTipText(Messages.getString("ForecastAlt_End_Date_TT"));
		endDateField = new DateInput(date, TextSize.DATE_TIME.getValue());

		JButton button7 = new JButton();
		button7.setVisible(false);

		FormLabel endTimeLabel = new FormLabel(Messages.getString("ForecastAlt_End_Time_L"), true);
		endTimeLabel.setToolTipText(Messages.getString("ForecastAlt_End_Time_TT"));
		endTimeField = new ValueField(time, TextSize.DATE_TIME.getValue());

		JButton button8 = new JButton();
		button8.setVisible(false);

		// Time Interval
		FormLabel intervalLabel = new FormLabel(Messages.getString("ForecastAlt_Interval_L"), false);
		intervalLabel.setToolTipText(Messages.getString("ForecastAlt_Interval_TT"));

		// The order of these labels is the index order that syncInterval hard-codes: index 7 is 15
		// minutes, its fallback, and index 17 is 24 hours.
		Vector<String> intervals = new Vector<>();

		intervals.add(Messages.getString("ForecastAlt_1min"));
		intervals.add(Messages.getString("ForecastAlt_2min"));
		intervals.add(Messages.getString("ForecastAlt_3min"));
		intervals.add(Messages.getString("ForecastAlt_4min"));
		intervals.add(Messages.getString("ForecastAlt_5min"));
		intervals.add(Messages.getString("ForecastAlt_6min"));
		intervals.add(Messages.getString("ForecastAlt_10min"));
		intervals.add(Messages.getString("ForecastAlt_15min"));
		intervals.add(Messages.getString("ForecastAlt_20min"));
		intervals.add(Messages.getString("ForecastAlt_30min"));
		intervals.add(Messages.getString("ForecastAlt_1hr"));
		intervals.add(Messages.getString("ForecastAlt_2hr"));
		intervals.add(Messages.getString("ForecastAlt_3hr"));
		intervals.add(Messages.getString("ForecastAlt_4hr"));
		intervals.add(Messages.getString("ForecastAlt_6hr"));
		intervals.add(Messages.getString("ForecastAlt_8hr"));
		intervals.add(Messages.getString("ForecastAlt_12hr"));
		intervals.add(Messages.getString("ForecastAlt_24hr"));

		// The model is set before syncInterval, which selects by index.
		intervalBox = new SelectableComboBox<>(TextSize.CHOICE.getValue());
		intervalBox.setModel(new DefaultComboBoxModel<>(intervals));
		syncInterval(true);

		JButton button9 = new JButton();
		button9.setVisible(false);

		// actionPerformed has no branch for the "interval" command, so an interval selection
		// reaches the alternative only through apply.
		intervalBox.setActionCommand("interval");
		intervalBox.addActionListener(this);
		
		JLabel spatialResultsLabel = new JLabel(Messages.getString("Run_SpatialResults_L"));
		spatialResultsLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		spatialResultsLabel.setToolTipText(Messages.getString("Run_SpatialResults_TT"));
		
		// Placeholders for the button column of the spatial results and grid interval rows.
		JButton button10 = new JButton();
		button10.setVisible(false);
		
		JButton button11 = new JButton();
		button11.setVisible(false);

		// Stays false when the alternative has no basin name, and that case disables the spatial
		// results box.
		boolean subbasins = false;
		String modelName = alternative.getRunName();

		// With no basin name there is no proxy to load, so subbasins stays false. The proxy is
		// acquired for the subbasin lookup and released right after it, so the model that the
		// alternative holds stays loaded.
		if (modelName != null && ! modelName.isEmpty()) {
			// Reads the proxy from DataStore's current project rather than from the project field
			// of this panel.
			BasinProxy basin = DataStore.getCurrentProject().getBasinProxy(alternative.getRunName());
			subbasins = basin.acquire().hasElementType(hms.model.project.ElementType.SUBBASIN);
			basin.release();
		}

		// Yes comes first, so index 0 is Yes; selections are matched by label text, not by index.
		String[] spatialResultsList = new String[] {Messages.getString("Run_SpatialResults_Yes"),
				Messages.getString("Run_SpatialResults_No")};

		spatialResultsBox = new SelectableComboBox<>();
		spatialResultsBox.setModel(new DefaultComboBoxModel<>(spatialResultsList));
		
		// Spatial results stay on only when the alternative asks for them and its basin has
		// subbasins. Otherwise a flag that is on is cleared here, while the panel is built, not on
		// save; one already off is left alone, so that showing the panel is no edit.
		if (alternative.isSpatialResults() && subbasins) {
			spatialResultsBox.setSelectedItem(Messages.getString("Run_SpatialResults_Yes"));
			spatialResultsBox.setOriginalValue(Messages.getString("Run_SpatialResults_Yes"));
		} else {
			if (alternative.isSpatialResults()) {
				alternative.setSpatialResults(false);
			}
			spatialResultsBox.setSelectedItem(Messages.getString("Run_SpatialResults_No"));
			spatialResultsBox.setOriginalValue(Messages.getString("Run_SpatialResults_No"));
			spatialResultsBox.setEnabled(false);
		}
		
		// Overrides the setEnabled(false) above: the box ends up enabled exactly when the basin
		// has subbasins. For example, with subbasins but the flag off, No is selected and the box
		// is still enabled, so the user can turn spatial results on.
		spatialResultsBox.setEnabled(subbasins);
		// Yes sets the grid base interval from the compute interval, for example 15 for a
		// 15-minute compute interval, and enables the grid box; No sets the base to 0 and disables
		// it. The grid interval is saved only by apply, and only while Yes is chosen.
		spatialResultsBox.addActionListener(evt -> {
            if (String.valueOf(spatialResultsBox.getSelectedItem()).equals(Messages.getString("Run_SpatialResults_Yes"))) {
                gridIntervalField.setBaseInterval(alternative.getComputeInterval().toMinutes());
                gridIntervalField.setEnabled(true);
            } else {
                gridIntervalField.setBaseInterval(0);
                gridIntervalField.setEnabled(false);
            }
        });

		FormLabel gridIntervalLabel = new FormLabel(Messages.getString("Control_GridInterval_L"), false);
		gridIntervalLabel.setToolTipText(Messages.getString("Control_GridInterval_TT"));

		gridIntervalField = new GridIntervalComboBox();
		// Sets the base interval before the Yes check; the No branch below resets it to 0, which
		// matches what the spatial results listener does.
		gridIntervalField.setBaseInterval(alternative.getComputeInterval().toMinutes());

		// Depends on spatialResultsBox having been set just above; the grid box's original value
		// is recorded only on the Yes branch.
		if (String.valueOf(spatialResultsBox.getSelectedItem()).equals(Messages.getString("Run_SpatialResults_Yes"))) {
			gridIntervalField.setInterval(alternative.getGridInterval());
			gridIntervalField.setOriginalValue(String.valueOf(gridIntervalField.getSelectedItem()));
			gridIntervalField.setEnabled(true);
		} else {
			gridIntervalField.setBaseInterval(0);
			gridIntervalField.setEnabled(false);
		}
		
		// Loss Configuration Name
		JLabel lossNameLabel = new JLabel(Messages.getString("ForecastAlt_LossConfig_L"));
		lossNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		lossNameLabel.setToolTipText(Messages.getString("ForecastAlt_LossConfig_TT"));

		// Each configuration box follows the same steps: build the list with None first, then
		// select the alternative's stored name or fall back to index 0.
		lossConfigBox = new SelectableComboBox<>(TextSize.CHOICE.getValue());
		populateLossConfigList();
		syncLossConfig(true);

		JButton button10a = new JButton();
		button10a.setVisible(false);

		// Transform Method Configuration Name
		JLabel transformNameLabel = new JLabel(Messages.getString("ForecastAlt_TransformConfig_L"));
		transformNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		transformNameLabel.setToolTipText(Messages.getString("ForecastAlt_TransformConfig_TT"));

		transformConfigBox = new SelectableComboBox<>(TextSize.CHOICE.getValue());
		populateTransformList();
		syncTransformConfig(true);

		JButton button11a = new JButton();
		button11a.setVisible(false);

		// Baseflow Method Configuration Name
		JLabel baseflowNameLabel = new JLabel(Messages.getString("ForecastAlt_BaseflowConfig_L"));
		baseflowNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		baseflowNameLabel.setToolTipText(Messages.getString("ForecastAlt_BaseflowConfig_TT"));

		baseflowConfigBox = new SelectableComboBox<>(TextSize.CHOICE.getValue());
		populateBaseflowList();
		syncBaseflowConfig(true);

		JButton button12 = new JButton();
		button12.setVisible(false);

		// Routing Method Configuration Name
		JLabel routingNameLabel = new JLabel(Messages.getString("ForecastAlt_RoutingConfig_L"));
		routingNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		routingNameLabel.setToolTipText(Messages.getString("ForecastAlt_RoutingConfig_TT"));

		routingConfigBox = new SelectableComboBox<>(TextSize.CHOICE.getValue());
		populateRoutingList();
		syncRoutingConfig(true);

		JButton button13 = new JButton();
		button13.setVisible(false);

		// Snow Model Configuration Name
		JLabel snowNameLabel = new JLabel(Messages.getString("ForecastAlt_SnowConfig_L"));
		snowNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		snowNameLabel.setToolTipText(Messages.getString("ForecastAlt_SnowConfig_TT"));

		snowConfigBox = new SelectableComboBox<>(TextSize.CHOICE.getValue());
		populateSnowList();
		syncSnowConfig(true);

		JButton button14 = new JButton();
		button14.setVisible(false);

		// Zonal Optimization
		JLabel zonalOptLabel = new JLabel(Messages.getString("ForecastAlt_ZonalOptimization_L"));
		zonalOptLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		zonalOptLabel.setToolTipText(Messages.getString("ForecastAlt_ZonalOptimization_TT"));

		// No comes first, so index 0 of the zonal optimization box is No.
		String[] zonalOptYesNos = {zonalOptNoLabel, zonalOptYesLabel};

		zonalOptBox = new SelectableComboBox<>();
		zonalOptBox.setModel(new DefaultComboBoxModel<>(zonalOptYesNos));
		// Sets the selection and original value before the listener below is attached, so loading
		// the panel never opens the disable confirmation.
		syncZonalOpt();

		// Defers onZonalOptChanged to a later event-thread turn, so the combo finishes handling
		// its own selection before any dialog opens; because of this the handler can run after
		// dispose, which it checks.
		zonalOptBox.addActionListener(evt -> SwingUtilities.invokeLater(this::onZonalOptChanged));
		
		JButton button15 = new JButton();
		button15.setVisible(false);
		
		// Layout
		FormGridLayout layout = new FormGridLayout(22, 3);

		// Column 0 holds labels, column 1 holds fields and column 2 holds the square buttons or
		// invisible placeholders.
		layout.setColumnWidth(0, .750);
		layout.setColumnWidth(1, .500);
		layout.setColumnWidth(2,  1.000);


		layout.setColumnType(0, FormGridLayout.COLUMN_LABEL);
		layout.setColumnType(1, FormGridLayout.COLUMN_FIELD);
		layout.setColumnType(2, FormGridLayout.COLUMN_BUTTON);

		layout.setRowType(0, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(1, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(2, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(3, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(4, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(5, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(6, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(7, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(8, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(9, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(10, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(11, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(12, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(13, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(14, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(15, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(16, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(17, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(18, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(19, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(20, FormGridLayout.ROW_DEFAULT);
		layout.setRowType(21, FormGridLayout.ROW_DEFAULT);

		final int ylinset = 4;
		layout.setInsets(12, ylinset, ylinset, ylinset);

		layout.setHorizontalGap(2);
		layout.setVerticalGap(4);

		layout.setCellType(0, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(1, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(2, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(3, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(4, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(5, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(6, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(7, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(8, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(9, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(10, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(11, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(12, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(13, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(14, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(15, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(16, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(17, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(18, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(19, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(20, 0, FormGridLayout.CELL_DEFAULT);
		layout.setCellType(21, 0, FormGridLayout.CELL_DEFAULT);

		layout.setDefaultCellType(0, 0, FormGridLayout.CELL_DEFAULT);
		layout.setColumnWeight(0, 0.0);
		layout.setColumnWeight(1, 1.0);
		layout.setColumnWeight(2, 0.0);

		// Adds components strictly in label, field, button order for each row; inserting or
		// removing one component shifts every later row, so changes must keep the triples whole.
		setLayout(layout);
		add(nameLabel);
		add(nameValue);
		add(button0);
		add(descLabel);
		add(descriptionField);
		add(descriptionButton);
		add(dssFileLabel);
		add(outputFileField);
		add(outputFileButton);
		add(outputLabel);
		add(outputControlBox);
		add(customOutputButton);
		add(basinNameLabel);
		add(basinBox);
		add(basinButton);
		add(metNameLabel);
		add(metBox);
        add(metButton);
        add(startDateLabel);
        add(startDateField);
        add(button3);
        add(startTimeLabel);
		add(startTimeField);
		add(button4);
		add(forecastDateLabel);
		add(forecastDateField);
		add(button5);
		add(forecastTimeLabel);
		add(forecastTimeField);
		add(button6);
		add(endDateLabel);
		add(endDateField);
		add(button7);
		add(endTimeLabel);
		add(endTimeField);
		add(button8);
		add(intervalLabel);
		add(intervalBox);
		add(button9);
		add(lossNameLabel);
		add(lossConfigBox);
		add(button10a);
		add(transformNameLabel);
		add(transformConfigBox);
		add(button11a);
		add(baseflowNameLabel);
		add(baseflowConfigBox);
		add(button12);
		add(routingNameLabel);
		add(routingConfigBox);
		add(button13);
		add(snowNameLabel);
		add(snowConfigBox);
		add(button14);
		add(zonalOptLabel);
		add(zonalOptBox);
		add(button15);
		add(spatialResultsLabel);
		add(spatialResultsBox);
		add(button10);
		add(gridIntervalLabel);
		add(gridIntervalField);
		add(button11);

		// Must run after every widget exists, since it enables or disables nearly all of them and
		// reads the sizes of the configuration box models.
		updateEnabledState(true);
	}
	
	/**
	 * With now true it selects the label of the alternative's getAlternative value, or index 0
	 * (Minimum) when that value is null; otherwise a SyncOutputControlTask is queued. Once the
	 * item listener is attached, any selection made here also writes the output control back to
	 * the alternative.
	 */
	void syncOutputControl(boolean now) {
		if (now) {
			OutputControl outputControl = alternative.getAlternative();
			if (null != outputControl) {
				outputControlBox.setSelectedItem(outputControl.getLabel());
			} else {
				outputControlBox.setSelectedIndex(0);
			}
		} else {
			SwingUtilities.invokeLater(new SyncOutputControlTask(this));
		}
	}
	
	/**
	 * @param now true to update immediately, false to update on the event thread
	 */
	protected void updateEnabledState(boolean now) {
        // Gated on the forecast manager's savePermitted. When saving is allowed, basin, met and
        // each configuration box are enabled only when they hold more than the None entry; for
        // example one basin gives None plus one name, size 2, so the box is enabled. When saving
        // is not allowed, everything listed is disabled. The spatial results and grid interval
        // boxes are not touched here.
        if (now) {
            if (project.getForecastManager().savePermitted()) {
                try {
                    descriptionField.setEnabled(true);
                    descriptionButton.setEnabled(true);
                    outputFileField.setEnabled(true);
                    outputFileButton.setEnabled(true);
                    // A size of 1 means the model holds only the None entry, so there is nothing
                    // to choose and the chooser button is disabled as well.
                    if (basinBox.getModel().getSize() > 1) {
                        basinBox.setEnabled(true);
                        basinButton.setEnabled(true);
                    } else {
                        basinBox.setEnabled(false);
                        basinButton.setEnabled(false);
                    }
                    if (metBox.getModel().getSize() > 1) {
                        metBox.setEnabled(true);
                        metButton.setEnabled(true);
                    } else {
                        metBox.setEnabled(false);
                        metButton.setEnabled(false);
                    }
                    startDateField.setEnabled(true);
                    startTimeField.setEnabled(true);
                    forecastDateField.setEnabled(true);
                    forecastTimeField.setEnabled(true);
                    endDateField.setEnabled(true);
                    endTimeField.setEnabled(true);
                    intervalBox.setEnabled(true);
                    // The zonal optimization box follows the loss configuration box: it is usable
                    // only when at least one loss configuration exists.
                    if (lossConfigBox.getModel().getSize() > 1) {
                        lossConfigBox.setEnabled(true);
                        zonalOptBox.setEnabled(true);
                    } else {
                        lossConfigBox.setEnabled(false);
                        zonalOptBox.setEnabled(false);
                    }
                    transformConfigBox.setEnabled(transformConfigBox.getModel().getSize() > 1);
                    baseflowConfigBox.setEnabled(baseflowConfigBox.getModel().getSize() > 1);
                    routingConfigBox.setEnabled(routingConfigBox.getModel().getSize() > 1);
                    snowConfigBox.setEnabled(snowConfigBox.getModel().getSize() > 1);
                    outputControlBox.setEnabled(true);
                    // The custom output button is not enabled outright; it depends on the output
                    // control selection.
                    updateCustomOutputEnabled();
                } catch (NullPointerException nffe) {
                    // Ignore
                }
            } else {
                // Any NullPointerException here ends the pass, leaving the fields already handled
                // in their new state.
                try {
                    descriptionField.setEnabled(false);
                    descriptionButton.setEnabled(false);
                    outputFileField.setEnabled(false);
                    outputFileButton.setEnabled(false);
                    basinBox.setEnabled(false);
                    basinButton.setEnabled(false);
                    metBox.setEnabled(false);
                    metButton.setEnabled(false);
                    startDateField.setEnabled(false);
                    startTimeField.setEnabled(false);
                    forecastDateField.setEnabled(false);
                    forecastTimeField.setEnabled(false);
                    endDateField.setEnabled(false);
                    endTimeField.setEnabled(false);
                    intervalBox.setEnabled(false);
                    lossConfigBox.setEnabled(false);
                    transformConfigBox.setEnabled(false);
                    baseflowConfigBox.setEnabled(false);
                    routingConfigBox.setEnabled(false);
                    snowConfigBox.setEnabled(false);
                    zonalOptBox.setEnabled(false);
                    outputControlBox.setEnabled(false);
                    customOutputButton.setEnabled(false);
                } catch (NullPointerException nffe) {
                    // Ignore
                }
            }
        } else {
            // The permission is read on the calling thread and handed to EnableStateTask, which is
            // queued on the event thread.
            boolean permitted = project.getForecastManager().savePermitted();
            SwingUtilities.invokeLater(new EnableStateTask(this, permitted));
        }
    }
	
	/* package */ final void updateCustomOutputEnabled() {
		// Compares the Selected label with the current selection using equals, so a null selection
		// disables the button.
		customOutputButton.setEnabled(OutputControl.SELECTED.getLabel().equals(outputControlBox.getSelectedItem()));
	}
	
	/* package */ final void populateBasinList() {
		// Sorts the project's basin names with the data path name comparator and then inserts the
		// None label at index 0; a NullPointerException leaves the previous model in place.
		try {
			List basinNames = project.getBasinNameList();
			Collections.sort(basinNames, DataPaths.nameComparator());
			basinNames.add(0, Messages.getString("ForecastAlt_Basin_None"));
			Vector<String> items = new Vector<>(basinNames);
			basinBox.setModel(new DefaultComboBoxModel<>(items));

		} catch (NullPointerException e) {
		}
	}

	/**
	 * The basin box follows getRunName: a non-empty name is selected and recorded as the original
	 * value, and a null or empty name selects index 0, the None entry.
	 */
	void syncBasin(boolean now) {
		if (now) {
			String basinName = alternative.getRunName();
			if (null != basinName && basinName.length() > 0) {
				basinBox.setSelectedItem(basinName);
				basinBox.setOriginalValue(basinName);
			} else {
				basinBox.setSelectedIndex(0);
				basinBox.setOriginalValue(basinBox.getSelectedItem());
			}
		} else {
			String basinName = alternative.getRunName();
			SwingUtilities.invokeLater(new SyncBasinTask(this, basinName));
		}
	}

	/**
	 * The refresh task is always queued on the event thread, even when the caller is already on
	 * it.
	 */
	protected void refreshBasinList() {
		SwingUtilities.invokeLater(new RefreshBasinListTask(this));
	}

	/* package */ final void populateMetList() {
		// Same steps as populateBasinList, using the project's met names and the met None label.
		try {
			List metNames = project.getMetNameList();
			Collections.sort(metNames, DataPaths.nameComparator());
			metNames.add(0, Messages.getString("ForecastAlt_Met_None"));
			Vector<String> items = new Vector<>(metNames);
			metBox.setModel(new DefaultComboBoxModel<>(items));

		} catch (NullPointerException e) {
		}
	}

	/**
	 * The met box follows getRunDescription, with the same empty-name fallback to the None entry
	 * at index 0.
	 */
	void syncMet(boolean now) {
		if (now) {
			String metName = alternative.getRunDescription();
			if (null != metName && metName.length() > 0) {
				metBox.setSelectedItem(metName);
				metBox.setOriginalValue(metName);
			} else {
				metBox.setSelectedIndex(0);
				metBox.setOriginalValue(metBox.getSelectedItem());
			}
		} else {
			String metName = alternative.getRunDescription();
			SwingUtilities.invokeLater(new SyncMetTask(this, metName));
		}
	}

	protected void refreshMetList() {
		SwingUtilities.invokeLater(new RefreshMetListTask(this));
	}

	/* package */ final void populateLossConfigList() {
		try {
			// Names of loss method configurations
			List elements = alternative.getMethodConfigurations(ElementType.LOSS_RATE);
			// Each element returned for LOSS_RATE is cast to Basin for its name; a null list
			// throws on size() and is swallowed, leaving the old model.
			Vector<String> items = new Vector<>(elements.size());
			for(int i=0;i<elements.size();i++) {
				Basin basinElement = (Basin)elements.get(i);
				items.add(basinElement.getName());
			}
			// Names are sorted before None is inserted, so None stays at index 0 whatever its
			// text.
			Collections.sort(items, DataPaths.nameComparator());
			items.add(0, Messages.getString("ForecastAlt_LossConfig_None"));
			lossConfigBox.setModel(new DefaultComboBoxModel<>(items));

		} catch (NullPointerException e) {
		}
	}

	/* package */ final void syncLossConfig(boolean now) {
		// The loss box follows getBasinLinkName; a null or empty value selects None at index 0.
		if (now) {
			String configName = alternative.getBasinLinkName();
			if (null != configName && configName.length() > 0) {
				lossConfigBox.setSelectedItem(configName);
				lossConfigBox.setOriginalValue(configName);
			} else {
				lossConfigBox.setSelectedIndex(0);
				lossConfigBox.setOriginalValue(lossConfigBox.getSelectedItem());
			}
		} else {
			String configName = alternative.getBasinLinkName();
			SwingUtilities.invokeLater(new SyncLossConfigTask(this, configName));
		}
	}

	protected void refreshLossConfigList() {
		SwingUtilities.invokeLater(new RefreshLossConfigListTask(this));
	}

	/* package */ final void populateTransformList() {
		// Same steps as the loss list, but for TRANSFORM configurations with the transform None
		// label.
		try {
			// Names of Transform method configurations
			List elements = alternative.getMethodConfigurations(ElementType.TRANSFORM);
			Vector<String> items = new Vector<>(elements.size());
			for(int i=0;i<elements.size();i++) {
				Basin basinElement = (Basin)elements.get(i);
				items.add(basinElement.getName());
			}
			Collections.sort(items, DataPaths.nameComparator());
			items.add(0, Messages.getString("ForecastAlt_TransformConfig_None"));
			transformConfigBox.setModel(new DefaultComboBoxModel<>(items));

		} catch (NullPointerException e) {
		}
	}

	/* package */ final void syncTransformConfig(boolean now) {
		// The transform box follows getMeteorologyLinkName, with the same None fallback.
		if (now) {
			String configName = alternative.getMeteorologyLinkName();
			if (null != configName && configName.length() > 0) {
				transformConfigBox.setSelectedItem(configName);
				transformConfigBox.setOriginalValue(configName);
			} else {
				transformConfigBox.setSelectedIndex(0);
				transformConfigBox.setOriginalValue(transformConfigBox.getSelectedItem());
			}
		} else {
			String configName = alternative.getMeteorologyLinkName();
			SwingUtilities.invokeLater(new SyncTransformConfigTask(this, configName));
		}
	}

	protected void refreshTransformList() {
		SwingUtilities.invokeLater(new RefreshTransformListTask(this));
	}

	/* package */ final void populateBaseflowList() {
		// Same steps for BASEFLOW configurations.
		try {
            // Names of Baseflow method configurations
			List elements = alternative.getMethodConfigurations(ElementType.BASEFLOW);
			Vector<String> items = new Vector<>(elements.size());
			for(int i=0;i<elements.size();i++) {
				Basin basinElement = (Basin)elements.get(i);
				items.add(basinElement.getName());
			}
			Collections.sort(items, DataPaths.nameComparator());
			items.add(0, Messages.getString("ForecastAlt_BaseflowConfig_None"));
			baseflowConfigBox.setModel(new DefaultComboBoxModel<>(items));

		} catch (NullPointerException e) {
		}
	}

	/* package */ final void syncBaseflowConfig(boolean now) {
		// The baseflow box follows getBaseflowZone, with the same None fallback.
		if (now) {
			String configName = alternative.getBaseflowZone();
			if (null != configName && configName.length() > 0) {
				baseflowConfigBox.setSelectedItem(configName);
				baseflowConfigBox.setOriginalValue(configName);
			} else {
				baseflowConfigBox.setSelectedIndex(0);
				baseflowConfigBox.setOriginalValue(baseflowConfigBox.getSelectedItem());
			}
		} else {
			String configName = alternative.getBaseflowZone();
			SwingUtilities.invokeLater(new SyncBaseflowTask(this, configName));
		}
	}

	protected void refreshBaseflowList() {
		SwingUtilities.invokeLater(new RefreshBaseflowListTask(this));
	}

	/* package */ final void populateRoutingList() {
		// Same steps for CHANNEL_ROUTE configurations.
		try {
            // Names of Routing method configurations
			List elements = alternative.getMethodConfigurations(ElementType.CHANNEL_ROUTE);
			Vector<String> items = new Vector<>(elements.size());
			for(int i=0;i<elements.size();i++) {
				Basin basinElement = (Basin)elements.get(i);
				items.add(basinElement.getName());
			}
			Collections.sort(items, DataPaths.nameComparator());
			items.add(0, Messages.getString("ForecastAlt_RoutingConfig_None"));
			routingConfigBox.setModel(new DefaultComboBoxModel<>(items));

		} catch (NullPointerException e) {
		}
	}

	/* package */ final void syncRoutingConfig(boolean now) {
		// The routing box follows getGridLinkName, with the same None fallback.
		if (now) {
			String configName = alternative.getGridLinkName();
			if (null != configName && configName.length() > 0) {
				routingConfigBox.setSelectedItem(configName);
				routingConfigBox.setOriginalValue(configName);

			} else {
				routingConfigBox.setSelectedIndex(0);
				routingConfigBox.setOriginalValue(routingConfigBox.getSelectedItem());
			}
		} else {
			String configName = alternative.getGridLinkName();
			SwingUtilities.invokeLater(new SyncRoutingTask(this, configName));
		}
	}

	protected void refreshRoutingList() {
		SwingUtilities.invokeLater(new RefreshRoutingListTask(this));
	}

	/**
	 * Same steps for SNOW configurations, walking the list with an iterator instead of an index.
	 */
	private void populateSnowList() {
		try {
            // Names of Snow method configurations
			List elements = alternative.getMethodConfigurations(ElementType.SNOW);
			Vector<String> items = new Vector<>(elements.size());
			for(Iterator it=elements.iterator();it.hasNext();) {
				Basin basinElement = (Basin)it.next();
				items.add(basinElement.getName());
			}
			Collections.sort(items, DataPaths.nameComparator());
			items.add(0, Messages.getString("ForecastAlt_SnowConfig_None"));
			snowConfigBox.setModel(new DefaultComboBoxModel<>(items));

		} catch (NullPointerException nfe) {}
	}

	/* package */ final void syncSnowConfig(boolean now) {
		// The name is read before branching, on the calling thread, and is final so that the
		// deferred lambda can capture it.
		final String configName = alternative.getOutputLinkName();
		if (now) {
			if (null != configName && configName.length() > 0) {
				snowConfigBox.setSelectedItem(configName);
				snowConfigBox.setOriginalValue(configName);
			} else {
				snowConfigBox.setSelectedIndex(0);
				snowConfigBox.setOriginalValue(snowConfigBox.getSelectedItem());
			}
		} else {
			// The lambda checks disposed because dispose may have run before the event thread
			// reaches it.
			SwingUtilities.invokeLater(() -> {
                if (disposed) return;
                if (null != configName && configName.length() > 0) {
                    snowConfigBox.setSelectedItem(configName);
                    snowConfigBox.setOriginalValue(configName);
                } else {
                    snowConfigBox.setSelectedIndex(0);
                    snowConfigBox.setOriginalValue(snowConfigBox.getSelectedItem());
                }
            });
		}
	}

	/**
	 * Keeps the user's current choice across a repopulation: it remembers the selected name,
	 * rebuilds the list and selects the name again.
	 */
	protected void refreshSnowList() {
		SwingUtilities.invokeLater(() -> {
            if (disposed) return;
            String name = (String)snowConfigBox.getSelectedItem();
            populateSnowList();
            snowConfigBox.setSelectedItem(name);
            // With a non-null selection the remembered name becomes the original value; otherwise
            // None at index 0 is selected and recorded.
            if (snowConfigBox.getSelectedItem() != null) {
                snowConfigBox.setOriginalValue(name);
            } else {
                snowConfigBox.setSelectedIndex(0);
                snowConfigBox.setOriginalValue(snowConfigBox.getSelectedItem());
            }
        });
	}

	/**
	 * Sets the selection and the original value together, so the loaded value does not count as a
	 * modification.
	 */
	private void syncZonalOpt() {
		if (alternative.isZonalOptimization()) {
			zonalOptBox.setSelectedItem(zonalOptYesLabel);
			zonalOptBox.setOriginalValue(zonalOptYesLabel);
		} else {
			zonalOptBox.setSelectedItem(zonalOptNoLabel);
			zonalOptBox.setOriginalValue(zonalOptNoLabel);
		}
	}

	/**
	 * Writes every field to the alternative, then resets the original values of the output
	 * control, spatial results, grid interval and zonal boxes; it always returns true. The config
	 * listener is detached before the writes and a new one is attached after them.
	 */
	@Override
	public boolean apply() {
		// Remove listener from the alternative
		if(configListener != null) {
			// Detached before the setters below run; a new ConfigListener is created at the end of
			// apply.
			configListener.detach();
			configListener = null;
		}
		// Set description from field value
		alternative.setDescription(descriptionField.getText());

		// Set DSS File Path from field value
		alternative.setDssFilePath(outputFileField.getText());

		// Set supplemental basin name from Basin Info box selection
		String str = (String)basinBox.getSelectedItem();
		// The None label is stored as an empty basin name, the same empty value that syncBasin
		// maps back to index 0; the other name boxes below follow the same rule.
		if(str.compareTo(Messages.getString("ForecastAlt_Basin_None")) == 0) {
			alternative.setBasinName("");
		}
		else {
			alternative.setBasinName(str);
		}

		// Set MetFile name from MET File Name box selection
		String metFileName = (String)metBox.getSelectedItem();
		if(metFileName.compareTo(Messages.getString("ForecastAlt_Met_None")) == 0) {
			alternative.setMetModelName("");
		}
		else {
			alternative.setMetModelName(metFileName);
		}

		// Verify and set start time from start date and start time fields
		LocalDateTime startTime = DateTimes.parseDateAndTime(StringUtil.normalize(startDateField.getText()), startTimeField.getText());
		// A null parse result leaves the alternative's stored time unchanged and shows no message;
		// the same holds for the forecast and end times.
		if(startTime != null) {
			alternative.setStartTime(startTime);
		}
		// Verify and set forecast time from forecast date and forecast time fields
		LocalDateTime forecastTime = DateTimes.parseDateAndTime(StringUtil.normalize(forecastDateField.getText()), forecastTimeField.getText());
		if(forecastTime != null) {
			alternative.setForecastTime(forecastTime);
		}
		// Verify and set end time from end date and end time fields
		LocalDateTime endTime = DateTimes.parseDateAndTime(StringUtil.normalize(endDateField.getText()), endTimeField.getText());
		if(endTime != null) {
			alternative.setEndTime(endTime);
		}

		// Set interval from interval box selection
		int iValue = 0;
		str = (String)intervalBox.getSelectedItem();
		// An unknown label maps to 0, which is stored as is; syncInterval later shows any value
		// below 1 as 15 minutes.
		iValue = intervalMinutes(str);
		alternative.setTimeInterval(iValue);
		
		// Delete the current results file
		if (spatialResultsBox.isModified() || gridIntervalField.isModified()) {
			// When the active run is this alternative, the results view releases its results
			// before the file is deleted.
			if (DataStore.getActiveRun().getModelDirectory().equals(alternative.getModelDirectory())) {
				Hms.hmsFrame().getResultsView().releaseResults();
			}
			// The results file path comes from a ComputeFileWriter built for this alternative with
			// no run; the delete is skipped when no file exists.
			Path currentResultsFile = Paths.get(new ComputeFileWriter(alternative, (AbstractComputeRun) null).getFilePath(true));
			if (Files.exists(currentResultsFile)) {
				try {
					Files.delete(currentResultsFile);
				} catch (IOException ex) {
					// A failed delete is logged as a warning and apply continues.
					LOG.log(Level.WARNING, ex, ex::getMessage);
				}
			}
		}
		
		// Set spatial results from Spatial Results Box selection
		String spatialResults = String.valueOf(spatialResultsBox.getSelectedItem());
		// Must run after the isModified checks above, because resetting the original value here
		// clears the spatial results box's modified state.
		alternative.setSpatialResults(spatialResults.equals(Messages.getString("Run_SpatialResults_Yes")));
		spatialResultsBox.setOriginalValue(spatialResults);
		
		// Set the grid interval
		if (alternative.isSpatialResults()) {
			// Stored only while spatial results is on; otherwise the alternative keeps its
			// previous grid interval and the grid box's original value is left as it was.
			int interval = gridIntervalField.getInterval();
			alternative.setGridInterval(interval);
			String selectedInterval = String.valueOf(gridIntervalField.getSelectedItem());
			gridIntervalField.setOriginalValue(selectedInterval);
		}
		
		// Set Zonal optimization from Zonal Optimization combo box selection
		boolean zonal = String.valueOf(zonalOptBox.getSelectedItem()).equals(zonalOptYesLabel);
		// True only for an exact match with the Yes label; the baseline is reset right after, so
		// the zonal box reads as unmodified after apply.
		alternative.setZonalOptimization(zonal);
		zonalOptBox.setOriginalValue(String.valueOf(zonalOptBox.getSelectedItem()));
		
		// Set supplemental loss config name from Loss Config box selection
		String outputControlConfigName = (String)lossConfigBox.getSelectedItem();
		// Despite its local name, the variable holds the loss configuration selection, which is
		// stored with setLossConfigName.
		if(outputControlConfigName.compareTo(Messages.getString("ForecastAlt_LossConfig_None")) == 0) {
			alternative.setLossConfigName("");
		}
		else {
			alternative.setLossConfigName(outputControlConfigName);			
		}
		
		// Set supplemental transform config name from Transform Config box selection
		String meteorologyConfigName = (String)transformConfigBox.getSelectedItem();
		if(meteorologyConfigName.compareTo(Messages.getString("ForecastAlt_TransformConfig_None")) == 0) {
			// The transform configuration choice is stored through setOutputText, with an empty
			// string standing for None.
			alternative.setOutputText("");
		}
		else {
			alternative.setOutputText(meteorologyConfigName);
		}
		
		// Set supplemental baseflow config name from Baseflow Config box selection
		String timeSeriesName = (String)baseflowConfigBox.getSelectedItem();
		if(timeSeriesName.compareTo(Messages.getString("ForecastAlt_BaseflowConfig_None")) == 0) {
			alternative.setBaseflowConfigName("");
		}
		else {
			alternative.setBaseflowConfigName(timeSeriesName);			
		}
		
		// Set supplemental routing config name from Routing Config box selection
		String routingConfigName = (String)routingConfigBox.getSelectedItem();
		if(routingConfigName.compareTo(Messages.getString("ForecastAlt_RoutingConfig_None")) == 0) {
			alternative.setRoutingConfigName("");
		}
		else {
			alternative.setRoutingConfigName(routingConfigName);			
		}
		
		// Set supplemental snow model config name from Snow Config box selection
		String outputConfigName = String.valueOf(snowConfigBox.getSelectedItem());
		if(outputConfigName.compareTo(Messages.getString("ForecastAlt_SnowConfig_None")) == 0) {
			alternative.setSnowConfigName("");
		}
		else {
			alternative.setSnowConfigName(outputConfigName);			
		}
		
		// Checked before the original value is reset below; reversing the two steps would mean the
		// output settings are never marked modified.
		if (outputControlBox.isModified())
			alternative.getOutputSettings().setModified(true);
		
		// Written again here although the item listener already writes each selection, so apply
		// leaves the alternative matching the box.
		String selectedControl = (String)outputControlBox.getSelectedItem();
		alternative.setOutputControl(OutputControl.fromLabel(selectedControl));
		outputControlBox.setOriginalValue(selectedControl);
		
		// Attached again only after every write, so a fresh listener watches the updated
		// alternative.
		configListener = new ConfigListener(this, alternative, this);
		
		// No field is checked here, and a date that does not parse is skipped rather than
		// rejected.
		return true;
	}

	/**
	 * Queues each field's reload on the event thread; invokeLater runs tasks in order, so the
	 * enable-state task queued last runs after all the syncs. Output control, zonal optimization,
	 * spatial results and grid interval are not reloaded here.
	 */
	@Override
	public void refresh() {
		try {
            // A NullPointerException while reading the alternative, for example after dispose has
            // cleared it, is logged and the remaining syncs still run.
            setOutputFileAsync(this.alternative.getDssFileName());
        } catch (NullPointerException nfe) {
            Logger.getAnonymousLogger().log(Level.WARNING, nfe, nfe::getMessage);
        }
		try {
			setDescriptionAsync(this.alternative.getDescription2());
		} catch (NullPointerException nfe) {
			Logger.getAnonymousLogger().log(Level.WARNING, nfe, nfe::getMessage);
		}
		
		syncBasin(false);
		syncMet(false);
		syncStartDate();
		syncForecastDate();
		syncEndDate();
		syncInterval(false);
		syncLossConfig(false);
		syncTransformConfig(false);
		syncBaseflowConfig(false);
		syncRoutingConfig(false);
		syncSnowConfig(false);
		updateEnabledState(false);
	}
	
	/* package */ final void syncStartDate() {
		// Start Time
		LocalDateTime startTime = alternative.getStartTime();
		// Formats the date and hour-minute parts on the calling thread and queues the field
		// update; unlike the other syncs, there is no immediate form.
		String startDate = DateTimes.formatDatePart(startTime);
		String startTimeval = DateTimes.formatLocalHourMinute(startTime);
		// Forecast and end dates follow the same steps with their own task types.
		SwingUtilities.invokeLater(new SyncStartDateTask(this, startDate, startTimeval));
	}

	/* package */ final void syncForecastDate() {
		// Forecast Time
		LocalDateTime forecastTime = alternative.getForecastDate();
		String forecastDate = DateTimes.formatDatePart(forecastTime);
		String forecastTimeval = DateTimes.formatLocalHourMinute(forecastTime);
		SwingUtilities.invokeLater(new SyncForecastDateTask(this, forecastDate, forecastTimeval));
	}

	/* package */ final void syncEndDate() {
		// End Time
		LocalDateTime endTime = alternative.getEndTime();
		String endDate = DateTimes.formatDatePart(endTime);
		String endTimeval = DateTimes.formatLocalHourMinute(endTime);
		SwingUtilities.invokeLater(new SyncEndDateTask(this, endDate, endTimeval));
	}

	/**
	 * Each of these setters only queues a task on the event thread and returns at once.
	 */
	public void setDescriptionAsync(String description) {
		SwingUtilities.invokeLater(new SetDescriptionTask(this, description));
	}

	public void setOutputFileAsync(String outputFile) {
		SwingUtilities.invokeLater(new SetOutputFileTask(this, outputFile));
	}

	public void setBasinAsync(String basin) {
		SwingUtilities.invokeLater(new SetBasinTask(this, basin));
	}


	/* package */ final void syncInterval(boolean now) {
		// Maps the stored interval in minutes to an index in intervalBox. For example, 60 selects
		// index 10 (1 hour), and 0 or a negative value is first treated as 15 and selects index 7.
		if (now) {
			int value = alternative.getTimeInterval();
			if (value < 1)
				value = 15;
			if (value == 1) {
				intervalBox.setSelectedIndex(0);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_1min"));
			}
			else if (value == 2) {
				intervalBox.setSelectedIndex(1);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_2min"));
			}
			else if (value == 3) {
				intervalBox.setSelectedIndex(2);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_3min"));
			}
			else if (value == 4) {
				intervalBox.setSelectedIndex(3);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_4min"));
			}
			else if (value == 5) {
				intervalBox.setSelectedIndex(4);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_5min"));
			}
			else if (value == 6) {
				intervalBox.setSelectedIndex(5);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_6min"));
			}
			else if (value == 10) {
				intervalBox.setSelectedIndex(6);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_10min"));
			}
			else if (value == 15) {
				intervalBox.setSelectedIndex(7);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_15min"));
			}
			else if (value == 20) {
				intervalBox.setSelectedIndex(8);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_20min"));
			}
			else if (value == 30) {
				intervalBox.setSelectedIndex(9);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_30min"));
			}
			else if (value == 60) {
				intervalBox.setSelectedIndex(10);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_1hr"));
			}
			else if (value == 120) {
				intervalBox.setSelectedIndex(11);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_2hr"));
			}
			else if (value == 180) {
				intervalBox.setSelectedIndex(12);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_3hr"));
			}
			else if (value == 240) {
				intervalBox.setSelectedIndex(13);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_4hr"));
			}
			else if (value == 360) {
				intervalBox.setSelectedIndex(14);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_6hr"));
			}
			else if (value == 480) {
				intervalBox.setSelectedIndex(15);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_8hr"));
			}
			else if (value == 12*60) {
				intervalBox.setSelectedIndex(16);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_12hr"));
			}
			else if (value == 24*60) {
				intervalBox.setSelectedIndex(17);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_24hr"));
			}
			// If no branch matched, fall back to index 7, which is 15
			// minutes.
			if (intervalMinutes((String)intervalBox.getSelectedItem()) != value) {
				intervalBox.setSelectedIndex(7);
				intervalBox.setOriginalValue(Messages.getString("ForecastAlt_15min"));
			}
		} else {
			// The value below 1 is replaced by 15 before queuing, so the task receives the same
			// value the immediate path would use.
			int value = alternative.getTimeInterval();
			if (value < 1)
				value = 15;
			SwingUtilities.invokeLater(new SyncIntervalTask(this, value));
		}
	}

	/**
	 * @param item label of the selected interval
	 * @return the interval in minutes, 0 when the label is unknown
	 */
	private int intervalMinutes(String item) {
		// Compares the label against each localized interval label in turn; for example, the
		// 2-hour label returns 120 and any unmatched label returns 0. The item must not be null,
		// since compareTo is called on it.
		int minutes = 0;
		if(item.compareTo(Messages.getString("ForecastAlt_1min")) == 0) {
			minutes = 1;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_2min")) == 0) {
			minutes = 2;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_3min")) == 0) {
			minutes = 3;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_4min")) == 0) {
			minutes = 4;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_5min")) == 0) {
			minutes = 5;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_6min")) == 0) {
			minutes = 6;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_10min")) == 0) {
			minutes = 10;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_15min")) == 0) {
			minutes = 15;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_20min")) == 0) {
			minutes = 20;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_30min")) == 0) {
			minutes = 30;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_1hr")) == 0) {
			minutes = 60;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_2hr")) == 0) {
			minutes = 120;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_3hr")) == 0) {
			minutes = 180;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_4hr")) == 0) {
			minutes = 240;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_6hr")) == 0) {
			minutes = 360;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_8hr")) == 0) {
			minutes = 480;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_12hr")) == 0) {
			minutes = 720;
		}
		else if(item.compareTo(Messages.getString("ForecastAlt_24hr")) == 0) {
			minutes = 1440;
		}
		return minutes;
	}
	
	/**
	 * Asks for confirmation only when the selection is not Yes and the alternative still has
	 * parameter entries; switching to Yes, or switching with no entries, does nothing here, and
	 * the value is saved by apply.
	 */
	private void onZonalOptChanged() {
		// Queued by the combo's action, it may run once the panel has been disposed.
		if (disposed) {
			return;
		}
		// getListeners holds the BasinParameterEntry items that the confirmation removes.
		if (!String.valueOf(zonalOptBox.getSelectedItem()).equals(zonalOptYesLabel) && !alternative.getListeners().isEmpty()) {
			confirmZonalOptDisable();
		}
	}
	
	/**
	 * Shows an OK or Cancel question with two radio options, the first preselected. OK removes
	 * every parameter entry and, when the second option is chosen, also queues deletion of each
	 * entry's output directory; any other answer selects Yes again.
	 */
	private void confirmZonalOptDisable() {
		JRadioButton opt1Radio = new JRadioButton(Messages.getString("ForecastAlt_ZonalOptDisable_Opt1"));
		opt1Radio.setToolTipText(Messages.getString("ForecastAlt_ZonalOptDisable_Opt1_TT"));
		JRadioButton opt2Radio = new JRadioButton(Messages.getString("ForecastAlt_ZonalOptDisable_Opt2"));
		opt2Radio.setToolTipText(Messages.getString("ForecastAlt_ZonalOptDisable_Opt2_TT"));
		// The ButtonGroup makes the two options exclusive, so opt2Radio.isSelected alone decides
		// whether outputs are deleted.
		opt1Radio.setSelected(true);
		ButtonGroup bg = new ButtonGroup();
		bg.add(opt1Radio);
		bg.add(opt2Radio);
		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(new JLabel(Messages.getString("ForecastAlt_ZonalOptDisable_L")));
		panel.add(opt1Radio);
		panel.add(opt2Radio);
		int result = JOptionPane.showConfirmDialog(this, panel, Messages.getString("ForecastAlt_ZonalOptDisable_Title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result == JOptionPane.OK_OPTION) {
			// Disable optimizations
			List<BasinParameterEntry> listeners = List.copyOf(alternative.getListeners());
			// The loop below walks a snapshot copy, so removals made by removeParameterEntry do
			// not change the list being iterated.
			boolean deleteOutputs = opt2Radio.isSelected();
			try {
				// The explorer panel is marked busy only when deletions will be queued.
				ExplorerPanel explorerPanel = deleteOutputs ? Hms.hmsFrame().getExplorerPanel() : null;
				if (explorerPanel != null) {
					explorerPanel.setBusy(true);
				}
				for (BasinParameterEntry parameterEntry : listeners) {
					// The directory name is read before the entry is removed, because the delete
					// task needs it afterwards.
					String modelDir = parameterEntry.getName();
					alternative.removeParameterEntry(parameterEntry);
					if (deleteOutputs) {
						TaskRunner.submit(new OptimizationDeleteTask(modelDir));
					}
				}
				if (explorerPanel != null) {
					// Queued after the delete tasks so the panel is released once they are done
					TaskRunner.submit(() -> SwingUtilities.invokeLater(() -> explorerPanel.setBusy(false)));
				}
			} finally {
				// Runs even if a removal throws, so the alternative's zonal flag is cleared right
				// away while the box's original value still reads Yes; hasChanges therefore stays
				// true until apply.
				alternative.setZonalOptimization(false);
			}
		} else {
			// Reselecting Yes fires the box listener again; that queued call sees Yes and returns
			// without another dialog.
			zonalOptBox.setSelectedItem(zonalOptYesLabel);
		}
	}

	/**
	 * Dispatches on the action command of the clicked button: description, DssFile, basin, met or
	 * customOutput. Any other command, such as the interval box's, matches no branch and does
	 * nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		if(ae.getActionCommand().equals("description")) {
			// Launch DescDialog to enable multiline Description editing
			DescriptionDialog descDialog = null;
			// The owning frame depends on where the panel sits: four levels up is either the
			// ExplorerPanel, which uses the main frame, or a JPanel whose third parent up is cast
			// to Frame.
			Component par = getParent().getParent().getParent().getParent();

			if(par instanceof ExplorerPanel) {
				descDialog = new DescriptionDialog(Hms.hmsFrame(), descriptionField, nameValue.getText(), Messages.getString("ForecastAlt_Desc"));
			}
			else if(par instanceof JPanel) {
				Frame f = (Frame)par.getParent().getParent().getParent();
				descDialog = new DescriptionDialog(f, descriptionField, nameValue.getText(), Messages.getString("ForecastAlt_Desc"));
			}

			// When neither ancestor case matched, descDialog is still null; the
			// NullPointerException from prepare is caught, so no dialog opens.
			try {
				descDialog.prepare();
				descDialog.display(true);
			}
			catch (NullPointerException nfe) {

			}

		}
		else if(ae.getActionCommand().equals("DssFile")) {
		    // The chosen file is not checked for the .dss extension; the filter only limits what
		    // the chooser lists.
		    JFileChooser fileChooser = new JFileChooser();
		    DssFileFilter filter = new DssFileFilter();
			filter.addExtension("dss");
			filter.setDescription(Messages.getString("ForecastAlt_DssFileChooser_Files") + " (*.dss)");
			fileChooser.addChoosableFileFilter(filter);
			fileChooser.setFileFilter(filter);
			fileChooser.setDialogTitle(Messages.getString("ForecastAlt_DssFileChooser_Title"));

			// The chooser starts in the last used directory only when it still exists.
			String currentDirectory = DataPaths.getLastDirectory();
			File file = new File(currentDirectory);
			if (file.exists())
				fileChooser.setCurrentDirectory(file);

			// Get the file from the file dialog
			int returnvalue = fileChooser.showDialog(this, Messages.getString("ForecastAlt_DssFileChooser_Select"));
			if(returnvalue == JFileChooser.APPROVE_OPTION) {
				File selectedFile = fileChooser.getSelectedFile();
				// The parent of the chosen file becomes the new last directory, so the next
				// chooser opens there.
				DataStore.getSettings().setLastDirectory(selectedFile.getParent());
				outputFileField.setText(selectedFile.getPath());
			}
		}
		else if(ae.getActionCommand().equals("basin")) {
		    // A TreeMap with the name comparator sorts the basins for the chooser; two basins
		    // whose names compare equal leave one entry, with the later description.
		    TreeMap<String, String> basinMap = new TreeMap<>(DataPaths.nameComparator());

			List basins = project.getBasinProxyList();
			// Get the basins and descriptions from the project
			for(int i=0; i < basins.size(); i++) {
				BasinProxy basin = (BasinProxy)basins.get(i);
				// readName and readDescription are read from the proxy without any acquire or
				// release.
				basinMap.put(basin.readName(), basin.readDescription());
			}

			MChooserDialog dialog = null;
			Component par = getParent().getParent().getParent().getParent();

			if(par instanceof ExplorerPanel) {
				dialog = new MChooserDialog(Hms.hmsFrame(), MChooserDialog.BASIN_TYPE, basinBox, basinMap);
			}
			else if(par instanceof JPanel) {
				Frame f = (Frame)par.getParent().getParent().getParent();
				dialog = new MChooserDialog(f, MChooserDialog.BASIN_TYPE, basinBox, basinMap);
			}
			// The dialog is null when the ancestor is neither an ExplorerPanel nor a JPanel, and
			// then nothing is shown.
			if (dialog != null) {
				dialog.showDialog();
			}
		}
		else if(ae.getActionCommand().equals("met")) {
            // Same steps as the basin chooser, using the project's met files and their names and
            // descriptions.
            TreeMap<String, String> metMap = new TreeMap<>(DataPaths.nameComparator());

			List mets = project.getMetProxyList();
			// Get the mets and descriptions from the project
			for(int i=0; i < mets.size(); i++) {
				MetFile met = (MetFile)mets.get(i);
				metMap.put(met.getName(), met.getDescription());
			}

			MChooserDialog dialog = null;
			Component par = getParent().getParent().getParent().getParent();

			if(par instanceof ExplorerPanel) {
				dialog = new MChooserDialog(Hms.hmsFrame(), MChooserDialog.MET_TYPE, metBox, metMap);
			}
			else if(par instanceof JPanel) {
				Frame f = (Frame)par.getParent().getParent().getParent();
				dialog = new MChooserDialog(f, MChooserDialog.MET_TYPE, metBox, metMap);
			}
			if (dialog != null) {
				dialog.showDialog();
			}
		} else if (ae.getActionCommand().equals("customOutput")) {
			// Opens the custom output controls dialog over the main frame for this alternative,
			// whatever ancestor the panel has.
			new OutputControlsDialog(Hms.hmsFrame(), alternative).showDialog();
		}
	}

}
