package hms.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The reader of the sections of project files, and the file names built from model names. */
class StringUtilTest {

    /** Each call yields one section up to and including its End line; blank and comment lines are skipped. */
    @Test
    void readsProjectFileSections() {
        String text = "Project: Castro\n     Description: Upper basin\n* a comment: skipped\nEnd:\n\n"
                + "Basin: Castro 1\n     Filename: Castro_1.basin\nEnd:\n";
        BufferedReader reader = new BufferedReader(new StringReader(text));
        List<ParameterLine> lines = new ArrayList<>();

        assertEquals(3, StringUtil.readParameterLines(reader, lines, false, false));
        assertEquals("project", lines.get(0).key);
        assertEquals("Upper basin", lines.get(1).value);
        assertEquals("end", lines.get(2).key);

        assertEquals(3, StringUtil.readParameterLines(reader, lines, false, false));
        assertEquals("Castro 1", lines.get(0).value);
        assertEquals("Castro_1.basin", lines.get(1).value);

        assertEquals(0, StringUtil.readParameterLines(reader, lines, false, false));
        assertEquals(0, lines.size());
    }

    /** A section that the input ends inside is handed back without an End line. */
    @Test
    void unfinishedSectionIsReturned() {
        BufferedReader reader = new BufferedReader(new StringReader("Control: Jan\nStart Date: 1 Jan 2024"));
        List<ParameterLine> lines = new ArrayList<>();
        assertEquals(2, StringUtil.readParameterLines(reader, lines, false, false));
        assertEquals("startdate", lines.get(1).key);
    }

    /** Names become file names without forbidden characters, and an extension is added once. */
    @Test
    void fileNamesFromModelNames() {
        assertEquals("Met_1_a_b.met", StringUtil.toFileName("Met 1/a:b", ".met"));
        assertEquals("run.log", StringUtil.appendExtension("run", "log"));
        assertEquals("run.LOG", StringUtil.appendExtension("run.LOG", ".log"));
        assertEquals("Alpha.dss", StringUtil.join("Alpha", StringUtil.fileStem("dir/Old.dss")));
    }
}
