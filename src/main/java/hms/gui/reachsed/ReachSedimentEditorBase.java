package hms.gui.reachsed;

import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.PropertyChangeSource;
import hms.model.basin.SedimentProperties;
import hms.model.basin.SedimentPropertiesAdapter;
import hms.model.basin.erosion.SoilProfile;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the reach sediment editors whose rows depend on the basin's sediment properties. It
 * listens to those properties and tells its host, through a "Refresh" event, when the rows must be
 * laid out again.
 */
abstract class ReachSedimentEditorBase implements ComponentEditor, Applyable, PropertyChangeSource, Disposable {

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/**
	 * Binds the editor to the sediment properties it reads.
	 */
	abstract void loadSoilModel();

	/**
	 * Refreshes the rows that the sediment properties show or hide, then notifies the host.
	 */
	abstract void refreshLowerFractions();

	/**
	 * @param properties the basin's sediment properties
	 * @return a listener that refreshes the rows they decide whenever the sediment basin changes
	 */
	SedimentPropertiesAdapter createSedimentListener(SedimentProperties properties) {
		return new SedimentPropertiesAdapter(properties) {
			@Override
			public void onSedimentBasinChanged(SoilProfile profile) {
				refreshLowerFractions();
			}
		};
	}

	/**
	 * Tells the host that the set of rows changed. Both values are null so the event is always
	 * delivered.
	 */
	void notifyRefresh() {
		changeSupport.firePropertyChange("Refresh", null, null);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
}
