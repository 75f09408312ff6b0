package hms.gui.element.editors;

import hms.model.basin.erosion.GrainSizeClass;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.reservoir.SedimentEfficiency;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The row of a reservoir whose sediment method releases by efficiencies: the percent of each
 * sediment class of its basin model's grain classes that it releases downstream, as text, held
 * until the row is applied.
 */
public class EfficiencyEditor extends ParameterRow {

  /**
   * @param efficiency the reservoir's sediment method
   */
  public EfficiencyEditor(SedimentEfficiency efficiency) {
    super(efficiency.getReservoir());
    Set<GrainSizeGroup> kinds = new LinkedHashSet<>();
    for (GrainSizeClass grains : efficiency.getReservoir().getSoilProfile().getElements()) {
      kinds.add(grains.getKind());
    }
    // The method keeps what it reads, as from its file; its check before a compute refuses a
    // percent out of range.
    for (GrainSizeGroup kind : kinds) {
      bind(kind.getLabel(), () -> efficiency.getEfficiency(kind), text -> {
        efficiency.setEfficiency(kind, text);
        return 0;
      });
    }
  }
}
