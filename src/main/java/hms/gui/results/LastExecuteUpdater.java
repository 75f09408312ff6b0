/*
 * Runnable that fills a summary panel's "last_execute" label from a convergence flag and execution
 * time captured at construction, but only while the owner's run reports itself up to date.
 */
package hms.gui.results;

import hms.Messages;
import hms.util.DateTimes;

import java.time.ZonedDateTime;

import javax.swing.JLabel;
import javax.swing.JPanel;

class LastExecuteUpdater implements Runnable
{
    final JPanel panel;
    final ZonedDateTime executeTime;
    final boolean converged;
    final ObjectiveFunctionPanel owner;

    LastExecuteUpdater(ObjectiveFunctionPanel owner, JPanel panel, boolean converged, ZonedDateTime executeTime)
    {
        this.owner = owner;
        this.panel = panel;

        this.converged = converged;
        this.executeTime = executeTime;
    }

    @Override
    public void run()
    {
        boolean updateLastExecute = owner.run.isUpToDate();
        if (updateLastExecute)
        {
            {
                JLabel labelLastExecute = owner.findLabel(panel, "last_execute");
                // Convergence failure is checked first, so an unconverged run shows the failure
                // message even when executeTime is valid. A converged run with an invalid time
                // shows the expired message instead.
                if (!converged)
                {
                    labelLastExecute.setText(Messages.getString("ObjFunSum_ConvergenceFailed"));
                }
                else if (DateTimes.isValid(executeTime))
                {
                    labelLastExecute.setText(DateTimes.formatZonedDateAndTime(executeTime));
                }
                else
                {
                    labelLastExecute.setText(Messages.getString("ObjFunSum_ExecutionExpired"));
                }
            }
        }
    }
}
