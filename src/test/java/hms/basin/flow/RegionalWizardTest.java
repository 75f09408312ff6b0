package hms.basin.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.fileio.DoubleAttribute;
import hms.fileio.FeatureSet;
import hms.fileio.SpatialFeature;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.geo.characteristics.SubbasinRecord;
import hms.geo.characteristics.store.CharacteristicRegistry;
import hms.geo.elevation.ElevationRecord;
import hms.geo.reach.ChannelSlope;
import hms.geo.reach.Measure;
import hms.geo.reach.ReachLength;
import hms.geo.reach.ReachStore;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinProxy;
import hms.model.data.DataStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.io.WKTReader;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

/**
 * The regional parameter wizards' calculators on a basin in SI units: the values they give are
 * in the units the basin reads them in.
 */
class RegionalWizardTest {

  /** The metre-based coordinate system of the shapes the tests write. */
  private static final String PROJECTION = "PROJCS[\"NAD83 / UTM zone 12N\",GEOGCS[\"NAD83\","
      + "DATUM[\"North_American_Datum_1983\",SPHEROID[\"GRS 1980\",6378137,298.257222101]],"
      + "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]],"
      + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"central_meridian\",-111],UNIT[\"metre\",1]]";

  /** A subbasin of one square mile, 2.589988 km2, draining to a reach. */
  private static final String BASIN = String.join("\n",
      "Basin: Creek",
      "     Unit System: Metric",
      "End:",
      "",
      "Subbasin: Upland",
      "     Area: 2.589988",
      "     Downstream: R1",
      "End:",
      "",
      "Reach: R1",
      "End:",
      "");

  @TempDir
  Path dir;

  private String savedHome;
  private ProjectManager manager;
  private Project project;

  @BeforeEach
  void openProject() throws Exception {
    savedHome = System.getProperty("user.home");
    System.setProperty("user.home", dir.toString());
    manager = new ProjectManager(false);
    project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
    Path basinFile = dir.resolve("Creek.basin");
    Files.writeString(basinFile, BASIN);
    project.importBasin(basinFile.toString(), "Creek");
  }

  @AfterEach
  void closeProject() {
    manager.closeProject();
    System.setProperty("user.home", savedHome);
    DataStore.clear();
  }

  /** Writes features of shapes in well-known text with their attributes to a layer of a file. */
  private static void write(Path file, String layer, String shape, List<hms.fileio.FeatureAttribute> attributes)
      throws Exception {
    SpatialFeature feature = SpatialFeature.builder().setGeometry(new WKTReader().read(shape))
        .setAttributes(attributes).build();
    VectorFileWriter.builder().setPath(file.toString()).setLayerName(layer).build()
        .write(FeatureSet.of(List.of(feature), PROJECTION));
  }

  /**
   * A reach of 300 m gives the Muskingum-Cunge and normal depth wizards a length of 300 m, not
   * 984.25 ft, and a reach that lacks the points of a cross section still gets its row.
   */
  @Test
  void reachLengthIsWrittenInMetres() throws Exception {
    ReachStore store = new ReachStore(dir.resolve("Creek").resolve("Creek.sqlite").toString());
    store.add(List.of(ElevationRecord.builder()
        .name("R1").id(1L).length(ReachLength.of(300, Units.METRE))
        .slope(ChannelSlope.of(0.01, AbstractUnit.ONE)).build()));
    store.save();
    Path reaches = dir.resolve("reaches.sqlite");
    write(reaches, "reaches", "LINESTRING (0 0, 300 0)",
        List.of(StringAttribute.of("name", "R1"), DoubleAttribute.of("n", 0.035)));

    List<EightPointRow> rows = EightPointReport.newBuilder().basinName("Creek").shapefilePath(reaches.toString())
        .reachNameField("name").manningsNField("n").channelShape("Trapezoid").build().buildRows();

    assertEquals("300.00", rows.get(0).getLength());
    assertEquals("300.00", ElevationTableReport.newBuilder().basin("Creek").shapefilePath(reaches.toString())
        .reachNameColumn("name").manningsColumn("n").channelShape("Trapezoid").build().buildRows().get(0).getLength());

    // A reach without the attributes of the eight points gets its row and no cross section.
    rows = EightPointReport.newBuilder().basinName("Creek").shapefilePath(reaches.toString())
        .reachNameField("name").manningsNField("n").channelShape("Eight Point").createCrossSection(true)
        .x1("e1").y1("d1").x2("e2").y2("d2").x3("e3").y3("d3").x4("e4").y4("d4")
        .x5("e5").y5("d5").x6("e6").y6("d6").x7("e7").y7("d7").x8("e8").y8("d8").build().buildRows();
    assertEquals("", rows.get(0).getCrossSection());
  }

  /**
   * The Clark wizard's Kb of a subbasin of one square mile, 640 acres, all desert of Kb = -0.01
   * log10(A) + 0.06: 0.06 - 0.01 × 2.80618 = 0.03194.
   */
  @Test
  void resistanceCoefficientTakesTheAreaInAcres() throws Exception {
    String square = "POLYGON ((0 0, 1609.344 0, 1609.344 1609.344, 0 1609.344, 0 0))";
    Path geometry = dir.resolve("Creek").resolve("Creek.sqlite");
    write(geometry, "subbasin2d", square, List.of(StringAttribute.of("name", "Upland")));
    CharacteristicRegistry.instance().forBasin(geometry.toString()).setRecords(List.of(SubbasinRecord.builder()
        .name("Upland").length(new Measure(1609.344, Units.METRE))
        .slope(new Measure(0.01, AbstractUnit.ONE)).build()));
    Path landUse = dir.resolve("landuse.sqlite");
    write(landUse, "landuse", square, List.of(StringAttribute.of("code", "D")));
    Path classes = dir.resolve("classes.csv");
    Files.writeString(classes, "code,class\nD,desert\n");
    Path kb = dir.resolve("kb.csv");
    Files.writeString(kb, "class,m,b\ndesert,-0.01,0.06\n");

    List<SampleValues> values = SubbasinLoader.newBuilder().basinName("Creek").shapefilePath(landUse.toString())
        .landUseTablePath(classes.toString()).kbTablePath(kb.toString()).landUseTableJoin("code")
        .landUseShapefileJoin("code").kbLandUseTableJoin("class").kbTableJoin("class").kbMField("m")
        .kbBField("b").build().loadSubbasins();

    assertEquals(0.03194, Double.parseDouble(values.get(0).getTertiary()), 1e-5);
  }

  /**
   * The terrain wizard's row of a subbasin whose characteristics hold no centroid distance: the
   * flow path of one mile, its slope of 0.01 as 52.8 ft/mi, the distance not measured and the lag
   * coefficient of Kn = 0.05 as 24 × 0.05 = 1.20.
   */
  @Test
  void terrainRowLeavesAMissingCentroidDistanceUnmeasured() throws Exception {
    String square = "POLYGON ((0 0, 1609.344 0, 1609.344 1609.344, 0 1609.344, 0 0))";
    Path geometry = dir.resolve("Creek").resolve("Creek.sqlite");
    write(geometry, "subbasin2d", square, List.of(StringAttribute.of("name", "Upland")));
    CharacteristicRegistry.instance().forBasin(geometry.toString()).setRecords(List.of(SubbasinRecord.builder()
        .name("Upland").length(new Measure(1609.344, Units.METRE))
        .slope(new Measure(0.01, AbstractUnit.ONE)).build()));
    Path landUse = dir.resolve("landuse.sqlite");
    write(landUse, "landuse", square, List.of(StringAttribute.of("code", "D")));
    Path kn = dir.resolve("kn.csv");
    Files.writeString(kn, "code,kn\nD,0.05\n");

    ResultRecord row = SubbasinReport.newBuilder().basin("Creek").landUseShapefile(landUse.toString())
        .landUseTable(kn.toString()).landUseShapefileJoin("code").landUseTableJoin("code").knField("kn").build()
        .buildRows().get(0);

    assertEquals(List.of("1.00000", "52.80000", "NaN", "1.20"),
        List.of(row.getValue1(), row.getValue2(), row.getValue3(), row.getValue4()));
  }

  /**
   * The Green and Ampt wizard's values of a subbasin half on land use A (IA 0.1, 10 % impervious,
   * 20 % cover, normal) and half on B (0.3, 30 %, 40 %, dry), all on a soil of 20 % rock outcrop,
   * 50 % of it effective, and XKSAT 0.5: IA 0.2, 20 + 0.5 × 20 = 30 % impervious, conductivity
   * (1 + (30 - 10) / 90) × 0.5 = 0.61, and, halfway between the lookup rows 0.495 and 0.505, a
   * deficit of (0.20 + 0.24) / 2 = 0.22 (each row's normal and dry columns in equal parts) and a
   * suction of 5.5.
   */
  @Test
  void greenAmptValuesAreWeightedAndLookedUp() throws Exception {
    write(dir.resolve("Creek").resolve("Creek.sqlite"), "subbasin2d",
        "POLYGON ((0 0, 1609.344 0, 1609.344 1609.344, 0 1609.344, 0 0))", List.of(StringAttribute.of("name", "Upland")));
    Path landUse = dir.resolve("landuse.sqlite");
    write(landUse, "landuse", "POLYGON ((0 0, 804.672 0, 804.672 1609.344, 0 1609.344, 0 0))",
        List.of(StringAttribute.of("code", "A")));
    write(landUse, "landuse", "POLYGON ((804.672 0, 1609.344 0, 1609.344 1609.344, 804.672 1609.344, 804.672 0))",
        List.of(StringAttribute.of("code", "B")));
    Path soils = dir.resolve("soils.sqlite");
    write(soils, "soils", "POLYGON ((0 0, 1609.344 0, 1609.344 1609.344, 0 1609.344, 0 0))",
        List.of(StringAttribute.of("musym", "S1")));
    Files.writeString(dir.resolve("lu.csv"), "code,ia,imperv,veg,cond\nA,0.1,10,20,NORMAL\nB,0.3,30,40,DRY\n");
    Files.writeString(dir.resolve("soils.csv"), "musym,rock,xksat,eff\nS1,20,0.5,50\n");
    Files.writeString(dir.resolve("ksat.csv"), "xksat,normal,wet,dry,psif\n0.495,0.30,0.20,0.10,5.0\n0.505,0.34,0.24,0.14,6.0\n");

    DeficitResult result = DeficitCalculator.newBuilder().basinId("Creek").landUseShapefile(landUse.toString())
        .landUseTable(dir.resolve("lu.csv").toString()).soilsShapefile(soils.toString())
        .soilsTable(dir.resolve("soils.csv").toString()).ksatTable(dir.resolve("ksat.csv").toString())
        .landUseShapefileJoin("code").landUseTableJoin("code").soilsShapefileJoin("musym").soilsTableJoin("musym")
        .iaColumn("ia").impervColumn("imperv").vegCoverColumn("veg").conditionColumn("cond").rockOutColumn("rock")
        .xksatColumn("xksat").effPercentColumn("eff").xksatLookupColumn("xksat").dthetaNormalColumn("normal")
        .dthetaWetColumn("wet").dthetaDryColumn("dry").suctionHeadColumn("psif").build().computeDeficitsWithLookup().get(0);

    assertEquals(List.of("0.20", "30.0", "0.61", "0.22", "5.50"), List.of(result.getDepth(),
        result.getEffectivePorosity(), result.getConductivity(), result.getDeficit(), result.getSuctionHead()));
  }

  /**
   * The averaging without a lookup table, of a subbasin all on a land use in wet condition, takes
   * the land use's wet deficit of 0.25, not the normal or dry one.
   */
  @Test
  void wetLandUseGivesItsWetDeficit() throws Exception {
    String square = "POLYGON ((0 0, 1609.344 0, 1609.344 1609.344, 0 1609.344, 0 0))";
    write(dir.resolve("Creek").resolve("Creek.sqlite"), "subbasin2d", square, List.of(StringAttribute.of("name", "Upland")));
    Path landUse = dir.resolve("landuse.sqlite");
    write(landUse, "landuse", square, List.of(StringAttribute.of("code", "A")));
    Path soils = dir.resolve("soils.sqlite");
    write(soils, "soils", square, List.of(StringAttribute.of("musym", "S1")));
    Files.writeString(dir.resolve("lu.csv"), "code,ia,imperv,veg,cond,normal,wet,dry,psif\nA,0.1,10,20,WET,0.30,0.25,0.10,5.0\n");
    Files.writeString(dir.resolve("soils.csv"), "musym,rock,xksat,eff\nS1,20,0.5,50\n");

    DeficitResult result = DeficitCalculator.newBuilder().basinId("Creek").landUseShapefile(landUse.toString())
        .landUseTable(dir.resolve("lu.csv").toString()).soilsShapefile(soils.toString())
        .soilsTable(dir.resolve("soils.csv").toString()).landUseShapefileJoin("code").landUseTableJoin("code")
        .soilsShapefileJoin("musym").soilsTableJoin("musym").iaColumn("ia").impervColumn("imperv").vegCoverColumn("veg")
        .conditionColumn("cond").rockOutColumn("rock").xksatColumn("xksat").effPercentColumn("eff")
        .dthetaNormalColumn("normal").dthetaWetColumn("wet").dthetaDryColumn("dry").suctionHeadColumn("psif").build()
        .computeDeficits().get(0);

    assertEquals("0.25", result.getDeficit());
  }
}
