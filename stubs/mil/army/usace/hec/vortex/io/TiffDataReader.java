/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: reads the first band of
 * a GeoTIFF through the project's org.gdal replacement.
 */
package mil.army.usace.hec.vortex.io;

import java.nio.file.Path;
import java.time.ZonedDateTime;

import mil.army.usace.hec.vortex.VortexGrid;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

/**
 * Reads the one grid of a GeoTIFF: band 1, its geotransform, projection and no-data value. The
 * grid has no time.
 */
final class TiffDataReader extends DataReader {

    TiffDataReader(String path) {
        super(path, null);
    }

    @Override
    int getDtoCount() {
        return 1;
    }

    @Override
    ZonedDateTime[] getTimes(int index) {
        return new ZonedDateTime[2];
    }

    @Override
    VortexGrid getDto(int index) throws DataReadException {
        Dataset dataset = null;
        Band band = null;
        try {
            dataset = gdal.Open(path, gdalconstConstants.GA_ReadOnly);
            if (dataset == null) {
                throw new DataReadException("Unable to open GeoTIFF " + path);
            }
            band = dataset.GetRasterBand(1);
            int nx = dataset.GetRasterXSize();
            int ny = dataset.GetRasterYSize();
            double[] transform = dataset.GetGeoTransform();
            float[] data = new float[nx * ny];
            band.ReadRaster(0, 0, nx, ny, gdalconstConstants.GDT_Float32, data);
            Double[] noData = new Double[1];
            band.GetNoDataValue(noData);
            String name = AscDataReader.baseName(Path.of(path));
            return VortexGrid.builder()
                    .nx(nx).ny(ny).dx(transform[1]).dy(transform[5])
                    .originX(transform[0]).originY(transform[3])
                    .wkt(dataset.GetProjection())
                    .data(data).noDataValue(noData[0] != null ? noData[0] : Double.NaN)
                    .units("")
                    .fileName(path).shortName(name).fullName(name).description(name)
                    .build();
        } catch (RuntimeException e) {
            throw new DataReadException("Unable to read GeoTIFF " + path, e);
        } finally {
            if (band != null) {
                band.delete();
            }
            if (dataset != null) {
                dataset.delete();
            }
        }
    }
}
