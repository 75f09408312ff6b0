package hms.util;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.util.HecDouble;
import hec.io.TimeSeriesContainer;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.model.met.MeteorologicModel;
import hms.model.project.ElementType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Text, file-name and path helpers shared by the whole program, and the reader of the sections
 * of its text files. The callers reach several helpers under more than one name; each alias says
 * which member it stands for.
 */
public final class StringUtil {

    private static final Logger logger = Logger.getLogger(StringUtil.class.getName());

    /** The missing-value marker of the data files. */
    private static final double MISSING = HecDouble.UNDEFINED;

    /** Characters that a file name may not hold on any of the supported systems. */
    private static final String ILLEGAL_FILE_CHARACTERS = "\\/:*?\"<>|";

    private StringUtil() {
    }

    // ---------------------------------------------------------------- sections of text files

    /**
     * Reads the next section of a program text file. A section is a run of "Key: value" lines
     * that ends with an "End:" line, which is kept as the last line of the section. Blank lines,
     * comment lines and other lines without a colon are skipped. At the end of the input a
     * section without "End:" is returned as it is.
     *
     * @param reader        the file
     * @param lines         cleared, then filled with the section's lines
     * @param keepCase      whether keys keep their case (else they are lower case)
     * @param editForDssKey whether keys are normalized as data-store keys
     * @return the number of lines read into the section, 0 at the end of the input
     */
    public static int readParameterLines(BufferedReader reader, List<ParameterLine> lines, boolean keepCase,
            boolean editForDssKey) {
        lines.clear();
        try {
            String text;
            while ((text = reader.readLine()) != null) {
                if (text.indexOf(':') < 0) {
                    continue;
                }
                ParameterLine line = ParameterLine.parse(text, keepCase, editForDssKey);
                // A comment line parses to an empty key and value and belongs to no section.
                if (line.key.isEmpty() && line.value.isEmpty() && text.trim().matches("[*#].*")) {
                    continue;
                }
                lines.add(line);
                if (line.key.equalsIgnoreCase("end")) {
                    break;
                }
            }
        } catch (IOException ex) {
            // What was read before the failure is handed back; the next call then ends the input.
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        return lines.size();
    }

    /**
     * Same as {@link #readParameterLines(BufferedReader, List, boolean, boolean)}.
     *
     * @param reader        the file
     * @param lines         receives the section's lines
     * @param keepCase      whether keys keep their case
     * @param editForDssKey whether keys are normalized as data-store keys
     * @return the number of lines read, 0 at the end of the input
     */
    public static int readLines(BufferedReader reader, List<ParameterLine> lines, boolean keepCase,
            boolean editForDssKey) {
        return readParameterLines(reader, lines, keepCase, editForDssKey);
    }

    /**
     * Same as {@link #readParameterLines(BufferedReader, List, boolean, boolean)}.
     *
     * @param reader        the file
     * @param lines         receives the section's lines
     * @param keepCase      whether keys keep their case
     * @param editForDssKey whether keys are normalized as data-store keys
     * @return the number of lines read, 0 at the end of the input
     */
    public static int readParameters(BufferedReader reader, List<ParameterLine> lines, boolean keepCase,
            boolean editForDssKey) {
        return readParameterLines(reader, lines, keepCase, editForDssKey);
    }

    /**
     * Same as {@link #readParameterLines(BufferedReader, List, boolean, boolean)}.
     *
     * @param reader        the file
     * @param lines         receives the section's lines
     * @param keepCase      whether keys keep their case
     * @param editForDssKey whether keys are normalized as data-store keys
     * @return the number of lines read, 0 at the end of the input
     */
    public static int readParameterBlock(BufferedReader reader, List<ParameterLine> lines, boolean keepCase,
            boolean editForDssKey) {
        return readParameterLines(reader, lines, keepCase, editForDssKey);
    }

    /**
     * Same as {@link #readParameterLines(BufferedReader, List, boolean, boolean)}.
     *
     * @param reader        the file
     * @param lines         receives the section's lines
     * @param keepCase      whether keys keep their case
     * @param editForDssKey whether keys are normalized as data-store keys
     * @return the number of lines read, 0 at the end of the input
     */
    public static int readBlock(BufferedReader reader, List<ParameterLine> lines, boolean keepCase,
            boolean editForDssKey) {
        return readParameterLines(reader, lines, keepCase, editForDssKey);
    }

    /**
     * Same as {@link #readParameterLines(BufferedReader, List, boolean, boolean)}.
     *
     * @param reader        the file
     * @param lines         receives the section's lines
     * @param keepCase      whether keys keep their case
     * @param editForDssKey whether keys are normalized as data-store keys
     * @return the number of lines read, 0 at the end of the input
     */
    public static int readRecords(BufferedReader reader, List<ParameterLine> lines, boolean keepCase,
            boolean editForDssKey) {
        return readParameterLines(reader, lines, keepCase, editForDssKey);
    }

    /**
     * Same as {@link #readParameterLines(BufferedReader, List, boolean, boolean)}.
     *
     * @param reader        the file
     * @param lines         receives the section's lines
     * @param keepCase      whether keys keep their case
     * @param editForDssKey whether keys are normalized as data-store keys
     * @return the number of lines read, 0 at the end of the input
     */
    public static int parseLines(BufferedReader reader, List<ParameterLine> lines, boolean keepCase,
            boolean editForDssKey) {
        return readParameterLines(reader, lines, keepCase, editForDssKey);
    }

    /**
     * Reads a whole text file, such as a run log.
     *
     * @param directory the file's directory
     * @param fileName  the file's name
     * @return its lines, none when it cannot be read
     */
    public static List<String> readLines(String directory, String fileName) {
        try {
            return Files.readAllLines(Paths.get(joinPath(directory, fileName)));
        } catch (IOException | InvalidPathException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
            return new ArrayList<>();
        }
    }

    // ---------------------------------------------------------------- text

    /**
     * @param text a text, may be null
     * @return the text without any white space, empty for null
     */
    public static String removeBlanks(String text) {
        return text == null ? "" : text.replaceAll("\\s", "");
    }

    /**
     * Same as {@link #removeBlanks(String)}.
     *
     * @param text a text
     * @return the text without white space
     */
    public static String stripBlanks(String text) {
        return removeBlanks(text);
    }

    /**
     * Puts a name, key or date text in the one form that is compared and parsed: trimmed and in
     * upper case.
     *
     * @param text a text, may be null
     * @return the normalized text, empty for null
     */
    public static String normalize(String text) {
        return text == null ? "" : text.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Same as {@link #normalize(String)}.
     *
     * @param text a date text
     * @return the normalized text
     */
    public static String normalizeDate(String text) {
        return normalize(text);
    }

    /**
     * Same as {@link #normalize(String)}.
     *
     * @param text a date text
     * @return the normalized text
     */
    public static String convertDate(String text) {
        return normalize(text);
    }

    /**
     * The variant of a date text that parsers try when the text as typed fails: without white
     * space and without points, so "5 Mar. 2024" becomes "5Mar2024".
     *
     * @param text a text, may be null
     * @return the stripped text, empty for null
     */
    public static String normalizeText(String text) {
        return removeBlanks(text).replace(".", "");
    }

    /**
     * @param text a text, may be null
     * @return the text with its first letter in upper case, empty for null
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
    }

    /**
     * @param text a text, may be null
     * @return the text, empty for null
     */
    public static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * @param text a text, may be null
     * @return whether it is null or blank
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isBlank();
    }

    /**
     * The names of the subbasins of a basin model of the open project: a meteorologic model that
     * uses the basin model keeps a station for each.
     *
     * @param basinName the basin model's name, may be null
     * @return the subbasin names, empty when the project has no basin model of that name
     */
    public static List<String> splitNames(String basinName) {
        List<String> names = new ArrayList<>();
        Project project = DataStore.currentProject();
        BasinProxy proxy = project == null || basinName == null ? null : project.getBasinProxy(basinName);
        BasinModel model = proxy == null ? null : proxy.getModel();
        if (model != null) {
            for (BasinElement element : model.getElementsOfType(ElementType.SUBBASIN)) {
                names.add(element.getName());
            }
        }
        return names;
    }

    /**
     * @param list          texts
     * @param text          the text looked for
     * @param caseSensitive whether case must match
     * @return whether the list holds the text
     */
    public static boolean containsString(List<String> list, String text, boolean caseSensitive) {
        for (String each : list) {
            if (caseSensitive ? each.equals(text) : each.equalsIgnoreCase(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param bytes a size in bytes
     * @return the size with a binary unit, such as "1.5 MB"
     */
    public static String formatBytes(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        while (Math.abs(size) >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + " B" : String.format(Locale.ROOT, "%.1f %s", size, units[unit]);
    }

    /**
     * Same as {@link #formatBytes(long)}.
     *
     * @param bytes a size in bytes
     * @return the size with a unit
     */
    public static String formatSize(long bytes) {
        return formatBytes(bytes);
    }

    // ---------------------------------------------------------------- names and file names

    /**
     * Turns a name into a file name: characters that file systems forbid, and white space,
     * become underscores.
     *
     * @param name a name, may be null
     * @return the file name, empty for null
     */
    public static String toFileName(String name) {
        StringBuilder result = new StringBuilder();
        for (char c : orEmpty(name).trim().toCharArray()) {
            result.append(ILLEGAL_FILE_CHARACTERS.indexOf(c) >= 0 || Character.isWhitespace(c) || c < ' ' ? '_' : c);
        }
        return result.toString();
    }

    /**
     * @param name      a name
     * @param extension the extension, with or without its point
     * @return the name as a file name with the extension
     */
    public static String toFileName(String name, String extension) {
        return appendExtension(toFileName(name), extension);
    }

    /**
     * Same as {@link #toFileName(String)}.
     *
     * @param name a name
     * @return the file name
     */
    public static String sanitize(String name) {
        return toFileName(name);
    }

    /**
     * Same as {@link #toFileName(String)}.
     *
     * @param name a name
     * @return the file name
     */
    public static String legalName(String name) {
        return toFileName(name);
    }

    /**
     * Same as {@link #toFileName(String)}.
     *
     * @param name a name
     * @return the file name
     */
    public static String escape(String name) {
        return toFileName(name);
    }

    /**
     * Same as {@link #toFileName(String)}.
     *
     * @param name a name
     * @return the file name
     */
    public static String escapeName(String name) {
        return toFileName(name);
    }

    /**
     * Turns a name into a pathname part of the data store, where the slash separates parts:
     * slashes become underscores, and the part is in upper case.
     *
     * @param name a name, may be null
     * @return the pathname part
     */
    public static String toPathPart(String name) {
        return normalize(name).replace('/', '_');
    }

    /**
     * Same as {@link #toPathPart(String)}.
     *
     * @param name a name
     * @return the pathname part
     */
    public static String toDssName(String name) {
        return toPathPart(name);
    }

    /**
     * Adds an extension to a name unless the name ends with it already (in any case).
     *
     * @param name      a file name, may be null
     * @param extension the extension, with or without its point
     * @return the name with the extension
     */
    public static String appendExtension(String name, String extension) {
        String base = orEmpty(name);
        String ext = orEmpty(extension);
        if (!ext.isEmpty() && !ext.startsWith(".")) {
            ext = "." + ext;
        }
        return base.toLowerCase(Locale.ROOT).endsWith(ext.toLowerCase(Locale.ROOT)) ? base : base + ext;
    }

    /**
     * Same as {@link #appendExtension(String, String)}.
     *
     * @param name      a file name
     * @param extension the extension
     * @return the name with the extension
     */
    public static String addExtension(String name, String extension) {
        return appendExtension(name, extension);
    }

    /**
     * Same as {@link #appendExtension(String, String)}.
     *
     * @param name      a file name
     * @param extension the extension
     * @return the name with the extension
     */
    public static String withExtension(String name, String extension) {
        return appendExtension(name, extension);
    }

    /**
     * Same as {@link #appendExtension(String, String)}.
     *
     * @param name      a file name
     * @param extension the extension
     * @return the name with the extension
     */
    public static String withSuffix(String name, String extension) {
        return appendExtension(name, extension);
    }

    /**
     * Same as {@link #appendExtension(String, String)}.
     *
     * @param name      a file name
     * @param extension the extension
     * @return the name with the extension
     */
    public static String ensureSuffix(String name, String extension) {
        return appendExtension(name, extension);
    }

    /**
     * Same as {@link #appendExtension(String, String)}.
     *
     * @param name      a file name
     * @param extension the extension
     * @return the name with the extension
     */
    public static String appendSuffix(String name, String extension) {
        return appendExtension(name, extension);
    }

    /**
     * Same as {@link #appendExtension(String, String)}.
     *
     * @param name      a file name
     * @param extension the extension
     * @return the name with the extension
     */
    public static String appendToName(String name, String extension) {
        return appendExtension(name, extension);
    }

    /**
     * Same as {@link #appendExtension(String, String)}.
     *
     * @param name      a file name
     * @param extension the extension
     * @return the name with the extension
     */
    public static String buildFileName(String name, String extension) {
        return appendExtension(name, extension);
    }

    /**
     * Same as {@link #appendExtension(String, String)}.
     *
     * @param name      a file name
     * @param extension the extension
     * @return the name with the extension
     */
    public static String addAffixes(String name, String extension) {
        return appendExtension(name, extension);
    }

    /**
     * @param first  a text, may be null
     * @param second a text, may be null
     * @return the two texts one after the other ("Alpha" and ".dss" give "Alpha.dss")
     */
    public static String join(String first, String second) {
        return orEmpty(first) + orEmpty(second);
    }

    /**
     * @param path a path, may be null
     * @return the path without the extension of its last name ("a/b.dss" gives "a/b")
     */
    public static String removeExtension(String path) {
        String text = orEmpty(path);
        int point = text.lastIndexOf('.');
        int separator = Math.max(text.lastIndexOf('/'), text.lastIndexOf('\\'));
        return point > separator ? text.substring(0, point) : text;
    }

    /**
     * @param path      a path
     * @param extension the new extension, with or without its point
     * @return the path with its extension replaced
     */
    public static String replaceExtension(String path, String extension) {
        return appendExtension(removeExtension(path), extension);
    }

    /**
     * @param path a path, may be null
     * @return the extension of its last name without the point, empty when it has none
     */
    public static String getFileExtension(String path) {
        String name = fileName(path);
        int point = name.lastIndexOf('.');
        return point < 0 ? "" : name.substring(point + 1);
    }

    /**
     * @param path a path, may be null
     * @return its last name ("a/b.dss" gives "b.dss"), empty for null
     */
    public static String fileName(String path) {
        String text = orEmpty(path);
        int separator = Math.max(text.lastIndexOf('/'), text.lastIndexOf('\\'));
        return text.substring(separator + 1);
    }

    /**
     * Same as {@link #fileName(String)}.
     *
     * @param path a path
     * @return its last name
     */
    public static String getFileName(String path) {
        return fileName(path);
    }

    /**
     * Same as {@link #fileName(String)}.
     *
     * @param path a path
     * @return its last name
     */
    public static String fileNameOf(String path) {
        return fileName(path);
    }

    /**
     * @param path a path
     * @return the extension of its last name with the point ("a/b.dss" gives ".dss"), empty
     *         when it has none; a renamed file keeps it
     */
    public static String fileStem(String path) {
        String extension = getFileExtension(path);
        return extension.isEmpty() ? "" : "." + extension;
    }

    /**
     * @param path a path
     * @return its last name without the extension ("a/b.dss" gives "b")
     */
    public static String getBaseName(String path) {
        return removeExtension(fileName(path));
    }

    // ---------------------------------------------------------------- paths

    /**
     * Joins a directory and a path; a path that is absolute already is kept.
     *
     * @param directory the directory, may be null or empty
     * @param path      the path within it
     * @return the joined path
     */
    public static String joinPath(String directory, String path) {
        String dir = orEmpty(directory);
        String rest = orEmpty(path);
        if (dir.isEmpty() || new File(rest).isAbsolute()) {
            return rest;
        }
        if (rest.isEmpty()) {
            return dir;
        }
        boolean dirEnds = dir.endsWith("/") || dir.endsWith("\\");
        boolean restStarts = rest.startsWith("/") || rest.startsWith("\\");
        if (dirEnds && restStarts) {
            return dir + rest.substring(1);
        }
        return dirEnds || restStarts ? dir + rest : dir + File.separator + rest;
    }

    /**
     * Same as {@link #joinPath(String, String)}.
     *
     * @param directory the directory
     * @param path      the path within it
     * @return the joined path
     */
    public static String joinPaths(String directory, String path) {
        return joinPath(directory, path);
    }

    /**
     * Same as {@link #joinPath(String, String)}.
     *
     * @param directory the directory
     * @param path      the path within it
     * @return the joined path
     */
    public static String buildPath(String directory, String path) {
        return joinPath(directory, path);
    }

    /**
     * Joins a directory and a path and removes "." and ".." names.
     *
     * @param directory the directory
     * @param path      the path within it; an absolute one is kept
     * @return the resolved path
     */
    public static String resolvePath(String directory, String path) {
        return normalizeSeparatorsAndDots(joinPath(directory, path));
    }

    /**
     * @param path a path, relative to the working directory when not absolute
     * @return the absolute path without "." and ".." names
     */
    public static String resolvePath(String path) {
        try {
            return Paths.get(orEmpty(path)).toAbsolutePath().normalize().toString();
        } catch (InvalidPathException ex) {
            return orEmpty(path);
        }
    }

    /**
     * @param path a path
     * @return the path with "." and ".." removed, or as it was when it is not a valid path
     */
    private static String normalizeSeparatorsAndDots(String path) {
        try {
            return Paths.get(path).normalize().toString();
        } catch (InvalidPathException ex) {
            return path;
        }
    }

    /**
     * @param path a path
     * @return its canonical form, or its absolute form when that cannot be had
     */
    public static String canonicalPath(String path) {
        File file = new File(orEmpty(path));
        try {
            return file.getCanonicalPath();
        } catch (IOException ex) {
            return file.getAbsolutePath();
        }
    }

    /**
     * @param path      a path
     * @param directory a directory
     * @return whether the path lies within the directory
     */
    public static boolean isUnderDirectory(String path, String directory) {
        if (isEmpty(path) || isEmpty(directory)) {
            return false;
        }
        try {
            Path dir = Paths.get(directory).toAbsolutePath().normalize();
            Path file = Paths.get(path).toAbsolutePath().normalize();
            return file.startsWith(dir) && !file.equals(dir);
        } catch (InvalidPathException ex) {
            return false;
        }
    }

    /**
     * The path of a file relative to a directory it lies in; a path elsewhere is kept as it is.
     *
     * @param directory the directory
     * @param path      the path
     * @return the relative path, or the path as given
     */
    public static String relativize(String directory, String path) {
        if (!isUnderDirectory(path, directory)) {
            return orEmpty(path);
        }
        Path dir = Paths.get(directory).toAbsolutePath().normalize();
        return dir.relativize(Paths.get(path).toAbsolutePath().normalize()).toString();
    }

    /**
     * Same as {@link #relativize(String, String)}.
     *
     * @param directory the directory
     * @param path      the path
     * @return the relative path
     */
    public static String makeRelative(String directory, String path) {
        return relativize(directory, path);
    }

    /**
     * Same as {@link #relativize(String, String)}.
     *
     * @param directory the directory
     * @param path      the path
     * @return the relative path
     */
    public static String stripPrefix(String directory, String path) {
        return relativize(directory, path);
    }

    /**
     * {@link #relativize(String, String)} with the arguments the other way round: a path made
     * relative to the directory it was stored under, so it can be joined to a new one.
     *
     * @param path      the path
     * @param directory the directory
     * @return the relative path, or the path as given
     */
    public static String relocate(String path, String directory) {
        return relativize(directory, path);
    }

    /**
     * Same as {@link #relocate(String, String)}.
     *
     * @param path      the path
     * @param directory the directory
     * @return the relative path
     */
    public static String resolveRelative(String path, String directory) {
        return relocate(path, directory);
    }

    /**
     * Relates a path and a directory given in either order: whichever lies under the other is
     * made relative to it; otherwise the first is kept.
     *
     * @param first  a path or directory
     * @param second a directory or path
     * @return the relative path, or the first as given
     */
    public static String relativePath(String first, String second) {
        if (isUnderDirectory(first, second)) {
            return relativize(second, first);
        }
        if (isUnderDirectory(second, first)) {
            return relativize(first, second);
        }
        return orEmpty(first);
    }

    /**
     * @param path a path, may be null
     * @return its parent directory, empty when it has none
     */
    public static String parentPath(String path) {
        String parent = new File(orEmpty(path)).getParent();
        return parent == null ? "" : parent;
    }

    /**
     * Same as {@link #parentPath(String)}.
     *
     * @param path a path
     * @return its parent directory
     */
    public static String getParentPath(String path) {
        return parentPath(path);
    }

    /**
     * Same as {@link #parentPath(String)}.
     *
     * @param path a path
     * @return its parent directory
     */
    public static String parentDirectory(String path) {
        return parentPath(path);
    }

    /**
     * @param path      a path, may be null
     * @param separator the separator to use
     * @return the path with both kinds of separator replaced by the given one
     */
    public static String replaceSeparators(String path, String separator) {
        return orEmpty(path).replace("\\", separator).replace("/", separator);
    }

    /**
     * Turns a path saved on a system with another separator into one for this system.
     *
     * @param path           the saved path
     * @param savedSeparator the separator of the system it was saved on
     * @return the path with this system's separator
     */
    public static String withSeparator(String path, String savedSeparator) {
        if (isEmpty(savedSeparator)) {
            return FileUtils.normalizeSeparators(orEmpty(path));
        }
        return orEmpty(path).replace(savedSeparator, File.separator);
    }

    /**
     * @param path a path, may be null
     * @return the path with this system's separator
     */
    public static String normalizePath(String path) {
        return FileUtils.normalizeSeparators(orEmpty(path));
    }

    /**
     * @return the directory of the program's own files (program settings, the project list),
     *         under the user's home
     */
    public static String applicationDirectory() {
        return joinPath(System.getProperty("user.home"), ".hms");
    }

    /**
     * @return the directory where windows keep their size and place
     */
    public static String getSettingsDirectory() {
        return joinPath(applicationDirectory(), "settings");
    }

    /**
     * Creates the program's own directories when they are missing.
     */
    public static void prepareDirectories() {
        try {
            Files.createDirectories(Paths.get(getSettingsDirectory()));
        } catch (IOException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    // ---------------------------------------------------------------- copying files

    /**
     * Copies a file, replacing the target.
     *
     * @param source the file to copy
     * @param target the copy
     * @return whether it was copied; a directory is not
     */
    public static boolean copyFile(File source, File target) {
        if (!source.isFile()) {
            return false;
        }
        try {
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null) {
                Files.createDirectories(parent.toPath());
            }
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
            return false;
        }
    }

    /**
     * Copies a file, replacing the target and creating its folders, and tells why a copy failed.
     *
     * @param source the path of the file to copy
     * @param target the path of the copy
     * @throws FileNotFoundException when the source does not exist
     * @throws IOException when the copy fails otherwise
     */
    public static void copyFile(String source, String target) throws IOException {
        File from = new File(source);
        if (!from.isFile()) {
            throw new FileNotFoundException(source);
        }
        File parent = new File(target).getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.copy(from.toPath(), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Same as {@link #copyFile(String, String)}.
     *
     * @param source the path of the file to copy
     * @param target the path of the copy
     * @throws IOException when the copy fails
     */
    public static void copy(String source, String target) throws IOException {
        copyFile(source, target);
    }

    /**
     * Same as {@link #copyFile(File, File)}.
     *
     * @param source the file to copy
     * @param target the copy
     * @return whether it was copied
     */
    public static boolean copyBinaryFile(File source, File target) {
        return copyFile(source, target);
    }

    // ---------------------------------------------------------------- numbers

    /**
     * @param value a number
     * @return whether it is a value: finite and not the missing-value marker
     */
    public static boolean isValid(double value) {
        return value != MISSING && Double.isFinite(value);
    }

    /**
     * Same as {@link #isValid(double)}.
     *
     * @param value a number
     * @return whether it is a value
     */
    public static boolean isValid(float value) {
        return isValid((double) value);
    }

    /**
     * Same as {@link #isValid(double)}.
     *
     * @param value a number
     * @return whether it is a value
     */
    public static boolean isDefined(double value) {
        return isValid(value);
    }

    /**
     * Same as {@link #isValid(double)}.
     *
     * @param value a number
     * @return whether it is a value
     */
    public static boolean isValidNumber(double value) {
        return isValid(value);
    }

    /**
     * Same as {@link #isValid(double)}.
     *
     * @param value a number
     * @return whether it is a value
     */
    public static boolean isValidValue(float value) {
        return isValid((double) value);
    }

    /**
     * @param value a number
     * @return whether it is missing: not finite, or the missing-value marker
     */
    public static boolean isMissing(double value) {
        return !isValid(value);
    }

    /**
     * Finds the first missing value in data read for a computation.
     *
     * @param values the values, may be null
     * @return the position of the first missing value, counted from 1; 0 when none is missing
     */
    public static int validateValues(double[] values) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (isMissing(values[i])) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Same as {@link #validateValues(double[])}.
     *
     * @param values the values
     * @return the position of the first missing value, 0 when none is missing
     */
    public static int findErrorCode(double[] values) {
        return validateValues(values);
    }

    /**
     * @param container a time series, may be null
     * @return how many of its values are not missing
     */
    public static int countValues(TimeSeriesContainer container) {
        if (container == null || container.values == null) {
            return 0;
        }
        int count = 0;
        int length = Math.min(container.numberValues, container.values.length);
        for (int i = 0; i < length; i++) {
            if (isValid(container.values[i])) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same as {@link #countValues(TimeSeriesContainer)}.
     *
     * @param container a time series
     * @return how many of its values are not missing
     */
    public static int valueCount(TimeSeriesContainer container) {
        return countValues(container);
    }

    /**
     * Same as {@link #countValues(TimeSeriesContainer)}.
     *
     * @param container a time series
     * @return how many of its values are not missing
     */
    public static int getValueCount(TimeSeriesContainer container) {
        return countValues(container);
    }

    /**
     * Tells whether a parameter already holds a number, so that setting it again would change
     * nothing.
     *
     * @param current the parameter
     * @param number  the new number
     * @return whether the parameter's number equals it (both missing counts as equal)
     */
    public static boolean isSameValue(ParameterValue current, HecDouble number) {
        return current.getValue().equals(number);
    }

    /**
     * Tells whether the text of a parameter's number is the text of a new number.
     *
     * @param text   the parameter's number as text
     * @param number the new number
     * @return whether the texts are equal
     */
    public static boolean sameValue(String text, HecDouble number) {
        String other = number == null || !number.isDefined() ? "" : number.toString();
        return orEmpty(text).trim().equalsIgnoreCase(other.trim());
    }

    // ---------------------------------------------------------------- time steps

    /**
     * @param time     a time
     * @param interval a time step in minutes
     * @return whether the time falls on a step counted from midnight (daily and longer steps: on
     *         midnight)
     */
    public static boolean fitsInterval(LocalDateTime time, int interval) {
        if (time == null || interval <= 0) {
            return false;
        }
        int minuteOfDay = time.getHour() * 60 + time.getMinute();
        if (time.getSecond() != 0 || time.getNano() != 0) {
            return false;
        }
        return interval >= 1440 ? minuteOfDay == 0 : minuteOfDay % interval == 0;
    }

    /**
     * @param start    the first time
     * @param end      the second time
     * @param interval a time step in minutes
     * @return whether the time from start to end is a whole number of steps
     */
    public static boolean isWholeIntervals(LocalDateTime start, LocalDateTime end, int interval) {
        if (start == null || end == null || interval <= 0) {
            return false;
        }
        long minutes = Duration.between(start, end).toMinutes();
        return Duration.between(start, end).toSecondsPart() == 0 && minutes % interval == 0;
    }

    /**
     * Same as {@link #isWholeIntervals(LocalDateTime, LocalDateTime, int)}.
     *
     * @param start    the first time
     * @param end      the second time
     * @param interval a time step in minutes
     * @return whether the time between is a whole number of steps
     */
    public static boolean isAligned(LocalDateTime start, LocalDateTime end, int interval) {
        return isWholeIntervals(start, end, interval);
    }

    /**
     * @param start    the start of a time window
     * @param end      its end
     * @param interval a time step in minutes
     * @return whether the window ends after it starts and spans a whole number of steps
     */
    public static boolean isValidWindow(LocalDateTime start, LocalDateTime end, int interval) {
        return start != null && end != null && start.isBefore(end) && isWholeIntervals(start, end, interval);
    }

    /**
     * A secondary parameter is a scale factor that a method offers beside its own parameters;
     * every other parameter is primary.
     *
     * @param parameter a parameter of a basin or met model
     * @return whether the parameter is a scale factor
     */
    public static boolean isSecondaryParameter(Parameter<?> parameter) {
        return parameter != null && parameter.getName().endsWith("Scale Factor");
    }

    /**
     * @param parameter a parameter of a basin or met model
     * @return whether the parameter is one of a method's own parameters, not a scale factor
     */
    public static boolean isPrimaryParameter(Parameter<?> parameter) {
        return parameter != null && !isSecondaryParameter(parameter);
    }

    /**
     * Copies the records of a data layer of a basin model, the gages, paired data and grids its
     * elements read, into a .dss file.
     *
     * @param model     the basin model
     * @param file      the .dss file
     * @param layer     the records of the layer
     * @param overwrite true to write into a file that exists
     * @throws IOException when the file exists and may not be overwritten, or nothing was copied
     */
    public static void writeModelData(BasinModel model, File file, DataChangeSet layer, boolean overwrite)
            throws IOException {
        writeLayer(file, layer, overwrite);
    }

    /**
     * Copies the records of a data layer of a meteorologic model, the gages and grids its methods
     * read, into a .dss file.
     *
     * @param model     the meteorologic model
     * @param file      the .dss file
     * @param layer     the records of the layer
     * @param overwrite true to write into a file that exists
     * @throws IOException when the file exists and may not be overwritten, or nothing was copied
     */
    public static void writeModelData(MeteorologicModel model, File file, DataChangeSet layer, boolean overwrite)
            throws IOException {
        writeLayer(file, layer, overwrite);
    }

    /**
     * Copies every record of each entry of the layer, all blocks of a time series or grid, from
     * the .dss file that holds it into the given file under the same pathnames.
     */
    private static void writeLayer(File file, DataChangeSet layer, boolean overwrite) throws IOException {
        if (file.exists() && !overwrite) {
            throw new IOException("File exists: " + file.getPath());
        }
        HecDSSUtilities target = new HecDSSUtilities();
        target.setDSSFileName(file.getPath());
        int failures = 0;
        for (DataChange change : layer) {
            Object record = change.getRecord();
            String source;
            String pathname;
            if (record instanceof SeriesRecord gage) {
                source = gage.getRecordRef().getDssFileName();
                pathname = gage.getRecordRef().getPathname();
            } else if (record instanceof DataRecord paired) {
                source = paired.getFileName();
                pathname = paired.getPathname();
            } else if (record instanceof DataReference grid && grid.getSource() != null) {
                source = grid.getSource().getDssFileName();
                pathname = grid.getSource().getPathname();
            } else {
                continue;
            }
            DSSPathname mask = new DSSPathname(pathname);
            mask.setDPart("*");
            // A grid's records are told apart by their start and end times, the D and E parts.
            if (record instanceof DataReference) {
                mask.setEPart("*");
            }
            HecDSSUtilities input = new HecDSSUtilities();
            input.setDSSFileName(source);
            Vector<String> pathnames = new Vector<>(List.of(input.getCatalog(false, mask.getPathname())));
            if (pathnames.isEmpty() || input.copyRecordsFrom(target, pathnames) < 0) {
                failures++;
            }
            input.done();
        }
        target.done();
        if (failures > 0) {
            throw new IOException(failures + " records could not be copied to " + file.getPath());
        }
    }
}
