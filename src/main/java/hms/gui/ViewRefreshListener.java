/*
 * Forwards each basin refresh event to the view editor's refreshLater. dispose calls the base
 * dispose and then clears the view, after which a refresh logs a NullPointerException as a warning
 * rather than throwing.
 */
package hms.gui;

import hms.model.basin.BasinProxy;
import hms.model.basin.BasinEventListener;

import java.util.logging.Level;
import java.util.logging.Logger;

class ViewRefreshListener extends BasinEventListener {
	private BasinElementEditor view;

	public ViewRefreshListener(final BasinElementEditor owner,
			final BasinElementEditor view, final BasinProxy basin) {
		super(basin);
		this.view = view;
	}

	@Override
	public void dispose() {
		super.dispose();
		this.view = null;
	}

	@Override
	public void refresh() {
		try {
			view.refreshLater();
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}
}
