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
 * map's copy does, keeps its fire factor type in the copy; its check before a compute passes the
 * method's defaults.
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

    /**
     * An MSDPM method given its fire factor, relief ratio and rainfall keeps the default flow
     * rate threshold of 0.03 M3/S, 1.06 CFS, which the check before a compute passes.
     */
    @Test
    void msdpmCheckPassesTheDefaultFlowRateThreshold() throws IOException {
        new Project("Burn", dir.resolve("Burn.hms").toString(), "", null, null);
        Path file = dir.resolve("Burn.basin");
        Files.writeString(file, String.join("\n", "Basin: Burn", "End:", "", "Subbasin: Canyon",
                "     Area: 2.5", "     Erosion: MSDPM", "     Fire Factor Type: User Specified",
                "     Fire Factor: 2.5", "     Relief Ratio: 50", "     Rainfall Intensity: 20",
                "     Minimum Rainfall: 5", "End:", ""));
        BasinModel basin = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
        Subbasin canyon = assertInstanceOf(Subbasin.class, basin.getElement("Canyon"));
        MsdpmDebrisFlow erosion = assertInstanceOf(MsdpmDebrisFlow.class, canyon.getErosionModel());
        assertEquals(0.03, erosion.getFlowRateThreshold().getSiValue().value(), 1e-12);
        assertEquals(0, erosion.addTotals((id, args, level, destination) -> { }));
    }
}
