package hms.gui.k.editors;

import hms.model.basin.snyder.SnyderTransform;
import hms.model.basin.snyder.SnyderTransformListener;

/**
 * Copies the basin parameters of a Snyder transform into its table row whenever the transform
 * changes, replacing values not yet applied.
 */
class BasinParameterModel extends SnyderTransformListener {

  private final BasinParameterEntity row;

  /**
   * @param row the row of the transform
   * @param transform the transform followed
   */
  BasinParameterModel(BasinParameterEntity row, SnyderTransform transform) {
    super(transform);
    this.row = row;
  }

  @Override
  public void refresh() {
    row.setStreamLength(transform.getStreamLength().toString());
    row.setCentroidLength(transform.getCentroidLength().toString());
    row.setSlope(transform.getSlope().toString());
    row.setUrbanization(transform.getUrbanization().toString());
    row.setSand(transform.getSand().toString());
    row.setPeakingCoefficient(transform.getPeakingCoefficient().toString());
  }
}
