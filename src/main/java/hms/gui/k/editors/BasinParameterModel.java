package hms.gui.k.editors;

import hms.model.basin.snyder.SnyderTransform;
import hms.model.basin.snyder.SnyderTransformListener;

import java.util.List;

/**
 * Copies the basin parameters of a Snyder transform into its table row whenever they change in
 * the transform, keeping the row's other values not yet applied.
 */
class BasinParameterModel extends SnyderTransformListener {

  private final ChangedValueCopier copier;

  /**
   * @param row the row of the transform
   * @param transform the transform followed
   */
  BasinParameterModel(BasinParameterEntity row, SnyderTransform transform) {
    super(transform);
    copier = new ChangedValueCopier(List.of(transform::getStreamLength, transform::getCentroidLength,
        transform::getSlope, transform::getUrbanization, transform::getSand, transform::getPeakingCoefficient),
        List.of(row::setStreamLength, row::setCentroidLength, row::setSlope, row::setUrbanization,
            row::setSand, row::setPeakingCoefficient));
  }

  @Override
  public void refresh() {
    copier.copy();
  }
}
