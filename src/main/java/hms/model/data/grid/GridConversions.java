package hms.model.data.grid;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.stringContainer;

import hms.grid.GridGeometry;
import hms.grid.DoubleGrid;
import hms.grid.FloatGrid;
import hms.util.NumberUtils;

import java.util.logging.Logger;

import mil.army.usace.hec.vortex.VortexGrid;

/**
 * Static utility converters.
 *
 */
final class GridConversions {

    private static final Logger logger = Logger.getLogger(GridConversions.class.getName());

    private GridConversions() {
        // Prevent instantiation
    }

    /**
     * Convert a {@link VortexGrid} to a {@link DoubleGrid}.
     *
     * @param grid The {@link VortexGrid} to convert.
     * @return The {@link DoubleGrid}, or {@code null} if {@code grid} was {@code null}.
     */
    static DoubleGrid toGridData(VortexGrid grid) {
        // A null grid gives null. Otherwise the result has one band with the grid's geometry and
        // no-data value.
        if (grid == null)
            return null;
        GridGeometry gridDefinition = toGridDefinition(grid);
        return DoubleGrid.builder()
            .setGeometry(gridDefinition)
            .setBands(1)
            .setNoDataValue(grid.noDataValue())
            .setData(NumberUtils.toDoubleArray(grid.data()))
            .build();
    }

    /**
     * Convert a {@link VortexGrid} to a {@link FloatGrid}.
     *
     * @param grid The {@link VortexGrid} to convert.
     * @return The {@link FloatGrid}, or {@code null} if {@code grid} was {@code null}.
     */
    static FloatGrid toGridFloatData(VortexGrid grid) {
        if (grid == null)
            return null;
        GridGeometry gridDefinition = toGridDefinition(grid);
        // The no-data value is narrowed to float to match the float data.
        return FloatGrid.builder()
            .setGeometry(gridDefinition)
            .setBands(1)
            .setNoDataValue((float) grid.noDataValue())
            .setData(grid.data())
            .build();
    }

    /**
     * Convert a {@link VortexGrid} to a different unit system.
     *
     * @param grid      The {@link VortexGrid} to convert.
     * @param toSystem  The target unit system.
     * @return The converted {@link VortexGrid}, or {@code null} if {@code grid} was {@code null}.
     */
    static VortexGrid convertUnits(VortexGrid grid, int toSystem) {
        if (grid == null)
            return null;
        // Copy the existing units, `HecDataConversion.convertUnits` will update them in place
        stringContainer units = new stringContainer();
        units.string = grid.units();
        // The unit system is read from the original string, before convertUnits can rewrite it.
        int fromSystem = HecDataConversion.getUnitSystem(units.string);

        // Don't convert if the units are empty, a percent or per, or we're already in the desired units
        if (units.string.isEmpty() || units.string.equals("%") || units.string.toLowerCase().startsWith("per") || fromSystem == toSystem)
            return grid;

        // If we don't recognize the units system, just use them as they are
        if (fromSystem == 0) {
            return grid; // do nothing
        }

        // Convert units and update in place
        double[] data = NumberUtils.toDoubleArray(grid.data());
        // Mark no-data cells with the undefined value so they are not scaled as real data
        float noData = (float) grid.noDataValue();
        for (int i = 0; i < data.length; i++) {
            if (data[i] == noData)
                data[i] = -3.4028234663852886E38;
        }
        // A negative result means failure, and the grid is then returned unchanged. On success,
        // units.string holds the target unit name.
        int result = HecDataConversion.convertUnits(data, data.length, fromSystem, toSystem, units);
        if (result < 0) {
            logger.warning("Failed HecDataConversion.convertUnits");
        } else {
            // The converted grid always carries -Float.MAX_VALUE as its no-data value, whatever
            // the input used.
            return VortexGrid.toBuilder(grid)
                .units(units.string)
                .data(NumberUtils.toFloatArray(data))
                .noDataValue(-3.4028234663852886E38)
                .build();
        }

        return grid;
    }

    /**
     * Converts one value from units to toSystem. The DSS no-data value -Float.MAX_VALUE and values
     * already in toSystem come back unchanged. The rewritten unit name is discarded.
     */
    static double convertValue(double value, String units, int toSystem) {
        if (value != -3.4028234663852886E38) {
            stringContainer container = new stringContainer();
            container.string = units;
            int fromSystem = HecDataConversion.getUnitSystem(units);
            if (fromSystem != toSystem) {
                double[] values = {value};
               HecDataConversion.convertUnits(values, 1, fromSystem, toSystem, container);
               value = values[0];
            }
        }
        return value;
    }

    private static GridGeometry toGridDefinition(VortexGrid grid) {
        // Geometry only: origin, cell size, cell counts and projection WKT.
        return GridGeometry.builder()
            .setOriginX(grid.originX())
            .setOriginY(grid.originY())
            .setDx(grid.dx())
            .setDy(grid.dy())
            .setNx(grid.nx())
            .setNy(grid.ny())
            .setWkt(grid.wkt())
            .build();
    }

}
