/*
 * Forwards every change reported for the referenced grid data set to the owning DewPointGrid by
 * marking it dirty. DewPointGrid creates one listener per grid reference and detaches it when the
 * name changes.
 */
package hms.model.met.dewpoint;

import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid.DataListenerBase;
import hms.model.data.grid.DataReference;

import org.locationtech.jts.geom.Coordinate;

class DewPointGridListener extends DataListenerBase {
	private DewPointGrid grid;

	public DewPointGridListener(final DewPointGrid grid, final DataReference ref) {
		super(ref);
		this.grid = grid;
	}

	@Override
	public void detach() {
		super.detach();
		// Cleared after the base detach so that a detached listener no longer holds the grid.
		this.grid = null;
	}

	@Override
	public void onNameChanged(final String newName) {
		this.grid.markDirty();
	}

	@Override
	public void onTypeChanged(final String type) {
		this.grid.markDirty();
	}

	@Override
	public void onPairChanged(final String pid, final String value) {
		this.grid.markDirty();
	}

	@Override
	public void onUnitChanged(final String type) {
		this.grid.markDirty();
	}

	@Override
	public void onDataChanged(final RecordLocation newSource) {
		this.grid.markDirty();
	}

	@Override
	public void onLocationChanged(final Coordinate coord) {
		this.grid.markDirty();
	}
}
