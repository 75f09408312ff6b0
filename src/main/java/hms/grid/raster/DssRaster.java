/*
 * Reads gridded records from a DSS file as a multi-band raster, where each band is one pathname. A
 * pathname containing "*" is expanded through the file's catalog, and the sorted-out list becomes
 * the band order. Grid geometry comes from the first record and is built once. Every read goes
 * through readBand, which keeps only the most recently read band. The double, byte and grid
 * conversions all build on that cache. One GriddedData object is shared, and each retrieval sets
 * its pathname first, so retrievals run inside synchronized (this).
 */
package hms.grid.raster;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDssCatalog;
import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;

import hms.geo.DefaultSpatialReference;
import hms.geo.crs.CrsUtils;
import hms.grid.ByteGrid;
import hms.grid.ByteGridBuilder;
import hms.grid.GridGeometry;
import hms.grid.DoubleGrid;
import hms.grid.DoubleGridBuilder;
import hms.grid.FloatGrid;
import hms.grid.FloatGridBuilder;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

public class DssRaster extends RasterFileReader implements RasterReader {
    private static final Logger logger = Logger.getLogger(DssRaster.class.getName());

    /**
     * Reused for every retrieval, so the pathname set just before a retrieve decides which record
     * is read.
     */
    private final GriddedData griddedData = new GriddedData();
    /**
     * Both volatile fields are read without locking on the fast path and filled under the lock, so
     * each is set up once even with concurrent callers.
     */
    private volatile GridGeometry gridCache;
    private volatile String[] pathnames;

    // Sequential band cache
    private int cachedBand;
    /**
     * Holds the data of band cachedBand, which starts at 0. No 1-based band matches 0, so the
     * first read always retrieves; close resets both fields.
     */
    private float[] cachedData;

    DssRaster(RasterFileReaderBuilder builder) {
        super(builder);
        // dssFileName is set by the base constructor, so it must be called first.
        griddedData.setDSSFileName(dssFileName);
    }

    public static DssRaster open(String filePath, String pathname) {
        // The cast succeeds only when the shared factory opens this path as a DssRaster; otherwise
        // it throws ClassCastException.
        return (DssRaster) RasterFileReader.open(filePath, pathname);
    }

    /**
     * An empty catalog result is stored but fails the length check, so every later call queries
     * the catalog again.
     */
    private String[] pathnames() {
        String[] pathnames = this.pathnames;
        if (pathnames != null && pathnames.length > 0) {
            return pathnames;
        }
        synchronized (this) {
            if (this.pathnames == null
                    || this.pathnames.length == 0) {
                if (pathname.contains("*")) {
                    // The default file name is set before the catalog is created so that the
                    // listing comes from this file.
                    HecDSSFileAccess.setDefaultDSSFileName(dssFileName);
                    HecDssCatalog catalog = new HecDssCatalog();
                    String[] pn = catalog.getCatalog(true, pathname);
                    this.pathnames = pn;
                } else {
                    this.pathnames = new String[] { pathname };
                }
            }
            pathnames = this.pathnames;
        }
        return pathnames;
    }

    @Override
    public GridGeometry loadGrid() {

        GridGeometry gridCache = this.gridCache;
        if (gridCache != null)
            return gridCache;

        synchronized (this) {
            if (this.gridCache == null) {
                // Geometry is taken from the first pathname only, so all bands are given that
                // grid.
                griddedData.setPathname(pathnames()[0]);
                GridInfo info = griddedData.retrieveGriddedData();

                String projection;
                // Records with an unknown projection get the default projection, not an error.
                if (CrsUtils.isUnknownProjection(info)) {
                    projection = DefaultSpatialReference.defaultProjection();
                } else {
                    projection = CrsUtils.toProjection(info.getSpatialReferenceSystem());
                }

                float cellWidth = info.getCellSize();
                // DSS supplies one cell size, so cells are square and cellHeight is positive.
                float cellHeight = cellWidth;
                int cols = info.getNumberOfCellsX();
                int rows = info.getNumberOfCellsY();
                // The lower-left cell indices are multiplied by the cell size; for example, index
                // 100 with size 2000 gives originX 200000.
                double originX = info.getLowerLeftCellX() * cellWidth;
                double originY = info.getLowerLeftCellY() * cellHeight;

                gridCache = GridGeometry.builder()
                    .originX(originX)
                    .originY(originY)
                    .cellWidth(cellWidth)
                    .cellHeight(cellHeight)
                    .cols(cols)
                    .rows(rows)
                    .projection(projection)
                    .build();
                this.gridCache = gridCache;
            }
            gridCache = this.gridCache;
        }

        return gridCache;
    }

    @Override
    public GridGeometry grid() {
        return loadGrid();
    }

    @Override
    public String description() {
        return griddedData.DSSFileName();
    }

    @Override
    public double[] getBand1Doubles() {
        return readDoubles(1);
    }

    @Override
    public float[] getBand1Floats() {
        return readBand(1);
    }

    @Override
    public byte[] getBand1Bytes() {
        return readBytes(1);
    }

    public double[] readDoubles(int band) {
        // Each call widens the cached floats into a new double array.
        float[] bytes = readBand(band);
        double[] data = new double[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = bytes[i];
        }
        return data;
    }

    public float[] readBand(int band) {
        // Bands 1 to n map to pathnames[band - 1]; band 0 or n + 1 throws before any retrieval.
        if (band < 1 || band > pathnames().length) {
            throw new IllegalStateException("Band out of bounds");
        }
        synchronized (this) {
            // The cached array itself is returned, so every caller of the same band shares one
            // array until another band is read.
            if (cachedBand == band) {
                return cachedData;
            }

            String pathname = pathnames()[band - 1];
            griddedData.setPathname(pathname);
            GridData gridData = new GridData();
            int[] status = new int[1];
            // The status comes back through the one-element array.
            griddedData.retrieveGriddedData(true, gridData, status);
            // A non-zero status fails the read, and nothing is cached.
            if (status[0] != 0) {
                throw new IllegalStateException(String.format("DSS grid retrieve status: %s", status[0]));
            }
            cachedData = gridData.getData();
            cachedBand = band;
            return cachedData;
        }
    }

    public byte[] readBytes(int band) {
        float[] floats = readBand(band);
        byte[] data = new byte[floats.length];
        for (int i = 0; i < floats.length; i++) {
            // No-data cells become Byte.MIN_VALUE. Other values are narrowed through int, so 300.0
            // becomes 44 and 2.7 becomes 2.
            data[i] = floats[i] == (float) getNoDataValue() ? Byte.MIN_VALUE : (byte) floats[i];
        }
        return data;
    }

    @Override
    public DoubleGrid asFloatGrid() {
        // Bands are read in order, so the band cache holds the last band afterwards.
        DoubleGridBuilder builder = DoubleGridBuilder.create(loadGrid(), getBandCount(), (float) getNoDataValue());
        for (int i = 1; i <= pathnames().length; i++) {
            builder.writeBand(readDoubles(i), i);
        }
        return builder.build();
    }

    public FloatGridBuilder asDoubleGrid() {
        // Returns the builder unbuilt; getDoubleGrid builds it.
        FloatGridBuilder builder = FloatGridBuilder.create(loadGrid(), getBandCount(), (float) getNoDataValue());
        for (int i = 1; i <= pathnames().length; i++) {
            builder.writeBand(readBand(i), i);
        }
        return builder;
    }

    @Override
    public FloatGrid getDoubleGrid() {
        return asDoubleGrid().build();
    }

    @Override
    public FloatGrid readWindow(Envelope envelope) {
        throw new IllegalArgumentException("Not implemented");
    }

    @Override
    public ByteGrid asByteGrid() {
        // Byte.MIN_VALUE matches the marker readBytes writes for no-data cells.
        ByteGridBuilder builder = ByteGridBuilder.create(loadGrid(), getBandCount(), (byte) Byte.MIN_VALUE);
        for (int i = 1; i <= pathnames().length; i++) {
            builder.writeBand(readBytes(i), i);
        }
        return builder.build();
    }

    @Override
    public float[] readWindowFloats(Envelope envelope) {
        throw new IllegalArgumentException("Not implemented");
    }

    @Override
    public byte[] readWindowBytes(Envelope envelope) {
        throw new IllegalArgumentException("Not implemented");
    }

    @Override
    public double getNoDataValue() {
        // Both no-data accessors return this fixed constant rather than a value read from the
        // file.
        return -3.4028234663852886E38;
    }

    @Override
    public double noDataValue() {
        return -3.4028234663852886E38;
    }

    @Override
    public double getMaxValue() {
        // Uses every expanded pathname and returns the largest maximum across the bands.
        double max = Double.NEGATIVE_INFINITY;
        synchronized (this) {
            for (String pn : pathnames()) {
                griddedData.setPathname(pn);
                max = Math.max(max, griddedData.retrieveGriddedData().getMaxValue());
            }
        }
        return max;
    }

    public int getBandCount() {
        // May trigger a catalog query when the pathnames are not yet expanded.
        return pathnames().length;
    }

    @Override
    public Geometry getGeometry(int band) {
        throw new IllegalArgumentException("Not implemented");
    }

    @Override
    public float getCell(int band, int pos) {
        // Reading a different band replaces the cache, so alternating bands retrieves on every
        // call.
        float[] data = readBand(band);
        return data[pos];
    }

    @Override
    public void close() throws IOException {
        // Only the band cache is cleared; the cached geometry and pathnames stay.
        griddedData.close();
        cachedBand = 0;
        cachedData = null;
    }
}
