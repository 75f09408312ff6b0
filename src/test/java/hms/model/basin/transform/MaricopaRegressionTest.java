package hms.model.basin.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The regressions of Maricopa County that the Clark and S-graph wizards set the parameters of,
 * read from a .basin file and checked against values worked by hand.
 */
class MaricopaRegressionTest {

  /**
   * Two subbasins of three square miles: one with the Clark regression, one with the Tc and R it
   * gives for an excess of one inch an hour worked by hand (Tc = 11.4 × 2^0.5 × 0.04^0.52 ×
   * 50^-0.31 = 0.8991 h, R = 0.37 × Tc^1.11 × 2^0.8 × 3^-0.57 = 0.3060 h); and one with the S-graph
   * lag regression, 1.2 × (1 × 0.5 / 25^0.5)^0.38 = 0.5003 h.
   */
  private static final String BASIN = String.join("\n",
      "Basin: Regressions",
      "     Unit System: English",
      "End:",
      "",
      "Subbasin: Regression",
      "     Area: 3",
      "     Transform: Clark",
      "     Watershed Length: 2",
      "     Watershed Slope: 50",
      "     Resistance Coefficient: 0.04",
      "     Clark Method: Maricopa County",
      "End:",
      "",
      "Subbasin: Specified",
      "     Area: 3",
      "     Transform: Clark",
      "     Time of Concentration: 0.8991",
      "     Storage Coefficient: 0.3060",
      "     Clark Method: Specified",
      "End:",
      "",
      "Subbasin: Lag",
      "     Area: 3",
      "     Transform: User-Specified S-Graph",
      "     Flow Path Length: 1",
      "     Flow Path Slope: 25",
      "     Centroid Length: 0.5",
      "     Lag Coefficient: 1.2",
      "     Lag Exponent: 0.38",
      "     Slope Exponent: 0.5",
      "     Lag Method: Maricopa County",
      "End:",
      "");

  @TempDir
  Path dir;

  @Test
  void regressionsGiveTheLagAndTheClarkParametersWorkedByHand() throws IOException {
    Path file = dir.resolve("Regressions.basin");
    Files.writeString(file, BASIN);
    BasinModel model = BasinModel.load(file.toString(), dir.toString(), 2, false, false);
    ClarkTransform regression = (ClarkTransform) ((Subbasin) model.getElement("Regression")).getTransform();
    ClarkTransform specified = (ClarkTransform) ((Subbasin) model.getElement("Specified")).getTransform();
    regression.startCompute(60);
    specified.startCompute(60);
    // One inch of excess in the first hour, then none.
    for (int step = 0; step < 6; step++) {
      double excess = step == 0 ? 25.4 : 0.0;
      assertEquals(specified.transform(null, excess), regression.transform(null, excess), 0.02);
    }
    SGraphTransform lag = (SGraphTransform) ((Subbasin) model.getElement("Lag")).getTransform();
    assertEquals(0.5003, lag.getLagHours(), 1e-4);
  }
}
