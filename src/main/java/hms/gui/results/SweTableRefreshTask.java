/*
 * Runnable that sets the panel's "last_execute" label, found through the owning summary panel, to
 * the localized execution-expired message when run.
 */
package hms.gui.results;

import hms.Messages;

import javax.swing.JPanel;

class SweTableRefreshTask implements Runnable
{
    final JPanel panel;

    final ObjectiveFunctionPanel owner;

    SweTableRefreshTask(ObjectiveFunctionPanel owner, JPanel panel)
    {
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void run()
    {
        owner.findLabel(panel, "last_execute").setText(Messages.getString("ObjFunSum_ExecutionExpired"));
    }
}
