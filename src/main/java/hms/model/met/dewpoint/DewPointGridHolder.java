package hms.model.met.dewpoint;

import hms.model.data.grid.timing.GridTimeMode;
import hms.model.met.MetGroupMember;

/**
 * <p>
 * Title: DewPointGridHolder
 * </p>
 * 
 * <p>
 * Description: Group member that is notified of DewPointGrid changes.
 * </p>
 * 
 */
public class DewPointGridHolder extends MetGroupMember {
	public DewPointGridHolder(final DewPointGrid m) {
		super(m);
	}

	/**
	 * Callbacks are no-ops here. DewPointGrid calls them on every holder member after a name or
	 * mode change.
	 */
	public void onGridNameChanged(final String name) {
	}

	public void onModeChanged(final GridTimeMode newMode) {
	}
}
