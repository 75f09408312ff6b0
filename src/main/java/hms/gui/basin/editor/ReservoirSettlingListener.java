package hms.gui.basin.editor;

import hms.model.basin.erosion.FallVelocityMethod;
import hms.model.basin.erosion.SedimentModelListener;
import hms.model.basin.erosion.SettlingListener;
import hms.model.basin.erosion.SettlingModel;
import hms.model.basin.erosion.SettlingVelocityBase;

import javax.swing.SwingUtilities;

/**
 * Keeps a reservoir's sediment editor in step with its settling model: a new fall velocity method
 * or hindered settling method shows in the editor's rows.
 */
class ReservoirSettlingListener extends SedimentModelListener {

	private ReservoirSedimentEditor panel;
	private SettlingListener listener;

	/**
	 * @param panel the reservoir's sediment editor
	 * @param model the reservoir's settling model
	 */
	ReservoirSettlingListener(ReservoirSedimentEditor panel, SettlingModel model) {
		this.panel = panel;
		this.listener = new SettlingListener(model) {
			@Override
			public void onFallVelocityMethodChanged(FallVelocityMethod method) {
				SwingUtilities.invokeLater(() -> {
					if (ReservoirSettlingListener.this.panel != null) {
						ReservoirSettlingListener.this.panel.refreshFallVelocity();
					}
				});
			}

			@Override
			public void onHinderedSettlingChanged(SettlingVelocityBase method) {
				SwingUtilities.invokeLater(() -> {
					if (ReservoirSettlingListener.this.panel != null) {
						ReservoirSettlingListener.this.panel.refreshWasting();
					}
				});
			}
		};
	}

	@Override
	public void detach() {
		if (listener != null) {
			listener.detach();
			listener = null;
		}
		panel = null;
	}
}
