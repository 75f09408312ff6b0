/*
 * Closes the listener's view editor on the Swing event thread after a project change; the view is
 * read at run time, so one cleared by detach yields a logged NullPointerException.
 */
package hms.gui;

import java.util.logging.Level;
import java.util.logging.Logger;

class ProjectSelectionTask implements Runnable {
	final ProjectSelectionListener listener;

	ProjectSelectionTask(final ProjectSelectionListener owner) {
		listener = owner;
	}

	@Override
	public void run() {
		try {
			listener.view.closeEditor(false);
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}

	}
}
