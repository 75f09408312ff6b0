/*
 * Runnable that looks up the named Monte Carlo run in the current project's manager and selects it
 * in the main frame's explorer.
 */
package hms.command;

import hms.Hms;
import hms.model.sampling.UncertaintyAnalysis;

class ShowMonteCarloRunTask implements Runnable {
    final String runName;

    ShowMonteCarloRunTask(CommandApplication context, String runName) {
        this.runName = runName;
    }

    @Override
    public void run() {
        UncertaintyAnalysis event = Hms.hmsEngine().project().getMonteCarloManager().findModel(runName);
        Hms.hmsFrame().getExplorer().select(event);
    }
}
