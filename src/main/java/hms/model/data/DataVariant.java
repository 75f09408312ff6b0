/*
 * Holds one named data variant: an ordered list of VariantSource records, each keyed by a name and
 * a gage or grid type, stored as a .dsv file in the data directory. Lookups match on name and
 * type, and the getOrCreate methods append a source and mark the variant dirty when none matches.
 * load parses the file through parseRecords, which hands each record's lines to
 * VariantSource.readFields, and save writes a header, every source and an end line. hasChanges
 * combines the variant's dirty flag with each source's. saveIfDirty writes only when that check or
 * overwrite calls for it and the saved flag is still true.
 */
package hms.model.data;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.text.HmsTextFiles;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataVariant {

    private String name;
    /**
     * Returned live by getDataSources, so callers that add to or clear it change the variant
     * without marking it dirty.
     */
    private List<VariantSource> dataSources;
    /**
     * Set when a source is appended and cleared after a load or a successful save; sources keep
     * their own flags, which hasChanges also checks.
     */
    private boolean dirty;
    /**
     * Starts true; load clears it when the file is not writable, and saveIfDirty then writes
     * nothing.
     */
    private boolean saved;
    /**
     * Set by save just before write prints it in the Version line.
     */
    private String version;

    public DataVariant() {
        this.name = "";
        this.dataSources = new ArrayList<>();
        this.saved = true;
    }

    /**
     * Each source is copied into a new VariantSource, which starts dirty, so the copy reports
     * changes until saved; the version and the variant's own dirty flag are not carried over.
     */
    public DataVariant(DataVariant original) {
        this.name = original.getName();
        this.saved = original.isSaved();
        this.dataSources = original.copyDataSources();
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void clearDataSources() {
        getDataSources().clear();
    }

    /**
     * The casts rely on the kind matching the metadata's class; any other kind, such as paired
     * data, finds nothing.
     */
    public VariantSource findAny(final String name, GageMetadata metadata) {
        // kind 2 is a grid type, kind 0 a gage type
        final int kind = metadata.getKind();
        if (kind == 2) {
            return findGrid(name, (DataType)metadata);
        }
        if (kind == 0) {
            return findGage(name, (GageType)metadata);
        }
        return null;
    }

    /**
     * @param name a record's name
     * @param metadata its type
     * @return the variant's source for the record, or null, as {@link #findAny(String, GageMetadata)}
     */
    public VariantSource find(String name, GageMetadata metadata) {
        return findAny(name, metadata);
    }

    /**
     * @param name a record's name
     * @param metadata its type
     * @return the variant's source for the record, or null, as {@link #findAny(String, GageMetadata)}
     */
    public VariantSource findConnection(String name, GageMetadata metadata) {
        return findAny(name, metadata);
    }

    /**
     * @param name a record's name
     * @param metadata its type
     * @return the variant's source for the record, or null, as {@link #findAny(String, GageMetadata)}
     */
    public VariantSource getSource(String name, GageMetadata metadata) {
        return findAny(name, metadata);
    }

    /**
     * The variant's source for a gage or grid, added when there is none yet.
     *
     * @param name a record's name
     * @param metadata its type, a gage type or a grid type
     * @return the source, or null for a paired data type, which variants do not redirect
     */
    public VariantSource createConnection(String name, GageMetadata metadata) {
        return switch (metadata.getKind()) {
            case GageMetadata.GAGE -> getOrCreateGage(name, (GageType) metadata);
            case GageMetadata.GRID -> getOrCreateGrid(name, (DataType) metadata);
            default -> null;
        };
    }

    /**
     * Drops every source of the variant, as {@link #clearDataSources()}.
     */
    public void reset() {
        clearDataSources();
    }

    /**
     * Only the append path marks the variant dirty, so a repeated call with the same name and type
     * changes nothing.
     */
    public VariantSource getOrCreateGage(String name, GageType type) {
        VariantSource dataSource = findGage(name, type);
        if (dataSource == null) {
            dataSource = new VariantSource();
            dataSource.setName(name);
            dataSource.setGageType(type);
            getDataSources().add(dataSource);
            setDirty(true);
        }

        return dataSource;
    }

    /**
     * Names are compared with DataPaths' collator and types with equals, and the first match in
     * list order wins. A grid source's gage type is UNKNOWN, so it never matches a known gage
     * type.
     */
    public VariantSource findGage(String name, GageType type) {
        List<VariantSource> dataSources = getDataSources();
        for (VariantSource dataSource : dataSources) {
            if (DataPaths.getCollator().equals(name, dataSource.getName()) &&
                type.equals(dataSource.getGageType())) {
                return dataSource;
            }
        }

        return null;
    }

    public VariantSource findGrid(String name, DataType type) {
        List<VariantSource> dataSources = getDataSources();
        for (VariantSource dataSource : dataSources) {
            if (DataPaths.getCollator().equals(name, dataSource.getName()) && type.equals(dataSource.getGridType())) {
                return dataSource;
            }
        }

        return null;
    }

    public VariantSource getOrCreateGrid(String gageName, DataType gridType) {
        VariantSource gage = findGrid(gageName, gridType);
        // As with gages, only an appended source marks the variant dirty; setGridType leaves its
        // gage type UNKNOWN.
        if (gage == null) {
            gage = new VariantSource();
            gage.setName(gageName);
            gage.setGridType(gridType);
            getDataSources().add(gage);
            setDirty(true);
        }
        return gage;
    }

    private void setVersion(final String version) {
        this.version = version;
    }

    private String getVersion() {
        return this.version;
    }

    public List<VariantSource> getDataSources() {
        return this.dataSources;
    }

    private void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public String getFilePath() {

        // The same path serves load and saveIfDirty, so renaming the variant changes which file
        // both use.
        String fileName = StringUtil.ensureSuffix(getName(), ".dsv");
        return StringUtil.joinPath(DataPaths.getDataDirectory(), fileName);
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
        // Only clearing the flag raises the project-save message.
        if (!this.saved) {
            ErrorProcessor.issueProjectSaveMessage();
        }
    }

    public boolean isSaved() {
        return this.saved;
    }

    private List<VariantSource> copyDataSources() {
        List source = getDataSources();
        List target = new ArrayList(source.size());
        for (Object o : source) {
            VariantSource original = (VariantSource) o;
            target.add(new VariantSource(original));
        }
        return target;
    }

    /**
     * Returns 0, or -1 after reporting a problem. A missing file returns 0 with nothing read. An
     * unreadable file, an unwritable one, a failed open, no parameter lines, a wrong first key, or
     * a failed close gives -1. An unwritable file also clears the saved flag and returns before
     * anything is parsed, so the variant keeps its current sources.
     */
    public int load(
        final String savedFilepathSeparator,
        final String basePath,
        final HashMap<String, String> remapMap
    ) {
        String filePath = getFilePath();
        int status = 0;

        File file = new File(filePath);
        if (!file.exists()) {
            return status;
        }

        if (!file.canRead()) {
            status = -1;
            final Object[] args = {filePath};
            ErrorProcessor.notifyError(15004, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            if (!file.canWrite()) {
                status = -1;
                setSaved(false);
                final Object[] args = {filePath};
                ErrorProcessor.notifyError(15002, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return status;
            }

            BufferedReader reader;
            try {
                reader = HmsTextFiles.openReader(file);
            } catch (IOException e) {
                status = -1;
                System.out.println("File Not Found Exception: " + file.getName());
                System.out.println(e.getMessage());
                e.printStackTrace();
                return status;
            }

            List<ParameterLine> parameters = new ArrayList<>(25);

            // No parameter lines is reported as a warning; the reader is closed here because this
            // path never reaches the later close.
            if (StringUtil.readParameterLines(reader, parameters, false, false) == 0) {
                status = -1;
                closeQuietly(reader);
                final Object[] args = {filePath};
                ErrorProcessor.notifyError(15005, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } else {
                ParameterLine firstLine = parameters.get(0);
                if (firstLine != null && firstLine.key.compareToIgnoreCase("DataVariant") == 0) {
                    // Marking the header done keeps parseRecords from buffering it as a field
                    // line.
                    firstLine.done = true;
                    boolean dirty = parseRecords(parameters, savedFilepathSeparator, basePath, remapMap);
                    try {
                        reader.close();
                    } catch (IOException e) {
                        status = -1;
                        System.out.println("File IO Exception: " + filePath);
                        System.out.println(e.getMessage());
                        e.printStackTrace();
                        final Object[] args = {filePath};
                        ErrorProcessor.notifyError(15006, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        return status;
                    }
                    if (!file.canWrite()) {
                        this.setSaved(false);
                    }
                    if (!dirty) {
                        this.setDirty(false);
                    }
                } else {
                    status = -1;
                    closeQuietly(reader);
                    final Object[] args = {filePath};
                    ErrorProcessor.notifyError(15005, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
            }
        }

        return status;
    }

    /**
     * A DataSource line starts a record and remembers its name, and a GageType or GridType line
     * then finds or creates the source for it. Other lines are buffered. EndDataSource is appended
     * too, so readFields sees its own end marker, and the buffer goes to that source.
     * EndDataVariant or End stops the walk. Example: DataSource A, a known GageType, DSS Pathname
     * /p and EndDataSource yield a gage source A with pathname /p. The result is the last record's
     * readFields flag.
     */
    private boolean parseRecords(
            List<ParameterLine> lines,
            final String savedFilepathSeparator,
            final String basePath,
            final HashMap<String, String> remapMap) {

        List<ParameterLine> dataSourceLines = new ArrayList<>();
        String dataSourceName = "";
        VariantSource dataSource = null;
        boolean dirty = false;

        for (ParameterLine line : lines) {

            if (line.done) {
                continue;
            }

            if (line.key.equalsIgnoreCase("Version")) {
                line.done = true;

            } else if (line.key.equalsIgnoreCase("DataSource")) {
                dataSourceName = line.value;
                // Lines buffered before this point belong to no record and are dropped.
                dataSourceLines.clear();
                dataSource = null;
                line.done = true;

            } else if (line.key.equalsIgnoreCase("GageType")) {
                GageType type = GageType.fromName(line.value);
                // An unknown type name leaves dataSource null, so at EndDataSource the record's
                // lines are not applied.
                if (type != GageType.UNKNOWN) {
                    dataSource = getOrCreateGage(dataSourceName, type);
                }
                line.done = true;

            } else if (line.key.equalsIgnoreCase("GridType")) {
                DataType type = DataType.fromName(line.value);
                if (type != DataType.UNKNOWN) {
                    dataSource = getOrCreateGrid(dataSourceName, type);
                }
                line.done = true;

            } else if (line.key.equalsIgnoreCase("EndDataSource")) {
                dataSourceLines.add(line);
                if (dataSource != null) {
                    dirty = dataSource.readFields(dataSourceLines, savedFilepathSeparator, basePath, remapMap);

                    dataSourceLines.clear();
                    dataSource = null;
                }
                line.done = true;

            } else if (line.key.equalsIgnoreCase("EndDataVariant")) {
                line.done = true;
                break;

            } else if (line.key.equalsIgnoreCase("End")) {
                line.done = true;
                break;
            } else {
                dataSourceLines.add(line);
            }
        }

        // The getOrCreate calls set dirty while building sources; clearing it keeps a freshly
        // loaded variant from counting as changed.
        if (!dirty) {
            this.setDirty(false);
        }

        return dirty;
    }

    /**
     * Skips when nothing changed and overwrite is false, or when the saved flag is false. It is
     * synchronized like save, so one variant is not saved twice at once.
     */
    protected synchronized void saveIfDirty(boolean overwrite) {
        if (!overwrite && !hasChanges()) {
            return;
        }

        if (!isSaved()) {
            return;
        }

        String uncPath = getFilePath();

        save(uncPath, overwrite);
    }

    public synchronized int save(String uncPath, boolean overwrite) {
        if (!overwrite && !hasChanges()) {
            return 0;
        }

        int status = 0;

        // Stored before writing because write prints it.
        final String version = AppVersion.getVersionString(3);
        this.setVersion(version);

        File file = new File(uncPath);
        // A failed create is only logged. File.canWrite is false for a missing file, so the check
        // below then reports the error and returns -1.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
            }
        }

        if (!file.canWrite()) {
            status = -1;
            final Object[] args = {uncPath};
            ErrorProcessor.notifyError(15002, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return status;
        }

        PrintWriter writer = null;
        try {
            writer = HmsTextFiles.openPrintWriter(file);
            // Each source's write clears that source's dirty flag, so hasChanges is false after a
            // complete write.
            write(writer);
        } catch (IOException e) {
            status = -1;
            System.out.println("File IO Exception: " + uncPath);
            System.out.println(e.getMessage());
            e.printStackTrace();
            final Object[] args = {uncPath};
            ErrorProcessor.notifyError(15003, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return status;
        } finally {
            if (writer != null) {
                writer.close();
            }
        }

        // Reached only when no IOException was thrown; on failure the variant's own flag stays
        // set.
        this.setDirty(false);

        return status;
    }

    /** Closes a reader whose file was found unusable, logging a failure to close. */
    private static void closeQuietly(BufferedReader reader) {
        try {
            reader.close();
        } catch (IOException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    private boolean hasChanges() {
        if (dirty) {
            return true;
        }
        List<VariantSource> dataSources = getDataSources();
        for (VariantSource dataSource : dataSources) {
            if (dataSource.isDirty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sources are written in list order between a header and an end line that both carry the name.
     */
    private void write(PrintWriter writer) {

        writer.println("Data Variant: " + getName());
        writer.println("     Version: " + getVersion());

        for (VariantSource dataSource : getDataSources()) {
            dataSource.write(writer);
        }

        writer.println("End Data Variant: " + getName());
    }
}
