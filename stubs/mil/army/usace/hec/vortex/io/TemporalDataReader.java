/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: reads the grids of a file
 * as a series in time, giving the grid for any time window.
 */
package mil.army.usace.hec.vortex.io;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.measure.Unit;

import mil.army.usace.hec.vortex.VortexGrid;
import mil.army.usace.hec.vortex.util.UnitUtil;

import tech.units.indriya.unit.Units;

/**
 * The grids of a {@link DataReader} as a series in time. A window is answered from the grids
 * that overlap it: amounts (depths, such as precipitation) are summed in proportion to the part
 * of each grid's window that falls inside, other quantities are averaged weighted by that
 * part, and instantaneous grids within the window are averaged (or, when none falls inside,
 * interpolated linearly between the grids around it). Grids without time count for every
 * window. The grids last used are kept, so that windows shorter than a grid's do not read it
 * again.
 */
public class TemporalDataReader implements AutoCloseable {

    /** Grids kept after use. */
    private static final int KEPT = 8;

    private final DataReader reader;
    private final List<ZonedDateTime[]> windows = new ArrayList<>();
    private final Map<Integer, VortexGrid> kept = new LinkedHashMap<>(KEPT, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, VortexGrid> eldest) {
            return size() > KEPT;
        }
    };

    private TemporalDataReader(DataReader reader) throws DataReadException {
        this.reader = reader;
        int count = reader.getDtoCount();
        for (int i = 0; i < count; i++) {
            windows.add(reader.getTimes(i));
        }
    }

    /**
     * @param reader the reader of the file
     * @return the series
     * @throws DataReadException when the file's grids can't be listed
     */
    public static TemporalDataReader create(DataReader reader) throws DataReadException {
        return new TemporalDataReader(reader);
    }

    /**
     * @return the units of the values, from the first grid; empty when there is no grid or it
     *         can't be read
     */
    public Optional<String> getDataUnits() {
        return first().map(VortexGrid::units);
    }

    /**
     * @return the earliest start of any grid; empty when no grid has a time
     */
    public Optional<ZonedDateTime> getStartTime() {
        return windows.stream().map(w -> w[0]).filter(t -> t != null).min(ZonedDateTime::compareTo);
    }

    /**
     * @return the latest end of any grid; empty when no grid has a time
     */
    public Optional<ZonedDateTime> getEndTime() {
        return windows.stream().map(w -> w[1]).filter(t -> t != null).max(ZonedDateTime::compareTo);
    }

    /**
     * @return the first grid, whose geometry all grids of the file share
     */
    public Optional<VortexGrid> getGridDefinition() {
        return first();
    }

    /**
     * The grid for a window. With neither end given it is the series' first grid, whose units,
     * interval and kind of value stand for the series'.
     *
     * @param start the window's start; null for the start of the series
     * @param end   the window's end; null for the end of the series
     * @return the grid for the window, empty when no grid overlaps it
     * @throws DataReadException when a grid can't be read
     */
    public Optional<VortexGrid> read(ZonedDateTime start, ZonedDateTime end) throws DataReadException {
        if (start == null && end == null) {
            return windows.isEmpty() ? Optional.empty() : Optional.of(grid(0));
        }
        ZonedDateTime from = start != null ? start : getStartTime().orElse(null);
        ZonedDateTime to = end != null ? end : getEndTime().orElse(null);
        List<Integer> timeless = new ArrayList<>();
        List<Integer> periods = new ArrayList<>();
        List<Integer> instants = new ArrayList<>();
        for (int i = 0; i < windows.size(); i++) {
            ZonedDateTime[] w = windows.get(i);
            if (w[0] == null || w[1] == null) {
                timeless.add(i);
            } else if (w[0].isEqual(w[1])) {
                instants.add(i);
            } else {
                periods.add(i);
            }
        }
        if (from == null || to == null) {
            // Only grids without time: they stand for any window.
            return timeless.isEmpty() ? Optional.empty() : Optional.of(grid(timeless.getFirst()));
        }
        Optional<VortexGrid> fromPeriods = combinePeriods(periods, from, to);
        if (fromPeriods.isPresent()) {
            return fromPeriods;
        }
        Optional<VortexGrid> fromInstants = combineInstants(instants, from, to);
        if (fromInstants.isPresent()) {
            return fromInstants;
        }
        return timeless.isEmpty() ? Optional.empty() : Optional.of(grid(timeless.getFirst()));
    }

    /**
     * @param time a time
     * @return the grid whose window holds the time, else the grid whose window lies nearest to
     *         it; empty when there is no grid
     * @throws DataReadException when the grid can't be read
     */
    public Optional<VortexGrid> readNearest(ZonedDateTime time) throws DataReadException {
        int best = -1;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < windows.size(); i++) {
            ZonedDateTime[] w = windows.get(i);
            long distance;
            if (w[0] == null || w[1] == null || time == null) {
                distance = Long.MAX_VALUE - 1;
            } else if (!time.isBefore(w[0]) && !time.isAfter(w[1])) {
                distance = 0;
            } else {
                distance = Math.min(Math.abs(Duration.between(time, w[0]).getSeconds()),
                        Math.abs(Duration.between(time, w[1]).getSeconds()));
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best < 0 ? Optional.empty() : Optional.of(grid(best));
    }

    /**
     * The smallest and largest value of each cell over the grids that overlap a window.
     *
     * @param start the window's start; null for the start of the series
     * @param end   the window's end; null for the end of the series
     * @return the grid of smallest values and the grid of largest values; empty when no grid
     *         overlaps the window
     * @throws DataReadException when a grid can't be read
     */
    public VortexGrid[] getMinMaxGridData(ZonedDateTime start, ZonedDateTime end) throws DataReadException {
        float[] min = null;
        float[] max = null;
        VortexGrid template = null;
        for (int i = 0; i < windows.size(); i++) {
            ZonedDateTime[] w = windows.get(i);
            boolean overlaps = w[0] == null || w[1] == null
                    || ((end == null || !w[0].isAfter(end)) && (start == null || !w[1].isBefore(start)));
            if (!overlaps) {
                continue;
            }
            VortexGrid grid = grid(i);
            float[] data = grid.data();
            if (template == null) {
                template = grid;
                min = new float[data.length];
                max = new float[data.length];
                Arrays.fill(min, Float.NaN);
                Arrays.fill(max, Float.NaN);
            }
            for (int c = 0; c < data.length && c < min.length; c++) {
                if (isNoData(data[c], grid.noDataValue())) {
                    continue;
                }
                min[c] = Float.isNaN(min[c]) ? data[c] : Math.min(min[c], data[c]);
                max[c] = Float.isNaN(max[c]) ? data[c] : Math.max(max[c], data[c]);
            }
        }
        if (template == null) {
            return new VortexGrid[0];
        }
        return new VortexGrid[] { withData(template, min, start, end), withData(template, max, start, end) };
    }

    @Override
    public void close() {
        kept.clear();
        reader.close();
    }

    private Optional<VortexGrid> first() {
        if (windows.isEmpty()) {
            return Optional.empty();
        }
        try {
            return Optional.of(grid(0));
        } catch (DataReadException e) {
            return Optional.empty();
        }
    }

    private synchronized VortexGrid grid(int index) throws DataReadException {
        VortexGrid grid = kept.get(index);
        if (grid == null) {
            grid = reader.getDto(index);
            kept.put(index, grid);
        }
        return grid;
    }

    private Optional<VortexGrid> combinePeriods(List<Integer> periods, ZonedDateTime from, ZonedDateTime to)
            throws DataReadException {
        double[] sum = null;
        double[] weight = null;
        boolean[] missing = null;
        VortexGrid template = null;
        boolean amount = false;
        for (int i : periods) {
            ZonedDateTime[] w = windows.get(i);
            ZonedDateTime overlapStart = w[0].isAfter(from) ? w[0] : from;
            ZonedDateTime overlapEnd = w[1].isBefore(to) ? w[1] : to;
            long overlap = Duration.between(overlapStart, overlapEnd).toMillis();
            // A window of no length takes the value of the grid that holds its instant.
            boolean instantInside = from.isEqual(to) && !from.isBefore(w[0]) && from.isBefore(w[1]);
            if (overlap <= 0 && !instantInside) {
                continue;
            }
            VortexGrid grid = grid(i);
            if (template == null) {
                template = grid;
                amount = isAmount(grid.units());
                sum = new double[grid.data().length];
                weight = new double[sum.length];
                missing = new boolean[sum.length];
            }
            long length = Duration.between(w[0], w[1]).toMillis();
            double fraction = instantInside ? 1 : (double) overlap / length;
            float[] data = grid.data();
            for (int c = 0; c < sum.length && c < data.length; c++) {
                if (isNoData(data[c], grid.noDataValue())) {
                    missing[c] = true;
                    continue;
                }
                // An amount adds up its share of each grid; a rate or state is averaged.
                sum[c] += amount && !instantInside ? data[c] * fraction : data[c] * (instantInside ? 1 : overlap);
                weight[c] += instantInside ? 1 : overlap;
            }
        }
        if (template == null) {
            return Optional.empty();
        }
        float[] result = new float[sum.length];
        for (int c = 0; c < result.length; c++) {
            if (missing[c] || weight[c] == 0) {
                result[c] = (float) template.noDataValue();
            } else {
                result[c] = (float) (amount && !from.isEqual(to) ? sum[c] : sum[c] / weight[c]);
            }
        }
        return Optional.of(withData(template, result, from, to));
    }

    private Optional<VortexGrid> combineInstants(List<Integer> instants, ZonedDateTime from, ZonedDateTime to)
            throws DataReadException {
        List<Integer> inside = new ArrayList<>();
        int before = -1;
        int after = -1;
        for (int i : instants) {
            ZonedDateTime t = windows.get(i)[0];
            if (!t.isBefore(from) && !t.isAfter(to)) {
                inside.add(i);
            } else if (t.isBefore(from) && (before < 0 || t.isAfter(windows.get(before)[0]))) {
                before = i;
            } else if (t.isAfter(to) && (after < 0 || t.isBefore(windows.get(after)[0]))) {
                after = i;
            }
        }
        if (!inside.isEmpty()) {
            VortexGrid template = grid(inside.getFirst());
            double[] sum = new double[template.data().length];
            int[] count = new int[sum.length];
            for (int i : inside) {
                VortexGrid grid = grid(i);
                float[] data = grid.data();
                for (int c = 0; c < sum.length && c < data.length; c++) {
                    if (!isNoData(data[c], grid.noDataValue())) {
                        sum[c] += data[c];
                        count[c]++;
                    }
                }
            }
            float[] result = new float[sum.length];
            for (int c = 0; c < result.length; c++) {
                result[c] = count[c] == 0 ? (float) template.noDataValue() : (float) (sum[c] / count[c]);
            }
            return Optional.of(withData(template, result, from, to));
        }
        if (before < 0 || after < 0) {
            return Optional.empty();
        }
        // Between two instants: the straight line between them at the window's middle.
        VortexGrid g0 = grid(before);
        VortexGrid g1 = grid(after);
        ZonedDateTime t0 = windows.get(before)[0];
        ZonedDateTime t1 = windows.get(after)[0];
        long middle = (from.toInstant().toEpochMilli() + to.toInstant().toEpochMilli()) / 2;
        double f = (double) (middle - t0.toInstant().toEpochMilli())
                / (t1.toInstant().toEpochMilli() - t0.toInstant().toEpochMilli());
        float[] d0 = g0.data();
        float[] d1 = g1.data();
        float[] result = new float[d0.length];
        for (int c = 0; c < result.length; c++) {
            boolean gap = c >= d1.length || isNoData(d0[c], g0.noDataValue()) || isNoData(d1[c], g1.noDataValue());
            result[c] = gap ? (float) g0.noDataValue() : (float) (d0[c] + (d1[c] - d0[c]) * f);
        }
        return Optional.of(withData(g0, result, from, to));
    }

    /**
     * Depths (a length, or a mass per area of water) add up over time; everything else does not.
     */
    private static boolean isAmount(String units) {
        if (units == null || units.isBlank()) {
            return false;
        }
        String name = units.toLowerCase(Locale.ROOT).replace(" ", "");
        if (name.equals("kg/m^2") || name.equals("kgm-2") || name.equals("kg/m2")) {
            return true;
        }
        Unit<?> unit = UnitUtil.parse(units);
        return unit.isCompatible(Units.METRE);
    }

    private static boolean isNoData(float value, double noData) {
        return Float.isNaN(value) || value == (float) noData;
    }

    private static VortexGrid withData(VortexGrid template, float[] data, ZonedDateTime start, ZonedDateTime end) {
        return VortexGrid.toBuilder(template)
                .data(data)
                .startTime(start)
                .endTime(end)
                .interval(start != null && end != null ? Duration.between(start, end) : template.interval())
                .build();
    }
}
