/*
 * Returns an ExplorerPanel to its empty state. The project reference is dropped, each registered
 * listener is disposed and cleared, and the item lists are emptied. When the content panel exists,
 * the selection and panel contents are cleared and the models of the components, compute and
 * results trees are removed.
 */
package hms.gui.explorer;

class ResetTask implements Runnable {
    final ExplorerPanel owner;

    ResetTask(ExplorerPanel explorerPanel) {
        this.owner = explorerPanel;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.owner.project = null;
        // Each listener is disposed before its field is nulled, and the null checks let the task
        // run again, or run on a panel that never registered some listeners, without failing.
        if (this.owner.basinListener != null) {
            this.owner.basinListener.dispose();
            this.owner.basinListener = null;
        }
        if (this.owner.meteorologyListener != null) {
            this.owner.meteorologyListener.dispose();
            this.owner.meteorologyListener = null;
        }
        if (this.owner.controlListener != null) {
            this.owner.controlListener.dispose();
            this.owner.controlListener = null;
        }
        if (this.owner.gageListener != null) {
            this.owner.gageListener.dispose();
            this.owner.gageListener = null;
        }
        if (this.owner.pairedDataListener != null) {
            this.owner.pairedDataListener.dispose();
            this.owner.pairedDataListener = null;
        }
        if (this.owner.gridListener != null) {
            this.owner.gridListener.dispose();
            this.owner.gridListener = null;
        }
        if (this.owner.terrainListener != null) {
            this.owner.terrainListener.dispose();
            this.owner.terrainListener = null;
        }
        if (this.owner.simulationListener != null) {
            this.owner.simulationListener.dispose();
            this.owner.simulationListener = null;
        }
        if (this.owner.analysisListener != null) {
            this.owner.analysisListener.dispose();
            this.owner.analysisListener = null;
        }
        if (this.owner.optimizationListener != null) {
            this.owner.optimizationListener.dispose();
            this.owner.optimizationListener = null;
        }
        if (this.owner.forecastListener != null) {
            this.owner.forecastListener.dispose();
            this.owner.forecastListener = null;
        }
        if (this.owner.depthAreaListener != null) {
            this.owner.depthAreaListener.dispose();
            this.owner.depthAreaListener = null;
        }
        if (this.owner.uncertaintyListener != null) {
            this.owner.uncertaintyListener.dispose();
            this.owner.uncertaintyListener = null;
        }
        // The item lists are cleared only after the listener fields above have been disposed and
        // nulled.
        this.owner.clearBasins();
        this.owner.clearMeteorologies();
        this.owner.clearControls();
        this.owner.clearGages();
        this.owner.clearPairedData();
        this.owner.clearGrids();
        this.owner.clearTerrains();
        // The UI part runs only once contentPanel exists; the selection is reset before the panel
        // is emptied and the three trees get a null model, which JTree shows as an empty tree.
        if (this.owner.contentPanel != null) {
            this.owner.resetSelection();
            this.owner.contentPanel.removeAll();
            this.owner.componentsTree.setModel(null);
            this.owner.computeTree.setModel(null);
            this.owner.resultsTree.setModel(null);
        }
    }
}
