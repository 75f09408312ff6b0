/*
 * Runnable for the event thread that rereads the trial's results file and makes the parameter
 * table match it. The row count is first brought to the number of parameters, then every row's
 * five cells are overwritten with the same values and formatting that createTablePanel uses, so
 * rows left over from an earlier run are either reused or removed.
 */
package hms.gui.results;

import hms.ParameterValue;
import hms.gui.table.LockableTableModel;
import hms.model.data.DataStore;
import hms.results.FrequencyParameters;

import java.util.List;

class TableRowsUpdater implements Runnable {
    final ResultsPanel owner;

    TableRowsUpdater(ResultsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The results file is read here on the event thread, not when refreshTableRows queued this
        // task.
        final List parameters = DataStore.getResultsFiles().get(owner.trialModel.getName(), false).getVariables();
        int existRows = owner.table.getRowCount();
        int totalParams = parameters.size();

        // check for table size
        if (totalParams < existRows) {
            // shrink the table to the number of parameters
            owner.table.removeRows(existRows - totalParams);
        } else if (totalParams > existRows) {
            // grow the table to the number of parameters
            owner.table.addRows(totalParams - existRows);
        }

        LockableTableModel model = (LockableTableModel)owner.table.getModel();
        FrequencyParameters param;

        // One formatter is reused for both value columns; its text is copied out immediately after
        // each setValue.
        ParameterValue parameterValue = new ParameterValue();

        for (int i=0; i<totalParams; i++) {
            param = (FrequencyParameters)parameters.get(i);
            model.setValueAt(param.getName(),i,0);
            model.setValueAt(param.getPathString(),i,1);
            model.setValueAt(param.getLabel(),i,2);

            parameterValue.setValue(param.getInitialValue());
            model.setValueAt(parameterValue.toString(),i,3);

            parameterValue.setValue(param.getOptimalValue());
            model.setValueAt(parameterValue.toString(),i,4);
        }
    }
}
