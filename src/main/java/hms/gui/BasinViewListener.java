/*
 * Routes basin model events to one editor: each handler checks whether the event's element equals
 * the owner editor's element and, on a match, triggers one fixed reload or refresh on the target
 * editor. Only onAdded defers its work, posting a BasinEventTask to the Swing event thread; every
 * other handler calls the target directly on the thread that delivered the event. After dispose
 * clears the target, onChangedSelection returns early, while each of the other handlers hits a
 * NullPointerException and logs it as a warning.
 */
package hms.gui;

import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

class BasinViewListener extends BasinModelAdapter {
	/**
	 * Not final because dispose sets it to null; every editor call goes through this field, never
	 * through owner.
	 */
	BasinElementEditor target;
	/**
	 * Supplies only the element that each event is compared against; its element field is read
	 * again on every event.
	 */
	final BasinElementEditor owner;

	public BasinViewListener(final BasinElementEditor owner,
			final BasinElementEditor target, final BasinModel basin) {
		super(basin);
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Once this is null, later handlers either return early or log a NullPointerException
		// instead of touching the editor.
		target = null;
	}

	@Override
	public void onAdded(final BasinElement element) {
		// No comparison here: the element check and the close happen when BasinEventTask runs, so
		// they see the owner element and target as they are at that later time.
		SwingUtilities.invokeLater(new BasinEventTask(this, element));
	}

	@Override
	public void onOpened(final BasinElement element) {
		try {
			// Calling equals on owner.element means a null owner element throws and is logged,
			// while a null event element just fails the match under the usual equals contract; the
			// later handlers follow the same shape.
			if (owner.element.equals(element)) {
				target.reloadCanopyLater();
			}
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onClosed(final BasinElement element) {
		try {
			if (owner.element.equals(element)) {
				target.reloadSurfaceLater();
			}
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onStarted(final BasinElement element) {
		try {
			if (owner.element.equals(element)) {
				target.reloadLossLater();
			}
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onStopped(final BasinElement element) {
		try {
			if (owner.element.equals(element)) {
				target.reloadTransformLater();
			}
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onPaused(final BasinElement element) {
		try {
			if (owner.element.equals(element)) {
				target.reloadBaseflowLater();
			}
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onResumed(final BasinElement element) {
		try {
			if (owner.element.equals(element)) {
				target.reloadSnowLater();
			}
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onReset(final BasinElement element) {
		try {
			if (owner.element.equals(element)) {
				target.refreshErosionTab();
			}
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onUpdated(final BasinElement element) {
		try {
			if (owner.element.equals(element)) {
				target.refreshRouteTab();
			}
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void channelLossMethodChanged(final BasinElement element) {
		try {
			if (owner.element.equals(element)) {
				target.refreshChannelLossTab();
			}
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onLoaded(final BasinElement element) {
		try {
			if (owner.element.equals(element)) {
				target.reloadTabsLater();
			}
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onSaved(final BasinElement element) {
		try {
			if (owner.element.equals(element)) {
				target.refreshReachSedimentTab();
			}
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onChangedSelection(final BasinElement element) {
		// This handler tests for null up front instead of catching, so after dispose or with no
		// owner element it returns without logging.
		if (owner.element == null || target == null) {
			return;
		}
		if (owner.element.equals(element)) {
			target.refreshReservoirSedimentTab();
		}
	}

	@Override
	public void onDeleted(final BasinElement element) {
		try {
			if (owner.element.equals(element)) {
				target.refreshDivertTab();
			}
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onRenamed(final BasinElement element) {
		try {
			if (owner.element.equals(element)) {
				target.refreshDiversionSedimentTab();
			}
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onCleared(final BasinElement element) {
		try {
			if (owner.element.equals(element)) {
				target.refreshInflowTab();
			}
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onRefreshed(final BasinElement element) {
		try {
			if (owner.element.equals(element)) {
				target.refreshSourceSedimentTab();
			}
		} catch (final NullPointerException npe) {
			final Logger logger = Logger.getAnonymousLogger();
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}
}
