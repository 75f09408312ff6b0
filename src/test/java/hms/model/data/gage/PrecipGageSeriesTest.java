/*
 * Writes a precipitation gage's series through the project's data store and checks where it lands
 * and what comes back. The first test writes incremental depths and reads them both raw and
 * through the shared series cache. The second test writes running totals and asks the gage for the
 * amount over a span. The third test saves and reopens a project and finds its gage again. Each
 * test sets a project or builds one before creating gages, and the shared cache, store and project
 * are reset after every test.
 */
package hms.model.data.gage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.doubleContainer;
import hec.io.TimeSeriesContainer;

import hms.model.Project;
import hms.model.data.DataStore;
import hms.model.data.time.TimeWindow;
import hms.util.HecTimeConverter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A precipitation gage made through the project's data store keeps its series in the project's DSS
 * file, and its heights in the project's gage file.
 */
class PrecipGageSeriesTest {

    @TempDir
    Path dir;

    /**
     * TimeSeriesCache.INSTANCE and DataStore are static, so without this reset series cached or
     * gages made in one temporary directory could be seen by the next test.
     */
    @AfterEach
    void closeProject() {
        TimeSeriesCache.INSTANCE.clearCache();
        DataStore.clear();
        DataStore.setProject(null);
    }

    /** Values written for a new gage are read back unchanged, raw and through the interpolating read. */
    @Test
    void seriesWrittenToProjectFileReadsBack() {
        // The project file Storm.hms sits in the temporary directory, and the gage's record file
        // is expected beside it as Storm.dss.
        Project project = new Project("Storm", dir.resolve("Storm.hms").toString(), "", null, new HashMap<>());
        DataStore.setProject(project);

        // This needs the project set on the line before, since the gage's record file is taken
        // from the current project.
        SeriesRecord gage = DataStore.getGageStore().createGage("Gage 1", "rain", GageType.PRECIP_GAGE);
        gage.setUnitsFromName("//Gage 1/PRECIP-INC//1HOUR/GAGE/");
        // The record reference points at the project's DSS file before anything is written; the
        // file itself only appears after addSeries.
        assertEquals(dir.resolve("Storm.dss").toString(), gage.getRecordRef().getFileName());

        LocalDateTime start = LocalDateTime.of(2000, 1, 1, 1, 0);
        double[] values = {0.1, 0.25, 0.4, 0.05};
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        int[] times = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // The times are hourly from 01:00, so four values span 01:00 to 04:00, matching the
            // window read back below.
            times[i] = HecTimeConverter.localToHecTime(start.plusHours(i)).value();
        }
        tsc.times = times;
        tsc.values = values.clone();
        tsc.numberValues = values.length;
        tsc.interval = 60;
        tsc.setUnits("IN");
        tsc.setType("PER-CUM");
        RecordUnits.forRecord(gage).addSeries(tsc);
        assertTrue(Files.isRegularFile(dir.resolve("Storm.dss")));

        // The end is the last stored time, 04:00, so the window covers exactly the four values.
        LocalDateTime end = start.plusHours(values.length - 1);
        TimeSeriesContainer read = gage.getSource().getSeries(TimeWindow.of(start, end));
        assertArrayEquals(values, Arrays.copyOf(read.values, read.numberValues), 1e-9);

        HecTime begin = HecTimeConverter.localToHecTime(start);
        HecTime last = HecTimeConverter.localToHecTime(end);
        doubleArrayContainer interpolated = new doubleArrayContainer();
        // The interval of 60 minutes and the units IN match the stored series, so the
        // interpolating read returns the four stored values unchanged.
        int count = TimeSeriesCache.INSTANCE.readValuesInUnits(gage.getSource(), begin, last, 60, "IN", 0, interpolated);
        assertEquals(values.length, count);
        assertArrayEquals(values, Arrays.copyOf(interpolated.array, count), 1e-9);
    }

    /**
     * The amount a gage of running totals gives over a span, as a daily gage is read for a day, is
     * the total at the span's end less that at its start.
     */
    @Test
    void cumulativeGageGivesTheAmountOfTheSpanAsked() {
        DataStore.setProject(new Project("Storm", dir.resolve("Storm.hms").toString(), "", null, new HashMap<>()));
        SeriesRecord gage = DataStore.getGageStore().createGage("Gage 1", "rain", GageType.PRECIP_GAGE);
        // PRECIP-CUM in the name with INST-CUM type marks the values as running totals rather than
        // incremental depths.
        gage.setUnitsFromName("//Gage 1/PRECIP-CUM//1HOUR/GAGE/");
        LocalDateTime start = LocalDateTime.of(2000, 1, 1, 1, 0);
        double[] totals = {0.0, 1.0, 3.0, 6.0};
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.times = new int[totals.length];
        for (int i = 0; i < totals.length; i++) {
            tsc.times[i] = HecTimeConverter.localToHecTime(start.plusHours(i)).value();
        }
        tsc.values = totals.clone();
        tsc.numberValues = totals.length;
        tsc.interval = 60;
        tsc.setUnits("MM");
        tsc.setType("INST-CUM");
        RecordUnits.forRecord(gage).addSeries(tsc);

        doubleContainer amount = new doubleContainer();
        // Hour 1 holds a total of 1.0 and hour 2 holds 3.0, so the span from 02:00 to 03:00 yields
        // 3.0 - 1.0 = 2.0 mm, and the call reports 1.
        assertEquals(1, gage.getSource().computeValue(start.plusHours(1), start.plusHours(2), 2, 2, amount));
        assertEquals(2.0, amount.value, 1e-9);
    }

    /** A gage of metric data keeps its reference height, 10 m unless given, through a save and a reopen. */
    @Test
    void referenceHeightKeepsItsLengthThroughTheGageFile() {
        String file = dir.resolve("Storm.hms").toString();
        Project project = new Project("Storm", file, "", null, new HashMap<>());
        SeriesRecord gage = DataStore.getGageStore().createGage("Mesa", "rain", GageType.PRECIP_GAGE);
        gage.setUnitsFromName("//Mesa/PRECIP-INC//1HOUR/GAGE/");
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.times = new int[] {HecTimeConverter.localToHecTime(LocalDateTime.of(2020, 1, 1, 1, 0)).value()};
        tsc.values = new double[] {2.5};
        tsc.numberValues = 1;
        tsc.interval = 60;
        tsc.setUnits("MM");
        tsc.setType("PER-CUM");
        RecordUnits.forRecord(gage).addSeries(tsc);
        // The project must save without errors before its references are released; otherwise the
        // reopen below would find nothing to read.
        assertEquals(0, project.saveAll());
        project.releaseReferences();

        // Reopening from the same file reloads the gage store, from which the gage written before
        // the release is looked up by name and type.
        new Project("Storm", file, "", null, new HashMap<>());
        SeriesRecord read = DataStore.getGageStore().findGage("Mesa", GageType.PRECIP_GAGE);
        assertNotNull(read);
        assertEquals(10.0, read.getStartTime().getSiValue().value(), 0.01);
    }
}
