package hms.gui;

import hms.ErrorObserver;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Monitors errors while forecasting and aborts the forecast if an error occurs.
 * 
 */
class ForecastErrorListener extends ErrorObserver {
	/**
	 * View owning this ForecastErrorListener.
	 */
	private ForecastDialog dialog;

	/**
	 * Constructs a new <code>ForecastErrorListener</code> to monitor errors in the given
	 * <code>ForecastDialog</code>.
	 * 
	 * @param own a ForecastDialog
	 */
	public ForecastErrorListener(ForecastDialog aOwner, ForecastDialog own) {
		dialog = own;
	}

	public void releaseReferences() {
		super.releaseReferences();
		// After release, observeError catches the NullPointerException and logs it.
		dialog = null;
	}

	/**
	 * Every observed error aborts the forecast, whatever its message text.
	 */
	public void observeError(String str) {
		try {
			dialog.abort();
		} catch(java.lang.NullPointerException npex) {
			Logger.getAnonymousLogger().log(Level.WARNING, npex, npex::getMessage);
		}
	}
}
