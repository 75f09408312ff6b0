package hms.gui.maricopa;

import java.util.List;
import java.util.Map;

/**
 * holds the default column names for each field selection key
 */
final class SelectionColumnMap {

  /**
   * Map.ofEntries rejects duplicate keys and null keys or values while the class initialises, so a
   * repeated key breaks the first use of this class instead of overriding an entry. The map and
   * its lists cannot be modified. The keys are the same strings the listeners pass and, for some,
   * the settings keys used in onSettingsSaved, so a renamed key must be renamed there as well. Some
   * keys carry more than one column name, such as RockoutPercent and ROCKOUT_ADJ, to cover
   * alternate spellings of the same column.
   */
  private static final Map<String, List<String>> columnsBySelection = Map.ofEntries(
      Map.entry("landuse.shapefile.join.selection", List.of("LUCODE")),
      Map.entry("landuse.table.join.selection", List.of("LUCODE")),
      Map.entry("soils.shapefile.join.selection", List.of("SOIL_LID")),
      Map.entry("soils.table.join.selection", List.of("SOIL_LID")),
      Map.entry("landuse.table.join.selection2", List.of("Kb_description")),
      Map.entry("kb.table.join.selection", List.of("Kb_description")),
      Map.entry("field.ia.selection", List.of("IA")),
      Map.entry("field.imperv.selection", List.of("RTIMP_landuse")),
      Map.entry("field.vegcover.selection", List.of("vegcoverPercent")),
      Map.entry("field.dtheta.condition.selection", List.of("D_theta_description")),
      Map.entry("field.rockout.selection", List.of("RockoutPercent", "ROCKOUT_ADJ")),
      Map.entry("field.xksat.selection", List.of("XKSAT")),
      Map.entry("field.effpercent.selection", List.of("EffectivePercent", "Effective Rockout (EFF)")),
      Map.entry("field.xksat.lookup.selection", List.of("xksat")),
      Map.entry("field.dtheta.normal.selection", List.of("Dtheta_normal", "DTHETA_Normal")),
      Map.entry("field.dtheta.wet.selection", List.of("Dtheta_wet", "DTHETA_Wet")),
      Map.entry("field.dtheta.dry.selection", List.of("Dtheta_dry", "DTHETA_Dry")),
      Map.entry("field.suctionhead.selection", List.of("PSIF")),
      Map.entry("field.kb.m.selection", List.of("m")),
      Map.entry("field.kb.b.selection", List.of("b")),
      Map.entry("field.subbasin.id.selection", List.of("AREAID")),
      Map.entry("field.upstream.elevation.selection", List.of("USGE")),
      Map.entry("field.downstream.elevation.selection", List.of("DSGE")),
      Map.entry("field.kn.selection", List.of("Kn")),
      Map.entry("field.subbasin.id.selection2", List.of("AREAID")),
      Map.entry("field.reach.name.selection", List.of("ID", "BASINID")),
      Map.entry("field.mannings.n.selection", List.of("MAN")),
      Map.entry("field.channel.diameter.selection", List.of("DIA")),
      Map.entry("field.channel.width.selection", List.of("WIDTH")),
      Map.entry("field.channel.sideslope.selection", List.of("Z")),
      Map.entry("field.manning.n.left.selection", List.of("MANL")),
      Map.entry("field.manning.n.right.selection", List.of("MANR")),
      Map.entry("field.manning.n.x1.selection", List.of("X1")),
      Map.entry("field.manning.n.y1.selection", List.of("Y1")),
      Map.entry("field.manning.n.x2.selection", List.of("X2")),
      Map.entry("field.manning.n.y2.selection", List.of("Y2")),
      Map.entry("field.manning.n.x3.selection", List.of("X3")),
      Map.entry("field.manning.n.y3.selection", List.of("Y3")),
      Map.entry("field.manning.n.x4.selection", List.of("X4")),
      Map.entry("field.manning.n.y4.selection", List.of("Y4")),
      Map.entry("field.manning.n.x5.selection", List.of("X5")),
      Map.entry("field.manning.n.y5.selection", List.of("Y5")),
      Map.entry("field.manning.n.x6.selection", List.of("X6")),
      Map.entry("field.manning.n.y6.selection", List.of("Y6")),
      Map.entry("field.manning.n.x7.selection", List.of("X7")),
      Map.entry("field.manning.n.y7.selection", List.of("Y7")),
      Map.entry("field.manning.n.x8.selection", List.of("X8")),
      Map.entry("field.manning.n.y8.selection", List.of("Y8")),
      Map.entry("field.k.selection", List.of("K_hrs")),
      Map.entry("field.x.selection", List.of("X")),
      Map.entry("field.subreaches.selection", List.of("NSTPS"))
  );

  /**
   * An unknown or misspelled key yields an empty list rather than null, so the combo simply gets
   * no default column instead of failing.
   */
  static List<String> columnsFor(String selection) {
    return columnsBySelection.getOrDefault(selection, List.of());
  }
}
