package hms.geo;

import hms.geo.crs.CrsUtils;
import hms.grid.GridGeometry;
import hms.grid.FloatGrid;
import hms.grid.GridBlockBase;
import hms.grid.raster.GdalRasterWriter;
import hms.grid.raster.RasterFileReader;
import hms.shading.ShadingCalculator;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import tech.units.indriya.unit.Units;

/**
 * A terrain of the project: an elevation raster (GeoTIFF) kept in the project's terrain
 * directory as {@code <name>.elevation.tif}, and the layers computed from it, slope and aspect
 * ({@code <name>.slope.tif}, {@code <name>.aspect.tif}) and solar shading (a folder
 * {@code <name>.shading} with one raster per day and hour).
 */
public class Terrain
{
    /** Metres in a degree of latitude, for cell sizes of a grid in longitude and latitude. */
    private static final double METRES_PER_DEGREE = 111_320.0;

    private final TerrainSource source;
    private String name;
    private String description = "";
    private String directory = "terrain";
    private boolean meters = true;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final List<ComputeListenerBase> computeListeners = new CopyOnWriteArrayList<>();

    /**
     * @param source the project's terrains, which keep this one
     * @param name   the terrain's name
     */
    Terrain(TerrainSource source, String name)
    {
        this.source = source;
        this.name = name;
    }

    /** @return the terrain's name */
    public String getName()
    {
        return name;
    }

    /** @return the name shown for the terrain: its name */
    public String getDisplayName()
    {
        return name;
    }

    /** @return the description, empty when none */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param description the new description; the terrain file is written anew
     */
    public void setDescription(String description)
    {
        this.description = description == null ? "" : description;
        source.save();
        source.fireUpdated(this);
    }

    /** Takes the elevations as metres; the terrain file is written anew. */
    public void setUnitsMeters()
    {
        meters = true;
        source.save();
    }

    /** Takes the elevations as feet; the terrain file is written anew. */
    public void setUnitsFeet()
    {
        meters = false;
        source.save();
    }

    /** @return true when the elevations are in metres, false for feet */
    boolean isMeters()
    {
        return meters;
    }

    /** @return the terrain directory, relative to the project directory */
    String getDirectory()
    {
        return directory;
    }

    void loadDescription(String description)
    {
        this.description = description;
    }

    void loadDirectory(String directory)
    {
        this.directory = directory;
    }

    void loadMeters(boolean meters)
    {
        this.meters = meters;
    }

    /** Takes the description and units of another terrain, as a copy does. */
    void copySettings(Terrain other)
    {
        this.description = other.description;
        this.directory = other.directory;
        this.meters = other.meters;
    }

    /** @return the file named by a suffix in the terrain directory */
    private Path file(String suffix)
    {
        return Paths.get(source.directory(), directory, name + suffix);
    }

    /**
     * @return the elevation raster, which the terrain import writes
     */
    public String getFilePath()
    {
        return file(".elevation.tif").toString();
    }

    /**
     * @return true when the elevation raster exists
     */
    public boolean isValid()
    {
        return Files.isRegularFile(file(".elevation.tif"));
    }

    /**
     * @return the standard fall of air temperature per unit of this terrain's elevations
     */
    public TemperatureLapse getTemperatureLapse()
    {
        return new TemperatureLapse(TemperatureLapse.STANDARD_PER_METRE * verticalMetres());
    }

    /**
     * @return true when slope and aspect have been computed
     */
    public boolean hasSlopeAspect()
    {
        return Files.isRegularFile(file(".slope.tif")) && Files.isRegularFile(file(".aspect.tif"));
    }

    /**
     * Computes the slope (in degrees) and the aspect (degrees clockwise from north, -1 where
     * flat) of each cell from its eight neighbours (Horn's method), and writes both rasters.
     * Cells at the edge, or next to a cell without data, get no data.
     *
     * @throws IOException when the elevations can't be read or the rasters written
     */
    public void computeSlopeAspect() throws IOException
    {
        FloatGrid elevations = readElevations();
        GridGeometry grid = elevations.getCoverage();
        float[] z = elevations.getData();
        float noData = elevations.getNoDataValue();
        double ratio = slopeRatio(grid);
        double dx = Math.abs(grid.cellWidth());
        double dy = Math.abs(grid.cellHeight());
        int cols = grid.cols();
        int rows = grid.rows();
        float[] slope = new float[z.length];
        float[] aspect = new float[z.length];
        java.util.Arrays.fill(slope, noData);
        java.util.Arrays.fill(aspect, noData);
        for (int row = 1; row < rows - 1; row++)
        {
            for (int col = 1; col < cols - 1; col++)
            {
                double[] w = new double[9];
                boolean valid = true;
                for (int k = 0; k < 9 && valid; k++)
                {
                    float value = z[(row + k / 3 - 1) * cols + col + k % 3 - 1];
                    valid = Float.compare(value, noData) != 0 && !Float.isNaN(value);
                    w[k] = value * ratio;
                }
                if (!valid)
                {
                    continue;
                }
                // Rates of rise eastward and northward; the grid's rows may run either way.
                double east = ((w[2] + 2 * w[5] + w[8]) - (w[0] + 2 * w[3] + w[6])) / (8 * dx);
                double south = ((w[6] + 2 * w[7] + w[8]) - (w[0] + 2 * w[1] + w[2])) / (8 * dy);
                double north = grid.cellHeight() < 0 ? -south : south;
                int i = row * cols + col;
                slope[i] = (float) Math.toDegrees(Math.atan(Math.hypot(east, north)));
                // The slope faces down the gradient.
                aspect[i] = east == 0 && north == 0 ? -1f
                        : (float) ((Math.toDegrees(Math.atan2(-east, -north)) + 360) % 360);
            }
        }
        write(file(".slope.tif"), grid, noData, slope);
        write(file(".aspect.tif"), grid, noData, aspect);
        computeListeners.forEach(ComputeListenerBase::childAdded);
        source.fireUpdated(this);
    }

    /**
     * @return true when solar shading has been computed
     */
    public boolean hasSolarShading()
    {
        Path folder = file(".shading");
        if (!Files.isDirectory(folder))
        {
            return false;
        }
        try (Stream<Path> files = Files.list(folder))
        {
            return files.findAny().isPresent();
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Computes which cells the sun reaches in each daylight hour of some days, and writes one
     * raster per day and hour, {@code day<day>_hour<n>.tif}, into the shading folder: 10000 where
     * the sun shines, 0 in shade. Listeners hear the progress as "shadingProgress", 0 to 100.
     *
     * @param days   the days of the year
     * @param radius how far around a cell hills can shade it
     */
    public void computeShading(List<Integer> days, Quantity<Length> radius)
    {
        try
        {
            FloatGrid elevations = readElevations();
            Site site = new Site(slopeRatio(elevations.getCoverage()));
            Path folder = Files.createDirectories(file(".shading"));
            int done = 0;
            for (int day : days)
            {
                GridBlockBase result = ShadingCalculator.builder()
                        .setSource(elevations)
                        .setContext(site)
                        .setJulianDay(day)
                        .setRadius(radius)
                        .build()
                        .calculate();
                for (int hour = 1; hour <= result.getBlockCount(); hour++)
                {
                    write(folder.resolve("day" + day + "_hour" + hour + ".tif"), result.grid(),
                            elevations.getNoDataValue(), result.readBlock(hour));
                }
                done++;
                changes.firePropertyChange("shadingProgress", null, done * 100 / days.size());
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        computeListeners.forEach(ComputeListenerBase::childAdded);
        source.fireUpdated(this);
    }

    /**
     * @param listener hears the progress of computations
     */
    public void addChangeListener(PropertyChangeListener listener)
    {
        changes.addPropertyChangeListener(listener);
    }

    void addComputeListener(ComputeListenerBase listener)
    {
        computeListeners.add(listener);
    }

    void removeComputeListener(ComputeListenerBase listener)
    {
        computeListeners.remove(listener);
    }

    /**
     * Gives the terrain a new name: its elevation raster and computed layers are moved to the
     * files of that name.
     *
     * @param newName the new name
     */
    void rename(String newName)
    {
        String oldName = name;
        try
        {
            for (String suffix : new String[] { ".elevation.tif", ".slope.tif", ".aspect.tif", ".shading" })
            {
                Path from = file(suffix);
                name = newName;
                Path to = file(suffix);
                name = oldName;
                if (Files.exists(from))
                {
                    Files.move(from, to);
                }
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        name = newName;
    }

    /** Copies the elevation raster and the computed layers to another terrain's names. */
    void copyFilesTo(Terrain copy)
    {
        try
        {
            for (String suffix : new String[] { ".elevation.tif", ".slope.tif", ".aspect.tif" })
            {
                if (Files.isRegularFile(file(suffix)))
                {
                    Files.createDirectories(copy.file(suffix).getParent());
                    Files.copy(file(suffix), copy.file(suffix), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            Path shading = file(".shading");
            if (Files.isDirectory(shading))
            {
                Path target = Files.createDirectories(copy.file(".shading"));
                try (Stream<Path> files = Files.list(shading))
                {
                    for (Path f : (Iterable<Path>) files::iterator)
                    {
                        Files.copy(f, target.resolve(f.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** @return the elevations, as floats */
    private FloatGrid readElevations() throws IOException
    {
        try (RasterFileReader reader = RasterFileReader.open(getFilePath()))
        {
            return reader.getDoubleGrid();
        }
    }

    /**
     * @return horizontal units of the grid per unit of elevation; a grid in degrees is taken at
     *     the length of a degree of latitude
     */
    private double slopeRatio(GridGeometry grid)
    {
        Unit<Length> horizontal = CrsUtils.unitOf(grid.projection());
        double horizontalMetres = horizontal == null ? METRES_PER_DEGREE
                : horizontal.getConverterTo(Units.METRE).convert(1.0);
        return verticalMetres() / horizontalMetres;
    }

    /** @return metres in a unit of the elevations */
    private double verticalMetres()
    {
        return meters ? 1.0 : 0.3048;
    }

    /** Writes a raster cell by cell. */
    private static void write(Path path, GridGeometry grid, double noData, float[] values) throws IOException
    {
        try (GdalRasterWriter writer = GdalRasterWriter.builder().path(path.toString()).coverage(grid).noDataValue(noData).build())
        {
            for (int i = 0; i < values.length; i++)
            {
                writer.setCell(i, values[i]);
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IOException(e);
        }
    }
}
