/*
 * Forwards change events from a lag element to a panel, turning each event into exactly one panel
 * call. A rename disables the panel's controls, a method-type change disables its downstream
 * control, and every other event asks the panel to refresh the matching part. Each handler catches
 * NullPointerException and logs it as a warning, so an event that arrives after detach has cleared
 * the panel is dropped instead of escaping into the notifier.
 */
package hms.gui.basin;

class BasinEventListener extends hms.model.basin.lag.LagElementListener {
	/**
	 * Set by the constructor and set to null by detach; the handlers rely on their catch blocks
	 * when it is null.
	 */
	private SGraphTransformBasePanel panel;
	public BasinEventListener(final SGraphTransformBasePanel source,
			final SGraphTransformBasePanel panel1,
			final hms.model.basin.lag.LagElement basin) {
		super(basin);
		this.panel = panel1;
	}
	@Override
	public void detach() {
		// The superclass detach runs first, before the panel reference is dropped.
		super.detach();
		panel = null;
	}
	@Override
	public void elementRenamed(final String oldName) {
		try {
			panel.setControlsEnabled(false);
		} catch (NullPointerException e) {
			// The message supplier is only evaluated if a WARNING record is actually logged.
			java.util.logging.Logger.getAnonymousLogger().log(
					java.util.logging.Level.WARNING, e, e::getMessage);
		}
	}
	@Override
	public void methodTypeChanged(final hms.model.basin.lag.LagMethod method) {
		try {
			panel.setDownstreamEnabled(false);
		} catch (NullPointerException e) {
			java.util.logging.Logger.getAnonymousLogger().log(
					java.util.logging.Level.WARNING, e, e::getMessage);
		}
	}
	@Override
	public void stateChanged(final hms.model.ModelElement basinElement) {
		try {
			panel.refreshState();
		} catch (NullPointerException e) {
			java.util.logging.Logger.getAnonymousLogger().log(
					java.util.logging.Level.WARNING, e, e::getMessage);
		}
	}
	@Override
	public void downstreamChanged(final hms.model.ModelElement basinElement) {
		try {
			panel.refreshDownstream();
		} catch (NullPointerException e) {
			java.util.logging.Logger.getAnonymousLogger().log(
					java.util.logging.Level.WARNING, e, e::getMessage);
		}
	}
	@Override
	public void nameChanged(final hms.model.ModelElement basinElement) {
		try {
			panel.refreshName();
		} catch (NullPointerException e) {
			java.util.logging.Logger.getAnonymousLogger().log(
					java.util.logging.Level.WARNING, e, e::getMessage);
		}
	}
	@Override
	public void descriptionChanged(final hms.model.ModelElement basinElement) {
		try {
			panel.refreshDescription();
		} catch (NullPointerException e) {
			java.util.logging.Logger.getAnonymousLogger().log(
					java.util.logging.Level.WARNING, e, e::getMessage);
		}
	}
	@Override
	public void methodChanged(final hms.model.ModelElement basinElement) {
		try {
			panel.refreshMethod();
		} catch (NullPointerException e) {
			java.util.logging.Logger.getAnonymousLogger().log(
					java.util.logging.Level.WARNING, e, e::getMessage);
		}
	}
	@Override
	public void mapChanged(final hms.model.ModelElement basinElement) {
		try {
			panel.refreshMap();
		} catch (NullPointerException e) {
			java.util.logging.Logger.getAnonymousLogger().log(
					java.util.logging.Level.WARNING, e, e::getMessage);
		}
	}
	@Override
	public void plotChanged(final hms.model.ModelElement basinElement) {
		try {
			panel.refreshPlot();
		} catch (NullPointerException e) {
			java.util.logging.Logger.getAnonymousLogger().log(
					java.util.logging.Level.WARNING, e, e::getMessage);
		}
	}
}
