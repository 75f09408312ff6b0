/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: reads the grids of one
 * variable of a NetCDF file through netCDF-Java's grid datasets.
 */
package mil.army.usace.hec.vortex.io;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Locale;

import mil.army.usace.hec.vortex.VortexGrid;
import mil.army.usace.hec.vortex.geo.WktFactory;

import ucar.ma2.Array;
import ucar.nc2.Attribute;
import ucar.nc2.dataset.CoordinateAxis;
import ucar.nc2.dataset.CoordinateAxis1D;
import ucar.nc2.dataset.CoordinateAxis1DTime;
import ucar.nc2.dt.GridCoordSystem;
import ucar.nc2.dt.GridDatatype;
import ucar.nc2.dt.grid.GridDataset;
import ucar.nc2.time.CalendarDate;

/**
 * Reads a NetCDF variable on a regular x and y (or longitude and latitude) grid, one grid per
 * time step, the first level where the variable has levels. Scale, offset and fill values are
 * applied by the library, so cells without data hold NaN. A step whose time axis has bounds
 * covers them; an accumulated variable without bounds covers the time since the step before;
 * any other step is an instant.
 */
final class NetcdfDataReader extends DataReader {

    private GridDataset dataset;
    private GridDatatype grid;

    NetcdfDataReader(String path, String variable) {
        super(path, variable);
    }

    private synchronized GridDatatype grid() throws DataReadException {
        if (grid == null) {
            try {
                dataset = GridDataset.open(path);
            } catch (IOException | RuntimeException e) {
                throw new DataReadException("Unable to open NetCDF file " + path, e);
            }
            grid = dataset.findGridDatatype(variable);
            if (grid == null) {
                throw new DataReadException("No grid variable " + variable + " in " + path);
            }
        }
        return grid;
    }

    private CoordinateAxis1DTime timeAxis() throws DataReadException {
        CoordinateAxis axis = grid().getCoordinateSystem().getTimeAxis();
        return axis instanceof CoordinateAxis1DTime time ? time : null;
    }

    @Override
    int getDtoCount() throws DataReadException {
        CoordinateAxis1DTime time = timeAxis();
        return time == null ? 1 : (int) time.getSize();
    }

    @Override
    ZonedDateTime[] getTimes(int index) throws DataReadException {
        CoordinateAxis1DTime time = timeAxis();
        if (time == null) {
            return new ZonedDateTime[2];
        }
        ZonedDateTime at = toZoned(time.getCalendarDate(index));
        if (time.isInterval()) {
            CalendarDate[] bounds = time.getCoordBoundsDate(index);
            return new ZonedDateTime[] { toZoned(bounds[0]), toZoned(bounds[1]) };
        }
        if (isAccumulated() && time.getSize() > 1) {
            // The first step is taken to be as long as the second.
            ZonedDateTime before = index > 0
                    ? toZoned(time.getCalendarDate(index - 1))
                    : at.minusSeconds(toZoned(time.getCalendarDate(1)).toEpochSecond() - at.toEpochSecond());
            return new ZonedDateTime[] { before, at };
        }
        return new ZonedDateTime[] { at, at };
    }

    /** A variable summed over time, by its cell methods or its name. */
    private boolean isAccumulated() throws DataReadException {
        Attribute methods = grid().findAttributeIgnoreCase("cell_methods");
        if (methods != null && methods.getStringValue() != null
                && methods.getStringValue().toLowerCase(Locale.ROOT).contains("sum")) {
            return true;
        }
        String name = variable.toLowerCase(Locale.ROOT);
        return name.contains("precip") || name.contains("apcp") || name.contains("accum");
    }

    @Override
    VortexGrid getDto(int index) throws DataReadException {
        GridDatatype variableGrid = grid();
        GridCoordSystem system = variableGrid.getCoordinateSystem();
        try {
            CoordinateAxis1D xAxis = (CoordinateAxis1D) system.getXHorizAxis();
            CoordinateAxis1D yAxis = (CoordinateAxis1D) system.getYHorizAxis();
            double[] x = xAxis.getCoordValues();
            double[] y = yAxis.getCoordValues();
            int nx = x.length;
            int ny = y.length;
            // Projected axes are often in kilometres; the spatial reference is written in metres.
            double scale = system.isLatLon() ? 1 : axisScale(xAxis.getUnitsString());
            double dx = nx > 1 ? (x[1] - x[0]) * scale : 1;
            double dyAbs = ny > 1 ? Math.abs(y[1] - y[0]) * scale : Math.abs(dx);
            boolean northFirst = ny > 1 && y[1] < y[0];
            double top = Math.max(y[0], y[ny - 1]) * scale + dyAbs / 2;

            int t = timeAxis() == null ? -1 : index;
            int z = system.getVerticalAxis() == null ? -1 : 0;
            Array slice = variableGrid.readDataSlice(t, z, -1, -1);
            // The slice in row-major order, whatever its storage.
            float[] values = (float[]) slice.get1DJavaArray(float.class);
            float[] data = new float[nx * ny];
            for (int row = 0; row < ny; row++) {
                // Rows go out northern first, whichever way the file stores them.
                int sourceRow = northFirst ? row : ny - 1 - row;
                for (int col = 0; col < nx; col++) {
                    data[row * nx + col] = values[sourceRow * nx + col];
                }
            }
            ZonedDateTime[] times = getTimes(index);
            String description = variableGrid.getDescription();
            return VortexGrid.builder()
                    .nx(nx).ny(ny).dx(dx).dy(-dyAbs)
                    .originX(x[0] * scale - dx / 2).originY(top)
                    .wkt(WktFactory.fromProjection(system.getProjection()))
                    .data(data).noDataValue(Double.NaN)
                    .units(variableGrid.getUnitsString())
                    .fileName(path).shortName(variable).fullName(variable)
                    .description(description != null ? description : variable)
                    .startTime(times[0]).endTime(times[1])
                    .build();
        } catch (IOException | RuntimeException e) {
            throw new DataReadException("Unable to read " + variable + " from " + path, e);
        }
    }

    private static double axisScale(String units) {
        return units != null && units.trim().equalsIgnoreCase("km") ? 1000 : 1;
    }

    private static ZonedDateTime toZoned(CalendarDate date) {
        return Instant.ofEpochMilli(date.getMillis()).atZone(ZoneOffset.UTC);
    }

    @Override
    synchronized void close() {
        if (dataset != null) {
            try {
                dataset.close();
            } catch (IOException e) {
                // Nothing is left to release once closing fails.
            }
            dataset = null;
            grid = null;
        }
    }
}
