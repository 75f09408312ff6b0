/*
 * Runnable that refreshes the owner panel's volume table, objective labels and execution display,
 * in that order, when run.
 */
package hms.gui.results;

class ResultsRefreshTask implements Runnable
{
    final ObjectiveFunctionPanel owner;

    ResultsRefreshTask(ObjectiveFunctionPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.refreshVolumeTable();
        owner.refreshObjectiveLabels();
        owner.refreshExecution();
    }
}
