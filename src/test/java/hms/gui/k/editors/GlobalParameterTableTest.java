package hms.gui.k.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.basin.loss.CapillarityMethod;
import app.model.basin.loss.ExponentialLoss;
import app.model.basin.loss.GreenAmptMethod;
import app.model.basin.loss.GreenAmptParameter;
import app.model.basin.loss.InitialVariable;
import app.model.basin.loss.LossMethod;
import app.model.basin.loss.ScsMethod;
import app.model.basin.loss.DeficitConstantMethod;
import hms.basin.flow.DeficitResult;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.erosion.SedimentRoutingMethod;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.MusleErosionModel;
import hms.model.basin.lag.LagMethod;
import hms.model.basin.loss.LossParameter;
import hms.model.basin.snow.EnergyBudgetSnow;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.transform.SGraphTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.transform.TransformParameter;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.PairedDataStore;
import hms.model.data.grid.DataType;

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

  /** Two subbasins of each of the deficit constant and Green and Ampt losses, two reaches. */
  private static final String METHODS = String.join("\n",
      "Basin: Methods",
      "     Unit System: English",
      "End:",
      "",
      "Subbasin: A",
      "     Downstream: R1",
      "     Area: 2",
      "     Begin Snow: Energy Budget",
      "     LossRate: Deficit Constant",
      "     Erosion: MUSLE",
      "     End Erosion:",
      "End:",
      "",
      "Subbasin: B",
      "     Downstream: R1",
      "     Area: 3",
      "     LossRate: Deficit Constant",
      "     Erosion: MUSLE",
      "     End Erosion:",
      "End:",
      "",
      "Subbasin: C",
      "     Downstream: R2",
      "     Area: 1",
      "     LossRate: Green Ampt",
      "     Initial Variable: Initial Deficit",
      "End:",
      "",
      "Subbasin: D",
      "     Downstream: R2",
      "     Area: 1",
      "     LossRate: Green Ampt",
      "     Initial Variable: Initial Deficit",
      "End:",
      "",
      "Reach: R1",
      "     Downstream: R2",
      "     Route: Muskingum",
      "     Muskingum K: 1.0",
      "     Muskingum X: 0.2",
      "     Subreaches: 3",
      "End:",
      "",
      "Reach: R2",
      "     Route: Muskingum",
      "     Muskingum K: 2.0",
      "     Muskingum X: 0.3",
      "     Subreaches: 2",
      "End:",
      "");

  @TempDir
  Path dir;

  private BasinModel load() throws IOException {
    return load(BASIN);
  }

  private BasinModel load(String text) throws IOException {
    Path file = dir.resolve("Tables.basin");
    Files.writeString(file, text);
    return BasinModel.load(file.toString(), dir.toString(), 2, false, false);
  }

  /**
   * @return the table of a method of the basin model of {@link #METHODS}, its rows read
   */
  private static RowMappedTableModel table(BasinModel model, Object method) {
    return BasinElementQuery.tableFor(new BasinTypeContext(new BasinProxy(model), method, List.of())).getRowModel();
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
    BasinTypeContext context = new BasinTypeContext(new BasinProxy(model), LossMethod.EXPONENTIAL, List.of());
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
    BasinTypeContext context = new BasinTypeContext(new BasinProxy(model), LossMethod.EXPONENTIAL, List.of());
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
    BasinTypeContext context = new BasinTypeContext(new BasinProxy(model), LossMethod.SCS_LOSS, List.of());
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
    BasinProxy basin = new BasinProxy(load());
    for (Object method : List.of(CanopyMethod.DYNAMIC, SedimentRoutingMethod.LINEAR_RESERVOIR, SedimentRoutingMethod.FISCHER)) {
      assertNotNull(BasinElementQuery.tableFor(new BasinTypeContext(basin, method, List.of())), method.toString());
    }
  }

  @Test
  void missingValuesAreFilledOnTheLineBetweenTheirNeighbours() throws IOException {
    BasinModel model = load();
    BasinTypeContext context = new BasinTypeContext(new BasinProxy(model), LossMethod.SCS_LOSS, List.of());
    FillActions table = (FillActions) BasinElementQuery.tableFor(context);
    RowMappedTableModel rows = table.getRowModel();
    int curveNumber = rows.findColumn(LossParameter.CURVE_NUMBER.getDisplayName(false));
    rows.setValueAt("", rows.indexOf("Middle"), curveNumber);

    table.selectAll();
    table.linearMissing();
    table.apply();

    assertEquals(70.0, scs(model, "Middle").getCurveNumber().value(), 1e-9);
  }

  /**
   * The deficit constant rows keep their values in fields of their own, which the table shows as
   * columns and writes to both subbasins.
   */
  @Test
  void deficitConstantValuesAreShownAndWrittenForEachSubbasin() throws IOException {
    BasinModel model = load(METHODS);
    RowMappedTableModel table = table(model, LossMethod.DEFICIT_CONSTANT);
    int initial = table.findColumn("Initial Deficit");
    int rate = table.findColumn("Constant Rate");
    assertEquals(2, table.getRowCount());
    table.setValueAt("1.5", table.indexOf("A"), initial);
    table.setValueAt("0.3", table.indexOf("B"), rate);
    assertTrue(table.isCellModified(table.indexOf("B"), rate));

    table.applyChanges();

    DeficitConstantMethod a = (DeficitConstantMethod) ((Subbasin) model.getElement("A")).getLoss();
    DeficitConstantMethod b = (DeficitConstantMethod) ((Subbasin) model.getElement("B")).getLoss();
    assertEquals(1.5, a.getInitialDeficit().getValue().getHecDouble().value(), 1e-9);
    assertEquals(0.3, b.getPercolationRate().getValue().getHecDouble().value(), 1e-9);
    assertEquals("1.500", table.getValueAt(table.indexOf("A"), initial));
  }

  /**
   * Applying writes the snow parameters one after another; each write tells the row of the
   * method's change, which must not put back the values still to be written.
   */
  @Test
  void everyEnergyBudgetValueOfARowIsWritten() throws IOException {
    BasinModel model = load(METHODS);
    RowMappedTableModel table = table(model, SnowMethod.ENERGY_BUDGET);
    table.setValueAt("1.5", 0, table.findColumn("Rain Threshold Temperature"));
    table.setValueAt("0.9", 0, table.findColumn("New Snow Albedo"));

    table.applyChanges();

    EnergyBudgetSnow snow = (EnergyBudgetSnow) ((Subbasin) model.getElement("A")).getSnow();
    assertEquals("1.50", snow.getRainThresholdTemperature().toString());
    assertEquals("0.90", snow.getNewSnowAlbedo().toString());
  }

  @Test
  void greenAmptAndMusleTablesListTheSubbasinsThatUseThem() throws IOException {
    BasinModel model = load(METHODS);
    RowMappedTableModel greenAmpt = table(model, LossMethod.GREEN_AMPT);
    assertEquals(2, greenAmpt.getRowCount());
    // C has no capillarity method: a suction typed makes suction its method, so it is written.
    greenAmpt.setValueAt("110", greenAmpt.indexOf("C"),
        greenAmpt.findColumn(GreenAmptParameter.WETTING_FRONT_SUCTION.getDisplayName(false)));
    greenAmpt.applyChanges();
    assertEquals(CapillarityMethod.SUCTION, ((GreenAmptMethod) ((Subbasin) model.getElement("C")).getLoss()).getCapillarityMethod());
    RowMappedTableModel musle = table(model, ErosionMethod.MUSLE);
    assertEquals(2, musle.getRowCount());
    int cover = musle.findColumn("Cover Factor");
    musle.setValueAt("0.1", musle.indexOf("A"), cover);
    // A cover factor above 1 is out of range, so the method keeps its value.
    musle.setValueAt("5", musle.indexOf("B"), cover);

    musle.applyChanges();

    assertEquals("0.10", musle.getValueAt(musle.indexOf("A"), cover));
    assertTrue(musle.isCellModified(musle.indexOf("B"), cover));
    MusleErosionModel b = (MusleErosionModel) ((Subbasin) model.getElement("B")).getErosionModel();
    assertFalse(b.getParameterValues().get("Cover Factor").isSet());
  }

  /**
   * A soil record of the Green and Ampt wizard, as the deficit calculator builds it, gives a
   * subbasin its deficit, suction, conductivity and effective impervious percent; a loss that gave
   * its initial moisture by its contents takes the deficit instead.
   */
  @Test
  void aGreenAmptSoilRecordGivesTheLossItsDeficitAndImperviousPercent() throws IOException {
    int d = METHODS.lastIndexOf("     Initial Variable: Initial Deficit");
    BasinModel model = load(METHODS.substring(0, d) + String.join("\n",
        "     Initial Variable: Initial Content",
        "     Initial Content: 0.1",
        "     Saturated Content: 0.4",
        "End:") + METHODS.substring(METHODS.indexOf("End:", d) + 4));
    RowMappedTableModel table = table(model, LossMethod.GREEN_AMPT);
    DeficitResult soil = DeficitResult.builder().subbasinName("D")
        .deficitLabel("Initial Deficit").deficitValue("0.32")
        .suctionLabel("Wetting Front Suction").suctionValue("4.55")
        .deficitPercent("40.0").adjustedPoreSize("0.24").sandFraction("0.10").build();
    // The wizard hands a record on by these calls.
    GreenAmptSubbasinElement row = (GreenAmptSubbasinElement) table.getRows().get(table.indexOf("D"));
    row.setDeficit(soil.getDeficit());
    row.setSuctionHead(soil.getSuctionHead());
    row.setConductivity(soil.getConductivity());
    row.setPorosity(soil.getPorosity());
    row.setEffectivePorosity(soil.getEffectivePorosity());
    row.setSaturation(soil.getSaturation());

    table.applyChanges();

    GreenAmptMethod loss = (GreenAmptMethod) ((Subbasin) model.getElement("D")).getLoss();
    assertEquals(InitialVariable.MOISTURE_DEFICIT, loss.getInitialVariable());
    assertEquals(CapillarityMethod.SUCTION, loss.getCapillarityMethod());
    assertEquals(0.32, loss.getMoistureDeficit().value(), 1e-9);
    assertEquals(4.55, loss.getSuction().value(), 1e-9);
    assertEquals(0.24, loss.getHydraulicConductivity().value(), 1e-9);
    assertEquals(40.0, loss.getPercentImpervious().value(), 1e-9);
  }

  /**
   * Text that is no number is refused and stays in the row; applying again keeps the reach's
   * value rather than clearing it.
   */
  @Test
  void refusedRoutingTextKeepsTheReachsValue() throws IOException {
    BasinModel model = load(METHODS);
    RowMappedTableModel table = table(model, RouteMethod.MUSKINGUM);
    int subreaches = table.findColumn(ContainerElement.STEPS);
    int row = table.indexOf("R1");
    table.setValueAt("abc", row, subreaches);

    table.applyChanges();
    table.applyChanges();

    assertEquals("abc", table.getValueAt(row, subreaches));
    ReachElement reach = (ReachElement) model.getElement("R1");
    assertEquals(3.0, reach.getRoute().getParameterValue(reach.getRoute().getParameters().get(2)).getHecDouble().value(), 1e-9);
  }

  @Test
  void sedimentTableListsOnlyTheReachesRoutedWithItsMethod() throws IOException {
    BasinModel model = load(METHODS);
    ((ReachElement) model.getElement("R2")).getSedimentSettings().setType(SedimentRoutingMethod.MUSKINGUM);
    RowMappedTableModel table = table(model, SedimentRoutingMethod.MUSKINGUM);
    assertEquals(1, table.getRowCount());
    assertEquals("R2", table.getValueAt(0, 0));
  }

  /**
   * Reaches that take up a sediment method later are added to the part tables in the order they
   * took it up, and to the composite table in the basin's order; an edit of one reach refreshes
   * its own row of the composite table, not the row of another reach.
   */
  @Test
  void anEditedReachRefreshesItsOwnRowOfTheSedimentTable() throws IOException {
    BasinModel model = load(METHODS + String.join("\n", "Reach: R3", "     Route: Muskingum", "End:", ""));
    ((ReachElement) model.getElement("R3")).getSedimentSettings().setType(SedimentRoutingMethod.MUSKINGUM);
    RowMappedTableModel table = table(model, SedimentRoutingMethod.MUSKINGUM);
    for (String name : List.of("R2", "R1")) {
      ((ReachElement) model.getElement(name)).getSedimentSettings().setType(SedimentRoutingMethod.MUSKINGUM);
      model.methodChanged(model.getElement(name), hms.model.ElementType.EROSION);
    }
    model.createElement("J", hms.model.project.ElementType.JUNCTION);
    int r1 = table.indexOf("R1");
    List<Integer> refreshed = new java.util.ArrayList<>();
    table.addTableModelListener(e -> {
      if (e.getFirstRow() == e.getLastRow()) {
        refreshed.add(e.getFirstRow());
      }
    });

    table.setValueAt("5", r1, table.getColumnCount() - 3);

    assertFalse(refreshed.isEmpty());
    assertTrue(refreshed.stream().allMatch(row -> row == r1), refreshed.toString());
  }

  /** The fall velocity part of a reach's sediment row is keyed by the reach, not by its value. */
  @Test
  void theFallVelocityPartOfASedimentRowBelongsToItsReach() throws IOException {
    BasinModel model = load(METHODS);
    ReachElement reach = (ReachElement) model.getElement("R1");
    reach.getSedimentSettings().setType(SedimentRoutingMethod.MUSKINGUM);
    FallVelocityEntry entry = new FallVelocityEntry(reach.getSedimentSettings().getTypeSource());

    assertEquals("R1", entry.getBasin().getName());
  }

  /**
   * A reach's sediment row follows a rename of the reach's own gradation curve; another curve that
   * changes its values or its name leaves the row's curve as it is.
   */
  @Test
  void aSedimentRowFollowsOnlyItsReachsGradationCurve() throws IOException {
    PairedDataStore previous = DataStore.getPairedDataStore();
    PairedDataStore store = PairedDataStore.create();
    DataRecord own = store.createPairedData("Own", "", DataType.DIAMETER_PERCENT_TABLE);
    DataRecord other = store.createPairedData("Other", "", DataType.DIAMETER_PERCENT_TABLE);
    DataStore.setPairedDataManager(store);
    try {
      ReachElement reach = (ReachElement) load(METHODS).getElement("R1");
      reach.getSedimentSettings().setType(SedimentRoutingMethod.MUSKINGUM);
      reach.getSedimentSettings().getGradCurve().setName("Own");
      DefaultReachSediment row = new DefaultReachSediment(reach.getSedimentSettings().getTypeSource());

      other.setOrdinates(new double[] { 1.0 }, new double[][] { { 50.0 } });
      other.setName("Renamed");
      assertEquals("Own", row.getGradCurve());
      own.setName("Kept");
      assertEquals("Kept", row.getGradCurve());
    } finally {
      DataStore.setPairedDataManager(previous);
    }
  }

  /**
   * The terrain wizard asks for the S-graph table in the mode of the regression, so every S-graph
   * subbasin takes it and its row lists the regression's parameters in the order the wizard sets.
   */
  @Test
  void aTransformModeGivesEverySubbasinItsWayOfGivingTheParameters() throws IOException {
    BasinModel model = load(METHODS.replace("     LossRate: Green Ampt\n",
        "     LossRate: Green Ampt\n     Transform: User-Specified S-Graph\n     Lag Time: 2\n"));
    BasinElementQuery query = BasinElementQuery.builder().basin(new BasinProxy(model))
        .transform(TransformMethod.S_GRAPH_TRANSFORM).build();
    BasinTable table = query.getTable(1);
    query.setLevel(1);

    assertEquals(2, table.getRows().size());
    TransformRow row = assertInstanceOf(TransformRow.class, table.getRows().get(0));
    row.setValue3("0.5");
    assertEquals("0.5", row.getValue(TransformParameter.CENTROID_LENGTH.getDisplayName(false)));
    SGraphTransform transform = (SGraphTransform) ((Subbasin) model.getElement("C")).getTransform();
    assertEquals(LagMethod.MARICOPA, transform.getLagMethod());
  }
}
