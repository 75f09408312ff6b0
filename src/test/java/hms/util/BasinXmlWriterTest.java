package hms.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A basin model's file exported as XML from its popup menu: the basin's header and each element
 * with its records, and an existing file refused.
 */
class BasinXmlWriterTest {

    @TempDir
    Path dir;

    @Test
    void basinFileBecomesXmlAndAnExistingFileIsRefused() throws Exception {
        Path basin = dir.resolve("Creek.basin");
        Files.writeString(basin, String.join("\n", "Basin: Creek", "     Version: 4.13", "End:", "",
                "Subbasin: Upland", "     Area: 1.6", "     Downstream: Outlet", "End:", ""));
        String xml = dir.resolve("Creek.xml").toString();

        assertEquals(0, BasinXmlWriter.convertToXml(basin.toString(), xml, false));
        String text = Files.readString(Path.of(xml));
        assertTrue(text.startsWith("<basin ") && text.contains(" name=\"Creek\">"), text);
        assertTrue(text.contains("<SUBBASIN name=\"Upland\">"), text);
        assertTrue(text.contains("<AREA>1.6</AREA>"), text);
        assertEquals(-3, BasinXmlWriter.convertToXml(basin.toString(), xml, false));
    }
}
