/*
 * Builds a read-only table of reservoir time-series results. Results come from the store that
 * matches the project's compute type. When none are found, a centred message is shown instead.
 * Optional observed, elevation and stage series each add a column. The column count, the header
 * names and every row's cells are built in one matching order. The table sits in a scroll pane
 * that fills the panel.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.GuiUtils;
import hms.gui.ResultsWindow;
import hms.gui.table.BasinTable;
import hms.gui.table.LockableTableModel;
import hms.gui.table.HeaderCellRenderer;
import hms.gui.table.ValueCellRenderer;
import hms.model.data.DataStore;
import hms.model.project.ComputeType;
import hms.model.project.ProjectBase;
import hms.results.ReservoirResults;
import hms.results.ReservoirValues;
import hms.util.DateTimes;

import java.awt.BorderLayout;
import java.time.LocalDateTime;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * class TimeSeriesTablePanel shows reservoir time-series results in a table.
 * 
 */
public class TimeSeriesTablePanel extends TimeSeriesPanel {
  public TimeSeriesTablePanel(ResultsWindow window, ProjectBase project, String variant, String name, String runId) {
    super(window, project, variant, name, runId);
  }     

  @Override
  protected JPanel createTablePanel() {
    // Without results or rows, this panel is returned as it is, with the default layout.
    JPanel panel = new JPanel(); 
    ReservoirResults results = null; 
    
    // Get the appropriate set of results
    if (getProjectType().equals(ComputeType.RUN)) {
      // Each compute type has its own store. RUN and TRIAL use project and run, FORECAST adds the
      // variant, DEPTH_AREA adds the point name, and FREQUENCY_ANALYSIS uses both.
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
    if (results == null) {
      // resultsAvailable is set to false only in this branch.
      JLabel label = new JLabel(Messages.get("ResTS_NoResults"), 
                       SwingConstants.CENTER); 
      panel.setLayout(new BorderLayout()); 
      panel.add(label,  BorderLayout.CENTER); 
      resultsAvailable = false; 
    } else {
      // Table
      String typeInfo, flowInfo, stageInfo; 
      ReservoirValues rv = results.getResults();     
      // A data type of exactly 1 selects the US unit labels, and any other value selects SI.
      if (rv.getDataType() == 1) {
        typeInfo = "(" + Messages.get("Summary_Flow_Volume_US") + ")";        
        flowInfo = "(" + Messages.get("Summary_Flow_US") + ")";
        stageInfo = "(" + Messages.get("Summary_Elev_US") + ")";
      } else {
        typeInfo = "(" + Messages.get("Summary_Flow_Volume_SI") + ")";
        flowInfo = "(" + Messages.get("Summary_Flow_SI") + ")";      
        stageInfo = "(" + Messages.get("Summary_Elev_SI") + ")";
      }     
      // These flags are kept in fields, and they control the observed-flow and stage columns.
      showObservedFlow = rv.hasSecondaryValues();
      showStage = rv.hasTertiaryValues();
      
      // Allocate stuff for the table
      int size = rv.getCount(); 

      // Setup a table model containing the data
      if (size > 0) {
        // The table starts with 5 columns, plus one for each optional series present, up to 12.
        // For example, observed flow plus a reservoir elevation gives 7.
        int cols = 5;  // date, time, inflow, storage, outflow
        if (showObservedFlow) {
          cols += 1; // add observed Q 
        }
        if (showStage) {
          cols += 1; // add stage
        }
        if (rv.hasObservedInflow()) {
          cols++; 
        }
        if (rv.hasQuaternaryValues()) {
          cols++;
        }
        if (rv.hasObservedStorage()) {
          cols++;
        }
        if (rv.hasObservedReservoirElevation()) {
          cols++;
        }
        if (rv.hasReservoirElevation()) {
          cols++;
        }
        
        // Headers are filled in a different order than the count was built, but each optional
        // column is added under the same condition, so colInd ends at cols.
        String[] names = new String[cols];
        // The names array holds the column headings. All need to be in place b4 the model creation
        int colInd = 0; 
        // Column order is date, time, inflow, observed inflow, storage, observed storage,
        // elevation, observed elevation, outflow, observed flow, stage, and observed stage.
        // Optional columns are skipped when absent. A newline separates each series name from its
        // unit.
        names[colInd++] = Messages.get("ResTS_Date"); 
        names[colInd++] = Messages.get("ResTS_Time");
        names[colInd++] = Messages.get("ResTS_Inflow") + "\n" + flowInfo;
        if (rv.hasObservedInflow()) {
          names[colInd++] = Messages.get("ResTS_Inflow_Observed") + "\n" + flowInfo;
        }
        names[colInd++] = Messages.get("ResTS_Storage") + "\n" + typeInfo;
        if (rv.hasObservedStorage()) {
          names[colInd++] = Messages.get("ResTS_Storage_Observed") + "\n" + typeInfo;
        }    
        if (rv.hasReservoirElevation()) {
          names[colInd++] = Messages.get("ResTS_Elevation") + "\n" + stageInfo;
        }
        if (rv.hasObservedReservoirElevation()) {
          names[colInd++] = Messages.get("ResTS_Elevation_Observed") + "\n" + stageInfo;
        }
        names[colInd++] = Messages.get("ResTS_Outflow") + "\n" + flowInfo;
        if (showObservedFlow) {
          names[colInd++] = Messages.get("ResTS_ObsQ") + "\n" + flowInfo;
        }        
        if (showStage) {
          names[colInd++] = Messages.get("ResTS_Stage") + "\n" + stageInfo;
        }
        if (rv.hasQuaternaryValues()) {
          names[colInd++] = Messages.get("ResTS_ObservedStage") + "\n" + stageInfo;
        } 
       
        // Each row repeats the header order exactly, and colInd is reset for each row. If the two
        // orders differed, values would land under the wrong headings.
        Object[][] values = new Object[size][cols]; 
        // One ParameterValue is reused to format every cell.
        ParameterValue pv = new ParameterValue();
        for (int j = 0; j < size; j++) {
          colInd = 0; 
          // The entry's time is the key for every series lookup in this row. The inflow cell comes
          // from valueAt, and the outflow cell comes from getValue.
          HecTime time = rv.getTime(j); 
          LocalDateTime ldt = time.getLocalDateTime();
          values[j][colInd++] = DateTimes.formatDatePart(ldt); 
          values[j][colInd++] = DateTimes.formatLocalHourMinute(ldt); 
          pv.setValue(rv.valueAt(time));
          values[j][colInd++] = pv.toString(); 
          if (rv.hasObservedInflow()) {
            pv.setValue(rv.getObservedInflow(time));
            values[j][colInd++] = pv.toString();
          }
          pv.setValue(rv.getStorage(time));
          values[j][colInd++] = pv.toString();
          if (rv.hasObservedStorage()) {
            pv.setValue(rv.getObservedStorage(time));
            values[j][colInd++] = pv.toString();
          }
          if (rv.hasReservoirElevation()) {
            pv.setValue(rv.getReservoirElevation(time));
            values[j][colInd++] = pv.toString();
          }
          if (rv.hasObservedReservoirElevation()) {
            pv.setValue(rv.getObservedReservoirElevation(time));
            values[j][colInd++] = pv.toString();
          }
          pv.setValue(rv.getValue(time));
          values[j][colInd++] = pv.toString();
          if (showObservedFlow) {
            pv.setValue(rv.getSecondaryValue(time));
            values[j][colInd++] = pv.toString();
          }
          if (showStage) {
            pv.setValue(rv.getTertiaryValue(time));
            values[j][colInd++] = pv.toString();
          }
          if (rv.hasQuaternaryValues()) {
            pv.setValue(rv.getQuaternaryValue(time));
            values[j][colInd++] = pv.toString();
          }          
        }

        // Create table model
        LockableTableModel tableModel = new LockableTableModel(values, names);
        // Must set all cells as not editable (this should be a view only table)
        for (int k = 0; k < cols; k++) {
          // Each column is marked non-editable, so the table only displays values.
          tableModel.setEditable(false, k);
        }


        // Setup basin table
        table = new BasinTable(tableModel);
        table.setListener(this); 
        TableColumnModel tcm = table.getColumnModel();

        // The date and time columns are leading-aligned with narrow width limits.
        TableColumn tc = tcm.getColumn(0); // date
        ValueCellRenderer vcr = new ValueCellRenderer();
        vcr.setHorizontalAlignment(SwingConstants.LEADING);
        tc.setCellRenderer(vcr);
        HeaderCellRenderer hcr = new HeaderCellRenderer();
        tc.setHeaderRenderer(hcr);
        tc.setMinWidth(65);
        tc.setPreferredWidth(75);
        tc.setMaxWidth(100);

        tc = tcm.getColumn(1); // time
        vcr = new ValueCellRenderer();
        vcr.setHorizontalAlignment(SwingConstants.LEADING);
        tc.setCellRenderer(vcr);
        hcr = new HeaderCellRenderer();
        tc.setHeaderRenderer(hcr);
        tc.setMinWidth(35);
        tc.setPreferredWidth(45);
        tc.setMaxWidth(70);

        // All series columns share centred cells, and widths between 35 and 200 pixels.
        for (int m = 2; m < cols; m++) {
          tc = tcm.getColumn(m);
          vcr = new ValueCellRenderer();
          vcr.setHorizontalAlignment(SwingConstants.CENTER);
          tc.setCellRenderer(vcr);
          hcr = new HeaderCellRenderer();
          tc.setHeaderRenderer(hcr);
          tc.setMinWidth(35);
          tc.setPreferredWidth(75);
          tc.setMaxWidth(200);
        }       

        // Place table in scrollpane with the base panel taking the whole panel
        JScrollPane sp = new JScrollPane(table);

        // Scroll bars appear only when needed
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The settings after this call are applied later, so they override any the helper sets on
        // the same properties.
        GuiUtils.configureTable(table); 
        // With auto-resize off, columns keep their set widths and a horizontal scrollbar appears
        // when they overflow.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); 
        // Dragging headers changes only the view's column order, not the model's.
        table.getTableHeader().setReorderingAllowed(true);        
        table.setSortingEnabled(false); 
        table.setStriped(false); 
        table.setShowGrid(false);  
        // The scroll pane fills the panel
        panel.setLayout(new BorderLayout());
        panel.add(sp, BorderLayout.CENTER); 
        panel.setBorder(BorderFactory.createEmptyBorder(0, 12, 11, 11));
      }
    }
    // A result with zero entries returns this panel empty, and resultsAvailable is left unchanged.
    return panel; 
  }
}
