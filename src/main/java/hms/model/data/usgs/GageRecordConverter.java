package hms.model.data.usgs;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.model.data.gage.GageType;
import hms.util.HecTimeConverter;
import hms.util.dss.PathnameParts;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import mil.army.usace.hec.usgs.io.UsgsGageRecord;
import mil.army.usace.hec.usgs.io.UsgsParameter;
import mil.army.usace.hec.vortex.util.DssUtil;

/**
 * {@link UsgsGageRecord} {@link TimeSeriesContainer} converter.
 *
 */
public class GageRecordConverter {

    /**
     * Convert a {@link UsgsGageRecord} to a {@link TimeSeriesContainer}.
     *
     * @param record    Retrieved USGS time-series
     * @param zoneId    Local time-zone offset for the data times
     * @return Converted {@link TimeSeriesContainer}
     */
    public static TimeSeriesContainer toTimeSeries(UsgsGageRecord record, ZoneOffset zoneId) {
        // Intervals of a whole day or longer (86400 seconds) count as daily.
        int interval = (int) record.getIntervalSeconds();
        boolean daily = interval >= 24 * 60 * 60;
        // The record needs at least one time, because the first and last entries give the start
        // and end.
        ZonedDateTime[] times = record.getTimes();

        TimeSeriesContainer timeSeries = new TimeSeriesContainer();
        timeSeries.setName(buildPathname(record, interval).toString());
        // Daily start and end times are moved one day later before conversion. Sub-daily times
        // keep their stamp.
        timeSeries.setStartTime(toHecTime(times[0], zoneId, daily));
        timeSeries.setEndTime(toHecTime(times[times.length - 1], zoneId, daily));
        // replaceNoData writes into the array it receives and returns that same array.
        timeSeries.setValues(replaceNoData(record.getValues(), record.getNoDataValue()));
        timeSeries.setUnits(record.getParameter().getUnits());
        timeSeries.setType(toDssDataType(interval));
        return timeSeries;
    }

    /**
     * Build the {@link PathnameParts} from the record information.
     *
     * @param record    Retrieved USGS time-series
     * @param interval  Interval in seconds between time-series records
     * @return {@link PathnameParts} with correct pathname parts
     */
    private static PathnameParts buildPathname(UsgsGageRecord record, int interval) {
        // The A and D parts are empty, the E part comes from the interval, and the F part is
        // always USGS.
        return new PathnameParts("",
            record.getMonitoringLocation().getName(),
            toDssParameterName(record.getParameter()),
            "",
            DssUtil.getEPart(interval),
            "USGS"
        );
    }

    /**
     * Convert {@link ZonedDateTime} to {@link HecTime}.
     *
     * @param time      {@link ZonedDateTime} time
     * @param zoneId    Local time-zone offset
     * @param daily     Flag if daily data should add a day
     * @return {@link HecTime}
     */
    private static HecTime toHecTime(ZonedDateTime time, ZoneOffset zoneId, boolean daily) {
        if (daily) {
            time = time.plusDays(1);
        }
        // HecTime holds no zone, so the instant is shifted to the given offset and the offset is
        // dropped. For example, 12:00Z with -05:00 gives 07:00.
        LocalDateTime localTime = time
            .withZoneSameInstant(zoneId)
            .toLocalDateTime();
        return HecTimeConverter.localToHecTime(localTime);
    }

    /**
     * Replace the USGS No Data Value with the DSS No Data Value ({@code -Float.MAX_VALUE}).
     *
     * @param values    Array of record values
     * @param noData    The USGS No Data Value
     * @return Array of values where any value that was USGS No Data Value is converted to DSS No Data Value
     */
    private static double[] replaceNoData(double[] values, double noData) {
        for (int i = 0; i < values.length; i++) {
            // Double.compare matches a NaN no-data marker, which == never would. It also keeps 0.0
            // and -0.0 apart.
            if (Double.compare(noData, values[i]) == 0)
                values[i] = -3.4028234663852886E38;
        }
        return values;
    }

    /**
     * Convert the {@link UsgsParameter} to the DSS pathname parameter name.
     *
     * @param parameter {@link UsgsParameter} enum
     * @return The correct DSS pathname parameter name
     */
    public static String toDssParameterName(UsgsParameter parameter) {
        // Parameters other than discharge and stage give an empty C part.
        return switch (parameter) {
            case DISCHARGE_CFS -> "FLOW";
            case STAGE_FT -> "STAGE";
            default -> "";
        };
    }

    /**
     * Convert the {@link UsgsParameter} to the {@link GageType}.
     *
     * @param parameter {@link UsgsParameter} enum
     * @return The correct {@link GageType}
     */
    public static GageType toGageType(UsgsParameter parameter) {
        // Any parameter other than discharge or stage maps to GageType.UNKNOWN.
        return switch (parameter) {
            case DISCHARGE_CFS -> GageType.FLOW_GAGE;
            case STAGE_FT -> GageType.STAGE_GAGE;
            default -> GageType.UNKNOWN;
        };
    }

    /**
     * Convert seconds to the correct DSS data type.
     *
     * @param interval  Interval in seconds between time-series records
     * @return String DSS data type
     */
    private static String toDssDataType(int interval) {
        if (interval >= 24 * 60 * 60)
            return DssDataType.PER_AVER.toString();
        else
            return DssDataType.INST_VAL.toString();
    }

}
