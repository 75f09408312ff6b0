package hms.geo;

import hms.model.ModelBase;
import hms.model.ModelObserver;
import hms.model.Project;
import hms.model.data.DataPaths;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The terrains of a project, kept in the project's {@code .terrain} file: one block per terrain,
 * <pre>
 * Terrain Data: Upper Creek
 *      Description: 10 m elevation model
 *      Terrain Directory: terrain
 *      Vertical Units: Meters
 * End:
 * </pre>
 * The file is read when the project opens and written after each change. Listeners
 * ({@link TerrainSourceAdapter}) hear of terrains added, renamed and changed.
 */
public class TerrainSource extends ModelBase
{
    private static final Logger LOGGER = Logger.getLogger(TerrainSource.class.getName());

    private final String directory;
    private final List<Terrain> basins = new ArrayList<>();

    /**
     * Reads the terrains of a project.
     *
     * @param project the open project
     */
    public TerrainSource(Project project)
    {
        super(project.name());
        this.directory = project.projectDirectory();
        load();
    }

    /** @return the project's terrain file */
    private Path file()
    {
        return Paths.get(directory, name() + ".terrain");
    }

    /** @return the project directory, which terrain directories are relative to */
    String directory()
    {
        return directory;
    }

    /**
     * @return the terrains, in the order of the file
     */
    public synchronized List<Terrain> getBasins()
    {
        return new ArrayList<>(basins);
    }

    /**
     * @param name a terrain's name, matched without regard to case
     * @return the terrain, or null
     */
    public synchronized Terrain find(String name)
    {
        for (Terrain basin : basins)
        {
            if (DataPaths.namesMatch(basin.getName(), name))
            {
                return basin;
            }
        }
        return null;
    }

    /**
     * @param name a terrain's name
     * @return the terrain, or null, as {@link #find(String)}
     */
    public Terrain get(String name)
    {
        return find(name);
    }

    /**
     * Adds an empty terrain, whose elevation file the import then writes.
     *
     * @param name the new terrain's name
     * @return the terrain
     */
    public Terrain create(String name)
    {
        Terrain basin = new Terrain(this, name);
        synchronized (this)
        {
            basins.add(basin);
        }
        save();
        fireAdded(basin);
        return basin;
    }

    /**
     * Adds a copy of a terrain: its settings and the files of its elevations and computed layers.
     *
     * @param source  the terrain to copy
     * @param newName the copy's name
     * @return the copy
     */
    public Terrain copy(Terrain source, String newName)
    {
        Terrain copy = new Terrain(this, newName);
        copy.copySettings(source);
        source.copyFilesTo(copy);
        synchronized (this)
        {
            basins.add(copy);
        }
        save();
        fireAdded(copy);
        return copy;
    }

    /**
     * Renames a terrain: its files take the new name, the terrain file is written anew and the
     * listeners hear of it.
     *
     * @param oldName the terrain's name
     * @param newName the new name
     * @return the terrain, or null when there is none of the old name or another has the new one
     */
    public Terrain rename(String oldName, String newName)
    {
        Terrain basin = find(oldName);
        Terrain other = find(newName);
        if (basin == null || (other != null && other != basin))
        {
            return null;
        }
        basin.rename(newName);
        save();
        for (ModelObserver observer : getObserversCopy())
        {
            if (observer instanceof TerrainSourceAdapter adapter)
            {
                adapter.basinRenamed(basin, oldName);
            }
        }
        return basin;
    }

    /**
     * Writes the terrain file anew.
     */
    synchronized void save()
    {
        try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(file())))
        {
            for (Terrain basin : basins)
            {
                writer.println("Terrain Data: " + basin.getName());
                writer.println("     Description: " + basin.getDescription());
                writer.println("     Terrain Directory: " + basin.getDirectory());
                writer.println("     Vertical Units: " + (basin.isMeters() ? "Meters" : "Feet"));
                writer.println("End:");
                writer.println();
            }
        }
        catch (IOException e)
        {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
        modelModified();
    }

    /** Reads the terrain file, when the project has one. */
    private void load()
    {
        if (!Files.isRegularFile(file()))
        {
            return;
        }
        try (BufferedReader reader = Files.newBufferedReader(file()))
        {
            List<ParameterLine> lines = new ArrayList<>();
            while (StringUtil.readParameterLines(reader, lines, false, false) != 0)
            {
                if (!lines.get(0).key.equalsIgnoreCase("terraindata"))
                {
                    continue;
                }
                Terrain basin = new Terrain(this, lines.get(0).value);
                for (ParameterLine line : lines)
                {
                    switch (line.key.toLowerCase())
                    {
                        case "description" -> basin.loadDescription(line.value);
                        case "terraindirectory" -> basin.loadDirectory(line.value);
                        case "verticalunits" -> basin.loadMeters(!line.value.equalsIgnoreCase("feet"));
                        default -> { }
                    }
                }
                basins.add(basin);
            }
        }
        catch (IOException e)
        {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /** Tells the listeners of a new terrain. */
    private void fireAdded(Terrain basin)
    {
        for (ModelObserver observer : getObserversCopy())
        {
            if (observer instanceof TerrainSourceAdapter adapter)
            {
                adapter.basinAdded(basin);
            }
        }
    }

    /**
     * Tells the listeners of a changed terrain, as after its elevations were imported.
     *
     * @param basin the terrain
     */
    public void fireUpdated(Terrain basin)
    {
        for (ModelObserver observer : getObserversCopy())
        {
            if (observer instanceof TerrainSourceAdapter adapter)
            {
                adapter.basinUpdated(basin);
            }
        }
    }

    @Override
    public ZonedDateTime getLastComponentModifiedTime()
    {
        return getLastModifiedTime();
    }

    @Override
    public ZonedDateTime getLastDependentModifiedTime()
    {
        return getLastModifiedTime();
    }
}
