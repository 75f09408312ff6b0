package hms;

import org.gdal.gdal.gdal;
import org.gdal.ogr.ogr;

/**
 * One-time set-up of the geospatial library before the first raster or vector file is read:
 * its raster and vector format drivers are registered. The classes that read such files call
 * {@link #initialize()} when they load; only the first call does the work.
 */
public final class Bootstrap {

    /** Whether the set-up has run. */
    private static boolean initialized;

    private Bootstrap() {
    }

    /**
     * Registers the format drivers, once.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        gdal.AllRegister();
        ogr.RegisterAll();
        initialized = true;
    }
}
