package hms.model;

import hec.heclib.dss.HecDSSFileAccess;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.DataPaths;
import hms.model.forecast.ForecastManager;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.optimization.OptimizationManager;
import hms.model.sampling.UncertaintyAnalysisManager;
import hms.model.ensemble.EnsembleAnalysisStore;
import hms.model.project.SnapshotAlbum;
import hms.util.StringUtil;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Copies a project's files into a destination directory. Files named after the project are given
 * the prefix, and managed subsystems then archive their own files.
 */
class ProjectArchiver
{
  private static final Logger LOGGER = Logger.getLogger(ProjectArchiver.class.getName());
  private static final FileSystem FILE_SYSTEM = FileSystems.getDefault();
  /**
   * Backslashes become '/' because a backslash in a glob pattern escapes the next character.
   */
  private static final String tempDir = DataPaths.tempDirectory().replace("\\", "/");
  private static final String backupDir = DataPaths.backupDirectory().replace("\\", "/");
  private static final String outputDir = DataPaths.outputDirectory().replace("\\", "/");
  private static final String configDir = DataPaths.configDirectory().replace("\\", "/");
  private static final String resultsDir = DataPaths.resultsDirectory().replace("\\", "/");
  private static final String scriptsDir = DataPaths.scriptsDirectory().replace("\\", "/");
  private static final String archiveDir = DataPaths.archiveDirectory().replace("\\", "/");
  private final Project project;
  private final String destination;
  private final String prefix;
  private final boolean excludeArchive;

  ProjectArchiver(ArchiverBuilder builder)
  {
    this.project = builder.project;
    this.destination = builder.destination;
    this.prefix = builder.prefix;
    this.excludeArchive = builder.excludeArchive;
  }

  static ArchiverBuilder newBuilder()
  {
    return new ArchiverBuilder();
  }

  /**
   * Returns the number of failed copies, or -1 once more than 10 have failed. Once the limit is
   * passed, the remaining subsystem archivers are skipped.
   */
  int execute()
  {
    // Closes open DSS files before any of them are copied.
    HecDSSFileAccess.closeAllFiles();
    // A Set, so files both listed by the project and found by walking its directory are copied
    // only once.
    Set<String> paths = new HashSet<>(project.getFilePaths(false));
    String projectName = project.name();
    String projectDirectory = project.projectDirectory();
    Set<String> dssNames = new HashSet<>();
    List.of(".dss", ".log", ".hms", ".out", ".gage", ".pdata", ".regn", ".run", ".smu",
            ".nals", ".terrain", ".grid")
        .forEach(extension -> dssNames.add(StringUtil.join(projectName, extension)));
    Path projectPath = Path.of(projectDirectory);

    if (Files.isDirectory(projectPath))
    {
      try (Stream<Path> stream = Files.walk(projectPath))
      {
        // A failed walk is only logged. The files the project lists are still copied.
        stream.forEach(file -> paths.add(file.toString()));
      }
      catch (Exception e)
      {
        LOGGER.log(Level.WARNING, e, e::getMessage);
      }
    }

    List<PathMatcher> ignored = ignoredMatchers();
    List<PathMatcher> mod = modFileMatchers();
    int errors = 0;

    for (String path : paths)
    {
      Path from = Path.of(path);

      // Only regular files are copied. Directories are created as needed from each file's parent.
      if (Files.isDirectory(from) || Files.notExists(from))
        continue;

      boolean matched = false;

      for (PathMatcher matcher : ignored)
      {
        if (matcher.matches(from))
        {
          matched = true;
          break;
        }
      }

      boolean isMod = false;

      for (PathMatcher matcher : mod)
      {
        if (matcher.matches(from))
        {
          isMod = true;
          break;
        }
      }

      // Files under the ignored directories are skipped, except .mod files, which are copied even
      // from there.
      if (matched && !isMod)
        continue;

      String part = projectPath.relativize(from).toString();
      String newPath;

      // Only a project-named file at the top of the project directory matches, because the
      // relative path must equal the bare name. Such files are renamed with the prefix. All other
      // files keep their relative path.
      if (dssNames.contains(part))
      {
        String file = StringUtil.fileStem(part);
        String name = StringUtil.join(prefix, file);
        newPath = Paths.get(destination, name).toString();
      }
      else
      {
        newPath = Paths.get(destination, part).toString();
      }

      Path to = Path.of(newPath);

      try
      {
        Path parent = to.getParent();

        if (!Files.isDirectory(parent))
          Files.createDirectories(parent);

        // Existing files at the destination are overwritten.
        Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
      }
      catch (IOException e)
      {
        LOGGER.warning(e::getMessage);
        errors += 1;
        // Each failure is reported as a note, and copying continues with the next file.
        ErrorProcessor.notifyError(10163, new Object[] { path, newPath }, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
      }
    }

    int result = 0;
    if (errors > 10)
      result = -1;
    paths.clear();
    OptimizationManager optimizationManager = project.getOptimizationManager();
    if (result == 0 && optimizationManager != null)
    {
      errors += optimizationManager.archiveFiles(prefix, destination);
      if (errors > 10) result = -1;
    }
    ForecastManager forecastManager = project.getForecastManager();
    if (result == 0 && forecastManager != null)
    {
      errors += forecastManager.archiveFiles(prefix, destination);
      if (errors > 10) result = -1;
    }
    UncertaintyAnalysisManager monteCarloManager = project.getMonteCarloManager();
    if (result == 0 && monteCarloManager != null)
    {
      errors += monteCarloManager.exportFiles(prefix, destination);
      if (errors > 10) result = -1;
    }
    FrequencyAnalysisManager frequencyAnalysisManager = project.getFrequencyAnalysisManager();
    if (result == 0 && frequencyAnalysisManager != null)
    {
      errors += frequencyAnalysisManager.archiveFiles(destination);
      if (errors > 10) result = -1;
    }
    EnsembleAnalysisStore ensembleAnalysisManager = project.getEnsembleAnalysisManager();
    if (result == 0 && ensembleAnalysisManager != null)
    {
      errors += ensembleAnalysisManager.archiveFiles(destination);
      if (errors > 10) result = -1;
    }
    SnapshotAlbum snapshotAlbum = project.snapshotAlbum();
    if (result == 0 && snapshotAlbum != null)
    {
      errors += snapshotAlbum.copyStateFiles(prefix, destination);
      if (errors > 10) result = -1;
    }
    // More than 10 errors in total triggers a single error report and returns -1 instead of the
    // count.
    if (errors > 10)
    {
      ErrorProcessor.notifyError(10164, new Object[] { Integer.toString(errors), destination },
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return result;
    }

    return errors;
  }

  private List<PathMatcher> modFileMatchers()
  {
    List<PathMatcher> matchers = new ArrayList<>();

    matchers.add(FILE_SYSTEM.getPathMatcher("glob:**/*.mod"));

    return matchers;
  }

  /**
   * The archive directory is ignored only when excludeArchive is false. The .access files are
   * always ignored.
   */
  private List<PathMatcher> ignoredMatchers()
  {
    List<PathMatcher> matchers = new ArrayList<>();
    String[] strings = { tempDir, backupDir, outputDir, configDir, resultsDir, scriptsDir };

    for (String string : strings)
      matchers.add(FILE_SYSTEM.getPathMatcher("glob:%s/**".formatted(string)));

    if (!excludeArchive)
      matchers.add(FILE_SYSTEM.getPathMatcher("glob:%s/**".formatted(archiveDir)));

    matchers.add(FILE_SYSTEM.getPathMatcher("glob:**/*.access"));

    return matchers;
  }
}
