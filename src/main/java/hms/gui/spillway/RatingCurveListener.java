/*
 * Relays a rating curve's direction and curve-table changes to its editor. Each callback ignores
 * the passed value and re-reads the structure through one refresh method.
 */
package hms.gui.spillway;

import hms.model.basin.hydraulics.RatingCurve;
import hms.model.basin.hydraulics.RatingCurveObserver;

class RatingCurveListener extends RatingCurveObserver {

    final RatingCurveEditor owner;

    RatingCurveListener(final RatingCurveEditor editor, final RatingCurve structure) {
        super(structure);
        this.owner = editor;
    }

    @Override
    public void onAuxiliaryChanged(final boolean auxiliary) {
        this.owner.refreshMethodControls();
    }

    @Override
    public void onCurveChanged(final String table) {
        this.owner.refreshGateControls();
    }
}
