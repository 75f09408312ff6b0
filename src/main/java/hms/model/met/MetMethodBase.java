package hms.model.met;

import java.time.ZonedDateTime;
import java.util.List;

/**
 * A method of a meteorologic model, as the model asks it when its data for some records last
 * changed.
 */
public interface MetMethodBase
{
	/**
	 * @param records the records the time is wanted for
	 * @return the latest time the method or its data for the records changed
	 */
	ZonedDateTime computeLastModifiedTime(List<?> records);
}
