/*
 * Shows a reservoir's computed peaks and totals as a grid of labels inside a vertical stack of
 * summary sections. The constructor hands its arguments to the base class and then calls rebuild.
 * rebuild asks a series of builder methods for sections, stacks the ones that exist with 6-pixel
 * gaps, and adds a 12-pixel margin. buildContent picks the result store that matches the project's
 * compute type and formats every number through one reused ParameterValue.
 */
package hms.gui.results;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.ResultsWindow;
import hms.gui.widgets.DynamicLabel;
import hms.model.data.DataStore;
import hms.model.project.ComputeType;
import hms.model.project.ProjectBase;
import hms.results.ReservoirResults;
import hms.results.ReservoirSummary;
import hms.util.DateTimes;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.time.LocalDateTime;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Summary panel that shows the computed reservoir peaks and totals.
 */
public class ComputedSummaryPanel extends SummaryPanel {
    public ComputedSummaryPanel(ResultsWindow parent, ProjectBase project, 
                                final String variant, final String name, final String label) {
    super(parent, project, variant, name, label);
    // rebuild reads the project and lookup keys held by the base class, so it has to come after
    // the super call.
    rebuild(); 
  }   

  @Override
  protected void rebuild() {  
    headerPanel = buildProjectSummary(); 
    detailPanel = buildUnitSelector(); 
    gridPanel = buildContent(); 
    summaryPanel = buildObservedFlowPanel(); 
    unitsPanel = buildObservedInflowPanel(); 
    gagePanel = buildObservedStoragePanel(); 
    inflowPanel = buildObservedStagePanel(); 
    storagePanel = buildObservedPoolElevPanel(); 
    
    // A Y_AXIS BoxLayout stacks the sections from top to bottom in the order they are added below.
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS)); 
    
    add(headerPanel); 
    add(detailPanel); 
    // A section that comes back null is skipped. buildContent returns null when no results are
    // found.
    if (gridPanel  != null)  add(gridPanel);  
    if (summaryPanel != null) {
      // The strut is added only together with its section, so gaps appear only between sections
      // that are shown.
      add(Box.createVerticalStrut(6)); 
      add(summaryPanel); 
    }
    if (unitsPanel != null) {
      add(Box.createVerticalStrut(6));
      add(unitsPanel);
    } 
    if (gagePanel != null) {
      add(Box.createVerticalStrut(6));
      add(gagePanel);
    }
    if (inflowPanel != null) {
      add(Box.createVerticalStrut(6));
      add(inflowPanel);
    }
    if (storagePanel != null) {
      add(Box.createVerticalStrut(6));
      add(storagePanel);
    }
    // The sediment section is held only in a local variable, unlike the sections above, which are
    // stored in fields.
    JPanel sedimentPanel = buildSedimentPanel();
    if (sedimentPanel != null) {
      add(Box.createVerticalStrut(6));
      add(sedimentPanel);
    }
    setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12)); 
  }  
  
  @Override
  protected JPanel buildContent() {
    // panel stays null when no store lookup succeeds, and rebuild then leaves this section out.
    JPanel panel = null; 
    ReservoirResults results = null; 
    
    // Get the appropriate set of results
    if (getProjectType().equals(ComputeType.RUN)) {
      // Each compute type has its own store. RUN and TRIAL are keyed by project and run, FORECAST
      // also uses the variant, DEPTH_AREA uses the point name, and FREQUENCY_ANALYSIS uses both.
      // Every lookup passes false as its last argument. A compute type not listed here leaves
      // results null.
      results = (ReservoirResults) DataStore.runStore().lookup(project.getProjectKey(), runId, 
                  false); 
    } else if (getProjectType().equals(ComputeType.TRIAL)) {
      results = (ReservoirResults) DataStore.trialStore().lookup(project.getProjectKey(), runId, 
                  false); 
    } else if(getProjectType().equals(ComputeType.FORECAST)) {
      results = (ReservoirResults) DataStore.forecastStore().lookup(project.getProjectKey(), 
                  variant, runId, false); 
    } else if(getProjectType().equals(ComputeType.DEPTH_AREA)) {
      results = (ReservoirResults) DataStore.depthAreaStore().lookup(project.getProjectKey(), 
                  pointName, runId, false); 
    } else if(getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
      results = (ReservoirResults) DataStore.frequencyStore().lookup(project.getProjectKey(), 
                  pointName, runId, variant, false);
    }
    
    // Nothing to display if null
    if (results != null) {
      // Set up unit system stuff 
      ReservoirSummary summary = (ReservoirSummary) results.getStatistics();
      String convertedUnit, convertedVol, convertedFlow, convertedElev;
      // A statistics count of exactly 1 selects the US unit labels, and any other count selects
      // SI. For example, a count of 2 gives the SI flow, volume, linear and elevation strings.
      if (summary.count == 1) {
        convertedUnit = Messages.get("Summary_Flow_Linear_US");
        convertedVol = Messages.get("Summary_Flow_Volume_US"); 
        convertedFlow = Messages.get("Summary_Flow_US");
        convertedElev = Messages.get("Summary_Elev_US");
      } else {
        convertedUnit = Messages.get("Summary_Flow_Linear_SI"); 
        convertedVol = Messages.get("Summary_Flow_Volume_SI"); 
        convertedFlow = Messages.get("Summary_Flow_SI");  
        convertedElev = Messages.get("Summary_Elev_SI");
      }
      // One ParameterValue is reused to format every value below
      ParameterValue pv = new ParameterValue(); 
    
      // Setup the stuff to hold reservoir data
      panel = new JPanel(new GridBagLayout()); 
      // The outer titled border names the section, and the inner empty border pads the grid away
      // from the title line.
      panel.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(Messages.get("ResSum_Computed")), 
                        BorderFactory.createEmptyBorder(4, 8, 4, 4)));
      GridBagConstraints constraints = new GridBagConstraints();

      // Stuff info into panel
      // First row
      constraints.gridx = 0;
      // Each row uses five columns: name label, value, a 24-pixel strut, a second name label, and
      // a second value. Each row resets gridx to 0 and moves gridy down by one. WEST anchoring
      // left-aligns every cell.
      constraints.gridy = 0;
      constraints.anchor = GridBagConstraints.WEST;
      JLabel namelabel = new JLabel(Messages.get("ResSum_PeakInflow_L"));  
      namelabel.setToolTipText(Messages.get("ResSum_PeakInflow_TT"));
      namelabel.setHorizontalTextPosition(SwingConstants.LEFT); 
      panel.add(namelabel, constraints);
      constraints.gridx++;
      pv.setValue(summary.inflowMaximum);
      // The formatted number is followed by its unit in parentheses, which is the pattern for
      // every value cell below.
      String text = pv.toString().concat(" (" + convertedFlow + ")");
      panel.add(new JLabel(text), constraints);
      constraints.gridx++; 
      panel.add(Box.createHorizontalStrut(24), constraints);
      constraints.gridx++;  
      JLabel jl = new JLabel(Messages.get("ResSum_PeakInflowTime_L")); 
      jl.setToolTipText(Messages.get("ResSum_PeakInflowTime_TT")); 
      panel.add(jl, constraints); 
      constraints.gridx++;
      // The time is copied into a final local so the lambda can capture it. DynamicLabel receives
      // a supplier rather than fixed text, so formatting is done when the label asks for it.
      final LocalDateTime maxInflowTime = summary.inflowMaximumTime;
      panel.add(new DynamicLabel(()->DateTimes.formatDateAndLocalHourMinute(maxInflowTime)), constraints);
      
      // Second row
      constraints.gridy++; 
      constraints.gridx = 0;
      namelabel = new JLabel(Messages.get("ResSum_PeakOutflow_L"));
      namelabel.setToolTipText(Messages.get("ResSum_PeakOutflow_TT"));
      panel.add(namelabel, constraints);
      constraints.gridx++;
      pv.setValue(summary.maximum);
      text = pv.toString().concat(" (" + convertedFlow + ")");
      panel.add(new JLabel(text), constraints);
      constraints.gridx++; 
      panel.add(Box.createHorizontalStrut(24), constraints);
      constraints.gridx++; 
      jl = new JLabel(Messages.get("ResSum_PeakOutflowTime_L")); 
      jl.setToolTipText(Messages.get("ResSum_PeakOutflowTime_TT")); 
      panel.add(jl, constraints); 
      constraints.gridx++;
      final LocalDateTime maxOutflowTime = summary.maximumTime;
      panel.add(new DynamicLabel(()->DateTimes.formatDateAndLocalHourMinute(maxOutflowTime)), constraints);
      
      // Third row
      constraints.gridx = 0;
      constraints.gridy++;
      namelabel = new JLabel(Messages.get("ResSum_TotalInflow_L"));
      namelabel.setToolTipText(Messages.get("ResSum_TotalInflow_TT"));
      panel.add(namelabel, constraints);
      constraints.gridx++;
      // With linearUnits set, total inflow is shown as a depth, or as the not-applicable text when
      // no depth is defined. Otherwise it is shown as a volume.
      if(linearUnits) {
        if(summary.inflowDepth.isDefined()) {
          pv.setValue(summary.inflowDepth);
          text = pv.toString().concat(" (" + convertedUnit + ")");
        } else {
          text = Messages.get("ElementSum_NotApplicable");
        }
      } else {
        pv.setValue(summary.inflowVolume);
        text = pv.toString().concat(" (" + convertedVol + ")");
      }
      panel.add(new JLabel(text), constraints);
      constraints.gridx++;
      panel.add(Box.createHorizontalStrut(24), constraints);
      constraints.gridx++; 
      namelabel = new JLabel(Messages.get("ResSum_PeakStorage_L"));
      namelabel.setToolTipText(Messages.get("ResSum_PeakStorage_TT"));      
      panel.add(namelabel, constraints);
      constraints.gridx++;
      // Peak storage always uses the volume unit, whatever linearUnits says.
      pv.setValue(summary.storageMaximum);
      text = pv.toString().concat(" (" + convertedVol + ")");
      panel.add(new JLabel(text), constraints);

      // Fourth row
      constraints.gridy++; 
      constraints.gridx = 0; 
      namelabel = new JLabel(Messages.get("ResSum_TotalOutflow_L"));
      namelabel.setToolTipText(Messages.get("ResSum_TotalOutflow_TT"));      
      panel.add(namelabel, constraints);
      constraints.gridx++;
      if(linearUnits) {
        if(summary.depth.isDefined()) {
          pv.setValue(summary.depth);
          text = pv.toString().concat(" ("+ convertedUnit + ")"); 
        } else {
          text = Messages.get("ElementSum_NotApplicable");
        }
      } else {
        pv.setValue(summary.volume);
        text = pv.toString().concat(" ("+ convertedVol + ")"); 
      }
      panel.add(new JLabel(text), constraints);
      constraints.gridx++; 
      panel.add(Box.createHorizontalStrut(24), constraints);
      // The peak elevation cells are added only when that value is defined. Otherwise the fourth
      // row ends after the strut.
      if (summary.poolElevationMaximum.isDefined()) {
        constraints.gridx++; 
        namelabel = new JLabel(Messages.get("ResSum_PeakElevation_L"));
        namelabel.setToolTipText(Messages.get("ResSum_PeakElevation_TT"));
        panel.add(namelabel, constraints);
        constraints.gridx++;
        pv.setValue(summary.poolElevationMaximum);
        text = pv.toString().concat(" (" + convertedElev + ")");
        panel.add(new JLabel(text), constraints);
      } 
    }
    // Returns null when no results were found.
    return panel;
  } 
}
