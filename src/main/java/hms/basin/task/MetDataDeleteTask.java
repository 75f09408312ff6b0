package hms.basin.task;

import hec.heclib.dss.HecDSSUtilities;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridModelStore;
import hms.model.forecast.ForecastManager;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Task that executes the requested delete operation prompted by a delete data
 * action call.
 */
public class MetDataDeleteTask
    implements Runnable
{
    /**
     * Runnable, so no result is returned. Failures are only reported or logged.
     */
    private static final Logger LOGGER =
            Logger.getLogger(MetDataDeleteTask.class.getName());

    private final String name;

    /**
     * @param name the name of the element to delete.
     */
    public MetDataDeleteTask(String name)
    {
        super();
        this.name = name;
    }

    @Override
    public void run()
    {
        try
        {
            // Clean up meteorology model elements
            Project project = DataStore.getProject();
            // Order: forecast manager entry, then met model, then grids, then files on disk.
            ForecastManager manager = project.getForecastManager();

            // Remove it from the forecast manager
            if (!manager.isRemoved(name))
                manager.remove(name);

            // Now delete the element
            if (project.getMetNameList().contains(name))
                project.deleteMet(name);

            // Remove the grid data
            GridModelStore grids = DataStore.getGridStore();
            // Precipitation and temperature grids are checked and removed separately.
            if (!grids.isGridMissing(DataType.PRECIPITATION, name))
                grids.removeGrid(name, DataType.PRECIPITATION);
            if (!grids.isGridMissing(DataType.TEMPERATURE, name))
                grids.removeGrid(name, DataType.TEMPERATURE);

            // Delete currently stored data
            FileSystem fs = FileSystems.getDefault();
            // Matches any file named name with any extension at any depth under the project
            // directory. For example, name "abc" matches "data/abc.dss".
            PathMatcher filter =
                    fs.getPathMatcher(String.format("glob:**/%s.*", name));
            // Matches entries directly inside a folder named name. For example,
            // "abc" matches "data/abc/f.txt".
            PathMatcher folderFilter =
                    fs.getPathMatcher(String.format("glob:**/%s/*", name));
            Path root = Paths.get(project.projectDirectory());
            try (Stream<Path> walk = Files.walk(root))
            {
            walk.forEach(p -> {
                if (filter.matches(p) || folderFilter.matches(p))
                {
                    try
                    {
                        // Attempt to close dss data file (if any)
                        if (p.toString().matches(".*\\.dss"))
                        {
                            HecDSSUtilities dss = new HecDSSUtilities();
                            dss.setDSSFileName(p.toString());
                            dss.closeDSSFile();
                        }
                        Files.deleteIfExists(p);
                        LOGGER.info(() -> "Deleted: " + p);
                    }
                    catch (IOException e)
                    {
                        LOGGER.warning(e::getMessage);
                    }
                }
            });
            }

            // Attempt to delete the data folder (if any)
            try
            {
                // Runs after the walk, once its files are gone. deleteIfExists fails on a folder
                // that is not empty, and that failure is only logged.
                Files.deleteIfExists(Paths.get(root.toString(), "data", name));
            }
            catch (IOException e)
            {
                LOGGER.warning(e::getMessage);
            }
        }
        catch (Throwable e)
        {
            ErrorProcessor.notifyError(e);
        }
    }

}
