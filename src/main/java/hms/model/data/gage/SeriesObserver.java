package hms.model.data.gage;

import hms.geo.Angle;
import hms.model.data.ModifiedObserver;
import hms.model.data.time.TimeWindow;

import java.util.Optional;

/**
 * Observer of a {@link SeriesRecord}.
 */
public class SeriesObserver extends ModifiedObserver
	{
//  ======================================================================
// 	Constructor
//  ======================================================================

		/**
		 * Constructor that links with model.
		 *
		 * @param carrier Model that reports actions to the listener.
		 */
		public SeriesObserver(SeriesRecord carrier)
			{
			// Registers with the given record so its notifications reach this observer.
			super(carrier);
			}

//  ======================================================================
// Miscellaneous methods
//  ======================================================================

		/**
		 * Gets the observed record.
		 *
		 * @return Model object listened by this object or null if subject is of a different type
		 */
		public SeriesRecord getRecord()
			{
			// Null when there is no tracker or the tracker is not a SeriesRecord.
			return Optional.ofNullable(this.getTracker())
				.filter(SeriesRecord.class::isInstance)
				.map(SeriesRecord.class::cast)
				.orElse(null);
			}

		//  ======================================================================
		// Notification callback methods
		//  ======================================================================

		public void onReset()
			{
			}

		/**
		 * Reports the current latitude and longitude.
		 *
		 * @param lat    latitude
		 * @param lon    longitude
		 */
		public void onListenersChanged(Angle lat, Angle lon)
			{
			}

		/**
		 * Receives the removed and the added window from replaceWindow. The default does nothing;
		 * subclasses override it.
		 */
		public void onWindowsChanged(TimeWindow before, TimeWindow after)
			{
			}

		/**
		 * Reports that the DSS file name changed.
		 *
		 * @param value      new file name.
		 */
		public void onNameChanged2(String value)
			{
			}

		/**
		 * Reports that the DSS pathname changed.
		 *
		 * @param value    new pathname.
		 */
		public void onPartBChanged(String value)
			{
			}

		/**
		 * Receives the station id set through setCPart. The default does nothing.
		 */
		public void onPathChanged(String value)
			{
			}
		}
