package hms.util.task;

import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.time.TimeWindow;
import hms.util.DateTimes;

import java.time.LocalDateTime;

/**
 * Adds a time window, typed as date and time texts, to a gage of the project. It runs on the
 * engine thread; a window whose start or end cannot be read is not added.
 */
public class AddTimeWindowTask implements Runnable {

    /** The gage's name. */
    private final String gageName;

    /** The gage's type. */
    private final GageType gageType;

    /** The window's start, or null while not set or unreadable. */
    private LocalDateTime start;

    /** The window's end, or null while not set or unreadable. */
    private LocalDateTime end;

    /**
     * @param gageName the gage's name
     * @param gageType the gage's type
     */
    public AddTimeWindowTask(String gageName, GageType gageType) {
        this.gageName = gageName;
        this.gageType = gageType;
    }

    /**
     * @param date the start date text
     * @param time the start time text; blank means midnight
     */
    public void setStart(String date, String time) {
        start = DateTimes.parseDateAndTime(date, time);
    }

    /**
     * @param date the end date text
     * @param time the end time text; blank means midnight
     */
    public void setEnd(String date, String time) {
        end = DateTimes.parseDateAndTime(date, time);
    }

    @Override
    public void run() {
        SeriesRecord gage = DataStore.getGageManager().findGage(gageName, gageType);
        if (start != null && end != null && gage != null) {
            DataStore.getGageManager().applyTimeRange(gage, TimeWindow.of(start, end));
        }
    }
}
