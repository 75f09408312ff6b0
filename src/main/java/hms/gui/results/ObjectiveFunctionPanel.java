package hms.gui.results;

import hec.heclib.util.HecDouble;

import hms.Hms;
import hms.Messages;
import hms.ParameterValue;
import hms.gui.ResultsWindow;
import hms.gui.TitledView;
import hms.gui.widgets.DynamicLabel;
import hms.gui.table.BasinTable;
import hms.gui.table.LockableTableModel;
import hms.gui.table.HeaderCellRenderer;
import hms.gui.table.TableOwner;
import hms.gui.table.ValueCellRenderer;
import hms.model.data.DataStore;
import hms.model.optimization.ObjectiveType;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.objective.DataSeries;
import hms.results.DepthSummary;
import hms.results.ElementStatistics;
import hms.results.ObjectiveTarget;
import hms.results.OptimizationResultsFile;
import hms.results.OptimizationSettings;
import hms.results.ResultData;
import hms.results.SinkData;
import hms.results.SweData;
import hms.results.ObservedFlowSummary;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
    * A panel for displaying objective function summary data.
    */
   public class ObjectiveFunctionPanel
      extends JPanel
      implements TitledView, TableOwner, Printable
   {

//----------------
//-- Construction -----------------------------------------------------------------------------

      /**
       * Creates a new objective function data panel.
       * @param parent  the parent container for this panel.
       * @param results the run controller that owns the results being displayed
       * @param data    the objective function location
       */
      public ObjectiveFunctionPanel(ResultsWindow parent, OptimizationAnalysis results, DataSeries data)
      {
         // Start with the inherited panel stuff
         super();

         // Remember which frame we're associated with.
         this.parent   = parent;
         this.run      = results;
         this.objective = data;

         // create result detail and project detail listeners:
         this.settingsListener    = 
            new ObjFunSummarySettingsListener   (this, DataStore.getSettings(), this);
         this.engineListener = 
            new ObjFunSummaryProjectListener(this, Hms.hmsEngine(),  this);
         this.analysisListener  = 
            new ObjFunSummaryAnalysisListener    (this, this.run,                this);

         // Create and initialize the display contents
         buildLayout();
      }


      /**
       * Sets up the panel layout.
       */
      public void buildLayout()
      {
         this.headerPanel   = createHeaderPanel();
         // Build the stats panel before the table panel. createObjectivePanel sets
         // this.minimizing, and both createFlowPanel and createSwePanel read it to decide whether
         // to build a table at all. Swapping these steps would make the table depend on the
         // default value of minimizing instead of the run's goal.
         this.statsPanel    = createObjectivePanel();
         ObjectiveType objectiveType = this.run.getObjectiveType();
         // SWE_ERROR objectives get the SWE peak table. Every other objective type gets the flow
         // volume and peak table.
         if (!(ObjectiveType.SWE_ERROR.equals(objectiveType))) {
           this.tablePanel    = createFlowPanel();
         } else {
           this.tablePanel = createSwePanel();
         }

         // Use grid bag layout for this panel
         this.setLayout(new GridBagLayout());
			GridBagConstraints spots = new GridBagConstraints();

			// Arrange the header first
			spots.gridx   = 0; 
			spots.gridy   = 0;
			spots.weightx = 1;
			spots.fill    = GridBagConstraints.HORIZONTAL;
			spots.anchor  = GridBagConstraints.NORTH;
			this.add(headerPanel, spots);

			// Next the objective stats
			spots         = new GridBagConstraints();
			spots.gridx   = 0; 
			spots.gridy   = 1;
			spots.weightx = 1;
			spots.fill    = GridBagConstraints.HORIZONTAL;
			spots.anchor  = GridBagConstraints.NORTH;
			this.add(statsPanel, spots);

			// Now arrange the panel that displays the flow/volume stats
         if (tablePanel == null) { this.tablePanel = new JPanel(); }

			// The table row takes all extra vertical space (weighty 1), so the header and stats
			// rows stay at their natural height at the top.
			spots         = new GridBagConstraints();
			spots.gridx   = 0; 
			spots.gridy   = 2;
			spots.weightx = 1;
         spots.weighty = 1;
			spots.anchor  = GridBagConstraints.NORTH;
			spots.fill    = GridBagConstraints.BOTH;
			this.add(tablePanel, spots);
      }


      /** displays information about the project associated with the optimization */
      private JPanel createHeaderPanel()
      {
         JLabel     projectLabel = null;
         JLabel projectNameLabel = null;
         JLabel      optTrialLbl = null;
         JLabel     optTrialName = null;

         // Create the big labels we'll need
         projectLabel    = new JLabel(Messages.getMessage("ObjFunSum_Project"), SwingConstants.TRAILING);
         projectNameLabel = new JLabel(DataStore.getCurrentProject().name(), SwingConstants.LEADING);
         optTrialLbl  = new JLabel(Messages.getMessage("ObjFunSum_OptTrial"), SwingConstants.TRAILING);
         optTrialName = new JLabel(this.run.getName(), SwingConstants.LEADING);

         OptimizationResultsFile execution = 
            DataStore.getResults()
               .getResults(this.run.getName(), false);

         // Create a container to hold the individual detail labels
         JPanel labelContainer = new JPanel();
         GridBagLayout       layout = new GridBagLayout();
         // With default constraints, each add goes into the next cell of the same row. This keeps
         // the title labels and struts on one line.
         GridBagConstraints  locator = new GridBagConstraints();
         labelContainer.setLayout(layout);

         // First row is the big result title and trial name
         labelContainer.add(Box.createVerticalStrut(16), locator);
         labelContainer.add(projectLabel, locator);
         labelContainer.add(projectNameLabel, locator);
         labelContainer.add(Box.createHorizontalStrut(24), locator);
         labelContainer.add(optTrialLbl, locator);
         labelContainer.add(optTrialName, locator);
         labelContainer.add(Box.createVerticalStrut(16), locator);

         // Now set up a panel for putting together the pieces
         JPanel outerPanel = new JPanel();
         outerPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
         outerPanel.setLayout(new GridBagLayout());
         GridBagConstraints loc = new GridBagConstraints();
         loc.gridx = 0;
         loc.gridy = 0;
         outerPanel.add(labelContainer, loc);

         // Pack the simulation details into another panel
         JPanel detailPanel = new JPanel(new GridBagLayout());
         GridBagConstraints  bagLoc = new GridBagConstraints();

         bagLoc.gridx  = 0;
         bagLoc.gridy  = 0;
         bagLoc.anchor = GridBagConstraints.WEST;
         JLabel startLabel = new JLabel(Messages.getMessage("ObjFunSum_Start"));
         startLabel.setHorizontalTextPosition(SwingConstants.LEFT);
         detailPanel.add(startLabel, bagLoc);

         bagLoc.gridx = 1;
         // The supplier reads from the execution fetched when this panel was built.
         JLabel startDate = new DynamicLabel(()->DateTimes.formatDateAndLocalHourMinute(execution.getStartDateTime()));
         startDate.setHorizontalTextPosition(SwingConstants.LEFT);
         startDate.setName("start_time");
         detailPanel.add(startDate, bagLoc);

         bagLoc.gridx = 2;
         detailPanel.add(Box.createHorizontalStrut(24), bagLoc);

         bagLoc.gridx = 3;
         JLabel basinLbl = new JLabel(Messages.getMessage("ObjFunBasin"));
         basinLbl.setHorizontalTextPosition(SwingConstants.LEFT);
         detailPanel.add(basinLbl, bagLoc);

         bagLoc.gridx = 4;
         JLabel basinModel = new JLabel(execution.getBasinName());
         basinModel.setHorizontalTextPosition(SwingConstants.LEFT);
         basinModel.setName("basin_model");
         detailPanel.add(basinModel, bagLoc);

         bagLoc.gridx = 0;
         bagLoc.gridy = 1;
         JLabel endLabel = new JLabel(Messages.getMessage("ObjFunSum_End"));
         endLabel.setHorizontalTextPosition(SwingConstants.LEFT);
         detailPanel.add(endLabel, bagLoc);

         bagLoc.gridx = 1;
         JLabel endDate = new DynamicLabel(()->DateTimes.formatDateAndLocalHourMinute(execution.getEndDateTime()));
         endDate.setHorizontalTextPosition(SwingConstants.LEFT);
         endDate.setName("end_time");
         detailPanel.add(endDate, bagLoc);

         // blank here
         bagLoc.gridx = 2;
         detailPanel.add(Box.createHorizontalStrut(24), bagLoc);

         bagLoc.gridx = 3;
         JLabel lblD = new JLabel(Messages.getMessage("ObjFunMet"));
         lblD.setHorizontalTextPosition(SwingConstants.LEFT);
         detailPanel.add(lblD, bagLoc);

         bagLoc.gridx = 4;
         JLabel metModel = new JLabel(execution.getMetModelName());
         metModel.setHorizontalTextPosition(SwingConstants.LEFT);
         metModel.setName("met_model");
         detailPanel.add(metModel, bagLoc);

         // Display the run date
         bagLoc.gridx = 0;
         bagLoc.gridy = 2;
         detailPanel.add(new JLabel(Messages.getMessage("ObjFunTime")), bagLoc);

         bagLoc.gridx    = 1;
         // The text comes from describeExecution, so it shows either a run time or a reason why
         // there is none.
         JLabel runDate = new DynamicLabel(()->describeExecution(execution));
         runDate.setName("last_execute");
         detailPanel.add(runDate, bagLoc);

         // place panels in outer panel
         loc.gridy = 1;
         outerPanel.add(Box.createVerticalStrut(12), loc);
         loc.gridy = 2;
         outerPanel.add(detailPanel, loc);

         // Return the panel
         return outerPanel;
      }

      /**
       * Describes whether a run's results are up to date or not.
       * @param execution the run to describe
       * @return the execution time, or a message saying why there is none
       */
      private String describeExecution(OptimizationResultsFile execution)
      {
         // Checks run in order. An out-of-date run is reported as expired even if it converged,
         // and a run that did not converge never shows a time.
         if (!this.run.isUpToDate()) {
            return Messages.getMessage("ObjFunSum_ExecutionExpired");
         }

         if (!execution.isConverged()) {
            return Messages.getMessage("ObjFunSum_ConvergenceFailed");
         }

         // Did the run complete?
         ZonedDateTime executeDate = execution.getExecuteTime();

         // If so, display a formatted version of its execution date
         if (executeDate != null)  {
            return DateTimes.formatZonedDateAndTime(executeDate);
         }

         // Without a recorded execution date the run is reported as expired.
         return Messages.getMessage("ObjFunSum_ExecutionExpired");
      }


      /** provides detailed information about the objective function */
      private JPanel createObjectivePanel()
      {
         JPanel panel = null;

         OptimizationResultsFile results = DataStore.getResults().getResults(this.run.getName(), false);
         OptimizationSettings settings = results.getOptimizer();
         // The target is found by both objective id and index. The same lookup is repeated in
         // refreshObjectiveLabels.
         ObjectiveTarget target = settings.findParameter(this.objective.getObjectiveId(), this.objective.getIndex());

         // Use the loc name as the panel border label
         String title = Messages.getMessage("ObjFunLoc_Title");
         Object[] args = new Object[] { this.objective.getObjectiveId() };
         // The objective id fills the {0} placeholder of the border title.
         title = MessageFormat.format(title, args);

         // Create a new panel
         panel = new JPanel(new GridBagLayout());
         panel.setBorder( BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(4, 8, 8, 8),
            BorderFactory.createTitledBorder(title)));

         
         GridBagConstraints spots  = new GridBagConstraints();
         spots.gridx               = 0;
         spots.gridy               = 0;
         spots.anchor              = GridBagConstraints.WEST;

         // Label the goal...
         JLabel label = new JLabel(Messages.getMessage("ObjFunGoalLabel"));
         panel.add(label, spots);
         spots.gridx = 1;

         // ...and display the goal setting
         if (GoalType.MAXIMIZE.equals(settings.getGoalType())) {
            label    = new JLabel(Messages.getMessage("ObjFunGoalMax"));
            // This flag decides later whether the results table is built at all.
            this.minimizing = false;
         } else {
            label    = new JLabel(Messages.getMessage("ObjFunGoalMin"));
            this.minimizing = true;
         }

         label.setName("objective_goal");
         panel.add(label, spots);

         // Label the statistic
         spots.gridx = 0;
         spots.gridy = 1;
         label       = new JLabel(Messages.getMessage("ObjFunStatisticLabel"));
         panel.add(label, spots);

         // now display the type itself
         spots.gridx = 1;
         // Only FLOW_ERROR and SWE_ERROR count as error objectives. Those show a statistic name, a
         // start/end period and a value without units.
         boolean isError = true;

         // Labels need to change for different types of objective functions
         ObjectiveType objectiveType = settings.getObjective();
         if (!(objectiveType.equals(ObjectiveType.FLOW_ERROR) 
            || objectiveType.equals(ObjectiveType.SWE_ERROR)))
            isError = false;

         if (isError) {
            label = new JLabel(settings.getObjectiveKind().getDisplayName());
         } else {
            if (objectiveType.equals(ObjectiveType.FLOW_VOLUME)) {
                  label = new JLabel(Messages.getMessage("ObjFunStatisticFlowVolume"));
            } else if (objectiveType.equals(ObjectiveType.PEAK_FLOW)) {
                  label = new JLabel(Messages.getMessage("ObjFunStatisticPeakFlow"));
            } else if (objectiveType.equals(ObjectiveType.PEAK_STAGE)) {
                  label = new JLabel(Messages.getMessage("ObjFunStatisticPeakStage"));
            } else if (objectiveType.equals(ObjectiveType.PRECIPITATION_TOTAL)) {
                  label = new JLabel(Messages.getMessage("ObjFunStatisticTotalPrecipitation"));
            }
         }

         label.setName("objective_type");
         panel.add(label, spots);

         // There are different labels for different formats of objective function
         spots.gridx = 0;
         spots.gridy = 2;
         // Error objectives use rows 2 to 4, with start, end and value. All other objectives put
         // value and units on row 2.
         if (isError) {
            // specified period
            label   = new JLabel(Messages.getMessage("ObjFunStartFun"));
            panel.add(label, spots);

            // The actual start time of the specified period
            spots.gridx = 1;
            LocalDateTime startTime         = this.objective.getStartTime();
            // The captured period times are read when the panel is built. refreshObjectiveLabels
            // overwrites the text later.
            JLabel       objective_start_dt = new DynamicLabel(()->DateTimes.formatDateAndLocalHourMinute(startTime));
            
            objective_start_dt.setName("objective_function_start");
            panel.add(objective_start_dt, spots);

            // And the end of the specified period
            spots.gridx = 0;
            spots.gridy = 3;
            label       = new JLabel(Messages.getMessage("ObjFunEndFun"));
            panel.add(label, spots);

            // And display the actual date of the end of the period
            spots.gridx = 1;
            LocalDateTime endTime    = this.objective.getEndTime();
            JLabel      objective_end_dt = new DynamicLabel(()->DateTimes.formatDateAndLocalHourMinute(endTime));
            objective_end_dt.setName("objective_function_end");
            panel.add(objective_end_dt, spots);

            spots.gridx = 0;
            spots.gridy = 4;
            label       = new JLabel(Messages.getMessage("ObjFunValue"));
            panel.add(label, spots);

            spots.gridx = 1;
            ParameterValue pv = new ParameterValue();
            pv.setValue(target.getValue());
            label = new JLabel(pv.toString());
         } else {
            // Display a value and units
            label = new JLabel(Messages.getMessage("ObjFunValue"));
            panel.add(label, spots);

            spots.gridx = 1;
            ParameterValue pv = new ParameterValue();
            pv.setValue(target.getValue());
            // Non-error objectives show the target's units in parentheses after the value.
            String value = pv + " (" + target.getUnits() + ")";
            label = new JLabel(value);
         }

         // This name, like objective_goal and objective_type, is the key refreshObjectiveLabels
         // uses to find the label again. Keep the two in step.
         label.setName("objective_function_value");
         panel.add(label, spots);

         // Send back the new panel
         return panel;
      }


      /**
       * Returns a panel comparing simulated and observed volume and peak flow.
       */
      private JPanel createFlowPanel()
      {
         // only shown when minimizing
         if (!this.minimizing) {
            // When the goal is maximizing there is no table, so this.table stays unset and no unit
            // radio buttons exist. buildLayout then puts an empty panel in this row.
            return null;
         }

         // create the main panel
         JPanel panel = new JPanel();
         panel.setLayout(new BorderLayout());
         panel.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));

         // Get the results straight from the source
         ResultData data = DataStore.getResults().getResultData(this.run.getName(), 
                                                               this.objective.getObjectiveId(), false);
         if (data == null) {
            // With no result data the panel stays empty, and this.table is not created.
            return panel;
         }

         ElementStatistics stats = data.getStatistics();

         // set up the radio buttons for picking units
         String in  = Messages.getMessage("ObjFunIn");
         String acr = Messages.getMessage("ObjFunAcreFeet");
         // When stats.count is 2, the labels switch to millimetres and cubic kilometres. Any other
         // count keeps inches and acre-feet. Only the labels change; the numbers come from the
         // same fields either way.
         if (stats.count == 2)  {
            in  = Messages.getMessage("ObjFunMM");
            acr = Messages.getMessage("ObjFunCuKm");
         }

         JRadioButton inRadio = new JRadioButton(in);
         JRadioButton acreFeetRadio = new JRadioButton(acr);
         // The buttons only record the choice and rebuild the volume row. They exist only
         // alongside the flow table, so this.table is already set whenever they fire.
         inRadio.addActionListener((ev)-> this.setInchUnits(true));
         acreFeetRadio.addActionListener((ev)-> this.setInchUnits(false));

         // put the buttons into a button group
         ButtonGroup group = new ButtonGroup();
         group.add(inRadio);
         group.add(acreFeetRadio);

         // Start by selecting the appropriate radio button
         if (this.inchUnits) {
            // Seed the selection from inchUnits, which defaults to true. The depth view is shown
            // first.
            inRadio.setSelected(true);
         } else {
            acreFeetRadio.setSelected(true);
         }

         JLabel unitsLabel = new JLabel(Messages.getMessage("ObjFunVolUnits") + ": ");
         JPanel labeller = new JPanel(new GridBagLayout());
         GridBagConstraints  gbc = new GridBagConstraints();
         gbc.gridx  = 0;
         gbc.gridy  = 0;
         labeller.add(unitsLabel, gbc);

         gbc.gridx = 1;
         labeller.add(inRadio, gbc);

         gbc.gridx = 2;
         labeller.add(acreFeetRadio, gbc);

         panel.add(labeller, BorderLayout.NORTH);

         // Labels for the columns
         String[] names = new String [5];

         names[0]       = Messages.getMessage("ObjFunMeasure");
         names[1]       = Messages.getMessage("ObjFunSim");
         names[2]       = Messages.getMessage("ObjFunObs");
         names[3]       = Messages.getMessage("ObjFunDiff");
         names[4]       = Messages.getMessage("ObjFunPercent");

         ObservedFlowSummary observed = data.getRecord();
         ParameterValue pv          = new ParameterValue();
         Object[] args              = new Object[1];

         if (this.inchUnits) {
            args[0] = in;
         } else {
            args[0] = acr;
         }

         // Grid holding the data
         Object[][] grid = new Object[3][5];
         // The volume label's {0} placeholder takes the unit name of the current selection.
         String labelPlaceholder = MessageFormat.format(Messages.getMessage("ObjFunVol"), args);
         grid[0][0]              = labelPlaceholder;
         HecDouble value         = new HecDouble();

         // The simulated and observed values use the same precision setting as the selected units,
         // so the difference is formed from like values.
         if (!this.inchUnits)  {
            pv.setValue(volumeAcreFeetValue(stats));
            grid[0][1] = pv.toString();

            HecDouble observedValue = new HecDouble(observed.acreFeetVolume);
            observedValue.setPrecision(DataStore.getSettings().getVolumeDigits());
            pv.setValue(observedValue);
            grid[0][2] = pv.toString();

            value.set(volumeAcreFeetValue(stats));
            value.subtract(observed.acreFeetVolume);
            pv.setValue(value);
            grid[0][3] = pv.toString();
            // The same HecDouble is reused. It holds sim - obs when written to column 3, and is
            // then divided in place to get the ratio. Keep this order, or column 3 will show the
            // ratio instead of the difference.
            value.divide(observed.acreFeetVolume);
         } else {
            // default display is in inches
            pv.setValue(volumeInValue(stats));
            grid[0][1] = pv.toString();

            HecDouble observedValue = new HecDouble(observed.inchVolume);
            observedValue.setPrecision(DataStore.getSettings().getDepthDigits());
            pv.setValue(observedValue);
            grid[0][2] = pv.toString();

            value.set(volumeInValue(stats));
            value.subtract(observed.inchVolume);
            pv.setValue(value);
            grid[0][3] = pv.toString();
            value.divide(observed.inchVolume);
         }

         // Last column is percent difference
         value.multiply(100);
         // Percent difference is (sim - obs) / obs * 100. For example, sim 12.5 and obs 10 give a
         // difference of 2.5, a ratio of 0.25 and a displayed 25.
         pv.setValue(value);
         grid[0][4] = pv.toString();

         // build row for peak
         String peak = Messages.getMessage("ObjFunCfs");
         // The same count rule as the volume units: cms when stats.count is 2, otherwise cfs.
         if (stats.count == 2) {
            peak = Messages.getMessage("ObjFunCms");
         }

         args = new Object[1];
         args[0] = peak;
         grid[1][0] = MessageFormat.format(Messages.getMessage("ObjFunPeak"), args);

         pv.setValue(peakValue(stats));
         grid[1][1] = pv.toString();

         HecDouble observedPeak = new HecDouble(observed.peak);
         // Simulated and observed peaks both use the peak precision setting.
         observedPeak.setPrecision(DataStore.getSettings().getFlowDigits());
         pv.setValue(observedPeak);
         grid[1][2] = pv.toString();

         value.set(peakValue(stats));
         value.subtract(observed.peak);
         pv.setValue(value);
         grid[1][3] = pv.toString();

         // This reuses the difference just written to column 3. For example, peak sim 1,200 and
         // obs 1,000 give a difference of 200 and 20 percent.
         value.divide(observed.peak);
         value.multiply(100);
         pv.setValue(value);
         grid[1][4] = pv.toString();

         // Build row for peak time
         grid[2][0] = Messages.getMessage("ObjFunTimePeak");
         grid[2][1] = DateTimes.formatDateAndLocalHourMinute(peakTime(stats));
         grid[2][2] = DateTimes.formatDateAndLocalHourMinute(observed.peakTime);
         // Use empty strings rather than null. Printing calls toString on every cell of the model.
         grid[2][3] = "";
         grid[2][4] = "";

         // Lay out table and resize pixel padding
         boolean[] isNumber = new boolean [5];
         isNumber[0]        = false;
         isNumber[1]        = false;
         isNumber[2]        = false;
         isNumber[3]        = false;
         isNumber[4]        = false;

         // All five columns are read-only. The table is display only.
         LockableTableModel model = new LockableTableModel(grid, names);
         model.setColumnEditable(false, 0);
         model.setColumnEditable(false, 1);
         model.setColumnEditable(false, 2);
         model.setColumnEditable(false, 3);
         model.setColumnEditable(false, 4);

         // Columns 1 and 2, the simulated and observed values, are the ones passed to the table as
         // numeric.
         int[] numericColumns = new int[] { 1, 2 };
         this.table           = new BasinTable(model, numericColumns);
         this.table.setListener(this);
         TableColumnModel columns = this.table.getColumnModel();
         TableColumn col     = columns.getColumn(0);
         ValueCellRenderer renderer = new ValueCellRenderer();
         renderer.setHorizontalAlignment(SwingConstants.LEADING);
         col.setCellRenderer(renderer);
         col.setHeaderRenderer(new HeaderCellRenderer());
         col.setMinWidth(70);
         col.setPreferredWidth(125);
         col.setMaxWidth(200);

         col = columns.getColumn(1);
         renderer = new ValueCellRenderer();
         renderer.setHorizontalAlignment(SwingConstants.CENTER);
         col.setCellRenderer(renderer);
         col.setHeaderRenderer(new HeaderCellRenderer());
         col.setMinWidth(70);
         col.setPreferredWidth(100);
         col.setMaxWidth(200);

         col = columns.getColumn(2);
         renderer = new ValueCellRenderer();
         renderer.setHorizontalAlignment(SwingConstants.CENTER);
         col.setCellRenderer(renderer);
         col.setHeaderRenderer(new HeaderCellRenderer());
         col.setMinWidth(70);
         col.setPreferredWidth(100);
         col.setMaxWidth(200);

         col = columns.getColumn(3);
         renderer = new ValueCellRenderer();
         renderer.setHorizontalAlignment(SwingConstants.CENTER);
         col.setCellRenderer(renderer);
         col.setHeaderRenderer(new HeaderCellRenderer());
         col.setMinWidth(50);
         col.setPreferredWidth(75);
         col.setMaxWidth(200);

         col = columns.getColumn(4);
         renderer = new ValueCellRenderer();
         renderer.setHorizontalAlignment(SwingConstants.CENTER);
         col.setCellRenderer(renderer);
         col.setHeaderRenderer(new HeaderCellRenderer());
         col.setMinWidth(50);
         col.setPreferredWidth(75);
         col.setMaxWidth(200);

         // Extra width goes to the last column, the percent column, so the other columns keep
         // their preferred widths.
         this.table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
         this.table.setFont(this.getFont());
         this.table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
         this.table.setCellSelectionEnabled(true);

         // Send the table to the layout
         panel.add(new JScrollPane(this.table), BorderLayout.CENTER);
         return panel;
      }

      /**
       * Returns a panel comparing simulated and observed peak snow water equivalent.
       */
      private JPanel createSwePanel()
      {
         // only shown when minimizing
         if (!this.minimizing) {
            return null;
         }

         // create the main panel
         JPanel panel = new JPanel();
         panel.setLayout(new BorderLayout());
         panel.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));

         // Get the results straight from the source
         ResultData data = DataStore.getResults().getResultData(this.run.getName(), this.objective.getObjectiveId(), false);
         if (data == null) {
            return panel;
         }

         ElementStatistics stats = data.getStatistics();
         DepthSummary depths     = data.getDepthSummary();

         // Depth units for the peak label
         String units = Messages.getMessage("ObjFunIn");
         // The same count rule as the flow panel: millimetres when stats.count is 2, otherwise
         // inches.
         if (stats.count == 2) {
            units = Messages.getMessage("ObjFunMM");
         }

         // Labels for the columns
         String[] names = new String [5];
         names[0]       = Messages.getMessage("ObjFunMeasure");
         names[1]       = Messages.getMessage("ObjFunSim");
         names[2]       = Messages.getMessage("ObjFunObs");
         names[3]       = Messages.getMessage("ObjFunDiff");
         names[4]       = Messages.getMessage("ObjFunPercent");

         ParameterValue pv = new ParameterValue();
         Object[] args     = new Object[1];
         args[0]           = units;

         // Grid holding the data
         Object[][] grid = new Object[2][5];
         HecDouble  diff = new HecDouble();

         // First row is the SWE peak
         String label = MessageFormat.format(Messages.getMessage("ObjFunPeakSwe"), args);
         grid[0][0]   = label;
         pv.setValue(sweValue(stats));
         grid[0][1] = pv.toString();
         HecDouble value = new HecDouble(depths.peak);
         // Observed SWE depth uses inch precision, the same as sweValue.
         value.setPrecision(DataStore.getSettings().getDepthDigits());
         pv.setValue(value);
         grid[0][2] = pv.toString();
         diff.set(sweValue(stats));
         diff.subtract(depths.peak);
         pv.setValue(diff);
         grid[0][3] = pv.toString();
         // Column 3 already holds sim - obs, so this turns it into the percent. For example, sim
         // 8.4 and obs 8.0 give 0.4 and 5 percent.
         diff.divide(depths.peak);
         diff.multiply(100);
         pv.setValue(diff);
         grid[0][4] = pv.toString();

         // Build row for peak time
         grid[1][0] = Messages.getMessage("ObjFunTimePeak");
         grid[1][1] = DateTimes.formatDateAndLocalHourMinute(sweTime(stats));
         grid[1][2] = DateTimes.formatDateAndLocalHourMinute(depths.peakTime);
         // Empty strings, not null, so the printed table can call toString on every cell.
         grid[1][3] = "";
         grid[1][4] = "";

         // Lay out table and resize pixel padding
         boolean[] isNumber = new boolean [5];
         isNumber[0]        = false;
         isNumber[1]        = false;
         isNumber[2]        = false;
         isNumber[3]        = false;
         isNumber[4]        = false;

         LockableTableModel model = new LockableTableModel(grid, names);
         model.setColumnEditable(false, 0);
         model.setColumnEditable(false, 1);
         model.setColumnEditable(false, 2);
         model.setColumnEditable(false, 3);
         model.setColumnEditable(false, 4);

         int[] numericColumns = { 1, 2 };
         this.table           = new BasinTable(model, numericColumns);
         this.table.setListener(this);
         TableColumnModel columns = this.table.getColumnModel();
         TableColumn column   = columns.getColumn(0);
         ValueCellRenderer cellRenderer = new ValueCellRenderer();
         cellRenderer.setHorizontalAlignment(SwingConstants.LEADING);
         column.setCellRenderer(cellRenderer);
         column.setHeaderRenderer(new HeaderCellRenderer());
         column.setMinWidth(70);
         column.setPreferredWidth(125);
         column.setMaxWidth(200);

         column       = columns.getColumn(1);
         cellRenderer = new ValueCellRenderer();
         cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
         column.setCellRenderer(cellRenderer);
         column.setHeaderRenderer(new HeaderCellRenderer());
         column.setMinWidth(70);
         column.setPreferredWidth(100);
         column.setMaxWidth(200);

         column       = columns.getColumn(2);
         cellRenderer = new ValueCellRenderer();
         cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
         column.setCellRenderer(cellRenderer);
         column.setHeaderRenderer(new HeaderCellRenderer());
         column.setMinWidth(70);
         column.setPreferredWidth(100);
         column.setMaxWidth(200);

         column       = columns.getColumn(3);
         cellRenderer = new ValueCellRenderer();
         cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
         column.setCellRenderer(cellRenderer);
         column.setHeaderRenderer(new HeaderCellRenderer());
         column.setMinWidth(50);
         column.setPreferredWidth(75);
         column.setMaxWidth(200);

         column       = columns.getColumn(4);
         cellRenderer = new ValueCellRenderer();
         cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
         column.setCellRenderer(cellRenderer);
         column.setHeaderRenderer(new HeaderCellRenderer());
         column.setMinWidth(50);
         column.setPreferredWidth(75);
         column.setMaxWidth(200);

         this.table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
         this.table.setFont(this.getFont());
         this.table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
         this.table.setCellSelectionEnabled(true);

         // Send the table to the layout
         panel.add(new JScrollPane(this.table), BorderLayout.CENTER);

         return panel;
      }


      /**
       * Returns the value for peak with peak precision.  Assumes flow units.
       * @param stats a calculator of flow statistics
       * @return the peak flow value
       */
      private HecDouble peakValue(ElementStatistics stats)
      {
         HecDouble result = new HecDouble();

         // This is the normal arrangement
         try {
            // SinkData statistics carry inflow values. Any other statistics type fails the cast
            // and falls back to the element's own maximum.
            result.set(((SinkData) stats).maximumInflow);
         } catch (ClassCastException e) {
            // Without inflow statistics use the element's own
            result.set(stats.maximum);
         }

         result.setPrecision(DataStore.getSettings().getFlowDigits());
         return result;
      }


      /**
       * Returns the time of the peak flow.
       * @param stats a calculator of flow statistics
       * @return the peak time
       */
      private LocalDateTime peakTime(ElementStatistics stats)
      {
         // This is the normal arrangement
         try {
            // Same rule as peakValue. Inflow peak time for SinkData, otherwise the element's own
            // maximum time.
            return ((SinkData) stats).maximumInflowTime;
         } catch (ClassCastException e) {
            // Without inflow statistics use the element's own
            return stats.maximumTime;
         }
      }


      /**
       * Returns the value for volume with inch precision.  Assumes inches.
       * @param stats a calculator of flow statistics
       * @return the inchVolume value
       */
      private HecDouble volumeInValue(ElementStatistics stats)
      {
         HecDouble result = new HecDouble();

         // This is the normal arrangement
         try {
            // Inflow depth for SinkData, otherwise the element's own depth.
            result.set(((SinkData) stats).inflowDepth);
         } catch (ClassCastException e) {
            // Without inflow statistics use the element's own
            result.set(stats.depth);
         }

         result.setPrecision(DataStore.getSettings().getDepthDigits());
         return result;
      }


      /**
       * Returns the value for volume with acre-feet precision.  Assumes acre-feet.
       * @param stats a calculator of flow statistics
       * @return the acre-feet volume value
       */
      private HecDouble volumeAcreFeetValue(ElementStatistics stats)
      {
         HecDouble result = new HecDouble();

         // This is the normal arrangement
         try {
            result.set(((SinkData) stats).inflowVolume);
         } catch (ClassCastException e) {
            // Without inflow statistics use the element's own
            result.set(stats.volume);
         }

         result.setPrecision(DataStore.getSettings().getVolumeDigits());
         return result;
      }

      /**
       * Returns the simulated SWE value at inch precision. For statistics that are not SweData,
       * the cast fails and the value is left as a new HecDouble holds it.
       */
      private HecDouble sweValue(ElementStatistics stats)
      {
         HecDouble result = new HecDouble();
         try {
            result.set(((SweData) stats).sweValue);
         } catch (ClassCastException e) {}

         result.setPrecision(DataStore.getSettings().getDepthDigits());
         return result;
      }

      /**
       * Returns the simulated SWE time, or null when the statistics are not SweData.
       */
      private LocalDateTime sweTime(ElementStatistics stats)
      {
         LocalDateTime result = null;
         try {
            result = ((SweData) stats).sweTime;
         } catch (ClassCastException e) {}

         return result;
      }

      /**
       * Reads the model and run names and the simulation window now, then updates the summary
       * labels later on the event thread.
       */
      protected void refreshRunDates()
      {
         OptimizationResultsFile execution = 
            DataStore.getResults().getResults(this.run.getName(), false);

         // retrieve model names
         final String basin = execution.getBasinName();
         final String met   = execution.getMetModelName();
         final LocalDateTime start = execution.getStartDateTime();
         final LocalDateTime end   = execution.getEndDateTime();

         // update the summary labels
         SwingUtilities.invokeLater(new SummaryInfoUpdater(this, this, basin, met, start, end));
      }

      /**
       * Reads all objective settings on the calling thread into finals, then rewrites the named
       * labels on the event thread.
       */
      protected void refreshObjectiveLabels()
      {
         OptimizationResultsFile execution = 
            DataStore.getResults().getResults(this.run.getName(), false);
         OptimizationSettings settings = execution.getOptimizer();
         final ObjectiveTarget target = settings
            .findParameter(this.objective.getObjectiveId(), this.objective.getIndex());

         // Need the final values
         final GoalType            goal = settings.getGoalType();
         final ObjectiveType          observed = settings.getObjective();
         final String                 stat = settings.getObjectiveKind().getDisplayName();
         final String              fStartS = target.getStartDate();
         final String                fEndS = target.getEndDate();
         final HecDouble             value = target.getValue();
         final String                units = target.getUnits();

         // Label text is only changed on the event thread. The lambda uses only the values
         // captured above.
         SwingUtilities.invokeLater(
            ()->{
               // first label is goal (max or min)
               JLabel label = this.findLabel(ObjectiveFunctionPanel.this, "objective_goal");
               // Every label looked up here must have been given its name in createObjectivePanel.
               // Renaming one side only breaks the refresh.
               if (goal.equals(GoalType.MAXIMIZE)) {
                  label.setText( Messages.getMessage("ObjFunGoalMax") );
               } else {
                  label.setText( Messages.getMessage("ObjFunGoalMin") );
               }

               // The stat name
               label = this.findLabel(ObjectiveFunctionPanel.this, "objective_type");
               if (observed.equals(ObjectiveType.FLOW_ERROR) 
                     || observed.equals(ObjectiveType.SWE_ERROR)) {
                  label.setText(stat);
               } else {
                  if (observed.equals(ObjectiveType.FLOW_VOLUME)) {
                        label.setText( Messages.getMessage("ObjFunStatisticFlowVolume") );
                  } else if (observed.equals(ObjectiveType.PEAK_FLOW)) {
                        label.setText( Messages.getMessage("ObjFunStatisticPeakFlow"));
                  } else if (observed.equals(ObjectiveType.PEAK_STAGE)) {
                        label.setText( Messages.getMessage("ObjFunStatisticPeakStage"));
                  } else if (observed.equals(ObjectiveType.PRECIPITATION_TOTAL)) {
                        label.setText( Messages.getMessage("ObjFunStatisticTotalPrecipitation"));
                  }
               }

               // Get the actual function start and end times
               if (observed.equals(ObjectiveType.FLOW_ERROR) 
                     || observed.equals(ObjectiveType.SWE_ERROR)) {
                  // start time
                  LocalDateTime time = DateTimes.parseDateTimeValue(fStartS);

                  // get label
                  label = this.findLabel(ObjectiveFunctionPanel.this, "objective_function_start");
                  label.setText( DateTimes.formatDateAndLocalHourMinute( time ) );

                  // end time
                  time = DateTimes.parseDateTimeValue(fEndS);

                  // get label
                  label = this.findLabel(ObjectiveFunctionPanel.this, "objective_function_end");
                  label.setText( DateTimes.formatDateAndLocalHourMinute( time ) );

                  // objective value
                  label = this.findLabel(ObjectiveFunctionPanel.this, "objective_function_value");
                  // For error objectives the value is shown without units, the same as in
                  // createObjectivePanel.
                  label.setText(value.toString());

               } else {
                  // get label for value & units
                  label = this.findLabel(ObjectiveFunctionPanel.this, "objective_function_value");
                  String descr = value.toString() + " (" + units + ")";
                  label.setText(descr);
               }
            });
      }

      /**
       * Reads convergence and execution time now, then updates the last-execute label on the event
       * thread.
       */
      protected void refreshExecution()
      {
         OptimizationResultsFile execution = 
            DataStore.getResults().getResults(this.run.getName(), false);

         // retrieve convergence and execution time
         final boolean complete = execution.isConverged();
         final ZonedDateTime executeDate = execution.getExecuteTime();

         // update the last execution label
         SwingUtilities.invokeLater(new LastExecuteUpdater(this, this, complete, executeDate));
      }

      /**
       * Rebuilds the volume row of the table for the current unit choice. This assumes the flow
       * table was built.
       */
      protected void refreshVolumeTable()
      {
         // So we can access the run from another thread
         final String runName = this.run.getName();
         // Copy the names now, so the task run later on the event thread does not read this.run.
         // dispose may have cleared it by then.
         final String objectiveId = this.objective.getObjectiveId();

         SwingUtilities.invokeLater(
            ()->{
               Object[] args;

               ResultData data = DataStore.getResults().
                        getResultData(runName, objectiveId,
                                      false);
               // If no results are found, the table keeps the values it already shows.
               if (data == null) { return; }

               ElementStatistics stats = data.getStatistics();

               // "in" Values
               String in  = Messages.getMessage("ObjFunIn");
               String acr = Messages.getMessage("ObjFunAcreFeet");
               // These are the same unit label rules as createFlowPanel, so the rebuilt row header
               // matches the one shown at build time.
               if (stats.count == 2)  {
                  in  = Messages.getMessage("ObjFunMM");
                  acr = Messages.getMessage("ObjFunCuKm");
               }


               if (this.inchUnits) {
                  args = new Object[1];
                  args[0] = in;
               } else {
                  args = new Object[1];
                  args[0] = acr;
               }

               String volString = MessageFormat.format(Messages.getMessage("ObjFunVol"), args);
               // Only row 0, the volume row, is rewritten. The peak and peak-time rows do not
               // depend on the unit choice.
               this.table.setValueAt(volString, 0, 0);

               ObservedFlowSummary observed = data.getRecord();
               ParameterValue    pv       = new ParameterValue();
               HecDouble         value    = new HecDouble();

               // Same values and order of steps as the volume row in createFlowPanel.
               if (!this.inchUnits) {
                  pv.setValue(volumeAcreFeetValue(stats));
                  this.table.setValueAt(pv.toString(), 0, 1);

                  HecDouble observedValue = new HecDouble(observed.acreFeetVolume);
                  observedValue.setPrecision(DataStore.getSettings().getVolumeDigits());
                  pv.setValue(observedValue);
                  this.table.setValueAt(pv.toString(), 0, 2);

                  value.set(volumeAcreFeetValue(stats));
                  value.subtract(observed.acreFeetVolume);
                  pv.setValue(value);
                  this.table.setValueAt(pv.toString(), 0, 3);
                  value.divide(observed.acreFeetVolume);
               } else {
                  // default display is in inches
                  pv.setValue(volumeInValue(stats));
                  this.table.setValueAt(pv.toString(), 0, 1);

                  HecDouble observedValue = new HecDouble(observed.inchVolume);
                  observedValue.setPrecision(DataStore.getSettings().getDepthDigits());
                  pv.setValue(observedValue);
                  this.table.setValueAt(pv.toString(), 0, 2);

                  value.set(volumeInValue(stats));
                  value.subtract(observed.inchVolume);
                  pv.setValue(value);
                  this.table.setValueAt(pv.toString(), 0, 3);
                  value.divide(observed.inchVolume);
               }

               // Last column is percent difference
               value.multiply(100);
               // Percent difference, as in createFlowPanel. For example, a difference of 0.5 over
               // an observed 2.0 gives 25.
               pv.setValue(value);
               this.table.setValueAt(pv.toString(), 0, 4);
            });
      }


      /** Disconnect the panel from the data model. */
      @Override
      public void dispose()
      {
         this.setVisible(false);

         // remove run listener
         if (this.analysisListener != null) {
            // Detaching stops the listeners from calling back into a panel that is being closed.
            this.analysisListener.detach();
            this.analysisListener = null;
         }

         // remove project listener
         if (this.engineListener != null) {
            this.engineListener.detach();
            this.engineListener = null;
         }

         // remove settings listener
         if (this.settingsListener != null) {
            this.settingsListener.detach();
            this.settingsListener = null;
         }

         // clean up references
         this.run     = null;
         // The listener null checks above make a second dispose call do nothing further. The
         // objective field is final and is kept.
         this.parent = null;
      }


      /** Close our parent container and all children. */
      public void closeView()
      {
         // Grab the frame before disposing or we'll lose the data reference
         ResultsWindow frame = this.parent;

         // Dispose this panel and its frame
         this.dispose();

         // frame is null when this panel had no parent, or when an earlier closeView already ran
         // dispose and cleared it. The exception is swallowed in that case.
         try {
            frame.close();
            frame = null;
         } catch (NullPointerException e) {

         }
      }


   //----------------
   //-- Event handlers -------------------------------------------------------------------------
   //----------------

      /**
       * Selects whether the volume row of the table is shown as a depth (inches or
       * millimeters) or as a volume.
       */
      public void setInchUnits(boolean isSet)
      {
         // Remember the user's selection
         this.inchUnits = isSet;

         // ...and update the display accordingly
         refreshVolumeTable();
      }

   //----------------
   //-- Inherited Methods ----------------------------------------------------------------

      /**
       * Title of this view.
       * @return the run name, or an empty string
       */
      @Override
      public String getTitle()
      {
         // A null run name shows as an empty title.
         return StringUtil.orEmpty(this.run.getName());
      }


      /**
       * Prints the objective function panel.
       * @param g           the graphics to use.
       * @param pageFormat  describes the dimensions of the page to be
       *                    printed to.
       * @param pageIndex   the number of the page to print.
       * @return PAGE_EXISTS if a page was printed, NO_SUCH_PAGE if the page
       *         does not exist.
       */
      @Override
      public int print(Graphics g, PageFormat pageFormat, int pageIndex)
                throws PrinterException
      {
         // Only print the first page
         if (pageIndex > 0) {
            // Everything is scaled onto a single page, so any later page index reports that no
            // page exists.
            return Printable.NO_SUCH_PAGE;
         }

         // Remember the current drawing state
         Graphics2D graphics = (Graphics2D)g;
         Color oldColor = graphics.getColor();
         Font oldFont = graphics.getFont();
         // The table font is saved and restored around printing, together with the color and font
         // of the graphics.
         Font oldTableFont = (this.table != null) ? this.table.getFont() : null;

         // Figure out how big the panel is and how much we can scale it
         // if it's too big.
         double scaleX = 1;
         double panelWidth = this.getWidth();
         double maximumWidth = pageFormat.getImageableWidth();

         if (panelWidth > maximumWidth) {
            // Width and height are scaled separately, so a page that cuts only one dimension
            // changes the aspect ratio. For example, an 800 px panel on a 540 pt imageable width
            // gives scaleX 0.675.
            scaleX = maximumWidth / panelWidth;
         }

         double scaleY = 1;
         double panelHeight = this.getHeight();
         double maximumHeight = pageFormat.getImageableHeight();

         if (panelHeight > maximumHeight) {
            scaleY = maximumHeight / panelHeight;
         }

         // Set up the rendering context by scaling and translating the initial state as needed
         graphics.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
         // graphics and g are the same object. This translate and scale therefore also apply to
         // everything paintComponents draws through g.
         graphics.scale(scaleX, scaleY);
         graphics.setColor(Color.black);
         graphics.setFont(new Font("SansSerif", Font.PLAIN, 10));

         // Paint the JComponents
         Component[] components = getRootPane().getComponents();
         // Printing starts from the root pane, so everything in that root pane is walked, not only
         // this panel's children.
         this.paintComponents(components, g, pageFormat);

         // Restore the original drawing state
         graphics.setColor(oldColor);
         graphics.setFont(oldFont);
         if (this.table != null) {
            this.table.setFont(oldTableFont);
         }

         // Let the caller know we printed a page
         return Printable.PAGE_EXISTS;
      }


      /**
       * Iterate through the given list of components, painting JRootPanes, JLayeredPanes,
       * JScrollPanes, and JPanels recursively, and otherwise painting JLabels, selected
       * JRadioButtons and JTables.  Other components are not painted.
       *
       * @param components  the list of components to paint
       * @param g           the graphics to use when painting the components
       * @param pageFormat  the current paper settings
       */
      public void paintComponents(Component[] components, Graphics g, PageFormat pageFormat)
      {
         // Nothing to paint without components.
         if (components == null) {
            return;
         }

         int length = components.length;

         // Iterate over the components and paint them individually.
         for (int loop = 0; loop < length; loop++) {
            Component component = components[loop];

            // Is this a root pane?
            if (component instanceof JRootPane) {
               paintComponents(((JRootPane) component).getComponents(), g, pageFormat);

               // No, maybe a layered pane?
            } else if (component instanceof JLayeredPane) {
               paintComponents(((JLayeredPane) component).getComponents(), g, pageFormat);

               // No, maybe a scroll pane?
            } else if (component instanceof JScrollPane) {
               // Scroll panes are walked through their viewport. This is how the results table is
               // reached.
               paintComponents(((JScrollPane) component).getViewport().getComponents(), g,
                          pageFormat);

               // No, maybe a panel?
            } else if (component instanceof JPanel) {
               JPanel panel = (JPanel)component;

               // Scoot over slightly so we can see the border clearly on paper
               int x = (int)(pageFormat.getImageableX() / 72 - 1);
               // The x offset is derived from imageableX in points. For example, 72 gives 72 / 72
               // - 1 = 0.
               int y = panel.getY();

               // Panels may have a border.  Paint it on the paper if so.
               Border border = panel.getBorder();

               if (border != null) {
                  border.paintBorder(panel, g, x, y, (int)pageFormat.getImageableWidth(),
                          panel.getHeight());

                  // Adjust the drawing starting point to account for the width of the border
                  x += 8;
                  // 8 px matches the 8 px empty borders set on the panels in this view.
                  y += 8;
               }

               // Paint the components of the panel, offset for the panel's position.
               g.translate(x, y);
               paintComponents(panel.getComponents(), g, pageFormat);

               // Restore the same graphics position so we're ready for the next element
               g.translate(-x, -y);

               // No, maybe a label?
            } else if (component instanceof JLabel) {
               JLabel label = (JLabel)component;

               //Apply an x-offset for better printing.
               String text = label.getText();
               int x = label.getX();
               // Labels whose first colon is the next-to-last character are left in place, for
               // example "Start: ". All other labels are shifted 8 px right.
               if (text.indexOf(':') != (text.length() - 2)) {
                  x += 8;
               }

               g.drawString(text, x, label.getY());

               // No, maybe a JRadioButton?
            } else if (component instanceof JRadioButton) {
               // Print the radio button only if it is selected
               JRadioButton radioButton = (JRadioButton)component;
               // Only the selected unit radio button is printed, so the page shows the chosen
               // units without the other option.
               if (radioButton.isSelected()) {
                  String text = radioButton.getText();

                  int x = (int)radioButton.getBounds().getX();
                  x = x + 4;

                  g.drawString(text, x, (int)radioButton.getBounds().getY() + radioButton.getHeight()/4);
               }

               // No, maybe a JTable?
            } else if (component instanceof JTable) {
               //Draw the text and grid lines for the table.
               drawTable(g, pageFormat);
               // drawTable must run before drawTableRows. It fills columnEdges, which the row
               // drawing reads for every column boundary.
               drawTableRows(g, pageFormat);
            }
         }
      }


   /**
    Draw all the rows and vertical grid lines for the table.
    Horizontal grid lines are drawn under each table row.
    It assumes that the table header has already been drawn by drawTable().
    */

      private void drawTableRows(Graphics g, PageFormat pageFormat) {
             
         Graphics2D graphics = (Graphics2D)g;

         int  y = table.getParent().getY();
         // Each printed row is 2 px taller than a screen row, and text sits 4 px above the row's
         // bottom line.
         int rowHeight = table.getRowHeight() + 2;
         int tableWidth = (int)pageFormat.getImageableWidth();

         //Shrink the font for printing.
         Font oldFont    = g.getFont();
         int  fontSize   = oldFont.getSize();
         // Printed cell text is 2 points smaller than the font in use on entry.
         Font newFont    = new Font(oldFont.getName(),
                             oldFont.getStyle(),
                             fontSize - 2);
         g.setFont(newFont);

         //Draw each row and its vertical grid lines.
         LockableTableModel tableModel = (LockableTableModel)table.getModel();
         int numRows = table.getRowCount();
         int numColumns = table.getColumnCount();
         for (int i = 0; i < numRows; i++) {
            int x = 0;
            for (int j = 0; j < numColumns; j++) {
               graphics.drawLine(x, y, x, y + rowHeight);
               // Every model cell is converted with toString, so a null cell would throw here.
               // This is why the peak-time rows fill their difference and percent cells with empty
               // strings.
               graphics.drawString(tableModel.getValueAt(i, j).toString(), x + 4, y + rowHeight - 4);
               // Column j + 1 starts at the right edge of column j. Column 0 starts at x = 0.
               x = columnEdges[j];
            }
            
            //draw the final vertical grid line at the right end of the row.
            graphics.drawLine(tableWidth, y, tableWidth, y + rowHeight);

            //draw the horizontal grid line under the previous row.
            y = y + rowHeight;
            // y advances before this line, so the line runs along the bottom of the row just
            // drawn.
            graphics.drawLine(0, y, tableWidth, y);
         }
      }

   /**
    Draw the header for the table, including each column name and the
    top and left edges of the grid, and record the right edge of each column.
    It returns the height of the header.
    */
      private int drawTable(Graphics g, PageFormat pageFormat)
      {
         Graphics2D graphics = (Graphics2D)g;
         int tableStart = 0;
         int cellPadLeft = 4;
         int numColumns = table.getColumnCount();
         int pageWidth = (int)pageFormat.getImageableWidth();
         // vGap spreads the page width the table does not use over the columns. For example, a 540
         // pt page, 5 columns, 4 px padding and a 400 px table give (540 - 20 - 400) / 5 = 24 per
         // column. A table wider than the page gives a negative gap.
         int vGap = 0;
         columnEdges = new int [numColumns];

         // Spread the spare page width evenly over the columns
         vGap = (pageWidth - (cellPadLeft * numColumns) -
                 table.getWidth()) / numColumns;
         tableStart = table.getX();
         int  x = tableStart;
         for (int col = 0; col < numColumns; col++) {
            int width = table.getColumnModel().getColumn(col).getWidth() + vGap;
            // columnEdges[col] is the right edge of that column on paper. The next column starts
            // cellPadLeft further right.
            columnEdges[col] = x + width;
            x = x + width + cellPadLeft;
         }

         //Get the header dimensions.
         int y = table.getY();
         int headerHeight = table.getTableHeader().getHeight();
         // The header height is divided as a real number and rounded, with at least one row. For
         // example, a 40 px header with 16 px rows gives 2.5, then 3.
         int headerRows = Math.max(1, (int) ((double) headerHeight / table.getRowHeight()  + 0.5));

         //Shift down to the position of the table's container.
         g.translate(0, table.getParent().getY());

         //Draw the rectangle containing the table headers.  The lower edge
         //and right edge will be drawn when drawTableRows paints the grid.
         graphics.drawRect(tableStart, y, pageWidth, headerHeight + 4);

         //Header text starts just inside the first column.
         x = tableStart + cellPadLeft;

         // The first header line is placed one header row down from the top of the header box.
         int textY = y + headerHeight/headerRows;
         String value;
         Vector lines = new Vector();
         TableColumnModel columns = table.getColumnModel();
         numColumns = columns.getColumnCount();
         for (int col = 0; col < numColumns; col++) {
            value = columns.getColumn(col).getHeaderValue().toString();

            //Draw each line of the column header.
            BufferedReader reader = new BufferedReader(new StringReader(value));
            // Header names are split at line breaks. Each line is drawn one table row height below
            // the one before.
            lines.clear();
            String line;
            try {
               while ((line = reader.readLine()) != null) {
                  lines.addElement(line);
               }
            } catch (IOException e) {
               //If we got an error, just print the stack trace and continue.
               e.printStackTrace();
            }

            //Draw the individual lines of text with the column.
            int yNext = textY;
            for (int k = 0; k < lines.size(); k++) {
               graphics.drawString((String)lines.get(k), x, yNext);
               yNext = yNext + table.getRowHeight();
            }

            //Move to the next column
            x = columnEdges[col] + cellPadLeft;
         }

         //draw the vertical header lines. The right line is drawn by drawTableRows.
         for (int col = 0; col < numColumns - 1; col++) {
            // Only the inner separators are drawn here. The outer edges come from the header
            // rectangle and drawTableRows.
            graphics.drawLine(columnEdges[col], y, columnEdges[col],
                          y + headerHeight + 4);
         }

         //undo the translate done earlier.
         graphics.translate(0, - table.getParent().getY());
         return  headerHeight + 4;
      }

      protected void buildSweOrFlowPlaceholder()
      {
         // The refresh is queued on the event thread, not run on the calling thread.
         SwingUtilities.invokeLater(new RefreshAllTask(this));
      }

      /**
       * An up-to-date run gets the current-results task. Otherwise the expired-label task is
       * queued.
       */
      protected void refreshResults()
      {
         if (this.run.isUpToDate()) {
            SwingUtilities.invokeLater(new ResultsRefreshTask(this));
         } else {
            SwingUtilities.invokeLater(new ExpiredLabelTask(this, this));
         }
      }

      protected void refreshPeakTable()
      {
         SwingUtilities.invokeLater(new PeakTableRefreshTask(this, this));
      }

      protected void refreshSweTable()
      {
         SwingUtilities.invokeLater(new SweTableRefreshTask(this, this));
      }

      /**
       * Recurses through the component tree to extract references to labels with
       * matching names.
       * @param container the panel to be searched for the desired label
       * @param name      the name of the component desired
       * @return the instance of JLabel whose name matches the given name.  Null
       *         will be returned if no matching label can be found.
       */
      protected JLabel findLabel(JPanel container, String name)
      {
         JLabel      result = null;
         JComponent component = null;
         int count       = container.getComponentCount();

         for (int loop = 0; loop < count; loop++) {
            // Every child is treated as a JComponent.
            component = (JComponent)container.getComponent(loop);

            // JPanels are the only subpanels that can be searched.  If we encounter one, go
            // ahead and recurse through it.
            if (component instanceof JPanel) {
               // The search is depth first and returns the first match. Only JPanels are descended
               // into, so a named label inside any other container is not found.
               result = findLabel((JPanel)component, name);

               if (result != null) {
                  return result;
               }

               // To match a name, the component must have a defined name and that name must match
               // the expected key exactly.
            } else if (component.getName() != null) {
               // Names must match exactly, including case.
               if (component.getName().compareTo(name) == 0) {
                  return (JLabel)component;
               }
            }
         }

         return result;
      }
   
      /**
       * The window that holds this panel.
       */
      protected ResultsWindow parent;
      /**
       * The run controller from which results can be retrieved.
       */
      protected OptimizationAnalysis run;
   
      // The objective location being displayed.
      private final DataSeries objective;
      /** The top panel containing project, trial names and basic calculation info for the run. */
      protected JPanel headerPanel;
      /** The panel holding the objective function description and formulaic results */
      protected JPanel statsPanel;
      /**
       * True if the objective is being minimized; only then is the results table shown.
       */
      private boolean minimizing;
      /**
       * The panel holding the results table, or an empty panel when there is none.
       */
      protected JPanel tablePanel;
      /**
       * The table comparing simulated and observed results.
       */
      protected BasinTable table;
      // Whether volumes are shown as depth rather than volume
      protected boolean inchUnits = true;
      // Right edges of the printed table columns
      protected int[] columnEdges;     

      // Listeners which help this view respond to model changes.
      private ObjFunSummarySettingsListener settingsListener;
      private ObjFunSummaryProjectListener engineListener;
      private ObjFunSummaryAnalysisListener analysisListener;
   }
