/*
 * Runnable that enables or disables the panel's list, list button, gauge, chart, table, map, plot,
 * report and export button in one pass. Each widget is set inside its own try block, so a null
 * widget is skipped and the rest are still set. When enabling, the list and its button follow the
 * size of the list model rather than the flag. Unlike the updater runnables in this package, it
 * does not check panel.disposed.
 */
package hms.gui.basin;

class ControlsEnabler implements Runnable {
	/**
	 * True enables the widgets and false disables them; in both cases the list and its button are
	 * set together.
	 */
	final boolean enabled;
	final SGraphTransformBasePanel panel;
	ControlsEnabler(final SGraphTransformBasePanel panel, final boolean enabled) {
		this.panel = panel;
		this.enabled = enabled;
	}
	@Override
	public void run() {
		if (enabled) {
			try {
				// The list is only worth enabling when there is a choice to make
				if (panel.list.getModel().getSize() > 1) {
					panel.list.setEnabled(true);
					panel.listButton.setEnabled(true);
				} else {
					// This branch is reached when the model has one entry or none; for example,
					// size 1 fails the test above, while size 3 passes it.
					panel.list.setEnabled(false);
					panel.listButton.setEnabled(false);
				}
			} catch (NullPointerException e) {
				java.util.logging.Logger.getAnonymousLogger().log(
						java.util.logging.Level.WARNING, e,
						e::getMessage);
			}
			try {
				panel.gauge.setEnabled(true);
			} catch (NullPointerException e) {
				java.util.logging.Logger.getAnonymousLogger().log(
						java.util.logging.Level.WARNING, e,
						e::getMessage);
			}
			try {
				panel.chart.setEnabled(true);
			} catch (NullPointerException e) {
				java.util.logging.Logger.getAnonymousLogger().log(
						java.util.logging.Level.WARNING, e,
						e::getMessage);
			}
			try {
				panel.table.setEnabled(true);
			} catch (NullPointerException e) {
				java.util.logging.Logger.getAnonymousLogger().log(
						java.util.logging.Level.WARNING, e,
						e::getMessage);
			}
			try {
				panel.map.setEnabled(true);
			} catch (NullPointerException e) {
				java.util.logging.Logger.getAnonymousLogger().log(
						java.util.logging.Level.WARNING, e,
						e::getMessage);
			}
			try {
				panel.plot.setEnabled(true);
			} catch (NullPointerException e) {
				java.util.logging.Logger.getAnonymousLogger().log(
						java.util.logging.Level.WARNING, e,
						e::getMessage);
			}
			try {
				panel.report.setEnabled(true);
			} catch (NullPointerException e) {
				java.util.logging.Logger.getAnonymousLogger().log(
						java.util.logging.Level.WARNING, e,
						e::getMessage);
			}
			try {
				panel.exportButton.setEnabled(true);
			} catch (NullPointerException e) {
				java.util.logging.Logger.getAnonymousLogger().log(
						java.util.logging.Level.WARNING, e,
						e::getMessage);
			}
		} else {
			try {
				// A null list skips the button as well, and this NullPointerException is swallowed
				// without being logged.
				panel.list.setEnabled(false);
				panel.listButton.setEnabled(false);
			} catch (NullPointerException e) { }
			try {
				// Every other widget has its own try block, so a failure on one does not stop the
				// widgets after it.
				panel.gauge.setEnabled(false);
			} catch (NullPointerException e) {
				java.util.logging.Logger.getAnonymousLogger().log(
						java.util.logging.Level.WARNING, e,
						e::getMessage);
			}
			try {
				panel.chart.setEnabled(false);
			} catch (NullPointerException e) {
				java.util.logging.Logger.getAnonymousLogger().log(
						java.util.logging.Level.WARNING, e,
						e::getMessage);
			}
			try {
				panel.table.setEnabled(false);
			} catch (NullPointerException e) {
				java.util.logging.Logger.getAnonymousLogger().log(
						java.util.logging.Level.WARNING, e,
						e::getMessage);
			}
			try {
				panel.map.setEnabled(false);
			} catch (NullPointerException e) {
				java.util.logging.Logger.getAnonymousLogger().log(
						java.util.logging.Level.WARNING, e,
						e::getMessage);
			}
			try {
				panel.plot.setEnabled(false);
			} catch (NullPointerException e) {
				java.util.logging.Logger.getAnonymousLogger().log(
						java.util.logging.Level.WARNING, e,
						e::getMessage);
			}
			try {
				panel.report.setEnabled(false);
			} catch (NullPointerException e) {
				java.util.logging.Logger.getAnonymousLogger().log(
						java.util.logging.Level.WARNING, e,
						e::getMessage);
			}
			try {
				panel.exportButton.setEnabled(false);
			} catch (NullPointerException e) {
				java.util.logging.Logger.getAnonymousLogger().log(
						java.util.logging.Level.WARNING, e,
						e::getMessage);
			}
		}
	}
}
