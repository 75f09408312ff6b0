package hms.gui.k.editors;

import hms.model.basin.baseflow.BaseflowElement;
import hms.model.basin.baseflow.LayerSync;

/**
 * Copies the layers of a linear reservoir baseflow into its table row whenever the baseflow
 * changes, replacing values not yet applied.
 */
class LinearReservoirLayerSync extends LayerSync {

  private final LinearReservoirModel row;
  private final BaseflowElement baseflow;

  /**
   * @param row the row of the baseflow
   * @param baseflow the baseflow followed
   */
  LinearReservoirLayerSync(LinearReservoirModel row, BaseflowElement baseflow) {
    super(baseflow);
    this.row = row;
    this.baseflow = baseflow;
  }

  @Override
  public void refresh() {
    int layers = baseflow.getNumberOfLayers();
    row.setInitialFlow1(baseflow.getLayer(1).getInitialFlow().toString());
    row.setInitialRate1(baseflow.getLayer(1).getInitialRate().toString());
    row.setFraction1(baseflow.getLayer(1).getFraction().toString());
    row.setCoefficient1(baseflow.getLayer(1).getCoefficient().toString());
    if (layers > 1) {
      row.setInitialFlow2(baseflow.getLayer(2).getInitialFlow().toString());
      row.setInitialRate2(baseflow.getLayer(2).getInitialRate().toString());
      row.setFraction2(baseflow.getLayer(2).getFraction().toString());
      row.setCoefficient2(baseflow.getLayer(2).getCoefficient().toString());
    }
    if (layers > 2) {
      row.setInitialFlow3(baseflow.getLayer(3).getInitialFlow().toString());
      row.setInitialRate3(baseflow.getLayer(3).getInitialRate().toString());
      row.setFraction3(baseflow.getLayer(3).getFraction().toString());
      row.setCoefficient3(baseflow.getLayer(3).getCoefficient().toString());
    }
  }
}
