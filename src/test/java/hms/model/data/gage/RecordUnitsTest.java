package hms.model.data.gage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.dss.HecDSSFileAccess;
import hec.io.TimeSeriesContainer;

import hms.model.data.grid2.RecordLocation;
import hms.model.data.time.TimeWindow;
import hms.util.HecTimeConverter;

import java.nio.file.Path;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A gage's series written to its record file reads back the same after the file is reopened. */
class RecordUnitsTest {

    /**
     * The series spans a month end, so its values are stored in two blocks of the file; all files
     * are closed between writing and reading.
     */
    @Test
    void seriesReadsBackAfterFileIsReopened(@TempDir Path dir) {
        String file = dir.resolve("gages.dss").toString();
        GageBuilder builder = GageRecord.builder("Outlet", GageType.FLOW_GAGE)
                .setSource(RecordLocation.of(file, "//OUTLET/FLOW//1HOUR/GAGE/"));
        SeriesRecord gage = SeriesRecord.fromBuilder(builder);
        LocalDateTime start = LocalDateTime.of(2000, 1, 31, 22, 0);
        double[] values = {10.0, 12.5, 15.0, 11.0};

        TimeSeriesContainer written = new TimeSeriesContainer();
        written.setStartTime(HecTimeConverter.localToHecTime(start));
        written.setUnits("CFS");
        written.setType("INST-VAL");
        written.setValues(values);
        assertEquals(0, RecordUnits.forRecord(gage).addSeries(written));

        HecDSSFileAccess.closeAllFiles();

        TimeSeriesContainer read = TimeSeriesCache.INSTANCE.readSeries(gage.getSource(),
                TimeWindow.of(start, start.plusHours(3)));
        assertArrayEquals(values, read.getValues());
        assertEquals("CFS", read.getUnits());
    }
}
