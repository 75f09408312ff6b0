/*
 * Runnable that sets the text of the panel's name field, and does nothing if the panel is marked
 * disposed.
 */
package hms.gui.basin;

class NameFieldUpdater implements Runnable {
	final String text;
	final SGraphTransformBasePanel panel;
	NameFieldUpdater(final SGraphTransformBasePanel panel, final String text) {
		this.panel = panel;
		this.text = text;
	}
	@Override
	public void run() {
		if (panel.disposed) return;
		panel.nameField.setText(text);
	}
}
