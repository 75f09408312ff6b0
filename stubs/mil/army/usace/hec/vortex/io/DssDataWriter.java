/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: writes grids as grid
 * records of the project's DSS store (hec.heclib.grid).
 */
package mil.army.usace.hec.vortex.io;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.measure.Unit;
import javax.measure.UnitConverter;

import mil.army.usace.hec.vortex.VortexGrid;
import mil.army.usace.hec.vortex.util.DssUtil;
import mil.army.usace.hec.vortex.util.UnitUtil;

import tech.units.indriya.unit.Units;

/**
 * Writes each grid as one record, named /A/B/PARAMETER/start/end/F/ with empty A, B and F parts
 * and no end for an instantaneous grid. DSS grids need square cells on whole multiples of the
 * cell size (as {@link mil.army.usace.hec.vortex.geo.GeographicProcessor} makes them), stored
 * from the southern row up, in DSS units: kelvin goes to degrees Celsius and a rate of depth to
 * the depth over the grid's window, in millimetres.
 */
final class DssDataWriter extends DataWriter {

    DssDataWriter(String destination, List<VortexGrid> grids) {
        super(destination, grids);
    }

    @Override
    public void write() {
        GriddedData dss = new GriddedData();
        try {
            dss.setDSSFileName(destination);
            for (VortexGrid grid : grids) {
                writeGrid(dss, grid);
            }
        } finally {
            dss.done();
        }
    }

    private void writeGrid(GriddedData dss, VortexGrid grid) {
        double cellSize = Math.abs(grid.dx());
        int nx = grid.nx();
        int ny = grid.ny();
        double bottom = grid.dy() < 0 ? grid.originY() + ny * grid.dy() : grid.originY();
        Unit<?> unit = UnitUtil.parse(grid.units());
        float[] data = new float[nx * ny];
        float[] source = grid.data();
        UnitConverter converter = null;
        double scale = 1;
        String units = grid.units() == null ? "" : DssUtil.getUnitsString(unit);
        Duration window = grid.interval();
        if (unit.equals(Units.KELVIN)) {
            converter = Units.KELVIN.getConverterTo(Units.CELSIUS);
            units = "DEG C";
        } else if (unit.isCompatible(Units.METRE.divide(Units.SECOND)) && window != null && !window.isZero()) {
            // A rate over the window is the depth fallen in it.
            converter = toMetresPerSecond(unit);
            scale = window.toSeconds() * 1000.0;
            units = "MM";
        }
        for (int row = 0; row < ny; row++) {
            // DSS rows start in the south.
            int sourceRow = grid.dy() < 0 ? ny - 1 - row : row;
            for (int col = 0; col < nx; col++) {
                float value = source[sourceRow * nx + col];
                boolean missing = Float.isNaN(value) || value == (float) grid.noDataValue();
                if (missing) {
                    data[row * nx + col] = (float) DssDataReader.UNDEFINED;
                } else {
                    data[row * nx + col] = converter == null ? value : (float) (converter.convert(value) * scale);
                }
            }
        }
        boolean instant = grid.startTime() == null || grid.endTime() == null || grid.startTime().isEqual(grid.endTime());
        DSSPathname pathname = new DSSPathname();
        pathname.setAPart("");
        pathname.setBPart("");
        pathname.setCPart(parameter(grid));
        pathname.setDPart(grid.startTime() != null ? DssTimes.format(grid.startTime(), false) : "");
        pathname.setEPart(instant ? "" : DssTimes.format(grid.endTime(), true));
        pathname.setFPart("");

        GridInfo info = new GridInfo();
        info.setCellInfo((int) Math.round(grid.originX() / cellSize), (int) Math.round(bottom / cellSize), nx, ny,
                (float) cellSize);
        info.setSpatialReference(grid.wkt());
        if (grid.startTime() != null) {
            info.setGridTimes(Date.from(grid.startTime().toInstant()),
                    Date.from((instant ? grid.startTime() : grid.endTime()).toInstant()));
        }
        info.setDataUnits(units);
        // A depth over a window is an amount; a window of anything else an average.
        info.setDataType(instant ? DssDataType.INST_VAL : units.equals("MM") || units.equals("IN")
                ? DssDataType.PER_CUM : DssDataType.PER_AVER);
        dss.setPathname(pathname.getPathname());
        if (dss.storeGriddedData(info, data) != 0) {
            throw new UncheckedIOException(new IOException("Unable to write " + pathname + " to " + destination));
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static UnitConverter toMetresPerSecond(Unit<?> unit) {
        return ((Unit) unit).getConverterTo(Units.METRE.divide(Units.SECOND));
    }

    /**
     * The C part: the DSS name of a known variable, found in the grid's names, else the grid's
     * short name in capitals.
     */
    private static String parameter(VortexGrid grid) {
        String names = (grid.shortName() + " " + grid.fullName() + " " + grid.description()).toLowerCase(Locale.ROOT);
        if (names.contains("precip") || names.contains("apcp") || names.contains("prcp")) {
            return "PRECIPITATION";
        }
        if (names.contains("dewpoint") || names.contains("dew point") || names.contains("dpt")) {
            return "DEWPOINT";
        }
        if (names.contains("temp") || names.contains("tmp")) {
            return "TEMPERATURE";
        }
        if (names.contains("wind")) {
            return "WINDSPEED";
        }
        if (names.contains("humidity")) {
            return "HUMIDITY";
        }
        if (names.contains("pressure")) {
            return "PRESSURE";
        }
        if (names.contains("radiation") || names.contains("dswrf")) {
            return "SOLAR RADIATION";
        }
        if (names.contains("snow water") || names.contains("swe")) {
            return "SWE";
        }
        String shortName = grid.shortName() == null ? "" : grid.shortName();
        return shortName.toUpperCase(Locale.ROOT);
    }
}
