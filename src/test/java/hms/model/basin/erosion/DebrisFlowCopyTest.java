package hms.model.basin.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A subbasin with a debris-flow erosion method, read from a .basin file and copied as the basin
 * map's copy does, keeps its fire factor type in the copy.
 */
class DebrisFlowCopyTest {

    @TempDir
    Path dir;

    /**
     * Each Los Angeles and MSDPM method is read with a user-specified fire factor of 2.5; the
     * copy computes with the same fire factor method, where a new method starts unspecified.
     */
    @Test
    void copiedSubbasinKeepsTheFireFactorTypeOfItsDebrisFlowMethod() throws IOException {
        new Project("Burn", dir.resolve("Burn.hms").toString(), "", null, null);
        for (String method : new String[] {"LA Debris Flow", "LA Debris Flow 2-5", "MSDPM"}) {
            Path file = dir.resolve("Burn.basin");
            Files.writeString(file, String.join("\n", "Basin: Burn", "End:", "", "Subbasin: Canyon",
                    "     Area: 2.5", "     Erosion: " + method, "     Fire Factor Type: User Specified",
                    "     Fire Factor: 2.5", "End:", ""));
            BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
            Subbasin copy = assertInstanceOf(Subbasin.class, basin.copyElement(basin.getElement("Canyon")));
            ParameterHolder erosion = assertInstanceOf(ParameterHolder.class, copy.getErosionModel());
            assertEquals(FireFactorType.USER_SPECIFIED, erosion.getFireFactorType(), method);
        }
    }
}
