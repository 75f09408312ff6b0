package hms.grid.raster;

import hms.grid.ByteGrid;
import hms.grid.ByteGridBuilder;
import hms.grid.Coverage;
import hms.grid.GridGeometry;
import hms.grid.DoubleGrid;
import hms.grid.DoubleGridBuilder;
import hms.grid.FloatGrid;
import hms.grid.FloatGridBuilder;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.gdal.gdalconst.gdalconstConstants;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/**
 * Reads whole rasters, or windows of them, from a GeoTIFF file; {@link DssRaster} reads the grid
 * records of a record file instead. A raster file has one band.
 */
public class RasterFileReader implements Closeable {

    /** The record file, for {@link DssRaster}. */
    final String dssFileName;
    /** The pathname of the grid records, for {@link DssRaster}. */
    final String pathname;
    /** The open raster; null for the grid records of a record file. */
    private final GdalRasterReader raster;

    RasterFileReader(RasterFileReaderBuilder builder) {
        this.dssFileName = builder.path;
        this.pathname = builder.pathname;
        this.raster = builder.pathname == null ? new GdalRasterReader(builder.path) : null;
    }

    /**
     * @param path a GeoTIFF file
     * @return a reader of it
     * @throws IOException when there is no such file
     */
    public static RasterFileReader open(String path) throws IOException {
        return new RasterFileReader(builderFor(path));
    }

    /**
     * @param path     a record file
     * @param pathname the pathname of its grid records; a {@code *} matches several, one band each
     * @return a reader of the records
     */
    public static RasterFileReader open(String path, String pathname) {
        return new DssRaster(new RasterFileReaderBuilder().path(path).pathname(pathname));
    }

    /** A builder for a raster file that must exist. */
    static RasterFileReaderBuilder builderFor(String path) throws IOException {
        if (path == null || !Files.isRegularFile(Path.of(path))) {
            throw new IOException("Raster file not found: " + path);
        }
        return new RasterFileReaderBuilder().path(path);
    }

    /** @return the grid of the raster */
    public GridGeometry loadGrid() {
        return raster.grid();
    }

    /** @return the grid of the raster, as {@link #loadGrid()} */
    public GridGeometry grid() {
        return loadGrid();
    }

    /** @return the grid of the raster, as {@link #loadGrid()} */
    public GridGeometry getCoverage() {
        return grid();
    }

    /** @return the grid of the raster, as {@link #loadGrid()} */
    public GridGeometry coverageQuery() {
        return grid();
    }

    /** @return the file read */
    public String description() {
        return raster.description();
    }

    /** @return the value of cells without data */
    public double getNoDataValue() {
        return raster.noDataValue();
    }

    /** @return the value of cells without data, as {@link #getNoDataValue()} */
    public double noDataValue() {
        return getNoDataValue();
    }

    /** @return the largest value of the raster, cells without data left out */
    public double getMaxValue() {
        return raster.getMaxValue();
    }

    /**
     * @param band a band, from 1
     * @param pos  a cell, in the grid's order
     * @return the value of the cell
     */
    public float getCell(int band, int pos) {
        return raster.getCell(band, pos);
    }

    /** @return all cells of band 1, in the grid's order */
    public float[] getBand1Floats() {
        return readWindowFloats(grid().envelope());
    }

    /** @return all cells of band 1, widened to double */
    public double[] getBand1Doubles() {
        float[] floats = getBand1Floats();
        double[] values = new double[floats.length];
        for (int i = 0; i < floats.length; i++) {
            values[i] = floats[i];
        }
        return values;
    }

    /** @return all cells of band 1, cast to byte as codes and masks are */
    public byte[] getBand1Bytes() {
        return toBytes(getBand1Floats());
    }

    /** @return all cells of band 1 as bytes, as {@link #getBand1Bytes()} */
    public byte[] readAllBytes() {
        return getBand1Bytes();
    }

    /** @return all cells of band 1 as doubles, as {@link #getBand1Doubles()} */
    public double[] readAllDoubles() {
        return getBand1Doubles();
    }

    /** @return the raster with double values */
    public DoubleGrid asFloatGrid() {
        return DoubleGridBuilder.create(grid(), 1, (float) getNoDataValue()).writeBand(getBand1Doubles(), 1).build();
    }

    /** @return the raster with double values, as {@link #asFloatGrid()} */
    public DoubleGrid read() {
        return asFloatGrid();
    }

    /** @return the raster with float values */
    public FloatGrid getDoubleGrid() {
        return FloatGridBuilder.create(grid(), 1, (float) getNoDataValue()).writeBand(getBand1Floats(), 1).build();
    }

    /** @return the raster with byte values; the byte grid marks missing cells with -128 */
    public ByteGrid asByteGrid() {
        return ByteGridBuilder.create(grid(), 1, Byte.MIN_VALUE).writeBand(getBand1Bytes(), 1).build();
    }

    /**
     * @param envelope an area in the raster's coordinate system
     * @return the cells of band 1 that cover it, on the grid {@code grid().subset(envelope)}
     */
    public FloatGrid readWindow(Envelope envelope) {
        GridGeometry window = grid().subset(envelope);
        return FloatGridBuilder.create(window, 1, (float) getNoDataValue()).writeBand(readWindowFloats(envelope), 1).build();
    }

    /**
     * @param envelope an area in the raster's coordinate system
     * @return the cells of band 1 that cover it, in the order of {@code grid().subset(envelope)}
     */
    public float[] readWindowFloats(Envelope envelope) {
        GridGeometry full = grid();
        GridGeometry window = full.subset(envelope);
        int x = (int) Math.round((window.originX() - full.originX()) / full.cellWidth());
        int y = (int) Math.round((window.originY() - full.originY()) / full.cellHeight());
        float[] values = new float[window.getCellCount()];
        raster.band.ReadRaster(x, y, window.cols(), window.rows(), gdalconstConstants.GDT_Float32, values);
        return values;
    }

    /**
     * @param envelope an area in the raster's coordinate system
     * @return the cells of band 1 that cover it, cast to byte
     */
    public byte[] readWindowBytes(Envelope envelope) {
        return toBytes(readWindowFloats(envelope));
    }

    /**
     * @param envelope an area in the raster's coordinate system
     * @return the cells that cover it as bytes, as {@link #readWindowBytes(Envelope)}
     */
    public byte[] readBytes(Envelope envelope) {
        return readWindowBytes(envelope);
    }

    /**
     * @param envelope an area in the raster's coordinate system
     * @return the cells that cover it as bytes, as {@link #readWindowBytes(Envelope)}
     */
    public byte[] readGrid(Envelope envelope) {
        return readWindowBytes(envelope);
    }

    /**
     * @param band a band, from 1
     * @return the area of the cells of the band that hold data
     */
    public Geometry getGeometry(int band) {
        GridGeometry grid = grid();
        float noData = (float) getNoDataValue();
        byte[] mask = new byte[grid.getCellCount()];
        for (int i = 0; i < mask.length; i++) {
            float value = getCell(band, i);
            mask[i] = (byte) (Float.compare(value, noData) == 0 || Float.isNaN(value) ? 0 : 1);
        }
        return Coverage.builder().setGrid(grid).setData(mask).build().getGeometry();
    }

    /** Casts cell values to byte, as flow direction codes and masks are kept. */
    private static byte[] toBytes(float[] floats) {
        byte[] bytes = new byte[floats.length];
        for (int i = 0; i < floats.length; i++) {
            bytes[i] = (byte) floats[i];
        }
        return bytes;
    }

    @Override
    public void close() throws IOException {
        try {
            raster.close();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
