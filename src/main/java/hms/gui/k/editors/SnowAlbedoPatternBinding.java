package hms.gui.k.editors;

import hms.model.basin.snow.AlbedoDecayPattern;
import hms.model.basin.snow.AlbedoDecayPatternListener;

import java.util.Objects;

/**
 * Shows in a snow row the new name of the annual pattern of albedo decay it uses.
 */
class SnowAlbedoPatternBinding extends AlbedoDecayPatternListener {

  private final SnowAlbedoEditor row;

  /**
   * @param row the row of the snow method
   * @param pattern the pattern followed
   */
  SnowAlbedoPatternBinding(SnowAlbedoEditor row, AlbedoDecayPattern pattern) {
    super(pattern);
    this.row = row;
  }

  @Override
  public void onPatternChanged(String name) {
    row.setAlbedoDecayCoeffPatternName(Objects.toString(name, ""));
  }
}
