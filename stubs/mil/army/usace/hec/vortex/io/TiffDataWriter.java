/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: writes GeoTIFFs through
 * the project's org.gdal replacement.
 */
package mil.army.usace.hec.vortex.io;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import mil.army.usace.hec.vortex.VortexGrid;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

/**
 * Writes each grid as a one-band Float32 GeoTIFF with its geotransform, projection and no-data
 * value.
 */
final class TiffDataWriter extends DataWriter {

    TiffDataWriter(String destination, List<VortexGrid> grids) {
        super(destination, grids);
    }

    @Override
    public void write() {
        Driver driver = gdal.GetDriverByName("GTiff");
        for (int i = 0; i < grids.size(); i++) {
            VortexGrid grid = grids.get(i);
            String file = fileFor(i);
            try {
                Files.deleteIfExists(Path.of(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Dataset dataset = driver.Create(file, grid.nx(), grid.ny(), 1, gdalconstConstants.GDT_Float32, new String[0]);
            if (dataset == null) {
                throw new UncheckedIOException(new IOException("Unable to create " + file));
            }
            dataset.SetGeoTransform(new double[] { grid.originX(), grid.dx(), 0, grid.originY(), 0, grid.dy() });
            dataset.SetProjection(grid.wkt() != null ? grid.wkt() : "");
            Band band = dataset.GetRasterBand(1);
            band.SetNoDataValue(grid.noDataValue());
            band.WriteRaster(0, 0, grid.nx(), grid.ny(), gdalconstConstants.GDT_Float32, grid.data());
            band.FlushCache();
            band.delete();
            dataset.delete();
        }
    }
}
