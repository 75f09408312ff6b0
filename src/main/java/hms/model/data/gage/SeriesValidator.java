package hms.model.data.gage;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.time.TimeWindow;
import hms.util.DateTimes;

/**
 * Internal helper for {@link SeriesRecord} that centralizes validation logic
 * for gage records.
 *
 * <p>This class contains only static utility methods and is not part of the
 * public API.
 */
final class SeriesValidator
{
//	======================================================================
//	Utility methods
//	======================================================================

	/**
	 * Checks the DSS source, the C part, the units and the data type of a record.
	 *
	 * @return number of problems found
	 */
	static int validateSeries(GageRecord data)
	{
		// Counts failures instead of stopping at the first, so one call posts every warning that
		// applies to the record.
		var errors = 0;

		// A failed file check does not stop the later checks; each failing check adds exactly one
		// to the count.
		if (!SeriesValidator.checkDssFile(data.getName(), data.getType(), data.getSource())) { errors += 1; }
		var cPart = new DSSPathname(data.getSource().getPathname()).cPart();
		if (!GageType.matchesParameterName(data.getType(), cPart))
		{
			Object[] MessageData = { cPart, data.getName(), data.getType().toString(), };
			ErrorProcessor.notifyError(10605, MessageData, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			errors += 1;
		}

		var units = data.getUnits();
		if (!data.getType().isCompatibleUnit(units))
		{
			errors += 1;
			Object[] MessageData = { data.getUnits(), data.getName(), data.getType().toString(), };
			ErrorProcessor.notifyError(10613, MessageData, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}

		var dataType = data.getDataType();
		if (!GageType.isValidDataType(data.getType(), dataType, data.getPrecipType()))
		{
			errors += 1;
			Object[] MessageData = { dataType, data.getName(), data.getType().toString(), };
			ErrorProcessor.notifyError(10614, MessageData, ErrorLevel.WARNING,	ErrorDestination.DISPLAYLIST);
		}

		return errors;
	}

	/**
	 * Checks that file name and pathname are set and that the DSS file exists and holds records.
	 *
	 * @return true if the source is usable
	 */
	static boolean checkDssFile(String name, GageType type, RecordLocation source)
	{
		var valid = true;

		var filePath = source.getFileName();
		var pathname = source.getPathname();

		// A null or empty file name or pathname fails the same way. The file is opened only when
		// both are set and the file exists on disk.
		if ((filePath == null) || filePath.isEmpty() || (pathname == null) || pathname.isEmpty()) { valid = false; }
		else if (!HecDSSFileAccess.doesDSSFileExist(filePath)) { valid = false; }
		else
		{
			HecDSSFileAccess dssFile = new HecDSSFileAccess();
			dssFile.setDSSFileName(filePath);
			var numberPathnames = dssFile.numberRecords();
			dssFile.close();
			// A file that exists but holds no records also counts as unusable.
			if (numberPathnames == 0) { valid = false; }
		}

		if (!valid)
		{
			Object[] MessageData = { name, type, "Undefined", filePath, pathname };
			ErrorProcessor.notifyError(10615, MessageData, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}

		return valid;
	}

	/** @return true if the window is invalid */
	static boolean checkWindowValid(String name, TimeWindow window)
	{
		if (!TimeWindow.isValid(window))
		{
			ErrorProcessor.notifyError(10602, new Object[] { name }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return true;
		}
		return false;
	}

	/** @return true if the window ends before it starts */
	static boolean checkWindowOrder(GageRecord carrier, TimeWindow window)
	{
		// Equal start and end pass this check; only an end strictly before the start is reported.
		if (window.getEnd().isBefore(window.getStart()))
		{
			ErrorProcessor.notifyError(10609, new Object[] { carrier.getName() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return true;
		}
		return false;
	}

	/**
	 * For E parts starting with "ir-", moves the window end to a whole number of
	 * intervals after the window start.
	 */
	static TimeWindow alignToInterval(GageRecord carrier, TimeWindow window)
	{
		var pathName = new DSSPathname(carrier.getSource().getPathname());
		// Other E parts keep the window unchanged. The prefix test ignores case.
		if (!pathName.ePart().toLowerCase().startsWith("ir-")) { return window; }
		var t = carrier.getInterval();
		var TimeOffset = window.intervalCount(t);
		// The cast makes the product long arithmetic. Example: an interval of 60 and a count of 5
		// give 300 minutes, so the end becomes the start plus 5 hours.
		var Minutes = (long) t * TimeOffset;
		var newEnd = window.getStart().plusMinutes(Minutes);
		// An end already on that boundary returns the same window and posts no warning.
		if (window.getEnd().isEqual(newEnd)) { return window; }
		ErrorProcessor.notifyError(10611,
			new Object[] { carrier.getName(), DateTimes.formatDateAndLocalHourMinute(newEnd.toLocalDateTime()), }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		return window.withEnd(newEnd);
	}

	/** @return false if the record already holds the window */
	static boolean checkNotDuplicate(GageRecord carrier, TimeWindow window)
	{
		// Matches by TimeWindow equality against the windows of the given record.
		var alreadyPresent = carrier.getTimeWindows().contains(window);

		if (!alreadyPresent) { return true; }
		ErrorProcessor.notifyError(10608,
			new Object[] { carrier.getName(), DateTimes.formatDateAndLocalHourMinute(window.getLocalStart()), DateTimes.formatDateAndLocalHourMinute(window.getLocalEnd()), },
			ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		return false;
	}
}
