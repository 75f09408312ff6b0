package hms.util.task;

import hms.AppVersion;
import hms.model.text.HmsTextFiles;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Reads the version a project file was saved with and tells whether this program can open it:
 * 0 when the file is from this version or an older one, 1 when it is from a newer version, -1
 * when it cannot be read or names no version. The lines of the file's first section are left in
 * the map handed in, by key.
 */
public class VersionTask implements Callable<Integer> {

    /** The project file. */
    private final File file;

    /** Receives the first section's values by key. */
    private final Map<String, String> fileData;

    /**
     * @param file     the project file
     * @param fileData receives the first section's values by key
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public VersionTask(File file, Map fileData) {
        this.file = file;
        this.fileData = fileData;
    }

    @Override
    public Integer call() throws IOException {
        List<ParameterLine> lines = new ArrayList<>();
        try (BufferedReader reader = HmsTextFiles.openReader(file)) {
            if (StringUtil.readParameterLines(reader, lines, false, false) == 0) {
                return -1;
            }
        }
        for (ParameterLine line : lines) {
            fileData.putIfAbsent(line.key, line.value);
        }
        String version = fileData.get("version");
        if (version == null || version.isBlank()) {
            return -1;
        }
        return AppVersion.compare(version, AppVersion.getVersion()) > 0 ? 1 : 0;
    }
}
