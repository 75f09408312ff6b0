/*
 * Runnable that puts one string into the panel's gauge, and does nothing if the panel is marked
 * disposed.
 */
package hms.gui.basin;

class GaugeUpdater implements Runnable {
	final String value;
	final SGraphTransformBasePanel panel;
	GaugeUpdater(final SGraphTransformBasePanel panel, final String value) {
		this.panel = panel;
		this.value = value;
	}
	@Override
	public void run() {
		if (panel.disposed) return;
		panel.gauge.setValue(value);
	}
}
