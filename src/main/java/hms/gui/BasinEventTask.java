/*
 * Runs on the Swing event thread after BasinViewListener.onAdded posts it, and closes the
 * listener's target editor when the added element equals the owner editor's element.
 */
package hms.gui;

import hms.model.basin.BasinElement;

import java.util.logging.Level;
import java.util.logging.Logger;

class BasinEventTask implements Runnable {
	final BasinElement event;
	final BasinViewListener listener;

	BasinEventTask(final BasinViewListener owner, final BasinElement event) {
		listener = owner;
		this.event = event;
	}

	@Override
	public void run() {
		try {
			if (listener.owner.element.equals(event)) {
				listener.target.closeEditor(false);
			}
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}
}
