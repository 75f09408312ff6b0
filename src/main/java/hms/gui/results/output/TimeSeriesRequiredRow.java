/*
 * A group row for a series that is always output: it starts included, can never be excluded, and
 * always shows the required-series warning.
 */
package hms.gui.results.output;

import hms.Messages;
import hms.model.data.SeriesDescriptor;

final class TimeSeriesRequiredRow extends GroupControlRow {
    TimeSeriesRequiredRow(String element, SeriesDescriptor timeSeries,
            String interval) {
        super(true, element, timeSeries, interval, false);
    }

    @Override
    boolean isIncludeToggleable() {
        return false;
    }

    @Override
    String getWarning() {
        return Messages.getString("TS_Output_Controls_Time_Series_Required");
    }
}
