/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * reads and writes time series in a record file.
 */
package hec.heclib.dss;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;
import hec.io.TimeSeriesContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads and writes time series. A series is named by its pathname without a D part; its values
 * are kept in blocks (see {@link HecTimeSeriesBase}). Writing replaces the stored values within
 * the span of the written times and keeps the rest; reading gathers the blocks over a time
 * window, and gives regular series every interval of the window, with the missing-value marker
 * where nothing is stored.
 */
public class HecTimeSeries extends HecTimeSeriesBase {

    /** The version of the block layout. */
    private static final int BLOCK_FORMAT = 1;

    /** The start of the window to read when the container names none; null for none. */
    private HecTime windowStart;

    /** The end of the window to read when the container names none; null for none. */
    private HecTime windowEnd;

    /**
     * A handle on the default file.
     */
    public HecTimeSeries() {
    }

    /**
     * A handle on a file, which is created when it does not exist.
     *
     * @param fileName the file
     */
    public HecTimeSeries(String fileName) {
        super(fileName);
    }

    /**
     * Sets the start of the window read when the container names none.
     *
     * @param start the start time
     */
    public void setStartTime(HecTime start) {
        windowStart = start == null ? null : new HecTime(start);
    }

    /**
     * Sets the end of the window read when the container names none.
     *
     * @param end the end time
     */
    public void setEndTime(HecTime end) {
        windowEnd = end == null ? null : new HecTime(end);
    }

    /**
     * Forgets the pathname and time window, keeping the file, so the handle can serve another
     * record.
     */
    public void clear() {
        setPathname("");
        windowStart = null;
        windowEnd = null;
    }

    /**
     * Writes a time series under the container's pathname (the handle's when the container has
     * none). The times come from the container's times, or for a regular series from its start
     * time stepped by the interval of the E part. Stored values within the span of the written
     * times are replaced; those outside are kept.
     *
     * @param tsc the series
     * @return 0 on success, negative on failure (see {@link #getLastError()})
     */
    public int write(TimeSeriesContainer tsc) {
        String path = tsc.fullName == null || tsc.fullName.isBlank() ? pathname() : tsc.fullName;
        DSSPathname p = new DSSPathname(path);
        if (p.ePart().isBlank() && tsc.interval > 0) {
            p.setEPart(getEPartFromInterval(tsc.interval));
        }
        int code = blockCode(p.ePart());
        if (code == 0) {
            return fail(-3, "not a time-series pathname: " + path);
        }
        int interval = getIntervalFromEPart(p.ePart());
        int n = tsc.values == null ? 0 : tsc.values.length;
        if (tsc.numberValues > 0) {
            n = Math.min(n, tsc.numberValues);
        }
        long[] minutes = new long[n];
        if (tsc.times != null && tsc.times.length >= n) {
            long seconds = tsc.getTimeGranularitySeconds();
            for (int i = 0; i < n; i++) {
                minutes[i] = Math.floorDiv(tsc.times[i] * seconds, 60L);
            }
        } else if (interval > 0 && tsc.startHecTime != null && tsc.startHecTime.isDefined()) {
            long start = tsc.startHecTime.getMinutes();
            for (int i = 0; i < n; i++) {
                minutes[i] = step(start, interval, i);
            }
        } else if (n > 0) {
            return fail(-4, "no times for " + path);
        }
        DssStore s = store(true);
        if (s == null) {
            return -1;
        }
        // Values are grouped by the block that holds their time, and each block is merged with
        // what it already holds.
        Map<LocalDateTime, TreeMap<Long, Double>> blocks = new TreeMap<>();
        for (int i = 0; i < n; i++) {
            LocalDateTime start = blockStart(toDateTime(minutes[i]), code);
            blocks.computeIfAbsent(start, k -> new TreeMap<>()).put(minutes[i], tsc.values[i]);
        }
        try {
            for (Map.Entry<LocalDateTime, TreeMap<Long, Double>> e : blocks.entrySet()) {
                p.setDPart(dPart(e.getKey()));
                TreeMap<Long, Double> points = e.getValue();
                Block block = decode(blockRecord(s, p.getPathname()));
                block.points.subMap(points.firstKey(), true, points.lastKey(), true).clear();
                block.points.putAll(points);
                block.units = tsc.units == null ? "" : tsc.units;
                block.type = tsc.type == null ? "" : tsc.type;
                block.precision = tsc.precision;
                block.interval = interval;
                s.put(p.getPathname(), encode(block));
            }
        } catch (IOException | UncheckedIOException e) {
            return fail(e);
        }
        return 0;
    }

    /**
     * Reads a time series into a container: the record named by the container's pathname (the
     * handle's when the container has none) over the container's time window (the handle's
     * when the container has none; the whole series when neither has one, or the one block the
     * D part names).
     *
     * @param tsc the container to fill
     * @param trimMissing true to drop missing values at the start and end
     * @return 0 on success, negative when the record is not found or the file can't be read
     *         (see {@link #getLastError()})
     */
    public int read(TimeSeriesContainer tsc, boolean trimMissing) {
        String path = tsc.fullName == null || tsc.fullName.isBlank() ? pathname() : tsc.fullName;
        DSSPathname p = new DSSPathname(path);
        int code = blockCode(p.ePart());
        if (code == 0) {
            return fail(-3, "not a time-series pathname: " + path);
        }
        HecTime start = defined(tsc.startHecTime) ? tsc.startHecTime : windowStart;
        HecTime end = defined(tsc.endHecTime) ? tsc.endHecTime : windowEnd;
        Long from = defined(start) ? (long) start.getMinutes() : null;
        Long to = defined(end) ? (long) end.getMinutes() : null;
        DssStore s = store(false);
        if (s == null) {
            return getLastError().errorCode;
        }
        Block series;
        try {
            series = gather(s, p, code, from, to);
        } catch (IOException | UncheckedIOException e) {
            return fail(e);
        }
        if (series == null) {
            return fail(-2, "record not found: " + path);
        }
        int interval = getIntervalFromEPart(p.ePart());
        List<Long> times = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        if (interval > 0 && interval < 43200) {
            // A regular series gets every interval of the window, aligned with its stored times.
            long offset = series.points.isEmpty() ? 0 : Math.floorMod(series.points.firstKey(), interval);
            Long first = from != null ? from : (series.points.isEmpty() ? null : series.points.firstKey());
            Long last = to != null ? to : (series.points.isEmpty() ? null : series.points.lastKey());
            if (first != null && last != null) {
                long t = first + Math.floorMod(offset - first, (long) interval);
                for (; t <= last; t += interval) {
                    times.add(t);
                    values.add(series.points.getOrDefault(t, HecDouble.UNDEFINED));
                }
            }
        } else {
            times.addAll(series.points.keySet());
            values.addAll(series.points.values());
        }
        int lo = 0;
        int hi = times.size();
        if (trimMissing) {
            while (lo < hi && values.get(lo) == HecDouble.UNDEFINED) {
                lo++;
            }
            while (hi > lo && values.get(hi - 1) == HecDouble.UNDEFINED) {
                hi--;
            }
        }
        int n = hi - lo;
        long seconds = tsc.getTimeGranularitySeconds();
        tsc.setFullName(path);
        tsc.units = series.units;
        tsc.type = series.type;
        tsc.precision = series.precision;
        tsc.interval = Math.max(interval, 0);
        tsc.numberValues = n;
        tsc.times = new int[n];
        tsc.values = new double[n];
        tsc.quality = null;
        tsc.quality7 = null;
        for (int i = 0; i < n; i++) {
            tsc.times[i] = (int) (times.get(lo + i) * 60L / seconds);
            tsc.values[i] = values.get(lo + i);
        }
        if (n > 0) {
            tsc.startHecTime = toHecTime(times.get(lo));
            tsc.endHecTime = toHecTime(times.get(hi - 1));
        }
        return 0;
    }

    /**
     * The span and description of a stored series, whatever the D part of the pathname.
     *
     * @param pathname the series pathname
     * @param earliest receives the first stored time
     * @param latest receives the last stored time
     * @param units receives the units
     * @param type receives the data type
     * @return 0 on success, negative when the series is not found (see {@link #getLastError()})
     */
    public int getTSRecordInfo(String pathname, HecTime earliest, HecTime latest,
            stringContainer units, stringContainer type) {
        DSSPathname p = new DSSPathname(pathname);
        int code = blockCode(p.ePart());
        if (code == 0) {
            return fail(-3, "not a time-series pathname: " + pathname);
        }
        DssStore s = store(false);
        if (s == null) {
            return getLastError().errorCode;
        }
        Block series;
        try {
            p.setDPart("");
            series = gather(s, p, code, null, null);
        } catch (IOException | UncheckedIOException e) {
            return fail(e);
        }
        if (series == null || series.points.isEmpty()) {
            return fail(-2, "record not found: " + pathname);
        }
        earliest.set(toHecTime(series.points.firstKey()));
        latest.set(toHecTime(series.points.lastKey()));
        units.string = series.units;
        type.string = series.type;
        return 0;
    }

    /**
     * Gathers the stored values of a series within a window.
     *
     * @param s the store
     * @param p the pathname; its D part picks one block when there is no window
     * @param code the block code
     * @param from the window start in minutes, null for none
     * @param to the window end in minutes, null for none
     * @return the values and the description of the first block found, null when the series
     *         has no block at all
     */
    private Block gather(DssStore s, DSSPathname p, int code, Long from, Long to) throws IOException {
        List<String> names = new ArrayList<>();
        if (from != null && to != null) {
            for (LocalDateTime b = blockStart(toDateTime(from), code);
                    !b.isAfter(toDateTime(to)); b = nextBlock(b, code)) {
                p.setDPart(dPart(b));
                names.add(p.getPathname());
            }
        } else if (!p.dPart().isBlank() && s.get(p.getPathname()) != null) {
            names.add(p.getPathname());
        } else {
            p.setDPart("*");
            names.addAll(catalog(p.getPathname()));
        }
        Block series = null;
        for (String name : names) {
            byte[] record = blockRecord(s, name);
            if (record == null) {
                continue;
            }
            Block block = decode(record);
            if (series == null) {
                series = block;
            } else {
                series.points.putAll(block.points);
            }
        }
        if (series == null && from != null && to != null) {
            // A series stored only outside the window still reads, as missing values.
            p.setDPart("*");
            List<String> others = catalog(p.getPathname());
            byte[] record = others.isEmpty() ? null : blockRecord(s, others.get(0));
            series = record == null ? null : decode(record);
        }
        if (series != null) {
            long lo = from == null ? Long.MIN_VALUE : from;
            long hi = to == null ? Long.MAX_VALUE : to;
            series.points = new TreeMap<>(series.points.subMap(lo, true, hi, true));
        }
        return series;
    }

    /**
     * A stored block's contents without its kind byte, null when absent or not a time series.
     */
    private static byte[] blockRecord(DssStore s, String pathname) throws IOException {
        byte[] record = s.get(pathname);
        if (record == null || record.length == 0 || record[0] != TIME_SERIES) {
            return null;
        }
        return record;
    }

    /**
     * Whether a time holder holds a time.
     */
    private static boolean defined(HecTime t) {
        return t != null && t.isDefined();
    }

    /**
     * A time stepped from a start by a number of intervals; months and years step by the
     * calendar.
     */
    private static long step(long start, int interval, int count) {
        if (interval < 43200) {
            return start + (long) interval * count;
        }
        int months = interval >= 525600 ? 12 * (interval / 525600) : interval / 43200;
        return toDateTime(start).plusMonths((long) months * count).toEpochSecond(ZoneOffset.UTC) / 60L;
    }

    /**
     * The wall-clock date and time of minutes since 01JAN1970.
     */
    private static LocalDateTime toDateTime(long minutes) {
        return LocalDateTime.ofEpochSecond(minutes * 60L, 0, ZoneOffset.UTC);
    }

    /**
     * A time holder for minutes since 01JAN1970.
     */
    private static HecTime toHecTime(long minutes) {
        return new HecTime(new Date(minutes * 60_000L), 0);
    }

    /**
     * One block: the description of the series and its values by time in minutes.
     */
    private static final class Block {
        /** The units label. */
        String units = "";
        /** The data type. */
        String type = "";
        /** Decimal places for display, negative when none is fixed. */
        int precision = -1;
        /** The interval in minutes, 0 for irregular data. */
        int interval;
        /** The values by time in minutes since 01JAN1970. */
        TreeMap<Long, Double> points = new TreeMap<>();
    }

    /**
     * Writes a block with its kind byte.
     */
    private static byte[] encode(Block block) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeByte(TIME_SERIES);
            out.writeInt(BLOCK_FORMAT);
            out.writeUTF(block.units);
            out.writeUTF(block.type);
            out.writeInt(block.precision);
            out.writeInt(block.interval);
            out.writeInt(block.points.size());
            for (Map.Entry<Long, Double> e : block.points.entrySet()) {
                out.writeLong(e.getKey());
                out.writeDouble(e.getValue());
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Reads a block written by {@link #encode(Block)}; null gives an empty block.
     */
    private static Block decode(byte[] record) {
        Block block = new Block();
        if (record == null) {
            return block;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(record))) {
            in.readByte();
            in.readInt();
            block.units = in.readUTF();
            block.type = in.readUTF();
            block.precision = in.readInt();
            block.interval = in.readInt();
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                block.points.put(in.readLong(), in.readDouble());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return block;
    }
}
