/*
 * Watches one model element and, on a name change, asks the view editor to update its title later;
 * detach clears the view, so any later rename logs a NullPointerException as a warning.
 */
package hms.gui;

import hms.model.ElementListener;
import hms.model.ModelElement;

import java.util.logging.Level;
import java.util.logging.Logger;

class ModelChangeListener extends ElementListener {
	private BasinElementEditor view;

	public ModelChangeListener(final BasinElementEditor owner,
			final BasinElementEditor view, final ModelElement element) {
		super(element);
		this.view = view;
	}

	@Override
	public void detach() {
		super.detach();
		view = null;
	}

	@Override
	public void onNameChanged(final String oldName, final String newName) {
		try {
			view.updateTitleLater();
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}
}
