/*
 * Runnable that writes basin model and met model texts, plus start and end times, all captured at
 * construction, into the named labels of a summary panel. Each label is looked up through the
 * owning panel.
 */
package hms.gui.results;

import hms.util.DateTimes;

import java.time.LocalDateTime;

import javax.swing.JPanel;

class SummaryInfoUpdater implements Runnable
{
    final JPanel panel;
    final LocalDateTime endTime;
    final LocalDateTime startTime;
    final String basinModelText;
    final String metModelText;

    final ObjectiveFunctionPanel owner;

    SummaryInfoUpdater(ObjectiveFunctionPanel owner, JPanel panel, String basinModelText, String metModelText, LocalDateTime startTime, LocalDateTime endTime)
    {
        this.owner = owner;
        this.panel = panel;

        this.basinModelText = basinModelText;
        this.metModelText = metModelText;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run()
    {
        owner.findLabel(panel, "basin_model").setText(basinModelText);
        owner.findLabel(panel, "met_model").setText(metModelText);

        {
            // A null time leaves its label's previous text in place. A non-null time is shown as a
            // date with local hour and minute.
            if (startTime != null)
                owner.findLabel(panel, "start_time").setText(DateTimes.formatDateAndLocalHourMinute(startTime));
            if (endTime != null)
                owner.findLabel(panel, "end_time").setText(DateTimes.formatDateAndLocalHourMinute(endTime));
        }
    }
}
