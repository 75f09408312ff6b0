/*
 * Runnable that shows a lag method in the panel's method combo using its localized label.
 * SPECIFIED maps to the standard label and MARICOPA to the regression label. Any other method
 * leaves the combo unchanged, as does a disposed panel.
 */
package hms.gui.basin;

class LagMethodSetter implements Runnable {
	final hms.model.basin.lag.LagMethod method;
	final SGraphTransformBasePanel panel;
	LagMethodSetter(final SGraphTransformBasePanel panel,
			final hms.model.basin.lag.LagMethod method) {
		this.panel = panel;
		this.method = method;
	}
	@Override
	public void run() {
		if (panel.disposed) return;
		// equals is called on method, so method must not be null.
		if (method.equals(hms.model.basin.lag.LagMethod.SPECIFIED)) {
			panel.methodCombo.setSelectedItem(hms.Messages.get(
					"TSG_LagMethod_Standard"));
			// Both the selected item and the current item are set to the same label.
			panel.methodCombo.setCurrentItem(hms.Messages.get(
					"TSG_LagMethod_Standard"));
		} else if (method.equals(hms.model.basin.lag.LagMethod.MARICOPA)) {
			panel.methodCombo.setSelectedItem(hms.Messages.get(
					"TSG_LagMethod_Regression"));
			panel.methodCombo.setCurrentItem(hms.Messages.get(
					"TSG_LagMethod_Regression"));
		}
	}
}
