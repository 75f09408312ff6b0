/*
 * Looks up the stored gage series for the element and source, parses the held string into a time
 * window and, when that window is one of the series' own windows, sets the store's time range to
 * its local start and end. setValue has to run before call, because the empty default makes doWork
 * return -1 without touching the store.
 */
package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.time.TimeWindow;

import java.util.concurrent.Callable;

/**
 * Applies the specified window to the given gage model data storage.
 */
public class ApplyDataSourceTask
    implements Callable
{
    private final String elementName;
    private final GageType source;
    private String value;

    public ApplyDataSourceTask(String e, GageType t)
    {
        elementName = e;
        source = t;
        value = "";
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value)
    {
        // A null is ignored, so value never becomes null and the isEmpty check in doWork cannot
        // throw.
        if (value != null)
            this.value = value;
    }

    public Integer doWork() throws Exception
    {
        try
        {
            if (value.isEmpty()) return -1;

            // Find the record first
            SeriesRecord sRecord = DataStore.getGageStore().findGage(elementName, source);
            if (sRecord != null)
            {
                // Now update
                TimeWindow win = TimeWindow.parse(value);
                // A parsed window that the record does not list changes nothing but still returns
                // 0.
                if (sRecord.getWindows().contains(win))
                {
                    DataStore.getGageStore().setTimeRange(elementName,
                                        source, win.getLocalStart(), win.getLocalEnd());
                }
                return 0;
            }
            else
            {
                return -1;
            }
        }
        catch (Exception e)
        {
            ErrorProcessor.notifyError(e);
            return -1;
        }
    }

    @Override
    public Object call() throws Exception
    {
        return doWork();
    }

}
