/*
 * Any change to the land use shapefile path document refills the shapefile join combo from that
 * field, with LUCODE as the default column from SelectionColumnMap. Every edit triggers the
 * refill, including partial paths.
 */
package hms.gui.maricopa;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Repopulates the land use shapefile join combo when the
 * land use shapefile path changes
 */
class ShapefileJoinListener implements DocumentListener {

  final TerrainPanel owner;

  ShapefileJoinListener(TerrainPanel owner) {
    this.owner = owner;
  }

  private void updateShapefileJoin() {
    owner.landUseShapefileJoinBox.populateFrom(owner.landUseShapefileField,
        SelectionColumnMap.columnsFor("landuse.shapefile.join.selection"));
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    updateShapefileJoin();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    updateShapefileJoin();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    updateShapefileJoin();
  }
}
