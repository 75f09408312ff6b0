package hms.gui.k.editors;

import hms.model.basin.snyder.SnyderTransform;
import hms.model.basin.snyder.SnyderTransformListener;

/**
 * Copies the reach parameters of a Snyder transform into its table row whenever the transform
 * changes, replacing values not yet applied.
 */
class ReachParameterListener extends SnyderTransformListener {

  private final ReachParameterItem row;

  /**
   * @param row the row of the transform
   * @param transform the transform followed
   */
  ReachParameterListener(ReachParameterItem row, SnyderTransform transform) {
    super(transform);
    this.row = row;
  }

  @Override
  public void refresh() {
    row.setLength(transform.getStreamLength().toString());
    row.setCentroidLength(transform.getCentroidLength().toString());
    row.setSlope(transform.getWeightedSlope().toString());
    row.setChannelization(transform.getPercentChannel().toString());
  }
}
