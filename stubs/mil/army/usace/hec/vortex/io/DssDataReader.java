/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: reads grid records of
 * the project's DSS store (hec.heclib.grid) by pathname; a pathname with "*" in a part names
 * every record that matches it.
 */
package mil.army.usace.hec.vortex.io;

import hec.heclib.dss.DSSPathname;
import hec.heclib.grid.AlbersInfo;
import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import mil.army.usace.hec.vortex.VortexGrid;
import mil.army.usace.hec.vortex.geo.WktFactory;

/**
 * Reads DSS grid records. A record's window is its pathname's D (start) and E (end) parts; an
 * empty E part marks an instant. DSS grids are square-celled, indexed from the origin of their
 * system, and stored from the southern row up; the grids read here run northern row first.
 * Cells without data hold the DSS undefined value, -Float.MAX_VALUE.
 */
final class DssDataReader extends DataReader {

    /** The DSS store's mark of a cell without data. */
    static final double UNDEFINED = -3.4028234663852886E38;

    private List<String> pathnames;

    DssDataReader(String path, String variable) {
        super(path, variable);
    }

    private synchronized List<String> pathnames() throws DataReadException {
        if (pathnames == null) {
            if (!Files.isRegularFile(Path.of(path))) {
                throw new DataReadException("No DSS file " + path);
            }
            List<String> found = new ArrayList<>();
            if (variable.contains("*")) {
                GriddedData catalog = new GriddedData();
                try {
                    catalog.setDSSFileName(path);
                    String[] matches = catalog.getCatalog(true, variable);
                    if (matches != null) {
                        found.addAll(List.of(matches));
                    }
                } finally {
                    catalog.done();
                }
            } else {
                found.add(variable);
            }
            // Earliest first; records without a time go last.
            found.sort(Comparator.comparing((String p) -> start(p), Comparator.nullsLast(Comparator.naturalOrder())));
            pathnames = found;
        }
        return pathnames;
    }

    private static ZonedDateTime start(String pathname) {
        return DssTimes.parse(new DSSPathname(pathname).dPart());
    }

    @Override
    int getDtoCount() throws DataReadException {
        return pathnames().size();
    }

    @Override
    ZonedDateTime[] getTimes(int index) throws DataReadException {
        DSSPathname pathname = new DSSPathname(pathnames().get(index));
        ZonedDateTime start = DssTimes.parse(pathname.dPart());
        ZonedDateTime end = DssTimes.parse(pathname.ePart());
        return new ZonedDateTime[] { start, end != null ? end : start };
    }

    @Override
    VortexGrid getDto(int index) throws DataReadException {
        String pathname = pathnames().get(index);
        GriddedData dss = new GriddedData();
        try {
            dss.setDSSFileName(path);
            dss.setPathname(pathname);
            GridData gridData = new GridData();
            int[] status = new int[1];
            dss.retrieveGriddedData(true, gridData, status);
            GridInfo info = gridData.getGridInfo();
            float[] stored = gridData.getData();
            if (status[0] != 0 || info == null || stored == null) {
                throw new DataReadException("Unable to read " + pathname + " from " + path);
            }
            int nx = info.getNumberOfCellsX();
            int ny = info.getNumberOfCellsY();
            double cellSize = info.getCellSize();
            float[] data = new float[nx * ny];
            for (int row = 0; row < ny; row++) {
                System.arraycopy(stored, (ny - 1 - row) * nx, data, row * nx, nx);
            }
            String wkt = info.getSpatialReferenceSystem();
            // Albers grids without a stated system are on the standard CONUS Albers grid.
            if (wkt == null || wkt.isBlank()) {
                wkt = info instanceof AlbersInfo ? WktFactory.fromEpsg(5070) : "";
            }
            ZonedDateTime[] times = getTimes(index);
            String parameter = new DSSPathname(pathname).cPart();
            return VortexGrid.builder()
                    .nx(nx).ny(ny).dx(cellSize).dy(-cellSize)
                    .originX(info.getLowerLeftCellX() * cellSize)
                    .originY((info.getLowerLeftCellY() + ny) * cellSize)
                    .wkt(wkt)
                    .data(data).noDataValue(UNDEFINED)
                    .units(info.getDataUnits())
                    .fileName(path).shortName(parameter).fullName(parameter).description(parameter)
                    .startTime(times[0]).endTime(times[1])
                    .build();
        } catch (RuntimeException e) {
            throw new DataReadException("Unable to read " + pathname + " from " + path, e);
        } finally {
            dss.done();
        }
    }
}
