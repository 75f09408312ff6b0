/*
 * Listens to a paired-data store and asks the panel to update its percent table whenever a record
 * of type PERCENT_TABLE is added, removed or renamed. Records of any other type are ignored. A
 * null record, a null record type, or a panel cleared by detach raises a NullPointerException,
 * which is logged as a warning.
 */
package hms.gui.basin;

class PercentTableListener extends hms.model.data.DataAdapter {
	/**
	 * Set to null by detach; after that, each handler's call on it throws and is logged.
	 */
	protected SGraphTransformBasePanel panel;
	public PercentTableListener(final SGraphTransformBasePanel source,
			final ElementPanel panel1,
			final hms.model.data.PairedDataStore repository) {
		super(repository);
		// The first argument is not used. panel1 must be a SGraphTransformBasePanel or the cast throws.
		panel = (SGraphTransformBasePanel)panel1;
	}
	@Override
	public void detach() {
		super.detach();
		panel = null;
	}
	@Override
	public void dataAdded(final hms.model.data.DataRecord data) {
		try {
			// Only PERCENT_TABLE records trigger an update; for example, adding a record of any
			// other type does nothing.
			if (data.getType().equals(hms.model.data.grid.DataType.PERCENT_TABLE)) {
				panel.updatePercentTable();
			}
		} catch (NullPointerException e) {
			java.util.logging.Logger.getAnonymousLogger().log(
					java.util.logging.Level.WARNING, e, e::getMessage);
		}
	}
	@Override
	public void dataRemoved(final hms.model.data.DataRecord data) {
		try {
			if (data.getType().equals(hms.model.data.grid.DataType.PERCENT_TABLE)) {
				panel.updatePercentTable();
			}
		} catch (NullPointerException e) {
			java.util.logging.Logger.getAnonymousLogger().log(
					java.util.logging.Level.WARNING, e, e::getMessage);
		}
	}
	@Override
	public void dataRenamed(final String person,
			final hms.model.data.DataRecord data) {
		try {
			// A rename triggers the same full update as an addition or a removal.
			if (data.getType().equals(hms.model.data.grid.DataType.PERCENT_TABLE)) {
				panel.updatePercentTable();
			}
		} catch (NullPointerException e) {
			java.util.logging.Logger.getAnonymousLogger().log(
					java.util.logging.Level.WARNING, e, e::getMessage);
		}
	}
}
