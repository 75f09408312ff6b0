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
import hms.model.basin.Basin2;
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
  private static void write(Path file, String layer, String shape, List<hms.fileio.Attribute2> attributes)
      throws Exception {
    SpatialFeature feature = SpatialFeature.builder().setGeometry(new WKTReader().read(shape))
        .setAttributes(attributes).build();
    VectorFileWriter.builder().setPath(file.toString()).setLayerName(layer).build()
        .write(FeatureSet.of(List.of(feature), PROJECTION));
  }

  /**
   * A reach of 300 m gives the Muskingum-Cunge and normal depth wizards a length of 300 m, not
   * 984.25 ft.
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
}
