package hms.gui.raster;

import hms.Messages;
import hms.map.layer.gridded.raster.RasterLayer;

import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The playback settings of a raster of spatial results: how long each time step is shown when
 * the raster plays through time. A change tells the playback listeners whether the settings can
 * be applied.
 */
public class PlaybackPanel extends JPanel {

	/** The raster played. */
	private final transient RasterLayer layer;

	/** How long each time step is shown, in milliseconds. */
	private final JSpinner delay = new JSpinner(new SpinnerNumberModel(500, 0, 10000, 100));

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	/**
	 * @param layer the raster played
	 */
	public PlaybackPanel(RasterLayer layer) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.layer = layer;
		add(new JLabel(Messages.getString("RasterEditor_Playback_Delay")));
		add(delay);
		delay.addChangeListener(e -> fireReady());
	}

	/**
	 * Tells the playback listeners whether the settings can be applied: a step must be shown for
	 * some time.
	 */
	private void fireReady() {
		boolean ready = ((Number) delay.getValue()).intValue() > 0;
		support.firePropertyChange(Messages.getString("RasterEditor_Playback_Action_Apply"), null, ready);
	}

	/**
	 * @param listener told when the playback settings change
	 */
	public void addPlaybackListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	/**
	 * Shows the settings again after the raster was recolored, naming its variable.
	 */
	public void refresh() {
		setToolTipText(layer.getVariableType().name());
		repaint();
	}
}
