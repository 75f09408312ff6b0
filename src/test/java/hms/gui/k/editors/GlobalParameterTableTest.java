package hms.gui.k.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.basin.loss.ExponentialLoss;
import app.model.basin.loss.LossMethod;
import app.model.basin.loss.ScsMethod;
import hms.model.basin.Basin2;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.erosion.BasinType;
import hms.model.basin.loss.LossParameter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edits loss parameters in the global parameter tables and applies them to the subbasins.
 */
class GlobalParameterTableTest {

  /** Two subbasins with the exponential loss and three with the SCS curve number. */
  private static final String BASIN = String.join("\n",
      "Basin: Tables",
      "     Version: 4.11",
      "End:",
      "",
      "Subbasin: East",
      "     Downstream: Outlet",
      "     Area: 10",
      "     LossRate: Exponential",
      "     Initial Loss: 1.0",
      "     Start Loss Coefficient: 0.2",
      "     Loss Coefficient Ratio: 1.5",
      "     Precip Exponent: 0.7",
      "     Percent Impervious Area: 5",
      "End:",
      "",
      "Subbasin: West",
      "     Downstream: Outlet",
      "     Area: 12",
      "     LossRate: Exponential",
      "     Initial Loss: 2.0",
      "     Start Loss Coefficient: 0.3",
      "     Loss Coefficient Ratio: 1.5",
      "     Precip Exponent: 0.7",
      "     Percent Impervious Area: 0",
      "End:",
      "",
      "Subbasin: North",
      "     Downstream: Outlet",
      "     Area: 8",
      "     LossRate: SCS Curve Number",
      "     Curve Number: 60",
      "End:",
      "",
      "Subbasin: Middle",
      "     Downstream: Outlet",
      "     Area: 8",
      "     LossRate: SCS Curve Number",
      "     Curve Number: 65",
      "End:",
      "",
      "Subbasin: South",
      "     Downstream: Outlet",
      "     Area: 8",
      "     LossRate: SCS Curve Number",
      "     Curve Number: 80",
      "End:",
      "",
      "Sink: Outlet",
      "End:",
      "");

  @TempDir
  Path dir;

  private BasinModel load() throws IOException {
    Path file = dir.resolve("Tables.basin");
    Files.writeString(file, BASIN);
    return BasinModel.load(file.toString(), dir.toString(), 2, false, false);
  }

  private static ExponentialLoss exponential(BasinModel model, String name) {
    Subbasin subbasin = assertInstanceOf(Subbasin.class, model.getElement(name));
    return assertInstanceOf(ExponentialLoss.class, subbasin.getLoss());
  }

  private static ScsMethod scs(BasinModel model, String name) {
    Subbasin subbasin = assertInstanceOf(Subbasin.class, model.getElement(name));
    return assertInstanceOf(ScsMethod.class, subbasin.getLoss());
  }

  @Test
  void editedLossValuesReachTheSubbasinsOnlyWhenApplied() throws IOException {
    BasinModel model = load();
    BasinTypeContext context = new BasinTypeContext(new Basin2(model), LossMethod.EXPONENTIAL, List.of());
    ExponentialLossTableModel table = new ExponentialLossTableModel(context);
    table.reload();
    assertEquals(2, table.getRowCount());
    int west = table.indexOf("West");

    table.setValueAt("4.5", west, 1);
    assertTrue(table.isCellModified(west, 1));
    assertEquals(2.0, exponential(model, "West").copyInitialLoss().value(), 1e-9);

    table.applyChanges();
    assertEquals(4.5, exponential(model, "West").copyInitialLoss().value(), 1e-9);
    assertEquals(1.0, exponential(model, "East").copyInitialLoss().value(), 1e-9);
    assertFalse(table.isModified());
  }

  @Test
  void aValueTheLossRefusesIsClearedWhileTheOthersAreWritten() throws IOException {
    BasinModel model = load();
    BasinTypeContext context = new BasinTypeContext(new Basin2(model), LossMethod.EXPONENTIAL, List.of());
    ExponentialLossTableModel table = new ExponentialLossTableModel(context);
    table.reload();
    int east = table.indexOf("East");

    table.setValueAt("not a number", east, 1);
    table.setValueAt("0.9", east, 4);
    table.applyChanges();

    assertEquals("", table.getValueAt(east, 1));
    assertTrue(table.isCellModified(east, 1));
    assertEquals(1.0, exponential(model, "East").copyInitialLoss().value(), 1e-9);
    assertEquals(0.9, exponential(model, "East").copyPrecipExponent().value(), 1e-9);
  }

  @Test
  void aMethodWithoutItsOwnTableIsEditedByParameterName() throws IOException {
    BasinModel model = load();
    BasinTypeContext context = new BasinTypeContext(new Basin2(model), LossMethod.SCS_LOSS, List.of());
    RowMappedTableModel table = new RowMappedTableModel(context);
    table.reload();
    assertEquals(3, table.getRowCount());
    int curveNumber = table.findColumn(LossParameter.CURVE_NUMBER.getDisplayName(false));
    assertTrue(curveNumber > 0);

    table.setValueAt("72", table.indexOf("North"), curveNumber);
    table.applyChanges();

    assertEquals(72.0, scs(model, "North").getCurveNumber().value(), 1e-9);
    assertEquals(80.0, scs(model, "South").getCurveNumber().value(), 1e-9);
    // The row shows the value as applied, so closing the table asks about no changes.
    assertFalse(table.isModified());
  }

  /**
   * The tables find their columns by header, so a table whose setup reads a header under another
   * key than its model names it fails to open from the Parameters menu.
   */
  @Test
  void dynamicCanopyAndSedimentReachTablesFindTheirColumns() throws IOException {
    Basin2 basin = new Basin2(load());
    for (Object method : List.of(CanopyMethod.DYNAMIC, BasinType.LINEAR_RESERVOIR, BasinType.FISCHER)) {
      assertNotNull(BasinElementQuery.tableFor(new BasinTypeContext(basin, method, List.of())), method.toString());
    }
  }

  @Test
  void missingValuesAreFilledOnTheLineBetweenTheirNeighbours() throws IOException {
    BasinModel model = load();
    BasinTypeContext context = new BasinTypeContext(new Basin2(model), LossMethod.SCS_LOSS, List.of());
    FillActions table = (FillActions) BasinElementQuery.tableFor(context);
    RowMappedTableModel rows = table.getRowModel();
    int curveNumber = rows.findColumn(LossParameter.CURVE_NUMBER.getDisplayName(false));
    rows.setValueAt("", rows.indexOf("Middle"), curveNumber);

    table.selectAll();
    table.linearMissing();
    table.apply();

    assertEquals(70.0, scs(model, "Middle").getCurveNumber().value(), 1e-9);
  }
}
