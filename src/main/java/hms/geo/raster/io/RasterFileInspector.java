package hms.geo.raster.io;

import hms.Bootstrap;
import hms.geo.crs.CrsUtils;

import java.util.Locale;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

/**
 * Looks into a raster file before it is imported: its format, its coordinate system and its size.
 */
public final class RasterFileInspector
{
    private RasterFileInspector()
    {
    }

    /**
     * @param path a raster file
     * @return the format its name gives: "GTiff" for .tif and .tiff, "AAIGrid" for .asc, or null
     */
    public static String detectFormat(String path)
    {
        String name = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (name.endsWith(".tif") || name.endsWith(".tiff"))
        {
            return "GTiff";
        }
        return name.endsWith(".asc") ? "AAIGrid" : null;
    }

    /**
     * @param path a raster file
     * @return true when the raster reader takes its format and opens it, so that a file whose
     *     name only looks like a raster's is refused
     */
    public static boolean isSupported(String path)
    {
        if (!CrsUtils.isSupportedFormat(detectFormat(path)))
        {
            return false;
        }
        Bootstrap.initialize();
        Dataset dataset = gdal.Open(path, gdalconstConstants.GA_ReadOnly);
        if (dataset == null)
        {
            return false;
        }
        dataset.delete();
        return true;
    }

    /**
     * @param path a raster file the reader opens
     * @return the authority code of its coordinate system, such as "EPSG:26915"; empty when it
     *     names none
     */
    public static String getAuthorityCode(String path)
    {
        Dataset dataset = open(path);
        try
        {
            return CrsUtils.authorityCode(dataset.GetProjection());
        }
        finally
        {
            dataset.delete();
        }
    }

    /**
     * @param path a raster file the reader opens
     * @return the bytes its cells take in memory as 32-bit values
     */
    public static long estimateSize(String path)
    {
        Dataset dataset = open(path);
        try
        {
            return (long) dataset.GetRasterXSize() * dataset.GetRasterYSize() * Float.BYTES;
        }
        finally
        {
            dataset.delete();
        }
    }

    private static Dataset open(String path)
    {
        Bootstrap.initialize();
        Dataset dataset = gdal.Open(path, gdalconstConstants.GA_ReadOnly);
        if (dataset == null)
        {
            throw new IllegalArgumentException("Raster file can't be read: " + path);
        }
        return dataset;
    }
}
