/*
 * Runnable that puts one string into the panel's report, and does nothing if the panel is marked
 * disposed.
 */
package hms.gui.basin;

class ReportUpdater implements Runnable {
	final String value;
	final SGraphTransformBasePanel panel;
	ReportUpdater(final SGraphTransformBasePanel panel, final String value) {
		this.panel = panel;
		this.value = value;
	}
	@Override
	public void run() {
		if (panel.disposed) return;
		panel.report.setValue(value);
	}
}
